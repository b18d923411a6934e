/*
 * Shows one child's invoicing basis for a single month: check-in times in a list, total overtime
 * and the product name, with arrows to step between months. onCreate sets the starting month to
 * the one before today's, and getRealView inflates and styles the views before fetchDataPager
 * loads that month behind a full-screen spinner. The arrow listeners move one shared Calendar,
 * recompute the first and last dates and call fetchData, which uses a smaller spinner. Both
 * fetches end in initAdapter, which fills or empties the list. setChild must run before the view
 * is built, because both fetches read the child's ids.
 */
package dk.velberel.bnet.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.invoice.CheckInContractOverviewTimeItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.StickyScrollView;
import dk.velberel.bnet.utils.klax.InvoiceAttendanceTimeAdapter;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BasisForInvoicingFragment extends BaseFragment implements ChildConsumer {
    public ImageView background;
    public static final int TYPE_SECTION = 0;
    private CheckInContractOverviewTimeItem mOverviewItem;
    public StickyScrollView mainScrollView;
    private TextView totalOverTimeSum;
    private TextView totalOverTimeText;
    private TextView currentSelectedMonth;
    private TextView emptyContentTextView;
    private TextView productNameView;
    public ProgressBar progress;
    public ProgressBar monthProgress;
    /**
     * First and last day of the selected month in yyyy-MM-dd form, recomputed on every month
     * change and sent as the request's date range.
     */
    private String mStartDate;
    private String mEndDate;
    /**
     * One calendar shared by all four month helpers, created lazily by whichever runs first. Each
     * helper mutates it, so its day field stays wherever the last call left it, which is the
     * month's last day after getLastDateOfCurrenctMonth.
     */
    private Calendar mCurrentMonthCal;
    /**
     * Label of the selected month in MMMM yyyy form, formatted with the default locale and shown
     * in currentSelectedMonth.
     */
    private String mCurrentMonth;

    private ImageView monthBackImage;
    private ImageView monthForwardImage;
    private EmptyRecyclerView mRecyclerView;
    private InvoiceAttendanceTimeAdapter recycleAdapter;
    private TextView progressText;
    public RelativeLayout headerLayout;
    public NestedScrollView headerScrollView;
    /**
     * Filled from the layout in initView; this private field is separate from BaseFragment's
     * public topbar.
     */
    private MenuTopbar topbar;
    private LayoutInflater mInflater;
    private Child currentUser;


    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept from the first call, so later view creations inflate with that first inflater.
        if (mInflater == null){
            mInflater = inflater;
        }
        View view = mInflater.inflate(R.layout.fragment_invoice_list, container, false);
        initView(view);
        // fetchDataPager reads currentUser, so setChild must have been called before the view is
        // created.
        fetchDataPager(view);
        updateData();
        monthBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month must move first, because both date helpers read the month the calendar
                // is currently on.
                mCurrentMonth = getPreviousMonth();
                mStartDate = getFirstDateOfCurrenctMonth();
                mEndDate = getLastDateOfCurrenctMonth();
                BasisForInvoicingFragment.this.fetchData(view);
                // Going back always leaves a later month to return to, so a hidden forward arrow
                // is shown again.
                if (monthForwardImage.getVisibility() == View.INVISIBLE){
                    monthForwardImage.setVisibility(View.VISIBLE);
                }
                updateData();
            }
        });
        monthForwardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMonth = getNextMonth();
                mStartDate = getFirstDateOfCurrenctMonth();
                mEndDate = getLastDateOfCurrenctMonth();
                BasisForInvoicingFragment.this.fetchData(view);
                updateData();

                // This value holds the month just selected, and only Calendar.MONTH is compared
                // with today's. For example, if today is in March and February is shown, one
                // forward step reaches March and the arrow hides.
                int previousMonth = mCurrentMonthCal.get(Calendar.MONTH);
                Calendar c = Calendar.getInstance();
                int nowMonth = c.get(Calendar.MONTH);
                if (previousMonth == nowMonth){
                    monthForwardImage.setVisibility(View.INVISIBLE);
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the label and the date range are ready when the
        // first fetch starts. The view opens on the month before the current one.
        mCurrentMonth = getPreviousMonth();
        mStartDate = getFirstDateOfCurrenctMonth();
        mEndDate = getLastDateOfCurrenctMonth();
    }

    private void initView(View view) {
        this.progress = view.findViewById(R.id.fragment_basisforinvoicing_progress);
        this.monthProgress = view.findViewById(R.id.fragment_basisforinvoicing_load_data);
        this.progressText = view.findViewById(R.id.fragment_basisforinvoicing_progress_text);
        this.totalOverTimeText = view.findViewById(R.id.fragment_basisforinvoicing_totalovertime_text);
        this.totalOverTimeSum = view.findViewById(R.id.fragment_basisforinvoicing_totalovertime_text_sum);
        this.currentSelectedMonth = view.findViewById(R.id.fragment_basisforinvoicing_current_month);
        this.monthBackImage = view.findViewById(R.id.fragment_basisforinvoicing_previous_month_arrow);
        this.monthForwardImage = view.findViewById(R.id.fragment_basisforinvoicing_next_month_arrow);
        this.headerLayout = view.findViewById(R.id.fragment_basisforinvoicing_header_layout);
        this.productNameView = view.findViewById(R.id.fragment_basisforinvoicing_productname);
        this.emptyContentTextView = view.findViewById(R.id.fragment_basisforinvoicing_empty);
        this.mainScrollView = view.findViewById(R.id.fragment_basisforinvoicing_scrollview);
        this.topbar = view.findViewById(R.id.fragment_basisforinvoicing_topbar);

        // The label is filled from onCreate's value before any data arrives.
        currentSelectedMonth.setText(mCurrentMonth);
        emptyContentTextView.setText(getText(R.string.timemanagement_no_data));

        mRecyclerView = view.findViewById(R.id.basis_for_invoice_list);
        mRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        topbar.setTitle(getString(R.string.basis_for_invoicing_toolbar_header));

        // set text styles
        NBStyle.textView(this.progressText, NBStyle.Weight.light,
                NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);

        NBStyle.textView(this.totalOverTimeText, NBStyle.Weight.light,
                NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

        NBStyle.textView(this.totalOverTimeSum, NBStyle.Weight.light,
                NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

        NBStyle.textView(this.currentSelectedMonth, NBStyle.Weight.light,
                NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

        NBStyle.textView(this.productNameView, NBStyle.Weight.light,
                NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

        NBStyle.textView(this.emptyContentTextView, NBStyle.Weight.light,
                NBStyle.Size.text_block, NBStyle.Color.text_less_important);
    }

    /**
     * Same request as fetchDataPager but with the lighter month spinner. A failure clears the
     * previous month's data, so the new month's label is not shown above it.
     */
    private void fetchData(View view) {
        final View v = view;
        final int institutionId = currentUser.InstitutionId;
        final int userId = currentUser.id;
        final String startDate = mStartDate;
        final String endDate = mEndDate;
        monthProgress.setVisibility(View.VISIBLE);
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
        volleyFeedHandles.getInvoice(userId, institutionId, startDate, endDate, true, new NetworkListener<CheckInContractOverviewTimeItem>() {
            @Override
            public void onError(String errMsg, int responseCode, byte[] data) {
                // A response can arrive after the fragment has left its activity; getString and
                // the toast need an attached fragment, so the callback stops there.
                if (getActivity() == null) {
                    return;
                }
                monthProgress.setVisibility(View.GONE);
                initAdapter(null, v);
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void acceptResponse(CheckInContractOverviewTimeItem response) {
                if (getActivity() == null) {
                    return;
                }
                monthProgress.setVisibility(View.GONE);
                mOverviewItem = response;
                initAdapter(mOverviewItem, v);

            }
        });
    }

    private void fetchDataPager(View view) {
        final View v = view;
        final int institutionId = currentUser.InstitutionId;
        final int userId = currentUser.id;
        final String startDate = mStartDate;
        final String endDate = mEndDate;
        // Spinner on, main layout hidden; the response or the error reverses both.
        setProgressVisibility(getString(R.string.timemanagement_fetching_data), true, false);

        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
        volleyFeedHandles.getInvoice(userId, institutionId, startDate, endDate, true, new NetworkListener<CheckInContractOverviewTimeItem>() {
            @Override
            public void onError(String errMsg, int responseCode, byte[] data) {
                if (getActivity() == null) {
                    return;
                }
                // The error path restores the main layout without calling initAdapter, so the list
                // and header keep the state they had before.
                setProgressVisibility(getString(R.string.timemanagement_fetching_data), false, true);
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void acceptResponse(CheckInContractOverviewTimeItem response) {
                if (getActivity() == null) {
                    return;
                }
                setProgressVisibility(getString(R.string.timemanagement_fetching_data), false, true);
                mOverviewItem = response;
                initAdapter(mOverviewItem, v);

            }
        });
    }

    /**
     * Adds one month to the shared calendar and returns its label. Calendar.add clamps the day:
     * the calendar usually sits on a month's last day, so a 31st moved into a 30-day month lands
     * on the 30th and stays in the target month.
     */
    private String getNextMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance();
        }
        mCurrentMonthCal.add(Calendar.MONTH, 1);
        return new SimpleDateFormat("MMMM yyyy").format(mCurrentMonthCal.getTime());
    }

    /**
     * Same as getNextMonth but one month back; onCreate calls it first, so here the lazy creation
     * starts the calendar from today.
     */
    private String getPreviousMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance();
        }
        mCurrentMonthCal.add(Calendar.MONTH, -1);
        return new SimpleDateFormat("MMMM yyyy").format(mCurrentMonthCal.getTime());
    }

    /**
     * Moves the shared calendar to day 1 and formats it, so it must be called after the month
     * change and before getLastDateOfCurrenctMonth.
     */
    private String getFirstDateOfCurrenctMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance();
        }
        mCurrentMonthCal.set(Calendar.DAY_OF_MONTH, mCurrentMonthCal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat("yyyy-MM-dd").format(mCurrentMonthCal.getTime());
    }

    /**
     * getActualMaximum gives the month's real length, for example 30 for April and 28 or 29 for
     * February, and the calendar is left on that day.
     */
    private String getLastDateOfCurrenctMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance();
        }
        mCurrentMonthCal.set(Calendar.DAY_OF_MONTH, mCurrentMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat("yyyy-MM-dd").format(mCurrentMonthCal.getTime());
    }

    @Override
    public void setChild(@NonNull Child child) {
        // Stores the child whose id and InstitutionId both fetch methods send with the request.
        currentUser = child;
    }

    public static BasisForInvoicingFragment newInstance() {
        BasisForInvoicingFragment fragment = new BasisForInvoicingFragment();
        fragment.init();
        return fragment;
    }

    public void init() {
    }

    /**
     * The spinner and its text share one visibility, and the scroll view is toggled separately.
     * For example, (message, true, false) shows the spinner and text and hides the main layout,
     * and the callbacks pass (message, false, true) to undo it.
     */
    private void setProgressVisibility(String progressMessage, boolean spinner,
            boolean mainLayout) {
        mainScrollView.setVisibility(mainLayout ? View.VISIBLE : View.GONE);
        progressText.setText(progressMessage);
        progress.setVisibility(spinner ? View.VISIBLE : View.GONE);
        progressText.setVisibility(spinner ? View.VISIBLE : View.GONE);
    }

    /**
     * A non-null item shows the list, header and product name and fills them. A null item hides
     * all of them and shows only the empty-content text.
     */
    private void initAdapter(CheckInContractOverviewTimeItem mItem, View mainView) {
        if (mItem != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            totalOverTimeText.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            productNameView.setVisibility(View.VISIBLE);
            emptyContentTextView.setVisibility(View.GONE);

            // The adapter is created once with the first month's check-in times; later months set
            // the same adapter on the list again and pass it the new times through UpdateData.
            if (recycleAdapter == null) {
                recycleAdapter = new InvoiceAttendanceTimeAdapter(mItem.CheckInTimes, getActivity());
                mRecyclerView.setAdapter(recycleAdapter);
            } else {
                if (recycleAdapter != null) {
                    mRecyclerView.setAdapter(recycleAdapter);
                }
                recycleAdapter.UpdateData(mItem.CheckInTimes, getActivity());
            }

            String hourString = getString(R.string.timemanagement_hours);
            // Exactly 1 picks the singular hour string; every other value, zero included, uses the
            // plural.
            if (mItem.TotalOvertimeHours == 1) {
                hourString = getString(R.string.timemanagement_hour);
            }
            String withSymbol = "+";
            totalOverTimeText.setText(getString(R.string.timemanagement_total_overtime) + ": ");
            // A nonzero total gets a leading plus sign and red text. Zero is written without a
            // sign in dark gray.
            if (mItem.TotalOvertimeHours != 0) {
                totalOverTimeSum.setText(withSymbol + String.valueOf(mItem.TotalOvertimeHours + " " + hourString));
                totalOverTimeSum.setTextColor(Color.RED);
            } else {
                totalOverTimeSum
                        .setText(String.valueOf(mItem.TotalOvertimeHours + " " + hourString));
                totalOverTimeSum.setTextColor(Color.DKGRAY);
            }
            productNameView.setText(mItem.Product);
        } else {
            emptyContentTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            totalOverTimeText.setVisibility(View.GONE);
            productNameView.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the selected month label. invalidate only asks the overtime text to redraw, because
     * its text is set in initAdapter. The null checks keep this a no-op before initView has found
     * the views.
     */
    private void updateData() {
        if (this.currentSelectedMonth != null){
            if (this.mCurrentMonth != null){
                this.currentSelectedMonth.setText(this.mCurrentMonth);
            }
        }
        if (mOverviewItem != null){
            if (this.totalOverTimeText != null){
                this.totalOverTimeText.invalidate();
            }
        }
    }

    @Override
    public void normalResume() {

    }

    /**
     * A RelativeLayout whose performClick reports the click as handled by returning true, whatever
     * the super call returned.
     */
    public final class ClickableLayout extends RelativeLayout {
        public ClickableLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean performClick() {
            // Calls the super implementation, which generates an AccessibilityEvent
            // and calls the onClick() listener on the view, if any
            super.performClick();

            return true;
        }
    }
}
