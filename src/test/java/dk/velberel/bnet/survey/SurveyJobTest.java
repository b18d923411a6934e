/*
 * Drives the survey and questionnaire flows end to end under Robolectric against the StandIn
 * backend, which is started once for the class and has its pending calls cancelled after each
 * test. Each test logs in, builds BNetActivity and moves through screens by clicking views it
 * finds by their shown text. The helpers click and then idle the main looper so posted work runs
 * before the next step. Assertions then read what StandIn recorded, such as posted answers,
 * request counts and statuses, alongside what the app shows.
 */
package dk.velberel.bnet.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.quickmenu.QuestionaireActivity;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.survey.SurveyDescriptionFragment;
import dk.velberel.bnet.fragments.survey.SurveyFreeTextFragment;
import dk.velberel.bnet.fragments.survey.SurveyMultipleChoiceFragment;
import dk.velberel.bnet.fragments.survey.SurveyRatingFragment;
import dk.velberel.bnet.fragments.survey.SurveySingleChoiceFragment;
import dk.velberel.bnet.fragments.survey.SurveySummeryFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A tall screen lays out more rows at once, which matters because find only walks views that exist
 * and pick indexes laid-out RecyclerView children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SurveyJobTest {
    /**
     * Title of the first survey in StandIn's state; it is matched both in the feed sticky and on
     * the description page.
     */
    private static final String TITLE = "How was the spring term?";

    @BeforeClass
    public static void up() {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    @After
    public void dropPendingCalls() {
        // Runs after every test so a request started in one test is not still outstanding when the
        // next one begins.
        StandIn.cancelPendingCalls();
    }

    // The Survey sticky opens the description, one page per question kind, the summary; the
    // answers are posted and the sticky is gone from the next feed. An unanswered question holds the parent.
    @Test
    public void answersSurveyFromFeedSticky() throws Exception {
        // Answer SortOrders that do not start at 0, as the server may number them.
        JsonArray first = StandIn.state().surveys.get(0).getAsJsonArray("Questions").get(0).getAsJsonObject().getAsJsonArray("Answers");
        // Done before logIn and building the activity, so the app loads the renumbered answers;
        // with three answers they get SortOrder 1, 2 and 3.
        for (int i = 0; i < first.size(); i++) first.get(i).getAsJsonObject().addProperty("SortOrder", i + 1);
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        StandIn.await(() -> find(main.findViewById(R.id.fragmentHolder), TITLE) != null);
        View row = find(main.findViewById(R.id.fragmentHolder), TITLE);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();

        Fragment description = current(main, SurveyDescriptionFragment.class);
        // Moves forward only once the survey has loaded into the description, shown by its title.
        StandIn.await(() -> TITLE.equals(((TextView) description.getView().findViewById(R.id.survey_title_textview)).getText().toString()));
        forward(description);

        Fragment single = current(main, SurveySingleChoiceFragment.class);
        // Forward with no answer picked must leave the same fragment instance current and show the
        // check-answers toast.
        forward(single);
        assertEquals(main.getString(R.string.survey_stickyfeed_check_answers), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() == single);
        pick(single, R.id.single_choice_answer_container, 1);
        forward(single);

        Fragment multiple = current(main, SurveyMultipleChoiceFragment.class);
        // Back on the answered page, another answer unchecks the stored one.
        multiple.getView().findViewById(R.id.custom_toolbar_back).performClick();
        single = current(main, SurveySingleChoiceFragment.class);
        // The page is new after going back, so the looper is idled to lay out its answer rows
        // before pick reads them.
        shadowOf(Looper.getMainLooper()).idle();
        pick(single, R.id.single_choice_answer_container, 0);
        pick(single, R.id.single_choice_answer_container, 1);
        forward(single);
        multiple = current(main, SurveyMultipleChoiceFragment.class);
        pick(multiple, R.id.multiple_choice_answer_container, 0);
        pick(multiple, R.id.multiple_choice_answer_container, 2);
        forward(multiple);

        Fragment rating = current(main, SurveyRatingFragment.class);
        View stars = rating.getView().findViewById(R.id.survey_ratingBar);
        // Each right-key press raises the bar by its key increment from its starting value; four
        // presses set the rating that is posted.
        for (int i = 0; i < 4; i++) stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        forward(rating);

        Fragment text = current(main, SurveyFreeTextFragment.class);
        ((EditText) text.getView().findViewById(R.id.free_text_answer)).setText("More singing, please");
        forward(text);

        Fragment summary = current(main, SurveySummeryFragment.class);
        // Forward on the summary opens a confirmation AlertDialog, and only its positive button
        // submits the answers.
        forward(summary);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> main.getCurrentFragment() instanceof FeedFragment);

        List<Integer> answers = new ArrayList<>();
        // Every posted answer must carry the same ByUserId and ForUserId. Only the free-text
        // answer is checked for its comment.
        for (JsonObject a : StandIn.state().surveyAnswers) {
            answers.add(a.get("AnswerId").getAsInt());
            assertEquals(5, a.get("ByUserId").getAsInt());
            assertEquals(101, a.get("ForUserId").getAsInt());
            if (a.get("AnswerId").getAsInt() == 3141) assertEquals("More singing, please", a.get("Comment").getAsString());
        }
        // Sorted because the test does not fix the order in which answers are posted. Exactly five
        // IDs must remain, so a leftover answer from the replaced single-choice pick would fail
        // the test.
        assertEquals(List.of(3112, 3121, 3123, 3134, 3141), answers.stream().sorted().toList());
        // Waiting for another feed item first ensures the feed has been rebuilt, so the title's
        // absence is not just rows that have not rendered yet.
        StandIn.await(() -> find(main.findViewById(R.id.fragmentHolder), "Summer party on Friday") != null);
        assertEquals(null, find(main.findViewById(R.id.fragmentHolder), TITLE));
    }

    // A survey the stand-in does not know (withdrawn meanwhile): the description's spinner ends with the error shown,
    // and only the way back is offered. Leaving a known survey's description before it arrives leaves the app running.
    @Test
    public void unknownSurveyEndsTheSpinner() throws Exception {
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        StandIn.await(() -> main.getCurrentFragment() instanceof FeedFragment);
        // "999" is an ID that is not in StandIn's surveys, so the description's load fails.
        main.switchFragment(SurveyDescriptionFragment.newInstance("999", 101, new int[] {101}));
        Fragment description = current(main, SurveyDescriptionFragment.class);
        StandIn.await(() -> main.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, description.getView().findViewById(R.id.survey_description_loader_progress).getVisibility());
        assertTrue(description.getView().findViewById(R.id.custom_toolbar_back).isShown());
        assertEquals(View.GONE, description.getView().findViewById(R.id.custom_toolbar_forward).getVisibility());

        StandIn.awaitAnswerAfter("surveyitem", () -> {
            // Leaves the failed description before trying a survey that does exist.
            main.onBackPressed();
            String known = StandIn.state().surveys.get(0).get("Id").getAsString();
            main.switchFragment(SurveyDescriptionFragment.newInstance(known, 101, new int[] {101}));
            // Runs the transaction now, so the known survey's description is attached and its load
            // begins before back is pressed.
            main.getSupportFragmentManager().executePendingTransactions();
            main.onBackPressed();
        });
    }

    // The survey's description, recreated as on a rotation, asks for the same survey again.
    @Test
    public void recreatedDescriptionLoadsItsSurvey() throws Exception {
        StandIn.logIn();
        // The controller is kept because recreate needs it.
        ActivityController<BNetActivity> controller = Robolectric.buildActivity(BNetActivity.class).setup();
        StandIn.await(() -> controller.get().getCurrentFragment() instanceof FeedFragment);
        String known = StandIn.state().surveys.get(0).get("Id").getAsString();
        controller.get().switchFragment(SurveyDescriptionFragment.newInstance(known, 101, new int[] {101}));
        Fragment description = current(controller.get(), SurveyDescriptionFragment.class);
        StandIn.await(() -> TITLE.equals(((TextView) description.getView().findViewById(R.id.survey_title_textview)).getText().toString()));
        String path = "/survey/" + known + "/surveyitem";
        // Counts loads so far, e.g. loads = 1, then waits for the count to pass it (size 2) after
        // recreation.
        int loads = StandIn.state().requests("GET", path).size();
        controller.recreate();
        StandIn.await(() -> StandIn.state().requests("GET", path).size() > loads);
    }

    // nav_questionnaire lists each child's questionnaires; one opens in QuestionaireActivity, whose
    // attachment downloads from the attachment host, is answered, put to the stand-in and then shows as answered.
    @Test
    public void answersQuestionnaire() throws Exception {
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the navigation handler directly instead of opening the drawer and clicking the
        // item.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_questionnaire));
        StandIn.await(() -> find(main.findViewById(R.id.fragmentHolder), "Sun cream") != null);
        View row = find(main.findViewById(R.id.fragmentHolder), "Sun cream");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertEquals(3, ((RecyclerView) row.getParent()).getAdapter().getItemCount());
        assertEquals(main.getString(R.string.questionaire_status_not_answered), status(row));
        row.performClick();

        // Robolectric records the started activity without launching it, so QuestionaireActivity
        // is built from the captured intent.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        QuestionaireActivity question = Robolectric.buildActivity(QuestionaireActivity.class, opened).setup().get();
        assertEquals("May staff put sun cream on your child?", ((TextView) question.findViewById(R.id.activity_questionaire_header)).getText().toString());
        question.findViewById(R.id.activity_questionaire_attachments).performClick();
        ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("suncream.pdf", files.getAdapter().getItem(0));
        StandIn.forgetFileProviderRoots();
        files.performItemClick(null, 0, 0);
        StandIn.await(() -> {
            // getNextStartedActivity removes each intent it returns, so intents started before the
            // chooser are skipped across polls.
            Intent started = shadowOf(question).getNextStartedActivity();
            return started != null && Intent.ACTION_CHOOSER.equals(started.getAction());
        });
        // The first recorded GET for the attachment must have been answered with 200.
        assertEquals(200, StandIn.state().requests("GET", "/attachment/4701").get(0).status);
        question.findViewById(R.id.activity_questionaire_yes_toggle).performClick();
        ((EditText) question.findViewById(R.id.activity_questionaire_comment)).setText("Only on the face");
        question.findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(question::isFinishing);

        // Checks the entry at index 1 of the recorded questionnaire answers. The yes toggle is
        // expected as Answer 1.
        JsonObject stored = StandIn.state().questionnaireAnswers.get(1);
        assertEquals(42, stored.get("QuestionnaireId").getAsInt());
        assertEquals(101, stored.get("ChildId").getAsInt());
        assertEquals(1, stored.get("Answer").getAsInt());
        assertEquals("Only on the face", stored.get("Comment").getAsString());
        // Robolectric does not return the result by itself, so RESULT_OK is handed to the activity
        // that started the questionnaire.
        shadowOf(main).receiveResult(opened, android.app.Activity.RESULT_OK, null);
        // find is run again on each poll because the list may rebuild its rows before the status
        // changes.
        StandIn.await(() -> find(main.findViewById(R.id.fragmentHolder), "Sun cream") != null
                && main.getString(R.string.questionaire_status_answered).equals(status(find(main.findViewById(R.id.fragmentHolder), "Sun cream"))));
    }

    /** The answered / not answered text of a questionnaire row (the view holding the title, or its row). */
    private static String status(View titleOrRow) {
        // Accepts either a view inside the row or the row itself. The loop stops at the
        // RecyclerView's direct child, then reads that row's status text.
        View row = titleOrRow;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return ((TextView) row.findViewById(R.id.history_questionaire_status)).getText().toString();
    }

    private static <F extends Fragment> F current(BNetActivity main, Class<F> type) throws InterruptedException {
        // A fragment can already be current before its view exists, so the wait also requires a
        // non-null view; otherwise callers would fail on getView().
        StandIn.await(() -> type.isInstance(main.getCurrentFragment()) && main.getCurrentFragment().getView() != null);
        return type.cast(main.getCurrentFragment());
    }

    private static void forward(Fragment page) {
        page.getView().findViewById(R.id.custom_toolbar_forward).performClick();
        // Idling runs the navigation and any posted work, so the next current() or assertion sees
        // the result of the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Fragment page, int list, int position) {
        RecyclerView answers = page.getView().findViewById(list);
        // position indexes laid-out children, which matches the adapter position only while the
        // list starts at its first row.
        answers.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first and in child order, returning the first shown TextView (EditTexts and
        // Buttons included) whose whole text equals text. Hidden views never match, and null means
        // no match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
