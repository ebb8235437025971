/*
 * Holds one quest's state for a player: the accepted, completed and reward-claimed flags, plus
 * integer counts stored in a map keyed by index as text.
 */
package net.quanotor.questlinemod.quest;

import java.util.HashMap;
import java.util.Map;

public class QuestInstanceProgress {

    public boolean accepted     = false;
    public boolean completed    = false;
    public boolean rewardClaimed = false;

    /**
     * Keys are the index in decimal text, so index 3 is stored under "3"; a missing key reads as
     * 0.
     */
    public Map<String, Integer> progress = new HashMap<>();

    public int getProgress(int index) {
        // Deserialized values are not guaranteed to be Integers, so read them leniently
        Object raw = progress.get(String.valueOf(index));
        if (raw == null) return 0;
        if (raw instanceof Number n) return n.intValue();
        // A non-numeric value is parsed from its text, and anything unparsable reads as 0; for
        // example "7" gives 7 and "abc" gives 0.
        try { return Integer.parseInt(raw.toString()); } catch (Exception e) { return 0; }
    }

    public void setProgress(int index, int value) {
        progress.put(String.valueOf(index), value);
    }

    public QuestInstanceProgress deepCopy() {
        QuestInstanceProgress copy = new QuestInstanceProgress();
        copy.accepted = this.accepted;
        copy.completed = this.completed;
        copy.rewardClaimed = this.rewardClaimed;
        // The map is copied so that changing the copy's counts leaves this instance unchanged;
        // String keys and Integer values are immutable, so a shallow copy is enough.
        copy.progress = new HashMap<>(this.progress);
        return copy;
    }
}
