/*
 * Shows every survey question together with the answers collected in mUserAnswers, and submits
 * them. When there are several recipients, it also lets the user choose which children the answers
 * apply to. getRealView adds one selector view per recipient child before initViewWithData builds
 * the summary rows and the toolbar. The forward button asks for confirmation; on yes, saveAnswers
 * builds the models, posts them and, once the server accepts them, finishAnsweringSurvey returns
 * to the feed. A failed post shows an error alert and leaves the summary open.
 */
package dk.velberel.bnet.fragments.survey;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyQuestionAnswer;
import dk.velberel.bnet.models.SurveySummery;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.survey.SurveySummeryAdapter;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.views.ChildSelectView;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;

public class SurveySummeryFragment extends BaseSurveyFragment {
    /**
     * Holds the ChildSelectView rows; it stays null when there is only one recipient, which
     * saveAnswers checks before reading it.
     */
    private LinearLayout mChildSelectorContainer;


    /**
     * Called only after a successful post: it shows the drawer button again and clears the back
     * stack before switching to a new feed fragment.
     */
    private void finishAnsweringSurvey() {
        context.findViewById(R.id.drawerButton).setVisibility(View.VISIBLE);
        FeedFragment feedFragment = FeedFragment.newInstance();
        ((BNetActivity)getActivity()).clearBackStack();
        ((BNetActivity)getActivity()).switchFragment(feedFragment);
    }

