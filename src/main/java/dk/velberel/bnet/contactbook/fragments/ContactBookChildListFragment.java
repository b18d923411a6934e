/*
 * Shows the contact book's list of children, reloading it from the network each time the fragment
 * resumes. getRealView inflates the layout once, and initView binds the views and sets the top bar
 * title. onResume starts fetchChildrenData. On success its callback stores the items in mData and
 * calls initAdapter, which builds the adapter on the first load and refreshes it on later loads.
 * Tapping a child clears that child's message badge when badge counts exist, then opens a messages
 * fragment for the child.
 */
package dk.velberel.bnet.contactbook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.ActivityCallbackListener;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.badges.BadgeHelper;
import dk.velberel.bnet.contactbook.adapters.ContactBookChildRecycleAdapter;
import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.Arrays;
import java.util.List;

public class ContactBookChildListFragment extends BaseFragment {

    private EmptyRecyclerView               mRecyclerView;
    private List<ContactBookChildItem>      mData;
    private LinearLayoutManager             mLinearLayoutManager;
    private LayoutInflater                  mInflater;
    private View                            mView;
    private ContactBookChildRecycleAdapter  recyleAdapter;
    private ProgressBar                     mProgressBar;
    private TextView                        mProgressText;
    private boolean                         mUpdatingAdapterList;

    /**
     * Does nothing until a fetch has filled mData. The first call creates the adapter and attaches
     * it. Later calls hand the new list to the existing adapter, so the recycler keeps one adapter
     * across reloads.
     */
    private void initAdapter()
    {
        if (mData != null) {
            if (recyleAdapter == null) {

                recyleAdapter = new ContactBookChildRecycleAdapter(mData, getActivity(), new ContactBookChildRecycleAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ContactBookChildItem item) {
                        // The click handler casts the host activity to BNetActivity, so this
                        // fragment must be hosted by one.
                        ContactBookMessagesFragment FragmentChildMessages = ContactBookMessagesFragment.newInstance(item);
                        // Badge removal and the top bar refresh only run when the profile holds
                        // badge counts. Switching to the child's messages happens either way.
                        if(Profile.getInstance().getBadgeCounts() != null){

                            //Remove badge for selected child
                            BadgeHelper.removeBadgeCountFromChildMessage(item.threadId, activityCallback);

                            //Update top bar badge
                            ((BNetActivity)getActivity()).setupBadges();
                        }
                        //Switch fragment to selected child
                        ((BNetActivity)getActivity()).switchFragment(FragmentChildMessages);


                    }
                });

                mRecyclerView.setAdapter(recyleAdapter);
            } else {
                recyleAdapter.updateAdapter(mData);
            }
        }
    }

    private void initView() {

        mRecyclerView       = (EmptyRecyclerView) mView.findViewById(R.id.contactbook_child_list);
        mProgressBar        = (ProgressBar) mView.findViewById(R.id.fragment_contactbook_progress);
        mProgressText       = (TextView) mView.findViewById(R.id.fragment_contactbook_progress_text);
        // topbar is a field inherited from BaseFragment and is set here before setupTopbar uses
        // it.
        topbar              = (MenuTopbar) mView.findViewById(R.id.dual_header_top_bar);

        NBStyle.textView(mProgressText, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);
        // The title string is picked from the configured translation key. If the key matches
        // neither value, setupTopbar is not called.
        if(Config.client_translation_key_contactbook.equals("contact_book_title")){
            setupTopbar(getResources().getString(R.string.contact_book_title),false, false);
        } else if(Config.client_translation_key_contactbook.equals("contact_book_title_alt")){
            setupTopbar(getResources().getString(R.string.contact_book_title_alt),false, false);
        }

        // initView runs on every getRealView call, so a new layout manager is attached each time,
        // even when the cached view is reused.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    public static ContactBookChildListFragment newInstance(){
        ContactBookChildListFragment f = new ContactBookChildListFragment();
        f.init();
        return f;
    }

    public void init(){

    }

    private void setProgressVisibility(String title, boolean progressVisible, boolean childListVisible) {
        // The null check skips the update when initView has not run yet. mProgressBar is bound in
        // the same initView pass as mProgressText, so it is assumed non-null with it.
        if(mProgressText != null) {
            mProgressText.setText(title);
            mProgressBar.setVisibility(
                progressVisible ? View.VISIBLE : View.GONE
            );
            mProgressText.setVisibility(
                progressVisible ? View.VISIBLE : View.GONE
            );
        }
    }

    public void fetchChildrenData() {
        // The spinner stays visible until one of the two callbacks hides it.
        setProgressVisibility(getString(R.string.contact_book_fetching_data), true, false);
        new VolleyFeedHandles(getActivity()).getContactBookChildrenWithLatestMessages(new NetworkListener<ContactBookChildItem[]>() {
            @Override
            public void onError(String error, int httpStatusCode, byte[] errorBody) {
                setProgressVisibility("", false, true);
                // The progress views are hidden before this check, but the toast needs a context,
                // so it is skipped once the fragment is detached.
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), getContext().getResources().getText(R.string.general_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void acceptResponse(ContactBookChildItem[] items) {
                // Arrays.asList wraps the response array in a fixed-size list backed by that
                // array.
                mData = Arrays.asList(items);
                setProgressVisibility("", false, true);
                initAdapter();
            }
        });
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mInflater == null) {
            mInflater = inflater;
        }

        // The inflated view is kept in mView and returned again on later calls rather than being
        // inflated anew.
        if (mView == null) {
            mView = mInflater.inflate(R.layout.fragment_contactbook_childlist, container, false);
        }

        initView();

        return mView;
    }

    @Override
    public void normalResume() {
    }

    @Override
    public void onResume(){
        super.onResume();
        // Fetching on every resume means the list and its badges are refreshed whenever the user
        // returns to this screen.
        fetchChildrenData();
        if(activityCallback != null){
            activityCallback.updateBadge();
        }

    }
}
