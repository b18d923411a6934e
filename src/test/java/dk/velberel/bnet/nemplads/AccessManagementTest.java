/*
 * Robolectric tests for the access-management screens reached from the main drawer: child logins,
 * the role users kept per child, and invited users. Each test logs in, builds BNetActivity through
 * a kept controller so some tests can recreate it as on a rotation, and then drives it with
 * drawer(), tap() and topBarButton(), which idle the main looper after each action so posted work
 * runs. Steps that open a dialog note the latest dialog first and use next() to get the one shown
 * after it, then click its list entry. Results are checked through the screen's joined texts and
 * through StandIn.state(): the userRoles and invitedUsers JSON and the log of requests made.
 */
package dk.velberel.bnet.nemplads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.views.CustomFormSpinnerView;
import dk.velberel.bnet.area.genericform.views.CustomFormTextInputView;
import dk.velberel.bnet.fragments.accessmanagement.ChildAccessFragment;
import dk.velberel.bnet.fragments.accessmanagement.RoleAccessFormFragment;
import dk.velberel.bnet.fragments.accessmanagement.UserRoleAccessListFragment;
import java.util.Calendar;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.SwipeHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AccessManagementTest {
    /**
     * Kept so tests can recreate the activity; main is not read again after a recreate, so those
     * tests check only StandIn's request log.
     */
    private ActivityController<BNetActivity> controller;
    private BNetActivity main;

    @BeforeClass
    public static void up() {
        // Started once for the class, so the users created and removed here stay in the state for
        // later tests.
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    @After
    public void dropPendingCalls() {
        StandIn.cancelPendingCalls();
    }

    @Before
    public void open() throws InterruptedException {
        // Logs in before the activity is built for each test.
        StandIn.logIn();
        controller = Robolectric.buildActivity(BNetActivity.class).setup();
        main = controller.get();
    }

    private void drawer(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer handler directly, then idles so the fragment change it posts is
        // applied.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown() {
        // Joined with "|" so a check like "Emil Lund|" + has needs the name and its status to be
        // neighbours in the order StandIn.texts returns.
        return String.join("|", StandIn.texts(main.findViewById(R.id.fragmentHolder)));
    }

    /** Taps the list row showing the text (its nearest clickable ancestor). */
    private void tap(String text) {
        View v = find(main.findViewById(R.id.fragmentHolder), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // An exact text match, and, unlike the feed tests' helper, hidden views are searched too.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void topBarButton() {
        // Searched inside fragmentHolder so the shown fragment's own top-bar button is clicked.
        main.findViewById(R.id.fragmentHolder).findViewById(R.id.top_bar_action_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject childLogin(int childId) {
        for (JsonObject r : StandIn.state().userRoles) {
            // The role of type Child whose ObjectId is this child; null when the child has no
            // login, which the close test waits for.
            if (r.get("ObjectId").getAsInt() == childId && "Child".equals(r.get("UserRoleType").getAsString())) return r;
        }
        return null;
    }

    private void enter(int field, String text) {
        ((CustomFormTextInputView) main.findViewById(field)).getFormInputView().setText(text);
    }

    // The children with and without a login; a login for Ida is created (empty fields show the form's
    // message and send nothing), Emil's is closed.
    @Test
    public void childLoginCreatedAndClosed() throws InterruptedException {
        drawer(R.id.nav_child_access_management);
        String has = main.getString(R.string.more_menu_child_access_management_has_access);
        String none = main.getString(R.string.more_menu_child_access_management_no_access);
        StandIn.await(() -> shown().contains("Emil Lund|" + has) && shown().contains("Ida Lund|" + none));

        tap("Ida Lund");
        StandIn.await(() -> main.getCurrentFragment() instanceof RoleAccessFormFragment);
        // Counts create requests before the empty submit so the check below can prove that submit
        // sent nothing.
        int posts = StandIn.state().requests("POST", "/userrole/createuserinrole").size();
        topBarButton();
        assertEquals(main.getString(R.string.more_menu_user_administration_alert_error_in_inputs), ShadowToast.getTextOfLatestToast());
        assertEquals(posts, StandIn.state().requests("POST", "/userrole/createuserinrole").size());
        enter(R.id.customformitem_user_management_form_username, "ida.lund");
        enter(R.id.customformitem_user_management_form_password, "Blue-Kite-51");
        enter(R.id.customformitem_user_management_form_email, "ida.lund@example.org");
        enter(R.id.customformitem_user_management_form_phone, "+45 20 41 17 34");
        topBarButton();
        StandIn.await(() -> main.getCurrentFragment() instanceof ChildAccessFragment && shown().contains("Ida Lund|" + has));
        assertEquals("ida.lund", childLogin(102).getAsJsonObject("LoginCredentials").get("Username").getAsString());

        tap("Emil Lund");
        StandIn.await(() -> main.getCurrentFragment() instanceof RoleAccessFormFragment);
        // An existing login opens with its username already filled in.
        assertEquals("emil.lund", ((CustomFormTextInputView) main.findViewById(R.id.customformitem_user_management_form_username)).getInputText());
        // Closing asks for confirmation; the dialog's positive button is what sends it.
        main.findViewById(R.id.button_user_management_form_close_access).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> childLogin(101) == null && main.getCurrentFragment() instanceof ChildAccessFragment);
        StandIn.await(() -> shown().contains("Emil Lund|" + none));
    }

    // A child's role users; an existing user is added for Ida from the suggestions, and ended again.
    @Test
    public void roleUserAddedAndEnded() throws InterruptedException {
        drawer(R.id.nav_user_access_role_management);
        StandIn.await(() -> shown().contains("Ida"));
        tap("Ida");
        StandIn.await(() -> main.getCurrentFragment() instanceof UserRoleAccessListFragment && shown().contains("Karen Lund") && shown().contains("Anna Berg"));
        assertFalse(shown().contains("Peter Holm"));

        // Noted before the add button so next() can tell the suggestions dialog from any dialog
        // already shown.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        topBarButton();
        tap(next(before), "Peter Holm");
        StandIn.await(() -> shown().contains("Peter Holm"));
        // roleChildren gives the role's ChildIds as JSON text, so this checks that Ida's id
        // appears in it.
        assertTrue(roleChildren(502).contains("102"));

        before = ShadowDialog.getLatestDialog();
        tap("Peter Holm");
        // Tapping the user's row opens an action sheet; its remove entry then opens a
        // confirmation.
        tap(next(before), main.getString(R.string.more_menu_user_administration_action_sheet_role_actions_remove_access));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> !roleChildren(502).contains("102") && !shown().contains("Peter Holm"));
    }

    // "add new" among Emil's suggestions opens the new-user form; empty fields show its message and send
    // nothing; the picked birthday shows in its field; filled in, it creates the user with that birthday in the
    // picked role for Emil, and his list shows the user.
    @Test
    public void newRoleUserCreated() throws InterruptedException {
        openNewUserForm("Emil");
        int posts = StandIn.state().requests("POST", "/userrole/createuserinrole").size();
        topBarButton();
        assertEquals(main.getString(R.string.more_menu_user_administration_alert_error_in_inputs), ShadowToast.getTextOfLatestToast());
        assertEquals(posts, StandIn.state().requests("POST", "/userrole/createuserinrole").size());
        main.findViewById(R.id.customformitem_user_management_form_birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // May is month 4 in Calendar's zero-based months; the field then shows it as 5/15/20 in
        // the test's locale.
        picker.updateDate(2020, Calendar.MAY, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown().contains("5/15/20"));
        fillNewUser("Nina", "Holm");
        StandIn.await(() -> main.getCurrentFragment() instanceof UserRoleAccessListFragment && shown().contains("Nina Holm"));
        JsonObject added = role("Nina Holm");
        // The stored birthday is the picked day at midnight: 2020, May 15 becomes
        // 2020-05-15T00:00:00.
        assertEquals("2020-05-15T00:00:00", added.get("Birthday").getAsString());
        // No role is picked in the test, so this is the role the form shows when it opens, the one
        // openNewUserForm waits for.
        assertEquals("Grandparent", added.get("UserRoleType").getAsString());
        // Opened from Emil's list, so the new user is tied to 101 alone.
        assertEquals("[101]", added.get("ChildIds").toString());
    }

    // The new-user form opened from Ida's list creates the user for Ida.
    @Test
    public void newRoleUserForPickedChild() throws InterruptedException {
        openNewUserForm("Ida");
        fillNewUser("Ole", "Berg");
        StandIn.await(() -> main.getCurrentFragment() instanceof UserRoleAccessListFragment && shown().contains("Ole Berg"));
        assertEquals("[102]", role("Ole Berg").get("ChildIds").toString());
    }

    // The gender picked in the new-user form (the second entry) is the one the user is created with.
    @Test
    public void newRoleUserWithPickedGender() throws InterruptedException {
        openNewUserForm("Ida");
        ((CustomFormSpinnerView) main.findViewById(R.id.customformitem_user_management_form_gender)).getSpinner().setSelection(1);
        // Idled so the spinner's selection reaches the form before it is filled.
        shadowOf(Looper.getMainLooper()).idle();
        fillNewUser("Eva", "Dahl");
        StandIn.await(() -> main.getCurrentFragment() instanceof UserRoleAccessListFragment && shown().contains("Eva Dahl"));
        assertEquals("Female", role("Eva Dahl").get("Gender").getAsString());
    }

    // Ida's role users, recreated as on a rotation, are loaded again for Ida.
    @Test
    public void roleUserListRecreated() throws InterruptedException {
        drawer(R.id.nav_user_access_role_management);
        StandIn.await(() -> shown().contains("Ida"));
        tap("Ida");
        StandIn.await(() -> main.getCurrentFragment() instanceof UserRoleAccessListFragment && shown().contains("Karen Lund"));
        // Counts loads of Ida's role users so the wait below needs a load made after the recreate.
        int loads = StandIn.state().requests("GET", "/userrole/createduserrolesforchild/102").size();
        controller.recreate();
        StandIn.await(() -> StandIn.state().requests("GET", "/userrole/createduserrolesforchild/102").size() > loads);
    }

    // The new-user form, recreated as on a rotation, is built again as the user role form.
    @Test
    public void newRoleUserFormRecreated() throws InterruptedException {
        openNewUserForm("Ida");
        // Counts loads of the available roles, which the recreated form must ask for again.
        int loads = StandIn.state().requests("GET", "/userrole/availableroles").size();
        controller.recreate();
        StandIn.await(() -> StandIn.state().requests("GET", "/userrole/availableroles").size() > loads);
    }

    /** Access management, the child's role users, the add button, and "add new" among the suggestions. */
    private void openNewUserForm(String child) throws InterruptedException {
        drawer(R.id.nav_user_access_role_management);
        StandIn.await(() -> shown().contains(child));
        tap(child);
        // Waiting for a known role user means Ida's or Emil's list has loaded before the add
        // button is used.
        StandIn.await(() -> main.getCurrentFragment() instanceof UserRoleAccessListFragment && shown().contains("Karen Lund"));
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        topBarButton();
        tap(next(before), main.getString(R.string.more_menu_user_administration_action_sheet_add_new));
        // Also waits for "Grandparent", the role shown once the form has its roles.
        StandIn.await(() -> main.getCurrentFragment() instanceof RoleAccessFormFragment && shown().contains("Grandparent"));
    }

    private void fillNewUser(String first, String last) {
        enter(R.id.customformitem_user_management_form_firstname, first);
        enter(R.id.customformitem_user_management_form_lastname, last);
        enter(R.id.customformitem_user_management_form_email, first.toLowerCase() + "@example.org");
        enter(R.id.customformitem_user_management_form_phone, "+45 20 55 10 09");
        // Submits the form; the tests then wait for the list screen to show the new name.
        topBarButton();
    }

    private JsonObject role(String name) {
        // Looks up a role user by DisplayName and fails the test when none matches.
        for (JsonObject r : StandIn.state().userRoles) if (name.equals(r.get("DisplayName").getAsString())) return r;
        throw new AssertionError("no user " + name);
    }

    // The invited users by state; a new pickup person's form (picked among the user types) is sent and
    // the user then stands in the list; a user deleted with the row's swipe button is gone.
    @Test
    public void invitedUserCreated() throws Exception {
        drawer(R.id.nav_create_user_invitation);
        StandIn.await(() -> shown().contains("Lars Lund") && shown().contains("Sofie Berg"));
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        topBarButton();
        // Picks the pickup-person type from the dialog of user types, which builds the form.
        tap(next(before), "Pickup person");
        // Waits for the form's three entries; only the first two are filled, with first and last
        // name.
        StandIn.await(() -> main.findViewById(R.id.form_container) != null && ((ViewGroup) main.findViewById(R.id.form_container)).getChildCount() == 3);
        ViewGroup form = main.findViewById(R.id.form_container);
        ((TextView) form.getChildAt(0).findViewById(R.id.edittext_form_input)).setText("Nina");
        ((TextView) form.getChildAt(1).findViewById(R.id.edittext_form_input)).setText("Holm");
        topBarButton();
        StandIn.await(() -> shown().contains("Nina Holm") && shown().contains("Lars Lund"));
        // Index 2, because the two invited users listed at the start are already in the list
        // before it.
        JsonObject added = StandIn.state().invitedUsers.get(2);
        assertEquals("Nina Holm", added.get("DisplayName").getAsString());
        assertEquals("PickupPerson", added.get("FormType").getAsString());
        assertEquals("Pending", added.get("State").getAsString());

        View lars = find(main.findViewById(R.id.fragmentHolder), "Lars Lund");
        while (!(lars.getParent() instanceof RecyclerView)) lars = (View) lars.getParent();
        RecyclerView list = (RecyclerView) lars.getParent();
        SwipeHelper swipe = (SwipeHelper) StandIn.swipeCallback(list);
        // Calls the swipe callback directly instead of sending touch gestures.
        swipe.onSwiped(list.getChildViewHolder(lars), ItemTouchHelper.LEFT);
        // The first underlay button for that row's adapter position is the delete button.
        SwipeHelper.UnderlayButton delete = swipe.instantiateUnderlayButton(list.getChildAdapterPosition(lars)).get(0);
        // Drawn into a 100×100 bitmap so the tap at (50, 50), the centre of the drawn rectangle,
        // lands inside the area it was drawn in.
        delete.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), new RectF(0, 0, 100, 100));
        delete.handleClick(50, 50);
        StandIn.await(() -> !shown().contains("Lars Lund") && shown().contains("Nina Holm"));
        // Ids are compared as text, so the deleted user's entry must be gone from the state, not
        // only from the screen.
        assertTrue(StandIn.state().invitedUsers.stream().noneMatch(u -> "601".equals(u.get("Id").getAsString())));
    }

    /** The dialog shown after before (the main screen may open with its own location notice). */
    private static android.app.Dialog next(android.app.Dialog before) throws InterruptedException {
        // Waits until a different dialog is the latest and is showing.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void tap(android.app.Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        // Clicks by position and that position's item id, as a real tap on the entry would report
        // them.
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String roleChildren(int id) {
        // Returns the ChildIds of the first role with that ObjectId as JSON text, or "" when none
        // matches, so any contains check on it fails.
        for (JsonObject r : StandIn.state().userRoles) if (r.get("ObjectId").getAsInt() == id) return r.get("ChildIds").toString();
        return "";
    }
}