    private void initViewWithData(final View view) {
        CustomNavigationToolbar toolbar = view.findViewById(R.id.toolbar);
        EmptyRecyclerView answerContainer = view.findViewById(R.id.survey_summery_answer_container);
        answerContainer.setNestedScrollingEnabled(false);

        // One SurveySummery per question, in mQestions order: first is the question text, second
        // the answer text, third a comment label and fourth the comment. Questions with no
        // matching user answer keep empty strings.
        ArrayList<SurveySummery> summeries = new ArrayList<>();
        SurveySummery summery;
        // Get data for adapter in form of SurveySummery
        for(SurveyQuestion question : mQestions) {
            summery = new SurveySummery(question.QuestionText, "", "", "");
            for(SurveyQuestionAnswer answer : question.Answers) {
                // Every user answer whose AnswerId matches one of this question's answers is used,
                // so a multiple choice question collects all of its chosen answers.
                for(SurveyUserAnswerModel userAnswerModel : mUserAnswers) {
                    if(userAnswerModel.AnswerId == answer.Id) {
                        // Later matches are joined to the first: choosing A and then C gives
                        // "A,\nC". Only the first match sets the comment label and comment.
                        if(summery.second.length() > 0) {
                            String temp = summery.second + ",\n" + answer.AnswerText;
                            summery.setSecond(temp);
                        } else {
                            // Text questions keep their answer in the comment
                            if(question.QuestionType == SurveyQuestion.SurveyQuestionType.Text) {
                                summery.setSecond(userAnswerModel.Comment);
                            } else {
                                summery.setSecond(answer.AnswerText);
                            }
                            // Comment for single/multiple choice
                            if(question.HasComment) {
                                summery.setThird(getString(R.string.survey_stickyfeed_comment));
                                summery.setFourth(userAnswerModel.Comment);
                            }
                        }
                    }
                }
            }
            summeries.add(summery);
        }

        SurveySummeryAdapter adapter = new SurveySummeryAdapter(summeries);
        answerContainer.setHasFixedSize(true);
        answerContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        answerContainer.setAdapter(adapter);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_divider));
        answerContainer.addItemDecoration(itemDecoration);

        toolbar.setForwardText(getContext().getResources().getString(R.string.survey_stickyfeed_submit));
        toolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {
                // Submitting is confirmed in a dialog; only the positive button calls saveAnswers,
                // and the negative one just closes the dialog.
                AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.survey_stickyfeed_submit));
                builder.setMessage(getResources().getString(R.string.survey_stickyfeed_warning));
                builder.setPositiveButton(getResources().getString(R.string.Ja), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAnswers();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.Nej), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    public static SurveySummeryFragment newInstance(ArrayList<SurveyUserAnswerModel> userAnswerModel, ArrayList<SurveyQuestion> questions, int childUserId, int[] recipientIds){
        SurveySummeryFragment surveySummeryFragment = new SurveySummeryFragment();
        surveySummeryFragment.init(userAnswerModel, questions, childUserId, recipientIds);
        return surveySummeryFragment;
    }

    /**
     * Builds the list to send, then posts it. With several recipients, every user answer is copied
     * once for each child whose switch is on, with ForUserId set to that child; for example, 3
     * answers and 2 switched-on children give 6 models. With one recipient, the existing models
     * are changed in place to that recipient and sent.
     */
    private void saveAnswers() {
        ArrayList<SurveyUserAnswerModel> saveModels = new ArrayList<>();
        // Check if the answer is created for multiple children
        if(mRecipientUserIds.length > 1) {
            // Check if ChildSelectView exists in view
            if(mChildSelectorContainer != null && mChildSelectorContainer.getChildCount() > 1) {
                int selectedId;
                for (int i = 0; i < mChildSelectorContainer.getChildCount(); i++) {
                    if (mChildSelectorContainer.getChildAt(i) instanceof ChildSelectView) {
                        ChildSelectView childSelectView = (ChildSelectView) mChildSelectorContainer.getChildAt(i);
                        // A row with no child, or with its switch off, yields 0, which makes the
                        // loop skip that row.
                        if (childSelectView.getChild() != null && childSelectView.getSwitchState()) {
                            selectedId = childSelectView.getChild().id;
                        } else {
                            selectedId = 0;
                        }
                        // Check if the view is selected
                        if (selectedId != 0) {
                            // Create new answer model with same data but different ForUserId
                            for (SurveyUserAnswerModel answerModel : mUserAnswers) {
                                SurveyUserAnswerModel userAnswerModel = new SurveyUserAnswerModel();
                                // Copies keep the source model's Id, ByUserId, AnswerId and
                                // Comment; only ForUserId differs.
                                userAnswerModel.Id = answerModel.Id;
                                userAnswerModel.ForUserId = selectedId;
                                userAnswerModel.ByUserId = answerModel.ByUserId;
                                userAnswerModel.AnswerId = answerModel.AnswerId;
                                userAnswerModel.Comment = answerModel.Comment;
                                // Add to collection
                                saveModels.add(userAnswerModel);
                            }
                        }
                    }
                }
            }
        } else {
            // Single Id so only forUserID needs changing
            for (SurveyUserAnswerModel answerModel : mUserAnswers) {
                // This writes into the objects held in mUserAnswers themselves, not into copies.
                answerModel.ForUserId = mRecipientUserIds[0];
                saveModels.add(answerModel);
            }
        }

        // Save to server
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
        // On success the survey is closed; on error an alert is shown and the user stays on the
        // summary and can submit again.
        volleyFeedHandles.postSurveyUserAnswerModels(saveModels, new NetworkListener<String>() {
            @Override
            public void onError(String error, int code, byte[] bytes) {
                AlertManager.showErrorCode(context, AlertManager.ErrorCode.SURVEY_SUBMIT_FAILED);
            }

            @Override
            public void acceptResponse(String answer) {
                finishAnsweringSurvey();
            }
        });
    }

    @Override
    public void normalResume() {

    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_survey_summery, container, false);
        // Selectors are built only when there is more than one recipient; recipient ids not found
        // among the profile's children get no row.
        if(mRecipientUserIds.length > 1) {
            LinearLayout childView = view.findViewById(R.id.survey_child_selector_text_container);
            childView.setVisibility(View.VISIBLE);
            mChildSelectorContainer = view.findViewById(R.id.child_selector_container);
            mChildSelectorContainer.setVisibility(View.VISIBLE);
            for(int recipientId : mRecipientUserIds) {
                Child tempChild = Profile.getInstance().getChildById(recipientId);
                if(tempChild != null){
                    ChildSelectView childSelectView = new ChildSelectView(getContext());
                    // Only the row for the child the survey was opened for gets true as the second
                    // init argument.
                    if(mChildId == tempChild.id) {
                        childSelectView.init(tempChild, true, false);
                    } else {
                        childSelectView.init(tempChild, false, false);
                    }
                    mChildSelectorContainer.addView(childSelectView);
                }
            }
        }

        initViewWithData(view);

        return view;
    }

    /**
     * Empty because the summary holds no answer of its own to write back into mUserAnswers.
     */
    @Override
    public void UpdateUserAnswers() {

    }

    /**
     * Unlike the question fragment, no index or current question is stored; the summary reads all
     * of mQestions.
     */
    public void init(ArrayList<SurveyUserAnswerModel> surveyUserAnswerModel, ArrayList<SurveyQuestion> questions, int childUserId, int[] recipientIds) {
        mUserAnswers = surveyUserAnswerModel;
        mQestions = questions;
        mChildId = childUserId;
        mRecipientUserIds = recipientIds;
    }
}
