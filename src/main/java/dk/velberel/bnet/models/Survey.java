package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A survey as served by the survey endpoint; field names match the JSON keys.
 */
public class Survey implements Serializable {

    /**
     * Whether the parent answers once per child or once for all children.
     */
    public enum SurveyAnswerGroupingType {
        OnePerChild,
        OnePerParent
    }

    public int Id;
    public String Title;
    public String Description;
    public boolean AnswersAreAnonymous;
    public SurveyAnswerGroupingType AnswerGroupingType;
    /**
     * This starts as an empty list, so a survey built without questions loops over nothing instead
     * of failing.
     */
    public ArrayList<SurveyQuestion> Questions = new ArrayList<>();
}
