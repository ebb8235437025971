package net.quanotor.questlinemod.quest;

/** Estado visual/lógico de uma quest para um jogador. */
public enum QuestState {
    /**
     * Also given for missing or non-hexagon quests, regardless of any saved progress.
     */
    LOCKED, // pré-requisito não cumprido (hexágono trancado)
    AVAILABLE, // pré-requisito ok, mas ainda não aceita
    ACTIVE, // aceita, progresso em andamento
    COMPLETED, // progresso cumprido, recompensa não coletada
    CLAIMED // recompensa coletada
}
