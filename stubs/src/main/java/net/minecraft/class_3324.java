// Stand-in for Minecraft's PlayerManager (class_3324): connected players and operators. Part of the stand-in host in stubs/.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();

    public List<class_3222> method_14571() { return players; }

    public boolean method_14569(GameProfile profile) { return operators.contains(profile.getId()); }

    public void method_14582(GameProfile profile) { operators.add(profile.getId()); }

    public void method_14604(GameProfile profile) { operators.remove(profile.getId()); }
}
