package dk.velberel.bnet.models.questionaire;

import java.io.Serializable;

/**
 * Body of the questionnaire answer PUT: the child, the yes/no answer and the comment.
 */
public class PutQuestionaireAnswer implements Serializable {
    public int ChildId;
    public boolean Answer;
    /**
     * Lower case, unlike the other fields, and has no SerializedName, so Gson sends it under the
     * key text.
     */
    public String text;

    public PutQuestionaireAnswer() {
    }
}
