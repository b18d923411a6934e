/*
 * Runs one rating survey question, mapping a star rating to one of the question's answer options,
 * with an optional comment. getRealView finds this question's existing answer in the shared
 * mUserAnswers list, and initViewWithData restores the stars and comment from it. The rating
 * listener replaces that answer in the shared list as soon as the user rates. Forward then stores
 * the comment and builds the next question's fragment from the same shared lists.
 */
package dk.velberel.bnet.fragments.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.feed.SurveyQuestionAdapter;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyQuestionAnswer;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.profile.Profile;

import java.util.ArrayList;
import java.util.Collections;

public class SurveyRatingFragment extends BaseSurveyFragment {

    /**
     * The single answer for this question, or null when not yet rated. It is the same object that
     * sits in mUserAnswers.
     */
    private SurveyUserAnswerModel mCurrentQuestionUserAnswer;
    private EditText etCommentField;

    public SurveyRatingFragment() {
    }

    private void initCustomToolbar(CustomNavigationToolbar toolbar) {
        toolbar.setForwardText(getContext().getResources().getString(R.string.survey_stickyfeed_next));
        toolbar.setHeaderText(String.format(getContext().getResources().getString(R.string.survey_stickyfeed_x_of_y), mQuestion.SortOrder + 1, mQestions.size()));
        toolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void forwardClick() {
                BNetActivity.hideKeyboard((BNetActivity) getActivity());
                // Forward requires a rating. The comment is written onto the answer object already
                // held in mUserAnswers, so no merge step is needed before moving on.
                if (mCurrentQuestionUserAnswer != null) {
                    if(mQuestion.HasComment){
                        mCurrentQuestionUserAnswer.Comment = (etCommentField.getText().toString().length() > 0 ) ? etCommentField.getText().toString() : null;
                    }
                    SurveyQuestionAdapter adapter = new SurveyQuestionAdapter(getFragmentManager(), mQestions,
                            mUserAnswers, mChildId, mRecipientUserIds);
                    ((BNetActivity) getActivity()).switchFragment(adapter.getItem(mQuestion.SortOrder + 1));
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.survey_stickyfeed_check_answers), Toast.LENGTH_LONG).show();
            }

