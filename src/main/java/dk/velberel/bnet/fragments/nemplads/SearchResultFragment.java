/*
 * Shows the offers found for a child as a list with one row per institution. onActivityCreated
 * reads the child, institution and dates from the arguments and requests offers. Either network
 * outcome ends in setOffers, which hides the loading view. It then either builds the grouped list
 * and the map icon handler, or shows a dialog that removes this fragment. A tapped row opens the
 * detail fragment with that institution's offers, and the map icon opens the map fragment with
 * every offer held in mOffers.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.nemplads.Offer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchResultFragment extends Fragment {

    ///////////
    // PUBLIC
    ///////////
    public List<Offer> mOffers;
    /**
     * Read from the arguments in onActivityCreated and copied into the bundles handed to the next
     * fragments.
     */
    public int childId, institutionId;
    /**
     * startDate is held as a Date and passed on as epoch milliseconds; endDate stays null when the
     * arguments carry no "endDate" key.
     */
    public Date startDate, endDate;
    public Menu mMenu;

    /**
     * Static, so one table is shared by every instance; each construction puts the same key and
     * value again.
     */
    static final private SparseIntArray ActionLookup = new SparseIntArray();

    public SearchResultFragment() {
        ActionLookup.put(R.id.nemplads_result_map, 6);
    }

    /**
     * The root view, built once and handed back on later onCreateView calls.
     */
    private View main;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second call reuses the view already built, so the adapter and visibility set on it
        // earlier stay in place.
        if (main != null)
            return main;
        else main = inflater.inflate(R.layout.nemplads_search_result, container, false);

        return main;
    }

    /**
     * Groups offers by institution id, keeping groups in order of first appearance: offers for
     * institutions A, B, A give groups [A, A] and [B]. The list is then found in the activity's
     * view hierarchy rather than in main, so this must run after the fragment's view is attached.
     */
    private void initAdapterAndMenu(List<Offer> offers) {
        List<List<Offer>> grouped = new ArrayList<>();
        for (Offer offer : offers) {
            boolean added = false;
            for (List<Offer> group: grouped) {
                // Every group is created holding one offer, so get(0) always has an element; the
                // size check only guards that call.
                if (group.size() > 0) {
                    Offer firstOffer = group.get(0);
                    if (firstOffer.getInstitutionObjectId() == offer.getInstitutionObjectId()) {
                        group.add(offer);
                        added = true;
                        break;
                    }
                }
            }
            if (!added) {
                List<Offer> newGroup = new ArrayList<>();
                newGroup.add(offer);
                grouped.add(newGroup);
            }
        }
        OfferGroupAdapter adapter = new OfferGroupAdapter(grouped, getActivity());
        ListView listView = getActivity().findViewById(R.id.lvOffers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OfferGroupAdapter adapter1 = (OfferGroupAdapter) parent.getAdapter();
                // Each group is built as an ArrayList above, which this cast and
                // putParcelableArrayList depend on.
                ArrayList<Offer> offers = (ArrayList) adapter1.getItem(position);
                Offer offer = offers.get(0);
                Fragment fragment = new InstitutionOfferDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("childId", childId);
                bundle.putInt("institutionId", offer.getInstitutionObjectId());
                // The detail fragment gets the child, the start date as milliseconds, the
                // institution id and that group's offers, but no end date.
                bundle.putLong("startDate", startDate.getTime());
                bundle.putParcelableArrayList("offers", offers);
                fragment.setArguments(bundle);
                ((BNetActivity) getActivity()).switchFragment(fragment);
            }
        });
        listView.setVisibility(View.VISIBLE);

        View mapIcon = getActivity().findViewById(R.id.nemplads_map_icon);
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mOffers is assigned an ArrayList in acceptResponse, which this cast depends on.
                ArrayList<Offer> offers = (ArrayList<Offer>) mOffers;
                Fragment fragment = new SearchResultMapFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("childId", childId);
                bundle.putLong("startDate", startDate.getTime());
                bundle.putParcelableArrayList("offers", offers);
                // The map fragment treats the "endDate" key as optional, so it is only added when
                // an end date exists.
                if (endDate != null)
                    bundle.putLong("endDate", endDate.getTime());
                fragment.setArguments(bundle);
                ((BNetActivity) getActivity()).switchFragment(fragment);
            }
        });
        mapIcon.setVisibility(View.VISIBLE);
    }

    private void setOffers(List<Offer> offers) {
        // The network callback can arrive after the fragment has left its activity; with no
        // activity there are no views to update.
        if (getActivity() == null) return;

        getActivity().findViewById(R.id.llLoading).setVisibility(View.GONE);

        // A null list from onError and an empty response both lead to the no-slots dialog.
        if (offers != null && offers.size() > 0) {
            initAdapterAndMenu(offers);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.nemplads_offer_alert_no_available_slots_title))
                    .setMessage(getString(R.string.nemplads_offer_alert_no_available_slots_message))
                    .setPositiveButton(
                            getString(R.string.nemplads_offer_alert_no_available_slots_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((BNetActivity) getActivity()).removeLastFragment();
                                }
                            }
                    );
            builder.create().show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are required here: childId, institutionId and startDate are read without
        // checks, and a missing int or long reads as 0.
        childId = getArguments().getInt("childId");
        institutionId = getArguments().getInt("institutionId");
        startDate = new Date(getArguments().getLong("startDate"));
        if (getArguments().containsKey("endDate")) {
            endDate = new Date(getArguments().getLong("endDate"));
        }
        // Offers are fetched on a fresh start or when none are held yet; after a restore the
        // hidden state is also put back.
        if (savedInstanceState == null || mOffers == null) {
            // onError passes null on to setOffers so the no-slots dialog appears; acceptResponse
            // wraps the array in an ArrayList before storing it.
            new VolleyFeedHandles(getActivity()).nemplads_getOffers(childId,
                    institutionId,
                    startDate, endDate,
                    new NetworkListener<Offer[]>() {
                        @Override
                        public void onError(String error, int actionId, byte[] body) {
                            setOffers(null);
                        }

                        @Override
                        public void acceptResponse(Offer[] objects) {
                            mOffers = new ArrayList<Offer>(Arrays.asList(objects));
                            setOffers(mOffers);
                        }
                    });
        }
        // Re-applies the hidden state saved in onSaveInstanceState under "Hidden".
        if (savedInstanceState != null && savedInstanceState.getBoolean("Hidden"))
            getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("Hidden", this.isHidden());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * One row per institution group: the first offer supplies the name, distance and image, and
     * the group size gives the offer count.
     */
    public static class OfferGroupAdapter extends ArrayAdapter<List<Offer>> {
        public LayoutInflater inflater;

        private List<List<Offer>> groupedOffers;
        private Locale locale = Config.locale;

        private final Context mContext;

        public OfferGroupAdapter(List<List<Offer>> grouped, Context context) {
            super(context, R.layout.nemplads_offergroup_row_item, grouped);
            groupedOffers = grouped;
            inflater = LayoutInflater.from(context);
            mContext = context;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses a recycled row when one is given, and inflates a new one otherwise.
                convertView = inflater.inflate(R.layout.nemplads_offergroup_row_item, parent, false);
            }

            List<Offer> offers = groupedOffers.get(position);
            TextView instName = convertView.findViewById(R.id.tv1);
            TextView dist = convertView.findViewById(R.id.tv2);
            TextView capacity = convertView.findViewById(R.id.tv3);
            RoundedNetworkImageView rnImageView = convertView.findViewById(R.id.nemplads_institutionHeaderImageView);

            // A null or empty group leaves the row's views as they are.
            if (offers != null && offers.size() != 0) {
                Offer stdOffer = offers.get(0);
                instName.setText(stdOffer.getInstitutionName());
                // With a calculated distance the text is the label, a space, the distance value
                // and " km"; otherwise a fixed unknown-distance string is shown.
                if (stdOffer.isDistanceCalculated())
                    dist.setText(mContext.getString(R.string.nemplads_distance) + " " + stdOffer.getDistanceFromChildHomeInKilometers() + " km");
                else
                    dist.setText(mContext.getString(R.string.nemplads_unknown_distance));

                // A group of 3 offers shows "3 " followed by the offers-count label.
                capacity.setText(offers.size() + " " + mContext.getString(R.string.nemplads_offers_count));
                String streetViewImageSource = stdOffer.getStreetViewImageSource();
                // Without a street view source the image view is hidden rather than loaded.
                if (streetViewImageSource != null) {
                    rnImageView.setVisibility(View.VISIBLE);
                    rnImageView.setImageUrl(streetViewImageSource,
                            VolleySingleton.getInstance().getImageLoader());
                } else {
                    rnImageView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }
}
