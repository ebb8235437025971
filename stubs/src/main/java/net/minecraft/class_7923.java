// Stand-in for Minecraft's Registries (class_7923): a small fixed set of vanilla items (air is
// class_1802.field_8162) and entity types (the player, some living mobs, and the item entity,
// which is not living). Part of the stand-in host in stubs/.
package net.minecraft;

public class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>("air");
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>("pig");

    static {
        field_41178.register("air", class_1802.field_8162);
        for (String id : new String[] {"stone", "cobblestone", "dirt", "oak_log", "oak_planks", "stick", "crafting_table",
                "torch", "coal", "iron_ingot", "gold_ingot", "diamond", "emerald", "apple", "bread", "wheat", "bone",
                "rotten_flesh", "string", "gunpowder", "leather", "iron_pickaxe", "diamond_sword"}) {
            field_41178.register(id, new class_1792());
        }
        field_41177.register("player", class_1299.field_6097);
        for (String id : new String[] {"zombie", "skeleton", "creeper", "spider", "pig", "cow", "sheep", "chicken"}) {
            field_41177.register(id, new class_1299<class_1309>(class_1309::new, id.equals("chicken") ? 0.7f : 1.8f));
        }
        field_41177.register("item", new class_1299<class_1542>(class_1542::new, 0.25f));
    }
}
