/*
 * Shows a survey's intro screen and starts the survey from it. newInstance puts the survey id,
 * child id and recipient ids into the argument Bundle; onCreate reads them back and hides the
 * drawer button; getRealView inflates the layout, wires the toolbar and fetches the survey. While
 * the fetch runs, toggleProgressBar hides the toolbar and content and shows a spinner. The
 * response fills the title, description, anonymity note and grouping text, then reveals them. The
 * forward button keeps only questions that have answers, renumbers them, and opens the first
 * question fragment through SurveyQuestionAdapter with one new shared answer list.
 */
package dk.velberel.bnet.fragments.survey;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.feed.SurveyQuestionAdapter;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.Survey;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.ArrayList;

public class SurveyDescriptionFragment extends BaseFragment {
     /**
      * These are copied from the argument Bundle in onCreate. mSurveyId is used only for the
      * fetch; the child and recipient ids go on to the question adapter.
      */
     private String mSurveyId;
     private int mChildId;
     private int[] mRecipientUserIds;
    /**
     * Null until the fetch succeeds; the toolbar that could start the survey stays hidden until
     * then.
     */
    private Survey mSurveyData;
    private LinearLayout mSurveyDescriptionContainer;
    private ProgressBar mProgress;
    private TextView mProgressText;
    private CustomNavigationToolbar mCustomToolbar;



    /**
     * Keeps the questions that have at least one answer and rewrites their SortOrder to their new
     * index, so later fragments can use SortOrder as a position. For questions with 2, 0 and 3
     * answers, the first and third are kept with SortOrder 0 and 1. The SortOrder change is made
     * on the passed-in question objects themselves.
     */
    private ArrayList<SurveyQuestion> FilterValidSurveyQuestions(ArrayList<SurveyQuestion> questions){

        ArrayList<SurveyQuestion> validQuestions = new ArrayList<>();
        int sortId = 0;
        for (SurveyQuestion question : questions){
          if (question.Answers.size() != 0){
              question.SortOrder = sortId;
              validQuestions.add(question);
              sortId++;
          }
        }

        return validQuestions;
    }

