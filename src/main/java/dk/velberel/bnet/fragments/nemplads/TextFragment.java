/*
 * Shows a header and a server-provided HTML text for one text type. onCreateView inflates the
 * layout, and onActivityCreated then finds both text views and sets the header from the "tabTitle"
 * argument. It turns the "textType" argument into a TextTypes value, fetches that text, and
 * renders it into the body view when it arrives. Errors only show a toast.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.TextTypes;
import dk.velberel.bnet.models.nemplads.TextWrapper;

public class TextFragment extends Fragment
{ 
	/**
	 * Set in onActivityCreated from the "textType" argument; getTextType returns null before then.
	 */
	private TextTypes textType;	
	
	public TextView header;
	public TextView text;

	public TextTypes getTextType() {
		return textType;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up in this fragment's own view: the replaced text screen's view may
		// still be in the activity then.
		header = (TextView)getView().findViewById(R.id.tvNemPladsTextHeader); 
		text = (TextView)getView().findViewById(R.id.tvNemPladsText);
		
		String name = getArguments().getString("tabTitle");
		this.header.setText(name);
		
		// valueOf needs the exact name of a TextTypes constant. Any other string throws
		// IllegalArgumentException.
		this.textType = TextTypes.valueOf(getArguments().getString("textType"));		
		new VolleyFeedHandles(getActivity()).nemplads_getTextTask(this.textType, new NetworkListener<TextWrapper>()
		{
			@Override
			public void onError(String errorMessage, int responseCode,	byte[] json)
			{
				// On error the body keeps whatever the layout gave it, and the header keeps the
				// tab title.
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();								
			}

			@Override
			public void acceptResponse(TextWrapper data)
			{
				// Html.FROM_HTML_MODE_LEGACY needs API level 24 or higher.
				text.setText(Html.fromHtml(data.getHtml(), Html.FROM_HTML_MODE_LEGACY));
			}
		});		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.nemplads_display_text_fragment, container, false);
		return view;
	}
}
