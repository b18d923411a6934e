/*
 * Shows one institution's details and its open offers as a set of sections that callers fill and
 * toggle after inflation. onFinishInflate binds every child view, wires the buttons to the
 * listener and hides all sections. update(InstitutionDetails) then fills or hides the header,
 * address, contact, hours, leader and special-conditions sections, while update(Offer[]) fills the
 * offer list or shows the notification banner instead. The offer list is capped at three rows by
 * giving the ListView an explicit height, and the show-more button lifts that cap. setLoading
 * swaps between the spinner and the content without touching the section flags.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.nemplads.InstitutionCondition;
import dk.velberel.bnet.models.nemplads.InstitutionDetails;
import dk.velberel.bnet.models.nemplads.Offer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Must be inflated from XML, because every child reference is bound only in onFinishInflate;
 * setLoading, setAllSectionsVisible and the update methods dereference those fields and throw
 * NullPointerException if called before that.
 */
public class InstitutionOfferDetailView extends RelativeLayout {

    /**
     * Each value names one block of the layout that can be shown or collapsed; setSectionVisible
     * maps each one to its container and setAllSectionsVisible iterates all of them, so a new
     * value needs a matching case there.
     */
    public enum Section {
        institutionHeader,
        notificationBanner,
        offers, showMoreOffers,
        address,
        contactInformation,
        openingHours,
        openingHoursWeekend,
        leader,
        specialConditions
    }

    /**
     * Callbacks for user actions; every call site checks the listener for null, so while no
     * listener is set, clicks are simply dropped.
     */
    public static interface InstitutionOfferDetailListener {
        void onBookOfferClicked(final Offer offer);
        void onCreateNotificationClicked();
        void onShowOnMapClicked();
        void onShowStreetViewClicked();
    }

    private final Context          mContext;
    /**
     * The buttons read this at click time, but OfferItemAdapter copies it when the offer list is
     * built, so it must be assigned before update(offers) for booking clicks to arrive.
     */
    public  InstitutionOfferDetailListener listener;
    private View                   contentView;
    private View                   loadingView;

    private View               institutionHeaderContainerView;
    private RoundedNetworkImageView institutionHeaderImageView;
    private TextView           institutionHeaderNameTextView;
    private TextView           institutionHeaderDistanceTextView;

    private View               institutionGetNotifiedContainerView;
    private TextView           institutionGetNotifiedTextView;
    private Button             institutionGetNotifiedButton;

    private View               institutionOffersContainerView;
    private ListView           institutionOffersListView;

    private View               institutionShowMoreOffersContainerView;
    private Button             institutionShowMoreOffersButton;

    private View               institutionAddressContainerView;
    private TextView           institutionAddressStreetTextView;
    private TextView           institutionAddressCityTextView;
    private Button             institutionAddressButton;

    private View               institutionContactContainerView;
    private TextView           institutionContactPhoneTextView;
    private TextView           institutionContactEmailTextView;

    private View               institutionOpeningHoursContainerView;
    private TextView           institutionOpeningHoursMondayTextView;
    private TextView           institutionOpeningHoursTuesdayTextView;
    private TextView           institutionOpeningHoursWednesdayTextView;
    private TextView           institutionOpeningHoursThursdayTextView;
    private TextView           institutionOpeningHoursFridayTextView;
    private View               institutionOpeningHoursWeekendContainerView;
    private TextView           institutionOpeningHoursWeekendSaturdayTextView;
    private TextView           institutionOpeningHoursWeekendSundayTextView;

    private View               institutionLeaderContainerView;
    private TextView           institutionLeaderTextView;

    private View               institutionSpecialConditionsContainerView;
    private TextView           institutionSpecialConditionsTextView;