    private void getSurveyData(final View v) {
        final String infoPloadLoader = getResources().getString(R.string.survey_description_fetching_data);
        // The toolbar and content are hidden and the spinner with the loading text is shown until
        // a callback runs.
        toggleProgressBar(infoPloadLoader, true, false);
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        handles.getSurvey(mSurveyId, new NetworkListener<Survey>() {
            @Override
            public void acceptResponse(Survey response) {
                // The reply can arrive after the fragment has been detached, when resources and
                // views are no longer usable, so it is dropped.
                if (getActivity() == null) {
                    return;
                }
                mSurveyData = response;
                // Views are filled before they are revealed, so the empty layout is never shown.
                initViewWithData(mSurveyData, v);
                final String infoPloadText = "";
                toggleProgressBar(infoPloadText, false, true);
            }

            // On error the spinner is hidden and the toolbar shown without its forward button, as
            // there is no survey to start.
            @Override
            public void onError(String message, int networkResponseCode, byte[] networkResponseData) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                toggleProgressBar("", false, true);
                mCustomToolbar.setForwardButtonVisibility(false);
            }
        });
    }
    private void initViewWithData(Survey data, View view){
        TextView descriptionTextView = (TextView) view.findViewById(R.id.survey_description_textview);

        // The description is treated as HTML and shown with its markup rendered.
        descriptionTextView.setText(Html.fromHtml(data.Description));

       TextView surveyTitle = (TextView) view.findViewById(R.id.survey_title_textview);


        // The note about anonymous answers is made visible only for anonymous surveys.
        if (data.AnswersAreAnonymous)
        {
            LinearLayout textContainer = (LinearLayout) view.findViewById(R.id.survey_anonymous_textview_container);
            textContainer.setVisibility(View.VISIBLE);
        }

        TextView textViewDesc = (TextView) view.findViewById(R.id.survey_type_description_textview);

        // OnePerChild and OnePerParent each get their own explanatory string; any other grouping
        // type leaves this text view as inflated.
        if (data.AnswerGroupingType == Survey.SurveyAnswerGroupingType.OnePerChild){
            String desc = getResources().getString(R.string.survey_stickyfeed_one_per_child);
            textViewDesc.setText(desc);


        }
        else if (data.AnswerGroupingType == Survey.SurveyAnswerGroupingType.OnePerParent)
        {
            String desc = getResources().getString(R.string.survey_stickyfeed_one_per_parent);
            textViewDesc.setText(desc);
        }

        NBStyle.textView(textViewDesc, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

        surveyTitle.setText(data.Title);

    }

    public static SurveyDescriptionFragment newInstance(String surveyId, int childId, int[] recipientUserIds){
        SurveyDescriptionFragment fragment = new SurveyDescriptionFragment();
        fragment.init(surveyId, childId, recipientUserIds);
        return fragment;
    }

    private void startSurvey(Survey survey){
       // Filtering first makes position 0 a question that has answers; an empty result shows a
       // general error toast and stays on this screen.
       ArrayList<SurveyQuestion> questions = FilterValidSurveyQuestions(survey.Questions);
        // One fresh list for the user's answers, handed through the adapter to every question
        // fragment.
        ArrayList<SurveyUserAnswerModel> userAnswers = new ArrayList<>();
        if (questions.size() != 0) {
            SurveyQuestionAdapter adapter = new SurveyQuestionAdapter(getFragmentManager(), questions, userAnswers, mChildId, mRecipientUserIds);
            ((BNetActivity) getActivity()).switchFragment(adapter.getItem(0));
        }
        else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * isRotating controls the spinner and its text, and finished controls the toolbar and content.
     * Loading passes (text, true, false): the spinner shows and the rest is hidden. Completion
     * passes ("", false, true): the reverse.
     */
    private void toggleProgressBar(String progressText, boolean isRotating, boolean finished) {
        mCustomToolbar.setVisibility(finished? View.VISIBLE : View.GONE );
        mSurveyDescriptionContainer.setVisibility(finished ? View.VISIBLE : View.GONE);
        mProgressText.setText(progressText);
        mProgress.setVisibility(isRotating ? View.VISIBLE : View.GONE);
        mProgressText.setVisibility(isRotating ? View.VISIBLE : View.GONE);
    }
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_description,container, false);

        mCustomToolbar = (CustomNavigationToolbar) view.findViewById(R.id.toolbar);
        mSurveyDescriptionContainer = (LinearLayout) view.findViewById(R.id.survey_description_container);
        mProgress = (ProgressBar) view.findViewById(R.id.survey_description_loader_progress);
        mProgressText = (TextView) view.findViewById(R.id.survey_description_loader_progress_text);

        // Forward is labelled as the start action, and it can only be reached once the toolbar is
        // revealed after loading.
        mCustomToolbar.setForwardText(getResources().getString(R.string.survey_stickyfeed_start));
        mCustomToolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                // Restores the drawer button that onCreate hid, before leaving.
                getActivity().findViewById(R.id.drawerButton).setVisibility(View.VISIBLE);
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {
                startSurvey(mSurveyData);
            }
        });

        // The fetch starts only after all four view fields are set, because toggleProgressBar and
        // both callbacks use them.
        getSurveyData(view);

        NBStyle.textView(mProgressText, NBStyle.Weight.light,NBStyle.Size.text_title_medium,NBStyle.Color.text_on_light_background);

        return view;
    }

    /**
     * Arguments are stored in a Bundle, so a fragment the system recreates gets them back in
     * onCreate.
     */
    public void init(String surveyId,int childId, int[] mRecipientUserIds){
        Bundle args = new Bundle();
        args.putString("surveyId", surveyId);
        args.putInt("childId", childId);
        args.putIntArray("recipientUserIds", mRecipientUserIds);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes init ran through newInstance; without it getArguments returns null here.
        mSurveyId = getArguments().getString("surveyId");
        mChildId = getArguments().getInt("childId");
        mRecipientUserIds = getArguments().getIntArray("recipientUserIds");

        // The drawer button is hidden while this screen is shown, and backClick shows it again. A
        // fragment the system recreates comes before the activity's layout, so there is none yet.
        View drawerButton = context.findViewById(R.id.drawerButton);
        if (drawerButton != null) {
            drawerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void normalResume() {

    }


}
