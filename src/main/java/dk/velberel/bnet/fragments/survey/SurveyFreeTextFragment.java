/*
 * Shows one survey question that is answered with free text. init keeps references to the shared
 * answer list, the question list and the question at the given position, plus the child and
 * recipient ids. getRealView drops null entries, finds an earlier answer for this question and
 * prefills the field with its comment, while the toolbar shows the question number out of the
 * total. Forward requires non-empty text; UpdateUserAnswers then replaces this question's entries
 * in the shared list with one new answer, and the fragment for the next SortOrder is opened
 * through SurveyQuestionAdapter.
 */
package dk.velberel.bnet.fragments.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class SurveyFreeTextFragment extends BaseSurveyFragment {

    private EditText etCommentField;
    /**
     * The stored answer for this question, if any. getRealView looks it up and UpdateUserAnswers
     * replaces it.
     */
    private SurveyUserAnswerModel mCurrentQuestionUserAnswer;

    public static SurveyFreeTextFragment newInstance(ArrayList<SurveyUserAnswerModel> answers, ArrayList<SurveyQuestion> questions, int position,int childId, int[] recipientUserIds)
    {
        SurveyFreeTextFragment fragment = new SurveyFreeTextFragment();
        fragment.init(answers, questions, position, childId, recipientUserIds);

        return fragment;
    }

    private void initViewWithData(final View view) {
        CustomNavigationToolbar customToolbar = (CustomNavigationToolbar) view.findViewById(R.id.toolbar);
        TextView question = (TextView) view.findViewById(R.id.survey_free_text_question_textview);
        etCommentField = (EditText) view.findViewById(R.id.free_text_answer);

        // The field is prefilled from an earlier answer's comment when one exists; otherwise it
        // stays empty.
        if (mCurrentQuestionUserAnswer != null){
            if (mCurrentQuestionUserAnswer.Comment != null)
                etCommentField.setText(mCurrentQuestionUserAnswer.Comment);
        }

        question.setText(mQuestion.QuestionText);
        customToolbar.setForwardText(getContext().getResources().getString(R.string.survey_stickyfeed_next));

        // SortOrder counts from 0 after filtering, hence the +1: the third of five questions fills
        // the placeholders with 3 and 5.
        String textHeader = String.format(getContext().getResources().getString(R.string.survey_stickyfeed_x_of_y), mQuestion.SortOrder + 1, mQestions.size());
        customToolbar.setHeaderText(textHeader);
        customToolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                BNetActivity.hideKeyboard((BNetActivity) getActivity());
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {

                // Empty text blocks moving on and shows a toast; any non-empty text, even spaces,
                // counts as an answer.
                if (etCommentField.getText().length() > 0){

                    UpdateUserAnswers();
                    BNetActivity.hideKeyboard((BNetActivity) getActivity());
                    // A new adapter over the same shared lists. The next question sits at
                    // SortOrder + 1 because SortOrder equals its index in mQestions.
                    SurveyQuestionAdapter adapter = new SurveyQuestionAdapter(getFragmentManager(), mQestions, mUserAnswers, mChildId, mRecipientUserIds);
                    ((BNetActivity) getActivity()).switchFragment(adapter.getItem(mQuestion.SortOrder + 1));

                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.survey_stickyfeed_check_answers), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public void UpdateUserAnswers(){

        //Questiontype FreeText only have one (1) answer.

        //Remove earlier answers to this question before adding the new one.
        ArrayList<SurveyUserAnswerModel> UserAnswersabstract = new ArrayList<>();
        // The loop iterates over this copy, so removing from mUserAnswers inside it does not
        // disturb the list being read.
        UserAnswersabstract.addAll(mUserAnswers);
        for (SurveyQuestionAnswer answer : mQuestion.Answers){
            for (SurveyUserAnswerModel userAnswer : UserAnswersabstract){
                if (answer.Id == userAnswer.AnswerId)
                    mUserAnswers.remove(userAnswer);
            }
        }

        SurveyUserAnswerModel surveyUserAnswerModel = new SurveyUserAnswerModel();
        surveyUserAnswerModel.AnswerId = mQuestion.Answers.get(0).Id;
        // The answer is recorded for the child, as given by the signed-in profile.
        surveyUserAnswerModel.ForUserId = mChildId;
        surveyUserAnswerModel.ByUserId = Profile.getInstance().id;
        surveyUserAnswerModel.Comment = etCommentField.getText().toString();

        mCurrentQuestionUserAnswer = surveyUserAnswerModel;

        mUserAnswers.add(surveyUserAnswerModel);
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_free_text, container, false);

        // Removes every null entry, so the loop below can read AnswerId without a
        // NullPointerException.
        mUserAnswers.removeAll(Collections.singleton(null));

        // Entries are matched against this question's answer ids; if several match, the last one
        // in the list wins.
        for (SurveyUserAnswerModel userAnswerModel : mUserAnswers){
           for (SurveyQuestionAnswer answer : mQuestion.Answers){
               if (answer.Id.equals(userAnswerModel.AnswerId))
                   mCurrentQuestionUserAnswer = userAnswerModel;
           }
        }

        initViewWithData(view);

        return view;
    }
    public void init(ArrayList<SurveyUserAnswerModel> answers,ArrayList<SurveyQuestion> questions, int position, int childId, int[] recipientUserIds){
        // The lists are kept by reference, so answers added here are seen by every other question
        // fragment that shares them.
        mUserAnswers = answers;
        mQestions = questions;
        mQuestion = mQestions.get(position);
        mChildId = childId;
        mRecipientUserIds = recipientUserIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void normalResume() {

    }
}