            @Override
            public void backClick() {
                BNetActivity.hideKeyboard((BNetActivity) getActivity());
                getActivity().onBackPressed();
            }
        });
    }

    private void initSimpleRatingsBar(final SimpleRatingBar ratingsBar, LinearLayout hasCommentCategory) {

        // One star per answer option, so the nth star stands for the option at index n - 1.
        ratingsBar.setNumberOfStars(mQuestion.Answers.size());

        if (mCurrentQuestionUserAnswer != null){
            for (SurveyQuestionAnswer answer : mQuestion.Answers){
                if (answer.Id.equals(mCurrentQuestionUserAnswer.AnswerId)){
                    // The stored star count is read from the matching option's AnswerText parsed
                    // as an int. Text that is not an integer makes parseInt throw
                    // NumberFormatException.
                    ratingsBar.setRating(Integer.parseInt(answer.AnswerText));
                }
            }
        }

        if (mQuestion.HasComment) {
            hasCommentCategory.setVisibility(View.VISIBLE);
            etCommentField.setVisibility(View.VISIBLE);
        }

        ratingsBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                // Only user-made ratings above zero are recorded, so the setRating call used to
                // restore the stars adds nothing here.
                if (fromUser && rating > 0){
                    SurveyUserAnswerModel newAnswer = new SurveyUserAnswerModel();
                    // The rating picks the option by position: rating 3 gives Answers.get(2). A
                    // fractional rating is truncated by the int cast, so 2.5 gives index 1.
                    newAnswer.AnswerId = mQuestion.Answers.get((int) (rating - 1)).Id;
                    newAnswer.ForUserId = mChildId;
                    newAnswer.ByUserId = Profile.getInstance().id;
                    // The previous answer is removed before the new one is added, so the shared
                    // list holds at most one answer from this listener for this question.
                    if (mCurrentQuestionUserAnswer != null) {
                        mUserAnswers.remove(mCurrentQuestionUserAnswer);
                    }
                    mCurrentQuestionUserAnswer = newAnswer;
                    mUserAnswers.add(mCurrentQuestionUserAnswer);
                }
            }
        });
    }

    private void initViewWithData(View view) {
        CustomNavigationToolbar toolbar = (CustomNavigationToolbar) view.findViewById(R.id.toolbar);
        SimpleRatingBar ratingBar = (SimpleRatingBar) view.findViewById(R.id.survey_ratingBar);
        TextView question = (TextView) view.findViewById(R.id.survey_rating_question_textview);
        etCommentField = (EditText) view.findViewById(R.id.question_comment);
        // Restores the comment saved earlier on this question's answer.
        if (mCurrentQuestionUserAnswer != null && mCurrentQuestionUserAnswer.Comment != null){
            etCommentField.setText(mCurrentQuestionUserAnswer.Comment);
        }
        LinearLayout hasCommentCategory = (LinearLayout) view.findViewById(R.id.comment_header);

        question.setText(mQuestion.QuestionText);
        // This must run after etCommentField is assigned, because it toggles that field's
        // visibility.
        initSimpleRatingsBar(ratingBar, hasCommentCategory);

        initCustomToolbar(toolbar);
    }

    public static SurveyRatingFragment newInstance(ArrayList<SurveyUserAnswerModel> userAnswers, ArrayList<SurveyQuestion> questions, int currentQuestion, int childId, int[] userIds) {
        SurveyRatingFragment fragment = new SurveyRatingFragment();
        fragment.init(userAnswers, questions, currentQuestion, childId, userIds);
        return fragment;
    }

    /**
     * Iterates over a copy so removals from mUserAnswers are safe. It drops all shared answers for
     * this question's options, then re-adds the current answer with its comment (empty text stored
     * as null), if there is one.
     */
    @Override
    public void UpdateUserAnswers() {
        ArrayList<SurveyUserAnswerModel> answersCopy = new ArrayList<>();
        answersCopy.addAll(mUserAnswers);
        for (SurveyQuestionAnswer answer : mQuestion.Answers) {
            for (SurveyUserAnswerModel userAnswer : answersCopy) {
                if (answer.Id == userAnswer.AnswerId) {

                    mUserAnswers.remove(userAnswer);
                }
            }
        }


        if(mCurrentQuestionUserAnswer != null){
            if (mQuestion.HasComment) {
                mCurrentQuestionUserAnswer.Comment = (etCommentField.getText().toString().length() > 0) ? etCommentField.getText().toString() : null;
            }
            mUserAnswers.add(mCurrentQuestionUserAnswer);
        }
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_rating, container, false);

        // Null entries are removed before AnswerId is read. If several shared answers match this
        // question, the last one found becomes the current answer.
        mUserAnswers.removeAll(Collections.singleton(null));
        for (SurveyUserAnswerModel userAnswer : mUserAnswers) {
            for (SurveyQuestionAnswer answer : mQuestion.Answers) {
                if (answer.Id.equals(userAnswer.AnswerId)) mCurrentQuestionUserAnswer = (userAnswer);
            }
        }
        initViewWithData(view);
        return view;
    }

    /**
     * Keeps references to the caller's lists rather than copies, so answer changes here are shared
     * with the other question fragments.
     */
    public void init(ArrayList<SurveyUserAnswerModel> userAnswers, ArrayList<SurveyQuestion> questions, int currentQuestion, int childId, int[] userIds) {
        mUserAnswers = userAnswers;
        mQestions = questions;
        mQuestion = questions.get(currentQuestion);
        mChildId = childId;
        mRecipientUserIds = userIds;
    }

    /**
     * Nothing is refreshed on resume; state lives in the fields and the shared list.
     */
    @Override
    public void normalResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
