/*
 * Shows a child's attendance as a list of week headers and day rows, lets the user open a create
 * form for a day, and lets them swipe a day to cancel it. setupView builds the adapter around
 * currentSelectedChild, so setChild has to run before the view is created. It then fetches the
 * weeks through VolleyFeedHandles, and setupForm rebuilds the adapter's list from the response.
 * Tapping a day goes through actionDayClicked to GenericFormFragment, while swipe buttons call
 * requestCancel, which reloads the weeks afterwards. Each network path shows the activity's
 * progress indicator and hides it in its callbacks or in the reload that follows.
 */
package dk.velberel.bnet.area.attendance.old

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.R
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.attendance.manager.AttendanceManager
import dk.velberel.bnet.area.attendance.manager.OnFinishCaching
import dk.velberel.bnet.area.attendance.old.models.IPickupItem
import dk.velberel.bnet.area.attendance.old.models.PickupWeekHeader
import dk.velberel.bnet.area.attendance.old.other.PickupAdapter
import dk.velberel.bnet.area.attendance_v2.models.Action
import dk.velberel.bnet.area.attendance_v2.models.AttendanceDayFormElement
import dk.velberel.bnet.area.attendance_v2.models.AttendanceOverviewDay
import dk.velberel.bnet.area.attendance_v2.models.AttendanceOverviewWeek
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.ConfigUtils
import dk.velberel.bnet.utils.NBToolbox.DateUtil
import dk.velberel.bnet.utils.SlideType
import dk.velberel.bnet.utils.style.NBStyle
import dk.velberel.bnet.utils.translation.TranslationManager
import dk.velberel.bnet.views.EmptyRecyclerView

import java.util.Calendar
import java.util.Date

import org.json.JSONObject

import unnamed.SwipeHelper

/**
 * A Fragment to support pickup of children, and allowing you to cancel
 */
class PickupFragment : BaseFragment(), ChildConsumer {
    var workingDate: Calendar? = null

    private var recyclerView: EmptyRecyclerView? = null
    /**
     * Set only through setChild. It is read when building the adapter, requesting weeks, caching
     * the rolling schedule, building the form URL and cancelling, and several of those reads use
     * !!, so they throw while it is still null.
     */
    private var currentSelectedChild: Child? = null
    var adapter: PickupAdapter? = null

    /**
     * Handed to PickupAdapter. The position is an index into the adapter's full item list, week
     * headers included.
     */
    interface OnItemClick {
        fun itemClicked(position: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance(): PickupFragment {
            val pickupFragment = PickupFragment()
            pickupFragment.init()
            return pickupFragment
        }

        /**
         * Opens the rolling-week schedule for the fragment's current child by way of
         * requestExpandedSchedule.
         */
        @JvmStatic
        fun runSetupViewLambda(fragment: PickupFragment) {
            fragment.requestExpandedSchedule(
                fragment.currentSelectedChild
            )
        }

    }


    fun init() {
    }

    override fun normalResume() {

    }

    override fun getRealView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The inflated root is passed to setupView, which casts it to RelativeLayout, so the
        // layout's root has to be one.
        val v = inflater!!.inflate(R.layout.fragment_pickup, container, false)
        setupView(v)
        return v
    }

    override fun onPause() {
        super.onPause()
        // adapter is only null when the view was never built, and in that case there is no queue
        // to run on pause.
        if (adapter != null) {
            adapter!!.executeQueueNow()
        }
    }

    override fun onResume() {
        super.onResume()
    }


    override fun setChild(child: Child) {
        currentSelectedChild = child
    }

