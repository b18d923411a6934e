package dk.velberel.bnet.questionaire;

/**
 * Row kinds of the questionnaire list; the ordinal is the adapter's view type.
 */
public enum QuestionaireType {
    /**
     * Reordering these changes the view type numbers the adapter hands out.
     */
    HEADER,
    ITEM
}
