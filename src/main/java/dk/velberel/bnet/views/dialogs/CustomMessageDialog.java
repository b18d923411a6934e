/*
 * Builds an alert dialog with a plain title and a message body taken from an inflated layout. The
 * three-argument constructor sets the title and then installs the body view. The one-argument
 * constructor sets neither.
 */
package dk.velberel.bnet.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomMessageDialog extends AlertDialog.Builder {

	private TextView tvContent;
	
	public CustomMessageDialog (Context context) {
		super(context);
	}
	
	public CustomMessageDialog(Context context, String title, String content) {
		super(context);
		initContent(title);
		initViews(content);
	}
	
	private void initContent(String title) {
		setTitle(title);
	}
	
	private void initViews(String content) {
		// The layout is inflated with a null parent because the builder takes ownership of it
		// through setView. tvContent is assigned only here, so it stays null after the
		// one-argument constructor.
		View mainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_message, null);
		
		tvContent = (TextView) mainView.findViewById(R.id.input_dialog_content);
        tvContent.setText(content);
		
		setView(mainView);
		
	}
	
}
