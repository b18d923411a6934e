/*
 * Shows the care requirements of a HolidayPeriod, passed as the "item" extra, in a RecyclerView
 * list. The adapter is told whether the list can be edited through the "isEditable" extra. Accept
 * takes the adapter's requirements, checks them with isLegal, and posts them with
 * postCareRequirements along with the period's relavantFor and Id. The screen closes only after a
 * successful response. Cancel closes without sending anything. When the period is not editable, a
 * deadline message is shown on open.
 */
package dk.velberel.bnet.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.holidayperiods.AddCareRequirements;
import dk.velberel.bnet.holidayperiods.holidayperiods.CareRequirements;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriodAdapter;
import dk.velberel.bnet.holidayperiods.holidayperiods.ICareRequirementsItem;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HolidayPeriodActivity extends BaseActivity
{
    private EmptyRecyclerView history;
    private LinearLayoutManager mLayoutManager;
    private HolidayPeriod holidayPeriod;
    private HolidayPeriodAdapter adapter;
    private MenuTopbar menu;
    private boolean isEditable;


    /**
     * Copies the list into a new list of the interface type the adapter expects. Java generics are
     * invariant, so a List<CareRequirements> cannot be passed directly as a
     * List<ICareRequirementsItem>.
     */
    private List<ICareRequirementsItem> getConvertedList(List<CareRequirements> originalList)
    {
        List<ICareRequirementsItem> addedList = new ArrayList<>();
        addedList.addAll(originalList);
        return addedList;
    }


    /**
     * Sends nothing when validation fails, because isLegal has already shown its toasts. The error
     * callback does nothing, so after a failed post the screen stays open for another try.
     */
    public void accept()
    {
        VolleyFeedHandles handles = new VolleyFeedHandles(this);
        List<AddCareRequirements> careRequirements = adapter.getCareRequirements();
        if(isLegal(careRequirements))
        {

            handles.postCareRequirements(careRequirements,
                    holidayPeriod.relavantFor, holidayPeriod.Id, new NetworkListener<String>()
            {
                @Override
                public void onError(String description, int error, byte[] data)
                {
                }


                @Override
                public void acceptResponse(String object)
                {
                    // Closes only after the server accepts the post.
                    finish();
                }
            });
        }
    }


    public void cancel()
    {
        finish();
    }


    /**
     * Checks only entries whose holidayType is Require; all other entries pass. A Require entry
     * fails when From or To is null, or when From is later than To. Equal times pass. Example:
     * From 14:00 and To 08:00 gives a larger getTime for From, so the entry is illegal. The loop
     * does not stop at the first failure, so a toast can appear for every bad entry.
     */
    public boolean isLegal(List<AddCareRequirements> list)
    {
        // Used only to format dates in the error messages, as day-month-year with dashes.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        boolean legal = true;
        for(AddCareRequirements careRequirements : list)
        {
            if(careRequirements.holidayType == CareRequirements.PeriodType.Require)
            {
                if(careRequirements.From == null || careRequirements.To == null)
                {

                    Toast.makeText(HolidayPeriodActivity.this,
                            String.format(getString(R.string.holiday_periods_no_time_periods_set_for_date),
                                    sdf.format(careRequirements.date)),
                            Toast.LENGTH_SHORT).show();

                    legal = false;
                }
                else
                {
                    if(careRequirements.From.getTime() > careRequirements.To.getTime())
                    {
                        Toast.makeText(HolidayPeriodActivity.this,
                                String.format(getString(R.string.from_is_after_to_date),
                                        sdf.format(careRequirements.From)),
                                Toast.LENGTH_SHORT).show();

                        legal = false;
                    }
                }
            }
        }
        return legal;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_period);
        holidayPeriod = (HolidayPeriod) getIntent().getSerializableExtra("item");
        // The caller must supply "isEditable" as a Boolean extra, because the cast is unboxed
        // straight into a primitive.
        isEditable = (Boolean) getIntent().getSerializableExtra("isEditable");
        if(!isEditable)
        {
            Toast.makeText(HolidayPeriodActivity.this,
                    getResources().getString(R.string.ResponseDeadlineExceeded),
                    Toast.LENGTH_SHORT).show();
        }
        history = findViewById(R.id.activity_holiday_period_recyclerview);
        // The editability flag goes to the adapter. The accept button below is registered whether
        // or not the period is editable.
        adapter = new HolidayPeriodAdapter(getConvertedList(holidayPeriod.careRequirements), this, holidayPeriod.relavantFor, isEditable);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);

        menu = findViewById(R.id.activity_holiday_period_menu);
        menu.setTitle(getResources().getString(R.string.holiday_periods_toolbar_header));
        menu.registerRightButton(new MenuTopbar.OnMenuRightClicked()
        {
            @Override
            public void onMenuRightClick()
            {
                accept();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
        menu.registerLeftButton(new MenuTopbar.OnMenuLeftClicked()
        {
            @Override
            public void onMenuLeftClick()
            {
                cancel();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);

    }
}
