/*
 * Lets the user book a conference time slot for each child who received a ConferenceFeedItem,
 * which is passed in as the "item" extra. Each child gets a chooser view that offers only the
 * slots that were free when the screen opened. Accept turns each chooser's selection into a
 * ConferenceAnswer and sends them all with putConferenceAnswer. Once replyCount matches the number
 * of answers, the item's slots are updated on the device and the item is returned as "result" with
 * RESULT_OK. Cancel returns RESULT_CANCELED.
 */
package dk.velberel.bnet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.Timeslot;
import dk.velberel.bnet.models.ConferenceAnswer;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.ChildTimeChooserView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConferenceActivity extends BaseActivity
{
    private LinearLayout container;
    private MenuTopbar menuTopBar;
    private List<ChildTimeChooserView> timeChoosers;
    private List<Timeslot> unocupiedTimeSlots;
    /**
     * Counts successful responses from putConferenceAnswer. The screen closes only when this count
     * equals the number of answers sent, and onCreate resets it to 0.
     */
    private int replyCount = 0;


    /**
     * For each answer, checks every slot. A slot that starts at the answer's time becomes occupied
     * by that answer's child. Any other slot that child held is released (Occupied false, ChildId
     * 0). Example: child 7 held 10:00 and now answers 10:30, so 10:30 gets ChildId 7 and 10:00 is
     * freed. If two answers share a start time, the later answer's child keeps the slot.
     */
    private void editTimeslots(ConferenceFeedItem item, List<ConferenceAnswer> answers)
    {
        for (ConferenceAnswer answer : answers)
        {
            for (Timeslot timeslot : item.Timeslots)
            {
                if(timeslot.SlotStart.equals(answer.getTimeslotStart())) {
                    timeslot.Occupied = true;
                    timeslot.ChildId = answer.getChildId();
                } else if(timeslot.ChildId == answer.getChildId() && !timeslot.SlotStart.equals(answer.getTimeslotStart())) {
                    timeslot.Occupied = false;
                    timeslot.ChildId = 0;
                }
            }
        }
    }


    /**
     * Makes one booking answer (cancel flag false) for each chooser that has a selection. Choosers
     * without a selection add nothing, so the list can be empty.
     */
    private List<ConferenceAnswer> getAnswers()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM HH:mm");
        List<ConferenceAnswer> answers = new ArrayList<>();

        for (ChildTimeChooserView ctcv : timeChoosers)
        {
            if(ctcv.hasSelected())
            {
                String date = dateFormat.format(ctcv.getSelectedTimeslot().SlotStart);
                String name = ctcv.getChild().getDisplayName();
                Timeslot slot = ctcv.getSelectedTimeslot();

                ConferenceAnswer answer = new ConferenceAnswer();
                answer.setChildId(ctcv.getChild().id);
                answer.setCancelBooking(false);
                answer.setTimeslotStart(ctcv.getSelectedTimeslot().SlotStart);
                answers.add(answer);
            }
        }

        return answers;
    }


    /**
     * Keeps the slots that are not occupied, in their original array order.
     */
    private List<Timeslot> getUnocupiedTimeSlots(Timeslot[] timeslots)
    {
        List<Timeslot> unOccupied = new ArrayList<>();
        for(Timeslot slot : timeslots)
        {
            if(!slot.Occupied)
            {
                unOccupied.add(slot);
            }
        }

        return unOccupied;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference);

        replyCount = 0;

        container = findViewById(R.id.activity_conference_container);
        menuTopBar = findViewById(R.id.activity_conference_topbar);

        // The "item" extra must be a ConferenceFeedItem. Its Timeslots, Id, title and
        // recipientUserIds are all read below.
        final ConferenceFeedItem item = (ConferenceFeedItem)getIntent().getSerializableExtra("item");

        // Computed once, so every child's chooser is offered the same free slots, as they were
        // when the screen opened.
        unocupiedTimeSlots = getUnocupiedTimeSlots(item.Timeslots);

        menuTopBar.registerRightButton(new MenuTopbar.OnMenuRightClicked()
        {
            @Override
            public void onMenuRightClick()
            {
                // Selections are read at click time, so the list reflects the choosers' current
                // state.
                final List<ConferenceAnswer> answers = getAnswers();
                VolleyFeedHandles feedHandles = new VolleyFeedHandles(ConferenceActivity.this);
                feedHandles.putConferenceAnswer(item.Id, answers, new NetworkListener<JSONObject>()
                {
                    @Override
                    public void onError(String description, int error, byte[] data)
                    {
                        menuTopBar.setProgressVisible(false);

                        // HTTP 409 (conflict) shows the "booking occupied" message, 401 logs the
                        // user out, and any other code shows a general failure toast. The progress
                        // indicator is hidden in every case.
                        if(error == 409)
                        {
                            Toast.makeText(ConferenceActivity.this, getString(R.string.invitation_activity_booking_occupied), Toast.LENGTH_LONG).show();
                        }
                        else if(error == 401)
                        {
                            ViewUtils.logUserOut(ConferenceActivity.this);
                        }
                        else
                        {
                            Toast.makeText(ConferenceActivity.this, getString(R.string.invitation_activity_booking_failed), Toast.LENGTH_LONG).show();
                        }
                    }


                    @Override
                    public void acceptResponse(JSONObject object)
                    {
                        // The same listener receives every success. Only when the count reaches
                        // answers.size() is the item updated, returned to the caller and the
                        // screen closed.
                        replyCount++;
                        if(replyCount == answers.size())
                        {
                            Intent i = new Intent();
                            // Applies the bookings to the item on the device, so the caller gets
                            // the new occupancy without fetching again.
                            editTimeslots(item, answers);
                            i.putExtra("result", item);
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    }
                });
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        menuTopBar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked()
        {
            @Override
            public void onMenuLeftClick()
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);
        menuTopBar.setTitle(item.getTitle());

        timeChoosers = new ArrayList<>();
        // Adds one chooser per recipient id, in list order. getChildById's result is passed to
        // init as it is, and each view gets its own new array holding the free slots.
        for (int id : item.recipientUserIds)
        {
            Child child = Profile.getInstance().getChildById(id);
            ChildTimeChooserView view = new ChildTimeChooserView(this);
            Timeslot[] temp = new Timeslot[unocupiedTimeSlots.size()];
            view.init(child,unocupiedTimeSlots.toArray(temp));
            container.addView(view);
            timeChoosers.add(view);
        }
    }


}
