/*
 * Shows when the current user's pick-up-person check-in PIN was last generated, and lets the user
 * generate a new one. When the view is created, the fragment finds its views, wires the generate
 * button, then asks the server for the last generation date. The date row is filled in only when
 * that answer arrives. Pressing the button shows the progress bar and posts a generate request
 * with the same profile id and PIN type. On success it shows the new PIN in a dialog and updates
 * the date row from the response's creation time.
 */
package dk.velberel.bnet.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.common.SimpleDateResponse;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pincode.GeneratePinCodeRequest;
import dk.velberel.bnet.pincode.GeneratePinCodeResponse;
import dk.velberel.bnet.pincode.NewPinCodeDialog;
import dk.velberel.bnet.pincode.UserPinCodeType;

import java.text.DateFormat;
import java.util.Date;

public class CheckinPinCodePreferenceFragment extends PreferenceFragment {

    /**
     * Set from the hosting activity in onCreate, which runs before onCreateView, so it is ready
     * for the network handle, the toasts and the PIN dialog.
     */
    private Context mContext;
    private View mView;

    private TextView mGenerationDate;
    /**
     * Built in onCreateView as a medium date plus short time in the default locale, and used by
     * ShowGenerationDate for both the initial lookup and a fresh generation.
     */
    private DateFormat dateFormat;
    private VolleyFeedHandles mVolleyFeedHandles;
    private LinearLayout mGenerationDateContainer;
    private View mGenerationDateView;
    private LinearLayout mGeneratePinCodeButton;
    public ProgressBar progress;

    public CheckinPinCodePreferenceFragment newInstance() {
        return new CheckinPinCodePreferenceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_checkin_pincode, container, false);
        // The handle and the formatter must exist before initGenerationDateViews sends its
        // request, because that response's callback formats with dateFormat.
        mVolleyFeedHandles = new VolleyFeedHandles(mContext);
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // Order matters: initViews assigns the view fields before setupOnClickSettings attaches to
        // the button, and before any response writes into the date views.
        initViews();
        setupOnClickSettings();
        initGenerationDateViews();
        return mView;
    }

    /**
     * Formats the date and makes both the container and the separate date view visible; no other
     * method in this class changes their visibility.
     */
    private void ShowGenerationDate(Date pinCodeGenerationDate) {
        String pinCodeGenerationDateString = dateFormat.format(pinCodeGenerationDate);
        mGenerationDate.setText(pinCodeGenerationDateString);
        mGenerationDateContainer.setVisibility(View.VISIBLE);
        mGenerationDateView.setVisibility(View.VISIBLE);
    }

    private void initGenerationDateViews() {
        // Same request shape as generatePinCode: the current profile id with the pick-up-person
        // PIN type.
        GeneratePinCodeRequest generatePinCodeRequest = new GeneratePinCodeRequest(Profile.getInstance().id, UserPinCodeType.PickUpPerson);
        mVolleyFeedHandles.getPinCodeGenerationDate(generatePinCodeRequest, new NetworkListener<SimpleDateResponse>() {
            @Override
            public void acceptResponse(SimpleDateResponse data) {
                ShowGenerationDate(data.getData());
            }
            @Override
            public void onError(String errorMessage, int code, byte[] body) {

            }
        });
    }

    private void initViews() {
        mGenerationDateContainer = (LinearLayout) mView.findViewById(R.id.fragment_checkin_pincode_generation_date_container);
        mGenerationDate = (TextView) mView.findViewById(R.id.fragment_checkin_pincode_generation_date);
        mGenerationDateView = mView.findViewById(R.id.fragment_checkin_pincode_generation_date_view);
        mGeneratePinCodeButton = (LinearLayout) mView.findViewById(R.id.fragment_checkin_pincode_generate_pincode_button_container);
        progress = (ProgressBar) mView.findViewById(R.id.fragment_checkin_pincode_progress);
    }

    private void setupOnClickSettings() {
        mGeneratePinCodeButton.setOnClickListener(v -> generatePinCode(v));
    }

    private void generatePinCode(View view) {

        GeneratePinCodeRequest generatePinCodeRequest = new GeneratePinCodeRequest(Profile.getInstance().id, UserPinCodeType.PickUpPerson);

        // Shown before the call; each of the two callbacks hides it again, on error and on
        // success.
        setProgressVisibility(true);
        mVolleyFeedHandles.postGenerateNewPinCode(generatePinCodeRequest, new NetworkListener<GeneratePinCodeResponse>() {
            @Override
            public void onError(String errorMessage, int code, byte[] body) {
                setProgressVisibility(false);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void acceptResponse(GeneratePinCodeResponse data) {
                setProgressVisibility(false);
                NewPinCodeDialog newPinCodeDialog = new NewPinCodeDialog();
                // The PIN is shown as its toString form, and the date row is then set from the
                // response's creation time, so it matches the new PIN without another lookup.
                newPinCodeDialog.showNewPinCodeDialog(mContext, data.getPinCode().toString());
                ShowGenerationDate(data.getCreated());
            }
        });
    }

    private void setProgressVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
