package dk.velberel.bnet.models.questionaire;

import java.io.Serializable;

/**
 * The answer already given to a questionnaire: 1 for yes, 0 for no, and the comment.
 */
public class QuestionnaireAnswer implements Serializable {
    /**
     * Compare with 1 for yes; the PUT body sends a boolean instead.
     */
    public int Answer;
    public String Comment;
}
