/*
 * Runs one multiple-choice survey question: it shows every answer option as a checkbox and lets
 * the user tick several, with an optional comment field. getRealView pulls this question's earlier
 * answers out of the shared mUserAnswers list into mCurrentQuestionUserAnswers, and
 * initViewWithData builds the checkboxes from them. itemClicked adds or removes answer models as
 * boxes are toggled. On forward, UpdateUserAnswers merges the working list back into the shared
 * list. Only then is the next question's fragment built from the same shared lists.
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

/**
 * Implements SurveyOnItemClick so that checkbox taps reach itemClicked through the adapter
 * listener registered in initViewWithData.
 */
public class SurveyMultipleChoiceFragment extends BaseSurveyFragment implements SurveyCheckboxAdapter.SurveyOnItemClick {

    /**
     * Working set of answers for the displayed question only. getRealView rebuilds it, itemClicked
     * changes it, and UpdateUserAnswers copies it into the shared mUserAnswers.
     */
    private ArrayList<SurveyUserAnswerModel> mCurrentQuestionUserAnswers = new ArrayList<>();
    private EditText etCommentField;
    private SurveyCheckboxAdapter adapter;

    public SurveyMultipleChoiceFragment() {
    }

    private void initViewWithData(View view) {

        CustomNavigationToolbar toolbar = (CustomNavigationToolbar) view.findViewById(R.id.toolbar);
        EmptyRecyclerView mView = (EmptyRecyclerView) view.findViewById(R.id.multiple_choice_answer_container);
        TextView question = (TextView) view.findViewById(R.id.survey_multiple_choice_question_textview);
        etCommentField = (EditText) view.findViewById(R.id.question_comment);
        // UpdateUserAnswers writes the same comment onto every current answer, so the first
        // answer's comment is enough to restore the field.
        if (mCurrentQuestionUserAnswers.size() > 0 && mCurrentQuestionUserAnswers.get(0).Comment != null) {
            etCommentField.setText(mCurrentQuestionUserAnswers.get(0).Comment);
        }

        LinearLayout hasCommentCategory = (LinearLayout) view.findViewById(R.id.comment_header);


        question.setText(mQuestion.QuestionText);
        // The comment header and field are made visible only for questions with HasComment;
        // otherwise they keep their layout visibility.
        if (mQuestion.HasComment) {
            hasCommentCategory.setVisibility(View.VISIBLE);
            etCommentField.setVisibility(View.VISIBLE);
        }

        ArrayList<SurveyCheckboxItem> checkboxItems = new ArrayList<>();
        // One checkbox per answer option, in Answers order, so adapter positions match that order.
        // A box starts checked when any earlier user answer carries the same AnswerId.
        for (SurveyQuestionAnswer answer : mQuestion.Answers) {
            SurveyCheckboxItem item = new SurveyCheckboxItem(answer.Id, answer.AnswerText, false);
            if (mCurrentQuestionUserAnswers.size() > 0) {
                for (SurveyUserAnswerModel userAnswer : mCurrentQuestionUserAnswers) {
                    if (answer.Id == userAnswer.AnswerId) item.checked = true;
                }
            }
            checkboxItems.add(item);
        }

        // The Multiple adapter type lets several boxes be checked at once. Toggling is handled
        // here in itemClicked.
        adapter = new SurveyCheckboxAdapter(checkboxItems, SurveyCheckboxAdapter.SurveyAdapterType.Multiple);
        mView.setHasFixedSize(true);
        mView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mView.setAdapter(adapter);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_divider));
        mView.addItemDecoration(itemDecorator);
        adapter.setOnItemClickedListener(this);


        toolbar.setForwardText(getContext().getResources().getString(R.string.survey_stickyfeed_next));
        // The header's two arguments are SortOrder + 1 and the total number of questions.
        toolbar.setHeaderText(String.format(getContext().getResources().getString(R.string.survey_stickyfeed_x_of_y), mQuestion.SortOrder + 1, mQestions.size()));
        toolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void forwardClick() {

                BNetActivity.hideKeyboard((BNetActivity) getActivity());
                // Forward requires at least one checked option; with none, only a toast is shown
                // and the user stays on this question.
                if (mCurrentQuestionUserAnswers != null && mCurrentQuestionUserAnswers.size() > 0) {
                    // The merge must run before the next fragment is created, because that
                    // fragment reads the same mUserAnswers list.
                    UpdateUserAnswers();
                    // A new adapter is built over the shared lists, and item SortOrder + 1 becomes
                    // the next screen. For example, SortOrder 2 switches to getItem(3).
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

    public static SurveyMultipleChoiceFragment newInstance(ArrayList<SurveyUserAnswerModel> userAnswers, ArrayList<SurveyQuestion> questions, int currentQuestion, int childId, int[] userIds) {
        SurveyMultipleChoiceFragment fragment = new SurveyMultipleChoiceFragment();
        fragment.init(userAnswers, questions, currentQuestion, childId, userIds);
        return fragment;
    }

    /**
     * Iterates over a copy so that removing from mUserAnswers does not disturb the loop. It drops
     * every shared answer for this question's options, applies the comment, then appends the
     * current answers. For example, a shared list [X, A1, B2] with current answers [B2, C3]
     * becomes [X, B2, C3].
     */
    @Override
    public void UpdateUserAnswers() {
        ArrayList<SurveyUserAnswerModel> answersCopy = new ArrayList<>();
        answersCopy.addAll(mUserAnswers);
        for (SurveyQuestionAnswer answer : mQuestion.Answers) {
            for (SurveyUserAnswerModel userAnswer : answersCopy) {
                if (answer.Id == userAnswer.AnswerId) mUserAnswers.remove(userAnswer);
            }
        }
        //add comments to questions if available
        if (mQuestion.HasComment) {
            for (SurveyUserAnswerModel model : mCurrentQuestionUserAnswers) {
                // An empty comment field is stored as null rather than an empty string.
                model.Comment = (etCommentField.getText().toString().length() > 0) ? etCommentField.getText().toString() : null;
            }
        }
        //add the current user answers back to the pool
        mUserAnswers.addAll(mCurrentQuestionUserAnswers);
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_multiple_choice, container, false);

        // Reset on every view creation so that a recreated view does not collect the same answers
        // twice.
        mCurrentQuestionUserAnswers = new ArrayList<>();

        // Null entries are removed first because the loop below reads AnswerId from each element.
        mUserAnswers.removeAll(Collections.singleton(null));
        for (SurveyUserAnswerModel userAnswer : mUserAnswers) {
            for (SurveyQuestionAnswer answer : mQuestion.Answers) {
                if (answer.Id == userAnswer.AnswerId) mCurrentQuestionUserAnswers.add(userAnswer);
            }
        }

        initViewWithData(view);
        return view;
    }

    /**
     * Stores the caller's lists and array as given, so answers added here are visible to every
     * fragment sharing mUserAnswers. currentQuestion is an index into questions.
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
    public void itemClicked(SurveyMultipleOrSingleChoiceView view, int position) {
        // The adapter item's checked flag is flipped here, not by the adapter, and then mirrored
        // into mCurrentQuestionUserAnswers.
        SurveyCheckboxItem item = adapter.getItem(position);
        item.checked = !item.checked;
        // On uncheck, the first answer model with the item's id is found and removed. If none
        // exists, the list is unchanged.
        if (item.checked == false) {
            SurveyUserAnswerModel modelToRemove = null;
            for (SurveyUserAnswerModel model : mCurrentQuestionUserAnswers) {
                if (model.AnswerId == item.id) {
                    modelToRemove = model;
                    break;
                }
            }
            if (modelToRemove != null) {
                int indexOfModel = mCurrentQuestionUserAnswers.indexOf(modelToRemove);
                if (indexOfModel != -1) {
                    mCurrentQuestionUserAnswers.remove(indexOfModel);
                }
            }

        } else {
            // On check, a new answer is created for the child, authored by the current profile.
            // Its comment stays unset until UpdateUserAnswers.
            SurveyUserAnswerModel newAnswer = new SurveyUserAnswerModel();
            newAnswer.AnswerId = item.id;
            newAnswer.ForUserId = mChildId;
            newAnswer.ByUserId = Profile.getInstance().id;
            mCurrentQuestionUserAnswers.add(newAnswer);
        }

        // Redraws all rows so that the flipped checked flag shows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