    public InstitutionOfferDetailView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Fixes the list's height to the summed heights of its first maxItems rows plus the dividers
     * between them, so only that many rows fit; 0 means all rows. Example: 5 offers of 100 px with
     * 2 px dividers give 3*100 + 2*2 = 304 with maxItems 3, and 5*100 + 4*2 = 508 with 0.
     */
    private void setInstitutionOffersListViewHeightBasedOnChildren(int maxItems) {

        OfferItemAdapter listAdapter = (OfferItemAdapter) institutionOffersListView.getAdapter();
        if (listAdapter == null)
        {
            /*
             * Check if the Adapter exists. If it doesn't, get out and wait for an update/notify.
             */
            return;
        }

        /*
         * So long as no cap has been set yet, add up all of the items in the Adapter no matter
         * what.
         * Otherwise, use the lesser of the Adapter count or the cap to get a count.
         */
        int items = maxItems == 0 ? listAdapter.getCount() : Math.min(listAdapter.getCount(), maxItems);
        int totalHeight = 0;
        for (int i = 0; i < items; i++) {
            // Passing null as convertView makes the adapter inflate a fresh row for each
            // measurement instead of reusing rows already on screen.
            View listItem = listAdapter.getView(i, null, institutionOffersListView);

            // Both specs of 0 are MeasureSpec.UNSPECIFIED, so each row reports its natural height,
            // independent of the list's current size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = institutionOffersListView.getLayoutParams();
        // Dividers sit only between rows, hence items - 1 of them.
        params.height = totalHeight + (institutionOffersListView.getDividerHeight() * (items - 1));
        institutionOffersListView.setLayoutParams(params);
    }

    /**
     * Finds the container for a section and either shows it or collapses it with GONE, so hidden
     * sections take no space. Every enum value has a case, so the contentView default would apply
     * only to a value that had no case.
     */
    private void setSectionVisible(final Section section, boolean visible) {
        View sectionView = contentView;
        switch (section) {
            case institutionHeader:
                sectionView = institutionHeaderContainerView;
                break;
            case notificationBanner:
                sectionView = institutionGetNotifiedContainerView;
                break;
            case offers:
                sectionView = institutionOffersContainerView;
                break;
            case showMoreOffers:
                sectionView = institutionShowMoreOffersContainerView;
                break;
            case address:
                sectionView = institutionAddressContainerView;
                break;
            case contactInformation:
                sectionView = institutionContactContainerView;
                break;
            case openingHours:
                sectionView = institutionOpeningHoursContainerView;
                break;
            case openingHoursWeekend:
                sectionView = institutionOpeningHoursWeekendContainerView;
                break;
            case leader:
                sectionView = institutionLeaderContainerView;
                break;
            case specialConditions:
                sectionView = institutionSpecialConditionsContainerView;
                break;
        }
        sectionView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Builds a fresh adapter over a mutable copy of the offers, capturing the current listener,
     * and then caps the visible rows at three.
     */
    private void updateOfferListView(Offer[] offers) {
        List<Offer> offerList = new ArrayList<>(Arrays.asList(offers));
        OfferItemAdapter adapter = new OfferItemAdapter(offerList, this.getContext(), listener);
        institutionOffersListView.setAdapter(adapter);
        setInstitutionOffersListViewHeightBasedOnChildren(3);
    }

    /**
     * Runs once the XML children exist, the earliest point at which findViewById can bind them;
     * ending with every section hidden means only the sections that an update call turns on become
     * visible.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        /*
         * Generic views.
         */
        contentView = findViewById(R.id.scrollView);
        loadingView = findViewById(R.id.pbLoading);

        /*
         * Bind appropriate stuff from the inflated view.
         */
        institutionHeaderContainerView = findViewById(R.id.nemplads_institutionHeaderContainerView);
        institutionHeaderImageView = (RoundedNetworkImageView) findViewById(R.id.nemplads_institutionHeaderImageView);
        institutionHeaderNameTextView = (TextView) findViewById(R.id.nemplads_institutionHeaderNameTextView);
        institutionHeaderDistanceTextView = (TextView) findViewById(R.id.nemplads_institutionHeaderDistanceTextView);

        institutionGetNotifiedContainerView = findViewById(R.id.nemplads_institutionGetNotifiedContainerView);
        institutionGetNotifiedTextView = (TextView) findViewById(R.id.nemplads_institutionGetNotifiedTextView);
        institutionGetNotifiedButton = (Button) findViewById(R.id.nemplads_institutionGetNotifiedButton);

        institutionOffersContainerView = findViewById(R.id.nemplads_institutionOffersContainerView);
        institutionOffersListView = (ListView) findViewById(R.id.nemplads_institutionOffersListView);

        institutionShowMoreOffersContainerView = findViewById(R.id.nemplads_institutionShowMoreOffersContainerView);
        institutionShowMoreOffersButton = (Button) findViewById(R.id.nemplads_institutionShowMoreOffersButton);

        institutionAddressContainerView = findViewById(R.id.nemplads_institutionAddressContainerView);
        institutionAddressStreetTextView = (TextView) findViewById(R.id.nemplads_institutionAddressStreetTextView);
        institutionAddressCityTextView = (TextView) findViewById(R.id.nemplads_institutionAddressCityTextView);
        institutionAddressButton = (Button) findViewById(R.id.nemplads_institutionAddressButton);

        institutionContactContainerView = findViewById(R.id.nemplads_institutionContactContainerView);
        institutionContactPhoneTextView = (TextView) findViewById(R.id.nemplads_institutionContactPhoneTextView);
        institutionContactEmailTextView = (TextView) findViewById(R.id.nemplads_institutionContactEmailTextView);

        institutionOpeningHoursContainerView = findViewById(R.id.nemplads_institutionOpeningHoursContainerView);
        institutionOpeningHoursMondayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursMondayTextView);
        institutionOpeningHoursTuesdayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursTuesdayTextView);
        institutionOpeningHoursWednesdayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursWednesdayTextView);
        institutionOpeningHoursThursdayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursThursdayTextView);
        institutionOpeningHoursFridayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursFridayTextView);
        institutionOpeningHoursWeekendContainerView = findViewById(R.id.nemplads_institutionOpeningHoursWeekendContainerView);
        institutionOpeningHoursWeekendSaturdayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursWeekendSaturdayTextView);
        institutionOpeningHoursWeekendSundayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursWeekendSundayTextView);

        institutionLeaderContainerView = findViewById(R.id.nemplads_institutionLeaderContainerView);
        institutionLeaderTextView = (TextView) findViewById(R.id.nemplads_institutionLeaderTextView);

        institutionSpecialConditionsContainerView = findViewById(R.id.nemplads_institutionSpecialConditionsContainerView);
        institutionSpecialConditionsTextView = (TextView) findViewById(R.id.nemplads_institutionSpecialConditionsTextView);
        /*
         * Setup...
         */
        institutionGetNotifiedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCreateNotificationClicked();
            }
        });

        institutionAddressButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onShowOnMapClicked();
            }
        });

        institutionShowMoreOffersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lifts the row cap by re-measuring all rows, then hides the button because no
                // further rows remain to reveal.
                setInstitutionOffersListViewHeightBasedOnChildren(0);
                setSectionVisible(Section.showMoreOffers, false);
            }
        });

        institutionHeaderImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onShowStreetViewClicked();
            }
        });

        // Hide everything.
        setAllSectionsVisible(false);
    }



    public InstitutionOfferDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public InstitutionOfferDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Toggle the visibility of all dynamic views.
     *
     * @param visible Visible = true, gone = false.
     */
    public void setAllSectionsVisible(boolean visible) {
        // This sets every section regardless of data, so calling it with true also reveals
        // sections that the update methods would keep hidden, such as weekend hours or an empty
        // leader.
        for (Section s : Section.values()) {
            setSectionVisible(s, visible);
        }
    }

    /**
     * Spinner and content are mutually exclusive; section visibility inside the content is left as
     * it was, so data filled in before loading started reappears when loading ends.
     */
    public void setLoading(boolean isLoading) {
        loadingView.setVisibility(isLoading ? VISIBLE : GONE);
        contentView.setVisibility(isLoading ? GONE : VISIBLE);
    }

    public void update(List<Offer> offers) {
        // Converts the list to an array and delegates, so both overloads share the same visibility
        // rules.
        update(offers.toArray(new Offer[offers.size()]));
    }

    /**
     * Null or empty offers replace the offer list with the notification banner; otherwise the list
     * is filled and the banner hidden. The header's distance line is taken from the first offer
     * only.
     */
    public void update(Offer[] offers) {
        if (offers == null || offers.length <= 0) {
            setSectionVisible(Section.offers, false);
            setSectionVisible(Section.notificationBanner, true);
        } else {
            updateOfferListView(offers);
            setSectionVisible(Section.offers, true);
            setSectionVisible(Section.notificationBanner, false);

            Offer firstOffer = offers[0];

            if (firstOffer.isDistanceCalculated()) {
                // Builds the localized distance label, a space, the distance value and then km.
                String distance = getContext().getString(R.string.nemplads_distance) + ' ' + firstOffer.getDistanceFromChildHomeInKilometers() + " km";
                institutionHeaderDistanceTextView.setText(distance);
            } else {
                institutionHeaderDistanceTextView.setText(getContext().getString(R.string.nemplads_unknown_distance));
            }
        }

        // Matches the three-row cap set by updateOfferListView, so the button appears only when
        // some rows are held back.
        if (offers != null && offers.length > 3) {
            setSectionVisible(Section.showMoreOffers, true);
        }
    }

    /**
     * Header, address, contact and weekday hours are always shown, with a localized unknown text
     * or a placeholder for missing values; weekend hours, leader and special conditions are shown
     * only when their data exists and are hidden otherwise.
     */
    public void update(InstitutionDetails details) {

        setSectionVisible(Section.institutionHeader, true);
        // Without an image URL the image view is collapsed rather than left blank; with one, the
        // shared Volley image loader fetches it.
        if (details.addressStreetViewImageSrc == null || details.addressStreetViewImageSrc.isEmpty()) {
            institutionHeaderImageView.setVisibility(GONE);
        } else {
            institutionHeaderImageView.setImageUrl(details.addressStreetViewImageSrc, VolleySingleton.getInstance().getImageLoader());
            institutionHeaderImageView.setVisibility(VISIBLE);
        }
        institutionHeaderNameTextView.setText(details.name);

        setSectionVisible(Section.address, true);

        // A street line needs both street and house number, and the city line below needs both zip
        // and city; if either half is null, the whole line falls back to the unknown text.
        if (details.addressInfo.street == null || details.addressInfo.houseNumber == null) {
            institutionAddressStreetTextView.setText(getContext().getString(R.string.nemplads_contact_info_unknown));
        } else {
            String street = details.addressInfo.street + " " + details.addressInfo.houseNumber;
            institutionAddressStreetTextView.setText(street);
        }

        if (details.addressInfo.zip == null || details.addressInfo.city == null) {
            institutionAddressCityTextView.setText(getContext().getString(R.string.nemplads_contact_info_unknown));
        } else {
            String city = details.addressInfo.zip + " " + details.addressInfo.city;
            institutionAddressCityTextView.setText(city);
        }

        setSectionVisible(Section.contactInformation, true);

        if (details.phone == null || details.phone.isEmpty()) {
            institutionContactPhoneTextView.setText(getContext().getString(R.string.nemplads_contact_info_unknown));
        } else {
            institutionContactPhoneTextView.setText(details.phone);
        }

        if (details.email == null || details.email.isEmpty()) {
            institutionContactEmailTextView.setText(getContext().getString(R.string.nemplads_contact_info_unknown));
        } else {
            institutionContactEmailTextView.setText(details.email);
        }

        setSectionVisible(Section.openingHours, true);

        // A null or empty opening time shows a 00:00 placeholder pair; otherwise the opening time
        // goes above the closing time on a second line. Only the opening time is checked, and the
        // same rule repeats for each day below.
        if (details.mondayOpen == null || details.mondayOpen.isEmpty()) {
            institutionOpeningHoursMondayTextView.setText("00:00\n00:00");
        } else {
            String mondayText = details.mondayOpen + "\n" + details.mondayClose;
            institutionOpeningHoursMondayTextView.setText(mondayText);
        }

        if (details.tuesdayOpen == null || details.tuesdayOpen.isEmpty()) {
            institutionOpeningHoursTuesdayTextView.setText("00:00\n00:00");
        } else {
            String mondayText = details.tuesdayOpen + "\n" + details.tuesdayClose;
            institutionOpeningHoursTuesdayTextView.setText(mondayText);
        }

        if (details.wednesdayOpen == null || details.wednesdayOpen.isEmpty()) {
            institutionOpeningHoursWednesdayTextView.setText("00:00\n00:00");
        } else {
            String mondayText = details.wednesdayOpen + "\n" + details.wednesdayClose;
            institutionOpeningHoursWednesdayTextView.setText(mondayText);
        }

        if (details.thursdayOpen == null || details.thursdayOpen.isEmpty()) {
            institutionOpeningHoursThursdayTextView.setText("00:00\n00:00");
        } else {
            String mondayText = details.thursdayOpen + "\n" + details.thursdayClose;
            institutionOpeningHoursThursdayTextView.setText(mondayText);
        }

        if (details.fridayOpen == null || details.fridayOpen.isEmpty()) {
            institutionOpeningHoursFridayTextView.setText("00:00\n00:00");
        } else {
            String mondayText = details.fridayOpen + "\n" + details.fridayClose;
            institutionOpeningHoursFridayTextView.setText(mondayText);
        }

        // Weekend texts are filled only when this flag is set; otherwise the whole weekend block
        // is hidden and any earlier texts stay out of view.
        if (details.openOnWeekends) {

            if (details.saturdayOpen == null || details.saturdayOpen.isEmpty()) {
                institutionOpeningHoursWeekendSaturdayTextView.setText("00:00\n00:00");
            } else {
                String mondayText = details.saturdayOpen + "\n" + details.saturdayClose;
                institutionOpeningHoursWeekendSaturdayTextView.setText(mondayText);
            }

            if (details.sundayOpen == null || details.sundayOpen.isEmpty()) {
                institutionOpeningHoursWeekendSundayTextView.setText("00:00\n00:00");
            } else {
                String mondayText = details.sundayOpen + "\n" + details.sundayClose;
                institutionOpeningHoursWeekendSundayTextView.setText(mondayText);
            }
            setSectionVisible(Section.openingHoursWeekend, true);
        } else {
            setSectionVisible(Section.openingHoursWeekend, false);
        }

        // A null or empty leader hides the section instead of showing a blank label.
        if (details.leader == null || details.leader.isEmpty()) {
            setSectionVisible(Section.leader, false);
        } else {
            institutionLeaderTextView.setText(details.leader);
            setSectionVisible(Section.leader, true);
        }

        // Joins the descriptions one per line by prefixing each with a newline and then dropping
        // the first one: conditions A and B build newline-A-newline-B, and removing the leading
        // newline leaves A, newline, B.
        if (details.specialConditions != null && details.specialConditions.length > 0) {
            String allSpecialsText = "";
            for (final InstitutionCondition condition : details.specialConditions) {
                allSpecialsText = allSpecialsText + "\n" + condition.description;
            }
            allSpecialsText = allSpecialsText.replaceFirst("\n", "");
            // Sets the view's height to exactly one line per condition.
            institutionSpecialConditionsTextView.setLines(details.specialConditions.length);
            institutionSpecialConditionsTextView.setText(allSpecialsText);
            setSectionVisible(Section.specialConditions, true);
        } else {
            setSectionVisible(Section.specialConditions, false);
        }

    }

    /**
     * Binds each offer to a row showing its from and to dates and a book button. The rows are
     * drawn by the ListView and also built for measurement by
     * setInstitutionOffersListViewHeightBasedOnChildren.
     */
    public static class OfferItemAdapter extends ArrayAdapter<Offer> {

        public LayoutInflater          inflater;
        private final Context mContext;
        private List<Offer>  offers;
        private final InstitutionOfferDetailListener listener;

        public OfferItemAdapter(List<Offer> list, Context context, final InstitutionOfferDetailListener listener) {
            super(context, R.layout.nemplads_offer_row_item, list);
            this.offers = list;
            this.inflater = LayoutInflater.from(context);
            mContext = context;
            this.listener = listener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView passes one. Inflating with the parent but
            // without attaching gives the row layout params suited to that parent without adding
            // it.
            convertView = (convertView == null) ? inflater.inflate(R.layout.nemplads_offer_row_item, parent, false) : convertView;
            final Offer offer = offers.get(position);

            TextView tvAvailableFrom = (TextView) convertView.findViewById(R.id.nemplads_offerAvailableFromValue);
            TextView tvAvailableTo = (TextView) convertView.findViewById(R.id.nemplads_offerAvailableToValue);
            // Both dates use the default locale: day of month without zero padding, a period, the
            // abbreviated month name and a four-digit year.
            tvAvailableFrom.setText(String.format(Locale.getDefault(), "%1$te. %1$tb %1$tY", offer.getAvailableFromDate()));
            tvAvailableTo.setText(String.format(Locale.getDefault(), "%1$te. %1$tb %1$tY", offer.getAvailableToDate()));

            Button bookOfferButton = (Button) convertView.findViewById(R.id.nemplads_offerBookButton);
            // The click listener is replaced on every bind, so a recycled row always books the
            // offer it currently shows.
            bookOfferButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBookOfferClicked(offer);
                    }
                }
            });

            return convertView;
        }
    }
}
