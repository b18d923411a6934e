package dk.velberel.bnet.fragments.survey;

import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;

import java.util.ArrayList;

/**
 * Base of the survey step fragments. The answer list is shared by all steps of one survey, so an
 * answer given on one page is seen by the others.
 */
public abstract class BaseSurveyFragment extends BaseFragment {
    protected ArrayList<SurveyUserAnswerModel> mUserAnswers = new ArrayList<>();
    protected ArrayList<SurveyQuestion> mQestions = new ArrayList<>();
    protected SurveyQuestion mQuestion;
    protected int mChildId;
    protected int[] mRecipientUserIds;

    /**
     * Writes what the user entered on this page into the shared answer list.
     */
    public abstract void UpdateUserAnswers();

    public ArrayList<SurveyUserAnswerModel> getmUserAnswers() {
        return mUserAnswers;
    }

    public void setmUserAnswers(ArrayList<SurveyUserAnswerModel> userAnswers) {
        // Keeps the list it is given, not a copy, so every step handed the same list writes into
        // it.
        mUserAnswers = userAnswers;
    }
}
