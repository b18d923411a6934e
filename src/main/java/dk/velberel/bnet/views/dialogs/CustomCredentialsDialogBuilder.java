package dk.velberel.bnet.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.views.login.CustomCredentialsComponentView;

/**
 * Builder of a dialog where a username and password are chosen. Every change of the fields is
 * passed on to the given listener as a CredentialsModel; isInputValid checks the latest values
 * against the rules for new credentials and shows what is wrong.
 */
public class CustomCredentialsDialogBuilder extends AlertDialog.Builder implements OnGetContainerModelListener {

	private final OnGetContainerModelListener listener;
	private CustomCredentialsComponentView credentialsView;
	private TextView tvError;
	/**
	 * Starts empty, so isInputValid fails on length before any change has been reported.
	 */
	private String username = "";
	private String password = "";

	public CustomCredentialsDialogBuilder(Context context, String title, String hint, OnGetContainerModelListener listener) {
		super(context);
		this.listener = listener;
		setTitle(title);
		View mainView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_credentials, null);
		TextView tvHint = mainView.findViewById(R.id.textview_credentials_dialog_hint);
		tvHint.setText(hint);
		tvError = mainView.findViewById(R.id.textview_credentials_dialog_error);
		credentialsView = mainView.findViewById(R.id.credentials_dialog_component);
		// Set before refreshText, so any model it reports already reaches onContainerModelGet.
		credentialsView.setOnContainerGetListener(this);
		credentialsView.refreshText();
		setView(mainView);
	}

	public void setUsernameValue(String username) {
		credentialsView.setUsername(username);
	}

	/**
	 * Username of 3 to 50 letters, digits or _@.- and a password of at least 8 characters.
	 */
	public boolean isInputValid() {
		String error = null;
		// Length is checked first, so "ab" gets only the length message even though its characters
		// are allowed.
		if (username.length() < 3 || username.length() > 50) {
			error = getContext().getString(R.string.create_user_error_character_length);
		} else if (!username.matches("([0-9a-zA-Z_@.-]|[æøåÆØÅ])*")) {
			error = getContext().getString(R.string.create_user_error_must_contain);
		} else if (password.length() < 8) {
			error = getContext().getString(R.string.Dit_kodeord_skal_være_minimum_8_tegn_langt);
		}
		// A null error clears the text and hides the view, so an earlier message goes away once
		// the input is valid.
		tvError.setText(error);
		tvError.setVisibility(error == null ? View.GONE : View.VISIBLE);
		return error == null;
	}

	@Override
	public void onContainerModelGet(BaseViewContainerModel<?> containerModel) {
		// Only credentials update the stored values; every model is still passed on to the
		// listener.
		if (containerModel instanceof CredentialsModel) {
			username = ((CredentialsModel) containerModel).getUsername();
			password = ((CredentialsModel) containerModel).getPassword();
		}
		listener.onContainerModelGet(containerModel);
	}
}
