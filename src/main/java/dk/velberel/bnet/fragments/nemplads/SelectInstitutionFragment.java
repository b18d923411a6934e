/*
 * Lists the institutions relevant to a child from a start date and opens the offer detail fragment
 * for the one tapped. onCreateView builds the view once and shows the loading indicator. Each
 * onActivityCreated call reads the arguments and requests the institutions. The response fills
 * institutions and the list adapter on the main thread, then hides the indicator. The click
 * listener indexes the same institutions array by row position.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Institution;

import java.util.Date;

/**
 * Lets the user pick an institution to see its offers
 */
public class SelectInstitutionFragment extends Fragment {
    private int childId;
    private Date startDate;

    private View loadingView;
    private ListView institutionsListView;

    private View rootView;
    /**
     * Row i of the list is institutions[i], because the labels are built in array order.
     */
    private Institution[] institutions;

    private void getInstitutions() {
        new VolleyFeedHandles(getActivity()).nemplads_getRelevantInstitutions(childId, startDate, new NetworkListener<Institution[]>() {
            @Override
            public void onError(String error, int actionId, byte[] body) {
                // The loading indicator is hidden through a post to the main looper, where view
                // changes must run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                });
                // The error text from the network layer is shown to the user as it is.
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void acceptResponse(Institution[] objects) {
                institutions = objects;
                final String[] listItems = new String[objects.length];
                for (int i = 0; i < institutions.length; i++) {
                    listItems[i] = institutions[i].getName();
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment has lost its context by the time the post runs, the list
                        // is left unchanged.
                        if (getContext() == null)
                            return;
                        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_list_item_1, listItems);
                        institutionsListView.setAdapter(listAdapter);
                        setLoading(false);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        childId = getArguments().getInt("childId");
        startDate = new Date(getArguments().getLong("startDate"));

        getInstitutions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is returned unchanged, while onActivityCreated still requests the
        // institutions again.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.nemplads_select_institution_fragment, container, false);
        institutionsListView = rootView.findViewById(R.id.listView);
        loadingView = rootView.findViewById(R.id.pbLoading);
        setLoading(true);

        institutionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long index) {
                Bundle bundle = new Bundle();
                bundle.putInt("childId", childId);
                bundle.putLong("startDate", startDate.getTime());
                // The detail fragment gets the child, the start date as milliseconds and the
                // institution's object id, but no offers list.
                bundle.putInt("institutionId", institutions[i].getObjectId());
                Fragment fragment = new InstitutionOfferDetailFragment();
                fragment.setArguments(bundle);
                ((BNetActivity) getActivity()).switchFragment(fragment);
            }
        });

        return rootView;
    }

    /**
     * Shows either the indicator or the list, never both; it needs the views set in onCreateView.
     */
    public void setLoading(boolean loading) {
        loadingView.setVisibility((loading) ? View.VISIBLE : View.GONE);
        institutionsListView.setVisibility((loading) ? View.GONE : View.VISIBLE);
    }
}
