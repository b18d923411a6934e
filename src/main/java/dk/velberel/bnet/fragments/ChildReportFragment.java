/*
 * Shows the current profile's child reports in a pull-to-refresh list and, when a report is
 * tapped, downloads and launches it through FileAttachmentDownloadManager. getRealView wires the
 * views, adapter and refresh spinner, then fetchData clears the adapter and asks VolleyFeedHandles
 * for the reports, with this fragment as the listener. Results arrive in acceptResponse or
 * onError, and both stop the spinner. The swipe gesture and onActivityResult run the same fetch
 * again. The download URL base is built once in onCreate from the profile id, so the profile must
 * be loaded before the fragment is created.
 */
package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.childreport.ChildReport;
import dk.velberel.bnet.childreport.ChildReportAdapter;
import dk.velberel.bnet.childreport.ChildReportView;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ChildReportFragment extends BaseFragment implements NetworkListener<ChildReport[]>, ChildReportAdapter.OnItemClick {

    /**
     * Backing list handed to the adapter in setupAdapter; this class adds and clears reports
     * through the adapter, not through this list directly.
     */
    private List<ChildReport> list = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;

    private View view;
    private EmptyRecyclerView history;
    private ChildReportAdapter adapter;
    private ImageView emptyItemsImage;
    private FileAttachmentDownloadManager attachmentManager;

    /**
     * Ends with a slash so setupDownload can append a report Id directly.
     */
    private String baseUrl;

    /**
     * Clears the adapter before the request so that a refetch replaces the previous reports
     * instead of adding to them. It needs setupAdapter to have run first, since it uses the
     * adapter, and the request is keyed by the profile's id.
     */
    private void fetchData() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
        adapter.clear();
        feedHandles.getChildReports(Profile.getInstance().id, this);
    }

    private void initViews() {
        swipeContainer = view.findViewById(R.id.dual_header_history_layout);
        history = view.findViewById(R.id.dual_header_history_container);
        emptyItemsImage = view.findViewById(R.id.dual_header_empty);
        // topbar is not declared in this class, and it must be found here before setupViews calls
        // setupTopbar.
        topbar = view.findViewById(R.id.dual_header_top_bar);
    }

    private void init() {
    }

    public static ChildReportFragment newInstance() {
        ChildReportFragment mainFragment = new ChildReportFragment();
        mainFragment.init();
        return mainFragment;
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    @Override
    public void normalResume() {}

    private void setupAdapter() {
        adapter = new ChildReportAdapter(list, getContext());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        history.setHasFixedSize(true);
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);
        adapter.setOnItemClickedListener(this);
    }

    private void setupDownload(ChildReport attachment) {
        // Worked example: profile id 42 and report Id 7 give a URL ending in
        // /users/42/childreport/7.
        String url = baseUrl + attachment.Id;
        attachmentManager.downloadFileAndLaunch(attachment, url);
    }

    private void setupViews() {
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);
        // Posting defers the call until the view is attached, so the spinner shows during the
        // first fetch that getRealView starts.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        setupTopbar(getResources().getString(R.string.child_report_toolbar_header), false, false);
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contacts, container, false);

        // Order matters: initViews finds the views that setupViews and setupAdapter use, and the
        // adapter must exist before fetchData clears it.
        initViews();
        setupViews();
        setupAdapter();
        fetchData();

        return view;
    }

    @Override
    public void itemClicked(ChildReportView view, int position) {
        BaseAttachment baseAttachment = adapter.getItem(position);
        int postId = baseAttachment.Id;

        // The tapped report itself is the attachment passed to the download manager, together with
        // its URL.
        setupDownload(adapter.getItem(position));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity triggers a full refetch, whatever the request or result code.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        fetchData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance from the profile id at creation time; a later change to
        // the profile does not update it.
        baseUrl = String.format("%s/users/%d/childreport", "https://api.kindergarten.example", Profile.getInstance().id) + "/";

        attachmentManager = new FileAttachmentDownloadManager(getActivity());
    }

    @Override
    public void onError(String message, int errorCode, byte[] data) {
        // A 401 response logs the user out. Any other error shows its message to the user.
        swipeContainer.setRefreshing(false);
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ViewUtils.logUserOut(getActivity());
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public synchronized void acceptResponse(ChildReport[] object) {
            adapter.addItems(object);
            // The empty view is attached only when this response leaves the adapter with no
            // reports.
            if (adapter.getItemCount() == 0) {
                history.setEmptyView(emptyItemsImage);
            }

        swipeContainer.setRefreshing(false);
    }
}
