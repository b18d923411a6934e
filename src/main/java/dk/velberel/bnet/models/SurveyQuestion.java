package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of a survey with its answer options; field names match the JSON keys.
 */
public class SurveyQuestion implements Serializable {

    public enum SurveyQuestionType {
        Text,
        SingleChoice,
        MultipleChoice,
        /**
         * For Rating, the AnswerText of each answer option holds a star count.
         */
        Rating
    }

    public int Id;
    public String QuestionText;
    public SurveyQuestionType QuestionType;
    public int SortOrder;
    /**
     * This says whether a comment field goes with the answer.
     */
    public boolean HasComment;
    public ArrayList<SurveyQuestionAnswer> Answers = new ArrayList<>();
}
