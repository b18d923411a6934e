package dk.velberel.bnet.questionaire;

/**
 * An entry of the questionnaire list; its type picks the row kind.
 */
public interface IQuestionaire {
    /**
     * HEADER and ITEM entries share one list; the type picks the view holder.
     */
    QuestionaireType getType();
}
