/*
 * Shows one institution's details and its offers for a child and start date, and lets the user
 * book an offer, open a map or street view of the institution, or create a notification for it.
 * onActivityCreated reads the arguments and starts the institution fetch, and it starts an offers
 * fetch only when no offers were passed in. Each fetch has its own busy flag, and the loading
 * indicator goes off only once both flags are clear; flag changes and view updates are posted to
 * the main thread. The street view, map and notification actions read the institution field that
 * the details fetch fills, so they do nothing until it arrives. Booking goes through a
 * confirmation dialog, and the chosen offer is kept in mOffer for the dialog's positive-button
 * handler.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.AnswerTypes;
import dk.velberel.bnet.models.nemplads.InstitutionDetails;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.models.nemplads.Offer;
import dk.velberel.bnet.views.nemplads.InstitutionOfferDetailView;

import java.util.Date;
import java.util.List;

public class InstitutionOfferDetailFragment extends Fragment implements InstitutionOfferDetailView.InstitutionOfferDetailListener {

    /**
     * Inflated once and reused across onCreateView calls; onActivityCreated and every fetch
     * callback write to it, so it must exist before they run.
     */
    private InstitutionOfferDetailView view;

    private List<Offer> offers;
    private InstitutionDetails institution;

    private int childId;
    private int institutionId;
    private Date startDate;
    /**
     * Set in onBookOfferClicked and read later by the confirm handler from
     * getPositiveBookOfferClick, so it holds the offer whose dialog was opened last.
     */
    private Offer mOffer;
    /**
     * Each flag is true while its request is in flight. A callback clears its own flag and hides
     * the loading indicator only if the other flag is already false, so the indicator stays up
     * until both requests have finished.
     */
    private boolean isFetchingInstitution = false;
    private boolean isFetchingOffers = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retrieve state
        childId = getArguments().getInt("childId");
        // The start date travels as epoch milliseconds; if the key is missing, getLong returns 0.
        startDate = new Date(getArguments().getLong("startDate"));
        institutionId = getArguments().getInt("institutionId");
        offers = getArguments().getParcelableArrayList("offers");

        // Fetch stuff from backend
        getInstitutionDetails(institutionId);
        // Offers passed in the arguments are shown directly without a request; isFetchingOffers
        // then stays false, so only the institution fetch decides when loading ends.
        if (offers == null) {
            getOffers(childId, institutionId, startDate);
        } else {
            view.update(offers);
        }
    }

    // Loading

    private void getInstitutionDetails(int institutionId) {
        isFetchingInstitution = true;
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        final NetworkListener<InstitutionDetails[]> listener = new NetworkListener<InstitutionDetails[]>() {
            @Override
            public void onError(String message, int code, byte[] data) {
                // Posting to the main looper orders this flag change with the other request's
                // callbacks and with the view calls that read the flags.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isFetchingInstitution = false;
                        if (!isFetchingOffers) {
                            view.setLoading(false);
                        }
                    }
                });
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void acceptResponse(InstitutionDetails[] response) {
                // Only the first element of the response is used. A null or empty array hides all
                // sections instead of showing details, and institution stays null.
                if (response != null && response.length != 0) {
                    final InstitutionDetails details = response[0];
                    // This is assigned on the callback thread before the post.
                    institution = details;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            isFetchingInstitution = false;
                            if (!isFetchingOffers) {
                                view.setLoading(false);
                            }
                            // details is the final local copy taken before the post, so the
                            // runnable does not depend on the field.
                            view.update(details);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            isFetchingInstitution = false;
                            if (!isFetchingOffers) {
                                view.setLoading(false);
                            }
                            view.setAllSectionsVisible(false);
                        }
                    });
                }
            }
        };
        handles.nemplads_getInstitutionDetailsTask(institutionId, listener);
    }

    private void getOffers(int childId, int institutionId, Date startDate) {
        isFetchingOffers = true;
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        final NetworkListener<Offer[]> listener = new NetworkListener<Offer[]>() {
            @Override
            public void onError(String message, int code, byte[] data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isFetchingOffers = false;
                        if (!isFetchingInstitution) {
                            view.setLoading(false);
                        }
                    }
                });
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void acceptResponse(final Offer[] response) {
                // Success clears the flag and hands the whole offer array to the view in one
                // main-thread step.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isFetchingOffers = false;
                        if (!isFetchingInstitution) {
                            view.setLoading(false);
                        }
                        view.update(response);
                    }
                });

            }
        };
        handles.nemplads_getOffers(childId, institutionId, startDate, null, listener);
    }

    // Super lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When onCreateView runs again, the existing view is returned with its loaded content.
        // setLoading(true) and the listener wiring happen only on the first inflation.
        if (this.view != null) {
            return this.view;
        }
        this.view = (InstitutionOfferDetailView) inflater.inflate(R.layout.nemplads_institution_offer_detail_fragment, container, false);
        this.view.setLoading(true);
        this.view.listener = this;
        return this.view;
    }

    // Interaction

    private DialogInterface.OnClickListener getPositiveBookOfferClick() {
        // Confirm handler for the booking dialog: it turns loading on and sends an enrollment
        // request for mOffer's slot.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.setLoading(true);
                Date availableFromDate = mOffer.getAvailableFromDate();
                Date availableToDate = mOffer.getAvailableToDate();


                VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());

                NetworkListener<Answer> callback = new NetworkListener<Answer>() {
                    @Override
                    public void onError(String message, int code, byte[] data) {
                        view.setLoading(false);
                        Toast.makeText(getActivity(), getString(R.string.nemplads_book_slot_alert_sign_up_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void acceptResponse(final Answer response) {
                        // Only a Yes answer gives feedback and navigates. Any other answer type
                        // only turns the loading indicator off.
                        if (response.getAnswerType() == AnswerTypes.Yes) {
                            // The toast is built from the current activity before goBackToFragment
                            // changes the fragment stack, and is shown afterwards.
                            Toast toast = Toast.makeText(getActivity(), response.getDescription(), Toast.LENGTH_LONG);
                            ((BNetActivity) getActivity()).goBackToFragment(SelfServiceFragment.class);
                            toast.show();
                        } else {
                            view.setLoading(false);
                        }
                    }
                };

                // The offer's available-from date fills both the first and the last date argument;
                // the available-to date goes in between.
                handles.nemplads_performEnrollmentTask(childId, mOffer.getInstitutionObjectId(), availableFromDate, availableToDate, availableFromDate, callback);
            }
        };
        return listener;
    }

    @Override
    public void onShowStreetViewClicked() {
        String uri;
        // The assignment inside the condition reads addressStreetViewHref once. A null
        // institution, a null link or an empty link makes the click do nothing.
        if (institution != null && (uri = institution.addressStreetViewHref) != null && !uri.isEmpty()) {
            // Show the street view in a web content fragment
            Bundle args = new Bundle();
            // The link is handed to WebContentFragment under the key "Uri" as a Serializable
            // string.
            args.putSerializable("Uri", uri);
            WebContentFragment fragment = new WebContentFragment();
            fragment.setArguments(args);
            ((BNetActivity) getActivity()).switchFragment(fragment);
        }
    }

    @Override
    public void onShowOnMapClicked() {
        if (institution != null) {
            String street, houseNumber, zipCode, city;
            // Without addressInfo the click does nothing. Each missing field becomes an empty
            // string, so the query keeps its four comma-separated parts; for example house number
            // 12, street Main, no city and zip 8000 give "12,Main,,8000" before encoding.
            if (institution.addressInfo != null) {
                houseNumber = institution.addressInfo.houseNumber != null ? institution.addressInfo.houseNumber : "";
                street = institution.addressInfo.street != null ? institution.addressInfo.street : "";
                city = institution.addressInfo.city != null ? institution.addressInfo.city : "";
                zipCode = institution.addressInfo.zip != null ? institution.addressInfo.zip : "";
                String addressQueryString = houseNumber + "," + street + "," + city + "," + zipCode;
                // Uri.encode escapes the commas and spaces so the whole address sits inside the q
                // parameter.
                String mapUrl = "http://maps.google.co.in/maps?q=" + Uri.encode(addressQueryString);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBookOfferClicked(Offer model) {
        // Stored before the dialog is built because the positive handler reads mOffer, not the
        // model argument.
        mOffer = model;
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.nemplads_offer_book))
                .setMessage(String.format(getString(R.string.nemplads_book_slot_alert), SelfServiceFragment.childName, mOffer.getInstitutionName(), mOffer.getAvailableFromDate()))
                .setPositiveButton(getString(R.string.nemplads_book_slot_alert_confirm), getPositiveBookOfferClick())
                .setNegativeButton(getString(R.string.nemplads_book_slot_alert_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();


        alertDialog.show();

    }

    @Override
    public void onCreateNotificationClicked() {
        // Without loaded details there is no name or object id to build the notification from, so
        // the click is ignored.
        if (institution == null) {
            return;
        }
        Notification notification = new Notification(institution.name, institution.objectId, startDate, childId);
        VolleyFeedHandles api = new VolleyFeedHandles(getActivity());
        NetworkListener<Answer> listener = new NetworkListener<Answer>() {
            @Override
            public void onError(String message, int code, byte[] data) {
                // The numeric error code is appended straight after the error text.
                Toast.makeText(getActivity(), getString(R.string.neplads_notification_created_institution_offer_error) + code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void acceptResponse(Answer response) {
                Toast.makeText(getActivity(), getString(R.string.neplads_notification_created_institution_offer), Toast.LENGTH_LONG).show();
                ((BNetActivity) getActivity()).removeLastFragment();
            }
        };
        // The same API method handles both creating and deleting; the endpoint path given here
        // selects creation.
        api.nemplads_createDeleteNotification(notification, listener, "api/notification/createnotification");
    }
}
