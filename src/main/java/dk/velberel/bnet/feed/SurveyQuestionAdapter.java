/*
 * Supplies a fragment pager with one page per survey question, in list order, followed by a final
 * summary page. Each question page gets a fragment chosen by the question's type. Every page, the
 * summary included, is built from the same answer list, question list, child id and recipient ids
 * held by this adapter.
 */
package dk.velberel.bnet.feed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dk.velberel.bnet.fragments.survey.SurveyFreeTextFragment;
import dk.velberel.bnet.fragments.survey.SurveyMultipleChoiceFragment;
import dk.velberel.bnet.fragments.survey.SurveyRatingFragment;
import dk.velberel.bnet.fragments.survey.SurveySingleChoiceFragment;
import dk.velberel.bnet.fragments.survey.SurveySummeryFragment;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;

import java.util.ArrayList;

public class SurveyQuestionAdapter extends FragmentPagerAdapter {
    private ArrayList<SurveyQuestion> mQuestions;
    private ArrayList<SurveyUserAnswerModel> mUserAnswers;
    private int mChildId;
    private int[] mRecipientUserIds;

    public SurveyQuestionAdapter(FragmentManager fm, ArrayList<SurveyQuestion> questions, ArrayList<SurveyUserAnswerModel> userAnswers, int childId, int[] recipientUserIds) {
        super(fm);

        mQuestions = questions;
        mUserAnswers = userAnswers;
        mChildId = childId;
        mRecipientUserIds = recipientUserIds;
    }

    @Override
    public int getCount() {
        // One page per question plus the summary page at index size.
        return mQuestions.size() + 1;
    }

    /**
     * FragmentPagerAdapter calls this only when it has no fragment for the position yet, so each
     * page is normally built once.
     */
    @Override
    public Fragment getItem(int i) {
        // With 3 questions, pages 0 to 2 are questions and page 3 (i == 3) is the summary; an
        // empty question list gives only the summary page.
        if (i == mQuestions.size()) {
            return SurveySummeryFragment.newInstance(mUserAnswers, mQuestions, mChildId, mRecipientUserIds);
        }

        // QuestionType must not be null, because switching on a null enum throws
        // NullPointerException.
        SurveyQuestion.SurveyQuestionType surveyQuestionType = mQuestions.get(i).QuestionType;

        switch (surveyQuestionType) {
            case Rating:
                return SurveyRatingFragment.newInstance(mUserAnswers, mQuestions, i, mChildId, mRecipientUserIds);
            case Text:
                return SurveyFreeTextFragment.newInstance(mUserAnswers, mQuestions, i, mChildId, mRecipientUserIds);
            case MultipleChoice:
                return SurveyMultipleChoiceFragment.newInstance(mUserAnswers, mQuestions, i, mChildId, mRecipientUserIds);
            case SingleChoice:
                return SurveySingleChoiceFragment.newInstance(mUserAnswers, mQuestions, i, mChildId, mRecipientUserIds);
        }

        // A question type with no case above gives no fragment.
        return null;
    }
}
