/*
 * Shows offers on a Google map with one marker per institution and opens the detail fragment when
 * a marker's info window is tapped. onActivityCreated reads the arguments once, groups the offers
 * by institution, and waits for the map. When the map is ready it sets the listener, centres on a
 * fixed start point and starts InitMapTask. On a background thread the task positions each group
 * from its coordinates or by geocoding its address, then fits the camera to the collected points.
 * Marker creation is posted to the UI thread, and markerLookup ties each marker back to its offer
 * group.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.nemplads.Offer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Map of the offers, with one marker per institution
 */
public class SearchResultMapFragment extends SupportMapFragment {
    public GoogleMap map;
    /**
     * Makes the setup in onActivityCreated run only on its first call for this instance.
     */
    private boolean once = false;
    public int childId;
    /**
     * Filled on the UI thread as markers are added and read by the info window listener; it is
     * created before the map callback is registered.
     */
    public HashMap<Marker, List<Offer>> markerLookup;
    /**
     * Created in onMapReady before the task starts, then fed points from the background thread by
     * addMarker; builderHasPoints records whether any point went in.
     */
    public LatLngBounds.Builder builder;
    public boolean builderHasPoints = false;
    public Date startDate, endDate;

    /**
     * The listener removes itself on the first layout pass, so the camera is fitted once after the
     * map view has a size.
     */
    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View mapView, final LatLngBounds bounds) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Fits the bounds with 50 pixels of padding over 1500 milliseconds.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 1500, null);
            }
        };
    }

    /**
     * Runs on the task's background thread and places the group by its first offer. Coordinates
     * are strings: if either is null or empty the address is geocoded instead. A parse or geocoder
     * failure is thrown out to the task's catch, which skips the group.
     */
    private void addMarker(final List<Offer> offerGroup, Geocoder geocoder) throws IOException {
        final Offer offer = offerGroup.get(0);
        if (offer.getLatitude() != null && offer.getLatitude().length() > 0 &&
                offer.getLongitude() != null && offer.getLongitude().length() > 0) {
            final LatLng latLng = new LatLng(Double.parseDouble(offer.getLatitude()), Double.parseDouble(offer.getLongitude()));

            // The marker and its lookup entry are created on the UI thread, while the point goes
            // into the builder at once on this thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(offer.getInstitutionName())
                            .snippet(offer.getAddress()));
                    markerLookup.put(marker, offerGroup);
                }
            });
            builder.include(latLng);
            builderHasPoints = true;
        } else {
            // At most one result is requested; no result means this group gets neither a marker
            // nor a point in the bounds.
            List<Address> locations = geocoder.getFromLocationName(offer.getAddress(), 1);
            if (locations != null && locations.size() > 0) {
                Address address = locations.get(0);
                final LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(offer.getInstitutionName())
                                .snippet(offer.getAddress()));
                        markerLookup.put(marker, offerGroup);
                    }
                });

                builder.include(latLng);
                builderHasPoints = true;
            }
        }
    }

    /**
     * Opens the detail fragment for one marker's group, taking the institution id from the group's
     * first offer; the group is an ArrayList, as the grouping code builds it.
     */
    private void transitionToFragment(List<Offer> offers) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("offers", (ArrayList) offers);
        args.putInt("childId", childId);
        args.putLong("startDate", startDate.getTime());
        args.putInt("institutionId", offers.get(0).getInstitutionObjectId());
        if (endDate != null)
            args.putLong("endDate", endDate.getTime());
        Fragment fragment = new InstitutionOfferDetailFragment();
        fragment.setArguments(args);
        ((BNetActivity) getActivity()).switchFragment(fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (once)
            return;

        once = true;
        // The arguments hold the offers list, childId, startDate as milliseconds and an optional
        // endDate.
        ArrayList<Offer> offers = getArguments().getParcelableArrayList("offers");
        final List<List<Offer>> groupedOffers = new ArrayList<>();
        childId = getArguments().getInt("childId");
        startDate = new Date(getArguments().getLong("startDate"));
        if (getArguments().containsKey("endDate"))
            endDate = new Date(getArguments().getLong("endDate"));

        // Without an offers list the method stops before the map callback is registered, so no map
        // setup happens.
        if (offers == null) {
            return;
        }

        // Groups offers by institution id in order of first appearance, so every group produces at
        // most one marker.
        for (Offer offer : offers) {
            boolean added = false;
            for (List<Offer> group : groupedOffers) {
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
                groupedOffers.add(newGroup);
            }
        }

        markerLookup = new HashMap<>(groupedOffers.size());

        // Saved for the task, since this inside the anonymous callback refers to the callback.
        final SearchResultMapFragment thisFragment = this;

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                if (map == null) {
                    return;
                }

                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        List<Offer> offersForMarker = markerLookup.get(marker);
                        if (offersForMarker != null) {
                            transitionToFragment(offersForMarker);
                        }
                    }
                });

                // Starts at a fixed point at zoom 11 until the task has collected marker points.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.749144,
                        12.549448), 11));

                // A new builder is made each time the map becomes ready, before the task adds
                // points to it.
                builder = new LatLngBounds.Builder();

                InitMapTask task = new InitMapTask(thisFragment, groupedOffers);
                task.execute();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Keeps only a weak reference to the fragment, so a running task does not keep it alive; if it
     * has already been collected the task does nothing.
     */
    public static class InitMapTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<SearchResultMapFragment> fragmentReference;
        private List<List<Offer>> groupedOffers;

        public InitMapTask(SearchResultMapFragment fragment, List<List<Offer>> groupedOffers) {
            fragmentReference = new WeakReference<>(fragment);
            this.groupedOffers = groupedOffers;
        }

        @Override
        public Void doInBackground(Void... params) {
            final SearchResultMapFragment fragment = fragmentReference.get();
            if (fragment == null || fragment.getActivity() == null) return null;

            Geocoder geocoder = new Geocoder(fragment.getActivity(), Config.locale);
            for (List<Offer> offers : groupedOffers) {
                // A failure for one group is printed and that group is skipped; the other groups
                // are still placed.
                try {
                    fragment.addMarker(offers, geocoder);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }

            final View mapView = fragment.getView();
            // LatLngBounds.Builder.build throws when no point was included, so two fixed corners
            // are added when no group could be placed.
            if (!fragment.builderHasPoints) {
                fragment.builder.include(new LatLng(55.727013, 12.493143));
                fragment.builder.include(new LatLng(55.778504, 12.615366));
            }

            final LatLngBounds bounds = fragment.builder.build();
            // The activity is checked again because the fragment may have been detached during the
            // geocoding.
            final Activity activity = fragment.getActivity();
            if (activity == null) return null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fragment.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 1500, null);
                    } catch (IllegalStateException e) {
                        // The map has no size yet; animate once it has been laid out
                        if (mapView.getViewTreeObserver().isAlive()) {
                            mapView.getViewTreeObserver().addOnGlobalLayoutListener(fragment.getGlobalLayoutListener(mapView, bounds));
                        }
                    }
                }
            });

            return null;
        }
    }
}
