/*
 * One quest requirement: targetId holds one target id or several separated by commas or pipes, and
 * amount is the count needed; deepCopy returns a separate instance with the same values.
 */
package net.quanotor.questlinemod.quest;

public class QuestRequirement {
    public String targetId = ""; // Ex: "minecraft:diamond", "minecraft:zombie", "minecraft:zombie,minecraft:skeleton"
    public int amount = 1;

    public QuestRequirement() {
    }

    public QuestRequirement(String targetId, int amount) {
        this.targetId = targetId;
        this.amount = amount;
    }

    public QuestRequirement deepCopy() {
        QuestRequirement copy = new QuestRequirement();
        copy.targetId = this.targetId;
        copy.amount = this.amount;
        return copy;
    }
}
