package dk.velberel.bnet.feed;

import static dk.velberel.bnet.area.Screens.awaitTexts;
import static dk.velberel.bnet.area.Screens.texts;
import static org.junit.Assert.assertFalse;

import androidx.fragment.app.Fragment;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.Screens;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningFormListFragment;
import dk.velberel.bnet.area.nornerex.NorneRexListFragment;
import dk.velberel.bnet.contactbook.fragments.ContactBookMessagesFragment;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.fragments.voucher.VoucherListFragment;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The feed's stickies as entry points of jobs 16, 28, 30, 32, 35, 36 and 37: each shows on the main screen and opens its job. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h6000dp")
public class StickyJobsTest {
    @BeforeClass
    public static void up() {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    private BNetActivity main;

    @After
    public void settle() {
        StandIn.cancelPendingCalls();
    }

    @Before
    public void openMain() throws Exception {
        StandIn.logIn();
        main = Robolectric.buildActivity(BNetActivity.class).setup().get();
    }

    // Job 30: Emil's voucher expires in 5 days; the sticky opens his vouchers.
    @Test
    public void voucherStickyOpensVouchers() throws Exception {
        tapSticky(main.getString(R.string.feed_stickie_voucher_will_expire_title, "Emil", "5"), VoucherListFragment.class);
        awaitTexts(main, "Voucher spring", "Voucher summer");
    }

    // Job 32: a contract to sign opens Emil's contracts.
    @Test
    public void contractStickyOpensContracts() throws Exception {
        tapSticky(main.getString(R.string.feed_stickie_contract_needs_signing_title), ContractSigningFormListFragment.class);
        awaitTexts(main, "Care contract 2026", "Care contract 2025");
    }

    // Job 35: the incomplete index card names what is missing and opens Emil's index card (IndexcardFormFragment's form).
    @Test
    public void indexCardStickyOpensIndexCard() throws Exception {
        awaitTexts(main, main.getString(R.string.indexcard_incomplete_missing_doctor_info) + "\n"
                + main.getString(R.string.indexcard_incomplete_missing_photo_authority));
        tapSticky(main.getString(R.string.feed_sticky_incomplete_index_card_text), GenericFormFragment.class);
        awaitTexts(main, "Doctor*", "Nuts");
    }

    // Job 36: the parent survey opens its form (ParentSurveyFormFragment's); once saved, the next feed holds no such sticky.
    @Test
    public void parentSurveyStickyOpensSurvey() throws Exception {
        tapSticky("Tell us about Emil's year at Sunflower", GenericFormFragment.class);
        awaitTexts(main, "Satisfaction*", "Comment");
        Screens.pick(main, "Satisfaction*", "Very happy");
        Screens.topRight(main);
        StandIn.await(() -> StandIn.state().formEntries.stream().anyMatch(e -> "561".equals(e.get("Id").getAsString()) && e.has("MetaData")));
        openMain();
        awaitTexts(main, main.getString(R.string.feed_stickie_contract_needs_signing_title));
        assertFalse(texts(main).contains("Tell us about Emil's year at Sunflower"));
    }

    // Job 37: the Covid test reminder opens Emil's medical results.
    @Test
    public void covidStickyOpensMedicalResults() throws Exception {
        tapSticky(main.getString(R.string.feed_stickie_medical_result_covid19_title, "Emil"), NorneRexListFragment.class);
        awaitTexts(main, "Covid test", "Strep test");
    }

    // Job 28: Emil's unanswered holiday period opens the holiday periods (Ida's is answered: no sticky).
    @Test
    public void careRequirementStickyOpensHolidayPeriods() throws Exception {
        String emils = main.getString(R.string.feed_sticky_care_requirement_rsvp_text, "Emil", "Summer holiday");
        awaitTexts(main, emils);
        assertFalse(texts(main).contains(main.getString(R.string.feed_sticky_care_requirement_rsvp_text, "Ida", "Summer holiday")));
        tapSticky(emils, HolidayPeriodFragment.class);
        awaitTexts(main, "Summer holiday");
    }

    // Job 16: Emil's chat with an unread message opens that chat.
    @Test
    public void contactBookStickyOpensChat() throws Exception {
        awaitTexts(main, "Emil Lund");
        tapSticky(main.getString(R.string.feed_sticky_contactbook_new_message_simple_single), ContactBookMessagesFragment.class);
        awaitTexts(main, "Emil has a cold, please keep an eye on him.");
    }

    private void tapSticky(String title, Class<? extends Fragment> screen) throws InterruptedException {
        awaitTexts(main, title);
        StandIn.clickRow(main.findViewById(R.id.fragmentHolder), title);
        StandIn.await(() -> screen.isInstance(main.getCurrentFragment()));
    }
}