    /**
     * Attaches a touch callback of type RESTORE to the list, with the adapter as its target.
     */
    private fun initHelpers() {
        val callback = PostItemTouchHelperCallback(adapter, SlideType.RESTORE)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * The adapter starts with an empty list and is wired to the RecyclerView before the weeks are
     * requested, so the asynchronous response has somewhere to put its rows. setupSwipe runs last
     * because it needs recyclerView to be assigned.
     */
    fun setupView(view: View) {
        val items = arrayListOf<IPickupItem>()

        recyclerView =
            view.findViewById<View>(R.id.dual_header_history_container) as EmptyRecyclerView
        adapter = PickupAdapter(items, getContext(), getItemClickListener(), view as RelativeLayout, currentSelectedChild)
        recyclerView!!.setHasFixedSize(true)

        val mLayoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.adapter = adapter
        requestAttendanceWeeks(currentSelectedChild)

        val topbar = view.findViewById<MenuTopbar>(R.id.topbar_pickup)
        // A null child is checked under id 0. The rolling-week button is only added when the
        // profile grants that feature to the child.
        if (Profile.getInstance().doesChildHasAccess(currentSelectedChild?.id ?: 0, ConfigUtils.CustomerFeatureType.ROLLING_WEEK)) {
            topbar.registerRightButton(RightClickDispatcher(this, 0), MenuTopbar.MenuButtonType.ROLLING_WEEK)
        }

        setupSwipe()

    }

    /**
     * Clears the current rows before asking the server for the weeks again, so the reload does not
     * append to stale items.
     */
    private fun refresh() {
        if(adapter != null){
            if(adapter?.itemCount!! > 0){
                adapter!!.removeAll()
            }
        }
        requestAttendanceWeeks(currentSelectedChild)
    }

    /**
     * Fetches the week overview for the child's id and institution, and the child must not be null
     * here. On error the progress indicator is hidden and the list is left as it was. A null
     * response also leaves the list unchanged, and null weeks inside the array are dropped before
     * setupForm runs.
     */
    private fun requestAttendanceWeeks(current: Child?) {
        this.activityCallback.setProgressVisibility(true)
        val vfh = VolleyFeedHandles()

        vfh.getAttendanceOverviewWeeks(
            current!!.id,
            current.InstitutionId,
            object : NetworkListener<Array<AttendanceOverviewWeek?>> {

                override fun onError(message: String, statusCode: Int, data: ByteArray?) {
                    activityCallback.setProgressVisibility(false)
                }

                override fun acceptResponse(data: Array<AttendanceOverviewWeek?>?) {
                    activityCallback.setProgressVisibility(false)
                    if (data != null) {
                        val weeks = data.filterNotNull().toTypedArray()
                        setupForm(weeks)
                    }
                }
            })
    }

    /**
     * The fragment's current child is cached in AttendanceManager first. Only after caching
     * succeeds does the view switch to PickupRollingFragment for the given child. On failure the
     * user stays on this list.
     */
    private fun requestExpandedSchedule(child: Child?){
        this.activityCallback.setProgressVisibility(true)
        AttendanceManager.instance.setSelectedChild(this.context, currentSelectedChild!!, object: OnFinishCaching{
            override fun cachingSuccessful() {
                this@PickupFragment.activityCallback.setProgressVisibility(false)
                val rolling = PickupRollingFragment.newInstance(child)
                this@PickupFragment.activityCallback.switchFragment(rolling)
            }

            override fun cachingFailed() {
                // On failure the progress indicator is hidden again.
                this@PickupFragment.activityCallback.setProgressVisibility(false)
                //TODO CACHING FAILED. ELEGANT EXIT NEEDED
            }
        })
    }

    /**
     * Sends a cancel for one day and action, and only when a child is given. Both success and
     * error reload the weeks so the list matches the server. The error path hides the progress
     * indicator itself, while on success the reload's own callbacks hide it.
     */
    private fun requestCancel(child: Child?, date: Date, action: Action){
        this.activityCallback.setProgressVisibility(true)
        val localXThis = object : NetworkListener<JSONObject>{
            override fun onError(message: String?, statusCode: Int, data: ByteArray?) {
                this@PickupFragment.activityCallback.setProgressVisibility(false)
                requestAttendanceWeeks(child)
            }

            override fun acceptResponse(data: JSONObject?) {
               requestAttendanceWeeks(child)
            }
        }
        val vfh = VolleyFeedHandles()
        if (child != null) {
            vfh.cancelAttendance(date, action, child.id, child.InstitutionId, localXThis)
        }
    }

    /**
     * Replaces every row with one header per week followed by one row per day, all in the order
     * the server sent them. For weekNumber 12 with no weekName, the title is the localised Week
     * string plus " 12". When weekName is set, it is added after that in parentheses.
     */
    private fun setupForm(weeks: Array<AttendanceOverviewWeek>) {
        if(adapter != null)
            adapter?.removeAll()

        var week: AttendanceOverviewWeek
        for (x in weeks.indices) {
            week = weeks[x];

            var weekTitle = this@PickupFragment.getString(R.string.Week) + " " + week.weekNumber
            if (week.weekName != null) {
                weekTitle += " (" + week.weekName + ")"
            }

            val header = PickupWeekHeader(weekTitle)
            adapter!!.addItem(header)
            for (day in week.days) {
                // A missing day name becomes an empty label rather than null.
                val dayName = day.getDayName(context) ?: ""

                //TODO Extract hardcoded
                val dayName2 =
                    DateUtil.datePickerDateString(
                        day.date,
                        "EEEE dd/MM",
                        false
                    )

                val dayItem =
                    AttendanceDayFormElement(
                        dayName, dayName2,
                        day
                    )
                adapter!!.addItem(dayItem)
            }
        }
    }

    /**
     * Resolves the clicked position back to its adapter item. Taps on week headers, or on anything
     * that is not a day row, do nothing.
     */
    private fun getItemClickListener(): OnItemClick {
        return object : OnItemClick {

            override fun itemClicked(position: Int) {
                val item = adapter!!.getItem(position)
                if (item is AttendanceDayFormElement) {
                    val aodElement = item
                    actionDayClicked(aodElement.day)
                }
            }
        }
    }

    /**
     * Chooses the path from the number of create actions. With none, nothing happens. With one,
     * the form opens at once. With more, a picker dialog opens. Each choice is labelled with the
     * localised string for its lokaliseKey, or an empty string when that lookup returns null, and
     * it carries its Action as additionalObject so that OnDone can recover it.
     */
    private fun actionDayClicked(day: AttendanceOverviewDay) {
        val available = day.createActions
        if (available.size == 1) {
            navigateToForm(day, available[0])
        } else if (available.size > 1) {
            val choices = ArrayList<FormPickerStringDialog.Choice>()
            for (action in available) {
                choices.add(
                    FormPickerStringDialog.Choice(
                        TranslationManager.getLokalisedString(
                            action.lokaliseKey,
                            this@PickupFragment.context
                        )
                        ?: "",
                        false,
                        action.mediaId,
                        action.mediaSource.name,
                        action
                    )
                )
            }

            val pick = FormPickerStringDialog(
                this@PickupFragment.context!!, FormPickerStringDialog.Model(
                    true, choices,
                    day
                ), object : FormPickerStringDialog.OnStringPickerEvent {
                    override fun OnDone(model: FormPickerStringDialog.Model, dialog: FormPickerStringDialog
                    ) {
                        // Every choice marked selected dismisses the dialog and opens the form for
                        // its own Action.
                        for (choice in model.choices) {
                            if (choice.selected) {
                                val action = choice.additionalObject as Action
                                dialog.dismiss()
                                navigateToForm(day, action)
                            }
                        }

                    }

                    override fun OnCancel(model: FormPickerStringDialog.Model, dialog: DialogFragment) {
                        dialog.dismiss()
                    }

                    override fun onChange(
                        model: FormPickerStringDialog.Model,
                        dialog: DialogFragment
                    ) {

                    }
                })
            pick.show(
                this@PickupFragment.context!!.supportFragmentManager,
                "pickup_fragment_action_picker"
            )
        }
    }

    /**
     * Builds the GenericFormFragment model from three request paths (create, submit and update)
     * and a map of values substituted into those paths. The map holds the current child's id and
     * institution id, the day as a date-time string down to seconds, and the action type's name.
     * currentSelectedChild has to be set by this point.
     */
    private fun navigateToForm(day: AttendanceOverviewDay, action: Action) {
        val defaultPickup = UrlHandler.RequestPath.ATTENDANCE_CREATE_OVERRIDE

        val submissionPickup =
            UrlHandler.RequestPath.ATTENDANCE_CREATE_OVERRIDE_SUBMIT
        val updatePickup =
            UrlHandler.RequestPath.ATTENDANCE_CREATE_OVERRIDE_UPDATE
        val imageUrl = MediaSource.Unknown.name

        val mods = HashMap<UrlHandler.FormatTypes, String>()
        mods[UrlHandler.FormatTypes.BaseUrl] = "https://api.example"
        mods[UrlHandler.FormatTypes.ChildObjectId] = "" + currentSelectedChild!!.id
        mods[UrlHandler.FormatTypes.InstitutionObjectId] = "" + currentSelectedChild!!.InstitutionId
        // Uses the pattern yyyy-MM-dd'T'HH:mm:ss, with seconds and no zone suffix.
        val dateString =
            DateUtil.datePickerDateString(day.date, "yyyy-MM-dd'T'HH:mm:ss", true)
        mods[UrlHandler.FormatTypes.Date] = dateString
        mods[UrlHandler.FormatTypes.Type] = action.type.name

        val fa = GenericFormFragment.newInstance(
            GenericFormFragment().Model(
                defaultPickup,
                submissionPickup,
                updatePickup,
                mods,
                imageUrl,
                null,
                true,
                ""
            )
        )
        this@PickupFragment.activityCallback.switchFragment(fa)
    }

    /**
     * Underlay buttons are built for each position when it is swiped. Headers and non-day items
     * get an empty list, which means no buttons. Day rows get one button for each of their cancel
     * actions.
     */
    private fun setupSwipe() {
        val swipeHelper = object : SwipeHelper(recyclerView!!) {

            override fun instantiateUnderlayButton(position: Int): List<SwipeHelper.UnderlayButton>  {

                val list: ArrayList<SwipeHelper.UnderlayButton> = arrayListOf()
                if(this@PickupFragment.recyclerView?.adapter is PickupAdapter){
                    val adapter = (this@PickupFragment.recyclerView!!.adapter!!)
                    val item = (adapter as PickupAdapter).getItem(position)!!
                    if(item.type != IPickupItem.type.HEADER){
                        if(item is AttendanceDayFormElement){
                            val day = item
                            val available = day.day.cancelActions
                            for(av in available){
                                val name = TranslationManager.getLokalisedString(av.lokaliseKey, this@PickupFragment.context) ?: ""
                                // The action colour is a hex value without the leading #. For
                                // example, "FF0000" becomes parseColor("#FF0000"). A null colour
                                // falls back to the negative text colour.
                                val button = swipeButton(position, name, if(av.color == null) NBStyle.Color.text_negative.intValue() else Color.parseColor("#" + av.color), av)
                                list.add(button)
                            }
                        }
                    }

                }
                return list
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeHelper)
        itemTouchHelper.attachToRecyclerView(recyclerView)

    }

    /**
     * The click handler looks up the item again at the captured position and casts it to a day
     * row. It then sends a cancel for that day's date with the button's own Action.
     */
    internal fun swipeButton(position: Int, title: String, color:Int, action: Action): SwipeHelper.UnderlayButton{
        return SwipeHelper.UnderlayButton(
            this@PickupFragment.context,
            title,
            NBStyle.Size.text_block.value(),
            R.color.colorAccent,
            color,
            object : SwipeHelper.UnderlayButtonClickListener {
                override fun onClick() {
                    if (this@PickupFragment.recyclerView?.adapter is PickupAdapter){
                        val adapter = (this@PickupFragment.recyclerView!!.adapter!!) as PickupAdapter
                        val item = adapter.getItem(position)!! as AttendanceDayFormElement
                        this@PickupFragment.requestCancel(this@PickupFragment.currentSelectedChild, item.day.date, action)
                    }
                }
            }
        )
    }
}
