/*
 * One item reward; isEmpty flags entries with a blank id or an amount of 0 or less, so reward
 * granting skips them.
 */
package net.quanotor.questlinemod.quest;

public class QuestReward {
    public String itemId = "";
    public int amount = 1;

    public QuestReward deepCopy() {
        QuestReward copy = new QuestReward();
        copy.itemId = this.itemId;
        copy.amount = this.amount;
        return copy;
    }

    public boolean isEmpty() {
        return itemId == null || itemId.isBlank() || amount <= 0;
    }
}
