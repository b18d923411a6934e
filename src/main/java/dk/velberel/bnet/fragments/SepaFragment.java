/*
 * Shows and edits the user's SEPA direct-debit details: account holder, bank name, BIC, IBAN, and
 * a switch that grants automatic withdrawal. When the view is built, the fragment loads the stored
 * details for the current profile and fills the form. Turning the switch on, or tapping the topbar
 * accept button while it is on, validates the form and posts it. Turning the switch off asks for
 * confirmation and then posts without validation. After a successful post the details are reloaded
 * from the server. One topbar progress indicator is shared by the load and post requests.
 */
package dk.velberel.bnet.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.DebitorCreditInfoDto;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.DateTimeUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.net.HttpURLConnection;
import java.util.Date;

public class SepaFragment extends BaseFragment {
    private EditText etAccountHolder;
    private EditText etCreditInstitution;
    private EditText etBIC;
    private EditText etIBAN;
    /**
     * Its checked state is both user input and the allowAutoWithdrawal value that gets posted; the
     * dialog and setupPostData set it back when a change is refused or cancelled.
     */
    private Switch acceptSwitch;
    private TextView tvIdentificationDescription;
    private TextView tvSepaApprovalTime;
    private View mainView;
    private MenuTopbar topbar;

    public static SepaFragment newInstance() {
        SepaFragment fragment = new SepaFragment();
        fragment.init();
        return fragment;
    }

