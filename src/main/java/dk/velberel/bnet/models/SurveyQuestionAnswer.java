package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * One answer option of a survey question. For rating questions AnswerText holds the star count.
 */
public class SurveyQuestionAnswer implements Serializable {
    /**
     * This is an Integer, not an int, so a missing id stays null instead of becoming 0.
     */
    public Integer Id;
    public String AnswerText;
    public int SortOrder;
}
