package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * The user's pick of one answer option, made by ByUserId on behalf of ForUserId, with an optional
 * comment. Posted as is to the survey answer endpoint.
 */
public class SurveyUserAnswerModel implements Serializable {
    /**
     * This is an Integer, so it can stay null when no id is known.
     */
    public Integer Id;
    public int AnswerId;
    public String Comment;
    public int ByUserId;
    public int ForUserId;

    public SurveyUserAnswerModel() {
    }
}
