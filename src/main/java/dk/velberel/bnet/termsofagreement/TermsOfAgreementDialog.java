/*
 * Shows terms of agreement as HTML inside an AlertDialog built from an inflated layout, with an
 * accept button wired to a listener the caller supplies. showTermsOfServiceDialog does all the
 * setup in order: it stores the context, inflates the layout, finds the views, fills the
 * subheader, creates and shows the dialog, then loads the HTML and styles the button. dismissAlert
 * only works after that call, since alertDialog stays null until then. The back key finishes the
 * host activity.
 */
package dk.velberel.bnet.termsofagreement;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.bnet.R;

/**
 * Håndtere terms of agrements.
 */
public class TermsOfAgreementDialog extends DialogFragment {

    private Context mContext;

    private View mDialogView;
    private AlertDialog alertDialog;

    private TextView acceptButton;
    private WebView termsOfServiceText;
    private TextView termsOfServiceSubHeader;
    private ScrollView scrollView;

    /**
     * Sæt alert dialogen
     */
    private AlertDialog initDialog() {
        // The builder uses mContext, so showTermsOfServiceDialog must store the context before
        // this runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(mDialogView);
        return builder.create();
    }

    /**
     * Find views
     */
    private void initViews() {

        // Reads from mDialogView, so the layout must be inflated before initViews is called.
        this.acceptButton = mDialogView.findViewById(R.id.terms_of_agreement_accept_button);
        this.termsOfServiceText = mDialogView.findViewById(R.id.terms_of_agreement_text);
        this.termsOfServiceSubHeader = mDialogView.findViewById(R.id.terms_of_agreement_subtitle);
        this.scrollView = mDialogView.findViewById(R.id.terms_of_agreement_scroll_view);
    }

    public void dismissAlert() {
        // Throws a NullPointerException if showTermsOfServiceDialog has not run yet.
        alertDialog.dismiss();
    }

    /*
    Tilbage knappen skal også lukke siden
     */
    public void showTermsOfServiceDialog(final Context context, String termsOfAgreements, View.OnClickListener listener) {
        this.mContext = context;

        this.mDialogView = LayoutInflater.from(context).inflate(R.layout.terms_of_agreement_dialog_layout, null);
        initViews();

        String applicationName = mContext.getResources().getString(R.string.app_name);

        String subHeaderWithPlaceholder = mContext.getResources().getString(R.string.terms_of_agreements_subheader_new_placeholders);
        // String.format puts the app name in place of the resource's first format specifier;
        // arguments the resource doesn't use are ignored.
        String subHeaderWithToken = String.format(subHeaderWithPlaceholder, applicationName);
        this.termsOfServiceSubHeader.setText(subHeaderWithToken);

        // Build the alert dialog
        alertDialog = initDialog();
        alertDialog.show();

        // With a null base URL, relative links in the HTML have no base to resolve against.
        this.termsOfServiceText.loadDataWithBaseURL(null, termsOfAgreements, "text/html; charset=utf-8", "UTF-8", null);

        this.acceptButton.setOnClickListener(listener);
        this.acceptButton.setEnabled(true);
        this.acceptButton.setBackgroundColor(context.getResources().getColor(R.color.nemborn_green));
        this.acceptButton.setTextColor(context.getResources().getColor(R.color.real_white));

        // Returning true for every key means the dialog consumes all key events, not just back.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //Closes the activity when clicks on back button
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((Activity) context).finish();
                }
                return true;
            }
        });
    }
}
