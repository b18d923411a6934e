/*
 * Shows one survey question as a list of answers where only one can be checked, plus an optional
 * comment field, and moves on to the next question. init stores the shared answer list, the
 * question list and the chosen question before the view is built. getRealView then looks up any
 * earlier answer to this question in mUserAnswers, and initViewWithData checks that answer's row
 * and restores its comment. Each tap in the list goes to itemClicked, which replaces
 * mCurrentQuestionUserAnswer. The forward button writes that answer into mUserAnswers through
 * UpdateUserAnswers and passes the list to the adapter that builds the next fragment.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.feed.SurveyQuestionAdapter;
import dk.velberel.bnet.models.SurveyCheckboxItem;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyQuestionAnswer;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.survey.SurveyCheckboxAdapter;
import dk.velberel.bnet.survey.SurveyMultipleOrSingleChoiceView;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class SurveySingleChoiceFragment extends BaseSurveyFragment implements SurveyCheckboxAdapter.SurveyOnItemClick {

    /**
     * Comment input, read by itemClicked and UpdateUserAnswers, so initViewWithData must assign it
     * before either of them runs.
     */
    private EditText etCommentField;
    /**
     * Adapter position of the checked item, or -1 when nothing is checked. It is seeded from the
     * answer's place in mQuestion.Answers, which is its adapter position.
     */
    private int preSelectedIndex = -1;

    private SurveyCheckboxAdapter adapter;

    /**
     * The user's answer to this question, or null while none is chosen; forwardClick will not
     * advance while it is null.
     */
    private SurveyUserAnswerModel mCurrentQuestionUserAnswer;

    /**
     * Binds the question text, comment field, answer list and toolbar; it relies on getRealView
     * having set mCurrentQuestionUserAnswer first, so the saved answer and its comment are shown.
     */
    private void initViewWithData(final View view) {
        CustomNavigationToolbar toolbar = view.findViewById(R.id.toolbar);
        EmptyRecyclerView answerContainer = view.findViewById(R.id.single_choice_answer_container);
        TextView questionTextView = view.findViewById(R.id.survey_single_choice_question_textview);
        etCommentField = view.findViewById(R.id.question_comment);

        if(mCurrentQuestionUserAnswer != null){
            if(mCurrentQuestionUserAnswer.Comment != null){
                etCommentField.setText(mCurrentQuestionUserAnswer.Comment);
            }
        }
        LinearLayout switchButtonHeader = view.findViewById(R.id.comment_header);
        // Show question
        questionTextView.setText(mQuestion.QuestionText);

        // Check if question has comment
        if (mQuestion.HasComment) {
            // The header and field are shown only for questions that take a comment; otherwise
            // they keep the visibility set in the layout.
            switchButtonHeader.setVisibility(View.VISIBLE);
            etCommentField.setVisibility(View.VISIBLE);
        }
        ArrayList<SurveyCheckboxItem> answers = new ArrayList<>();
        SurveyCheckboxItem item;
        // One row per answer, in mQuestion.Answers order; only the row whose Id equals the saved
        // AnswerId starts checked.
        for(SurveyQuestionAnswer answer : mQuestion.Answers) {
            item = new SurveyCheckboxItem(answer.Id, answer.AnswerText, false);
            if (mCurrentQuestionUserAnswer != null) {
                if (answer.Id == mCurrentQuestionUserAnswer.AnswerId) {
                    item.checked = true;
                    // The item's list position is later used as an index into the adapter, so
                    // itemClicked can uncheck the old row.
                    preSelectedIndex = answers.size();
                }
            }
            answers.add(item);
        }
        adapter = new SurveyCheckboxAdapter(answers, SurveyCheckboxAdapter.SurveyAdapterType.Single);
        answerContainer.setHasFixedSize(true);
        answerContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        answerContainer.setAdapter(adapter);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_divider));
        answerContainer.addItemDecoration(itemDecoration);
        adapter.setOnItemClickedListener(this);

        toolbar.setForwardText(getContext().getResources().getString(R.string.survey_stickyfeed_next));
        // Example: SortOrder 0 in a list of 5 questions fills the format with 1 and 5.
        toolbar.setHeaderText(String.format(getContext().getResources().getString(R.string.survey_stickyfeed_x_of_y),mQuestion.SortOrder+1,mQestions.size()));
        toolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                BNetActivity.hideKeyboard((BNetActivity) getActivity());
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {
                BNetActivity.hideKeyboard((BNetActivity) getActivity());
                // Advancing needs a chosen answer; without one a toast asks the user to answer and
                // the view stays.
                if (mCurrentQuestionUserAnswer != null) {
                    UpdateUserAnswers();
                    // A new adapter over the updated mUserAnswers supplies the fragment at
                    // position SortOrder+1, which is then switched in.
                    SurveyQuestionAdapter surveyQuestionAdapter = new SurveyQuestionAdapter(getFragmentManager(),mQestions, mUserAnswers, mChildId, mRecipientUserIds);
                    ((BNetActivity) getActivity()).switchFragment(surveyQuestionAdapter.getItem(mQuestion.SortOrder+1));
                } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.survey_stickyfeed_check_answers), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static SurveySingleChoiceFragment newInstance(ArrayList<SurveyUserAnswerModel> userAnswerModel, ArrayList<SurveyQuestion> questions, int index, int childUserId, int[] recipientIds){
        SurveySingleChoiceFragment surveySingleChoiceFragment = new SurveySingleChoiceFragment();
        surveySingleChoiceFragment.init(userAnswerModel, questions,index, childUserId, recipientIds);
        return surveySingleChoiceFragment;
    }

    /**
     * Replaces any earlier answer to this question: every entry in mUserAnswers whose AnswerId
     * belongs to one of this question's answers is removed, then mCurrentQuestionUserAnswer is
     * added. It dereferences mCurrentQuestionUserAnswer, so callers must first check that it is
     * not null, as forwardClick does.
     */
    @Override
    public void UpdateUserAnswers() {
        ArrayList<SurveyUserAnswerModel> deleteModels = new ArrayList<>();
        // Iterating a copy lets mUserAnswers.remove run inside the loop without a
        // ConcurrentModificationException.
        deleteModels.addAll(mUserAnswers);

        for(SurveyQuestionAnswer surveyQuestionAnswer : mQuestion.Answers){
            for (SurveyUserAnswerModel model : deleteModels) {
                if (surveyQuestionAnswer.Id == model.AnswerId) {
                    mUserAnswers.remove(model);
                }
            }
        }

        // Check if we should add a comment
        if (mQuestion.HasComment) {
            // The comment is read again here, so text typed after the last tap is kept; an empty
            // field stores null.
            if(etCommentField.getText().toString().length() > 0) {
                mCurrentQuestionUserAnswer.Comment = etCommentField.getText().toString();
            } else {
                mCurrentQuestionUserAnswer.Comment = null;
            }
        }
        mUserAnswers.add(mCurrentQuestionUserAnswer);
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_single_choice, container, false);
        // Cleans userAnswers of null values
        mUserAnswers.removeAll(Collections.singleton(null));

        // If several entries match this question's answers, the last one in the list wins.
        for(SurveyUserAnswerModel userAnswerModel : mUserAnswers) {
            for(SurveyQuestionAnswer surveyQuestionAnswer : mQuestion.Answers) {
                if(surveyQuestionAnswer.Id == userAnswerModel.AnswerId) {
                    mCurrentQuestionUserAnswer = userAnswerModel;
                }
            }
        }
        initViewWithData(view);
        return view;
    }

    /**
     * Must run before the view is created; index is this question's position in questions.
     */
    public void init(ArrayList<SurveyUserAnswerModel> surveyUserAnswerModels, ArrayList<SurveyQuestion> questions, int index, int childUserId, int[] recipientIds) {
        mUserAnswers = surveyUserAnswerModels;
        mQestions = questions;
        mQuestion = questions.get(index);
        mChildId = childUserId;
        mRecipientUserIds = recipientIds;
    }

    @Override
    public void itemClicked(SurveyMultipleOrSingleChoiceView view, int index) {
        SurveyCheckboxItem item = adapter.getItem(index);
        item.setChecked(true);
        if (preSelectedIndex > -1) {
            if (preSelectedIndex != index) {
                adapter.getItem(preSelectedIndex).setChecked(false);
            }
        }
        preSelectedIndex = index;

        if (item.checked) {
            // The new model gets no Id; ForUserId is the child this survey was opened for and
            // ByUserId is the signed-in profile.
            SurveyUserAnswerModel answerModel = new SurveyUserAnswerModel();
            answerModel.AnswerId = item.id;
            answerModel.ForUserId = mChildId;
            answerModel.ByUserId = Profile.getInstance().id;
            if (mQuestion.HasComment) {
                if (etCommentField.getText().toString().length() > 0) {
                    answerModel.Comment = etCommentField.getText().toString();
                } else {
                    answerModel.Comment = null;
                }
            }
            mCurrentQuestionUserAnswer = answerModel;
        } else {
            mCurrentQuestionUserAnswer = null;
        }
        // Redraws every row, so the previously checked row shows as unchecked too.
        adapter.notifyDataSetChanged();
    }
}