    private void initViews() {
        etAccountHolder = mainView.findViewById(R.id.edittext_sepa_account_holder_name);
        etCreditInstitution = mainView.findViewById(R.id.edittext_sepa_credit_institution_name);
        etBIC = mainView.findViewById(R.id.edittext_sepa_BIC);
        etIBAN = mainView.findViewById(R.id.edittext_sepa_IBAN);
        tvIdentificationDescription = mainView.findViewById(R.id.textview_sepa_identification);
        acceptSwitch = mainView.findViewById(R.id.switch_sepa_agreement);
        tvSepaApprovalTime = mainView.findViewById(R.id.textview_sepa_aproval_time);

        TextView tvHeaderAccountHolder = mainView.findViewById(R.id.textview_sepa_account_holder_name);
        TextView tvHeaderCreditInstitution = mainView.findViewById(R.id.textview_sepa_credit_institution_name);
        TextView tvHeaderBIC = mainView.findViewById(R.id.textview_sepa_BIC);
        TextView tvHeaderIBAN = mainView.findViewById(R.id.textview_sepa_IBAN);
        TextView tvHeaderAgreement = mainView.findViewById(R.id.textview_sepa_agreement);

        NBStyle.textView(tvHeaderAccountHolder, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(tvHeaderCreditInstitution, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(tvHeaderBIC, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(tvHeaderIBAN, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(tvHeaderAgreement, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(etAccountHolder, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(etCreditInstitution, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(etBIC, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(etIBAN, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(etCreditInstitution, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(tvIdentificationDescription, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_less_important);
        NBStyle.swi(acceptSwitch, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(tvSepaApprovalTime, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_less_important);

        // onClick fires after the switch has toggled, so isChecked already holds the new state.
        // Off means consent is being withdrawn and needs confirmation first. On means consent is
        // being granted, so the form is validated and posted, and a failed validation turns the
        // switch back off.
        acceptSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!acceptSwitch.isChecked()) {
                    withrawSepaDialog();
                } else {
                    setupPostData(true, RequestType.SWITCH);
                }
            }
        });
    }

    private void init() {

    }

    private void initTopbar() {
        topbar = mainView.findViewById(R.id.fragment_sepa_top);
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                // Validation follows the switch, so details can be saved with auto-withdrawal off
                // even if the IBAN or other fields would not pass the checks.
                setupPostData(acceptSwitch.isChecked(), RequestType.TOPBAR);
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
    }

    private void getData() {
        // Spinner is cleared on both the error and the response path, so every exit of the request
        // must keep that call, except the early return once the screen was left.
        topbar.setProgressVisibleOnlyAccept(true);
        new VolleyFeedHandles(getContext()).getDebitorCreditInfo(Profile.getInstance().id, new NetworkListener<DebitorCreditInfoDto>() {
            @Override
            public void onError(String desc, int statusCode, byte[] errorMsg) {
                // A null activity means the fragment is no longer attached, so getString and the
                // views must not be used.
                if (getActivity() == null) {
                    return;
                }
                if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                } else if (statusCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                    Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }
                topbar.setProgressVisibleOnlyAccept(false);
            }

            @Override
            public void acceptResponse(DebitorCreditInfoDto response) {
                if (getActivity() == null) {
                    return;
                }
                if (response != null) {
                    setupFormFieldValues(response);
                }
                topbar.setProgressVisibleOnlyAccept(false);
            }
        });
    }

    private void setupTextViewValues() {
        // The three arguments fill the string's placeholders in order: identification number, app
        // name, then payment deadline.
        String description = String.format(getString(R.string.more_sepa_description_of_accept), Config.sepaIdentificationNumber, getString(R.string.app_name), Config.sepaPaymentDeadline);
        tvIdentificationDescription.setText(description);
    }

    /**
     * Copies the server values into the form; the switch is set last, and setChecked does not fire
     * the click listener, so loading never opens the withdrawal dialog or posts.
     */
    private void setupFormFieldValues(DebitorCreditInfoDto debitorCreditInfo) {
        etAccountHolder.setText(debitorCreditInfo.getUserFullName());
        etCreditInstitution.setText(debitorCreditInfo.getBankName());
        etIBAN.setText(debitorCreditInfo.getBankAccountNumber());
        etBIC.setText(debitorCreditInfo.getBankIdentificationNumber());

        Date approvalDate = debitorCreditInfo.getDateAutoWithdrawalWasAccepted();
        // The approval label needs both a date and withdrawal currently allowed; in any other case
        // it is cleared so no stale date from an earlier load remains.
        if (approvalDate != null && debitorCreditInfo.isAllowAutoWithdrawal()) {
            String labelStringFormat = getString(R.string.more_sepa_last_changed);
            String approvalDateString = DateTimeUtils.getDateAsString("MMM dd, yyyy", approvalDate);
            tvSepaApprovalTime.setText(String.format(labelStringFormat, approvalDateString));
        } else {
            tvSepaApprovalTime.setText("");
        }
        acceptSwitch.setChecked(debitorCreditInfo.isAllowAutoWithdrawal());
    }

    /**
     * Builds the DTO from the form, or returns null after showing a toast when validation is on
     * and fails. With validateInputs false, every field is sent as typed, including empty ones.
     */
    private DebitorCreditInfoDto getDebitorInfo(boolean validateInputs) {
        String userFullName = etAccountHolder.getText().toString();
        String bankName = etCreditInstitution.getText().toString();
        String bankAccountNumber = etIBAN.getText().toString();
        String bankIdentificationNumber = etBIC.getText().toString();

        if (validateInputs) {
            // Spaces are removed only for the check; the text as typed, spaces included, is what
            // setBankAccountNumber receives below.
            String strippedIban = bankAccountNumber.replaceAll(" ", "");
            // The IBAN is checked before the other fields, so an invalid IBAN shows its own
            // message even when other fields are also empty.
            if (!isIbanValid(strippedIban)) {
                Toast.makeText(getContext(), getString(R.string.more_sepa_alert_iban_not_valid), Toast.LENGTH_SHORT).show();
                return null;
            }

            // matches("") is true only for an empty string, so a field holding just spaces passes
            // this check.
            if (userFullName.matches("") ||
                    bankName.matches("") ||
                    bankIdentificationNumber.matches("")) {
                Toast.makeText(getContext(), getString(R.string.more_sepa_alert_all_fields_required), Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        DebitorCreditInfoDto debitorCreditInfoDto = new DebitorCreditInfoDto();
        debitorCreditInfoDto.setAllowAutoWithdrawal(acceptSwitch.isChecked());
        debitorCreditInfoDto.setBankAccountNumber(bankAccountNumber);
        debitorCreditInfoDto.setBankIdentificationNumber(bankIdentificationNumber);
        debitorCreditInfoDto.setBankName(bankName);
        debitorCreditInfoDto.setUserFullName(userFullName);

        return debitorCreditInfoDto;
    }

    /**
     * Applies the IBAN mod-97 check: length must be 15 to 34 characters, and the rearranged
     * number, read as digits, must leave remainder 1 when divided by 97.
     */
    private boolean isIbanValid(String iban) {
        String trimmedIban = iban.trim();

        if (trimmedIban.length() < 15 || trimmedIban.length() > 34) {
            return false;
        }

        // The first four characters (country code and check digits) move to the end, e.g.
        // "DE89370400440532013000" becomes "370400440532013000DE89".
        String reArrangedIban = trimmedIban.substring(4) + trimmedIban.substring(0, 4);
        long checksum = 0L;

        for (int i = 0; i < reArrangedIban.length(); i++) {
            // Character.getNumericValue gives 0–9 for digits and 10–35 for letters A–Z in either
            // case. Characters without such a value, like '-', give a negative number and make the
            // IBAN invalid.
            int charValue = Character.getNumericValue(reArrangedIban.charAt(i));
            if (charValue < 0 || charValue > 35) {
                return false;
            }
            // A letter adds two decimal digits and a digit adds one, so in the example above D
            // then E append "1314".
            checksum = charValue > 9 ? checksum * 100L + (long) charValue :
                    checksum * 10L + (long) charValue;

            // Taking the remainder early keeps the value small without changing the final result,
            // because (a*10 + b) mod 97 depends only on a mod 97. After this step checksum stays
            // at most 999999999, so multiplying by 100 cannot overflow a long.
            if (checksum > 999999999L) {
                checksum %= 97;
            }
        }

        return checksum % 97 == 1;
    }

    @Override
    public void normalResume() {
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initTopbar must run before getData, which uses topbar at once. The response that fills
        // the fields arrives through a callback and relies on initViews having set the views by
        // then.
        mainView = inflater.inflate(R.layout.fragment_sepa, container, false);

        initTopbar();
        getData();
        initViews();
        setupTextViewValues();

        return mainView;
    }

    // MARK: - Network

    public void postData(DebitorCreditInfoDto data) {
        topbar.setProgressVisibleOnlyAccept(true);
        new VolleyFeedHandles(getContext()).postDebitorCreditInfo(data, Profile.getInstance().id, new NetworkListener<String>() {
            @Override
            public void onError(String desc, int statusCode, byte[] errorMsg) {
                if (getActivity() == null) {
                    return;
                }
                if (statusCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                    Toast.makeText(getActivity(), getString(R.string.more_sepa_alert_user_missing_email), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }
                topbar.setProgressVisibleOnlyAccept(false);
            }

            @Override
            public void acceptResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                // Reloading replaces the form with what the server stored, including the approval
                // date label.
                getData();
                topbar.setProgressVisibleOnlyAccept(false);
            }
        });
    }

    /**
     * Either posts the form or, when getDebitorInfo returns null, stops the spinner. A failed
     * switch-on request also unchecks the switch, so it never shows a consent the server did not
     * receive.
     */
    private void setupPostData(boolean validateInputs, RequestType requestType) {
        DebitorCreditInfoDto debitorCreditInfoDto = getDebitorInfo(validateInputs);

        if (debitorCreditInfoDto != null) {
            postData(debitorCreditInfoDto);
        } else {
            topbar.setProgressVisibleOnlyAccept(false);
            if (requestType.equals(RequestType.SWITCH)) {
                acceptSwitch.setChecked(false);
            }
        }
    }

    /**
     * Only SWITCH changes behaviour, by unchecking the switch when the form is rejected; TOPBAR
     * leaves the switch as it is.
     */
    public enum RequestType {
        TOPBAR,
        SWITCH,
    }

    // Dialog stuff starts here

    private void withrawSepaDialog() {
        String title = getString(R.string.more_sepa_alert_turn_off_title);
        String message = getString(R.string.more_sepa_alert_turn_off_message);
        String acceptAction = getString(R.string.more_sepa_alert_turn_off_action_accept);
        String cancelAction = getString(R.string.more_sepa_alert_turn_off_action_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed without a choice, so the switch never stays off without
        // either a post or being set back on.
        builder.setCancelable(false);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(acceptAction, new SepaDialogClickListener(this, 0))
                .setNegativeButton(cancelAction, new SepaDialogClickListener(this, 1));

        builder.show();
    }

    /**
     * Static entry points that take the fragment explicitly, so a dialog listener can reach the
     * private handlers.
     */
    public static void cancelWithdrawal(SepaFragment fragment, DialogInterface dI, int which) {
        fragment.restoreSwitchChecked(dI, which);
    }

    public static void confirmWithdrawal(SepaFragment fragment, DialogInterface dI, int which) {
        fragment.turnOffAutoWithdrawal(dI, which);
    }

    private void turnOffAutoWithdrawal(DialogInterface dI, int which) {
        // Validation is skipped so consent can be withdrawn even with an incomplete form; the
        // switch is already off, so allowAutoWithdrawal is sent as false.
        setupPostData(false, RequestType.SWITCH);
    }

    private void restoreSwitchChecked(DialogInterface dI, int which) {
        // The click that opened the dialog had turned the switch off; cancelling puts it back on
        // without posting.
        acceptSwitch.setChecked(true);
    }
}
