/*
 * Shows one gallery image in a zoomable view, with an optional caption and a button that toggles
 * between the original caption and a machine-translated one. The layout is inflated in the
 * constructors and its children are looked up in onFinishInflate, so init must come after
 * inflation. Tapping the image flips the caption's visibility only while a caption is set, because
 * setTextDescription installs or removes that tap listener along with showing or hiding the text.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.LocalImageLoader;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.utils.translation.TranslationManager;

import java.util.Arrays;
import java.util.List;

public class ImageViewWithLoading extends RelativeLayout {

	private TextView textDescription;
	private String mediaDescription;
	private LinearLayout textContainer;
	private ZoomableImageView zoomableImageView;
	private boolean isLargeToggle = false;
	private boolean isScrollable = false;
	private TextView btnTranslate;
	/**
	 * Non-null exactly while the caption shows the translation; the translate button uses it to
	 * decide which way to toggle.
	 */
	private String translatedString;

	public ImageViewWithLoading(Context context) {
		super(context);
		inflate(context, R.layout.image_view_with_loading, this);
	}

	public ImageViewWithLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.image_view_with_loading, this);
	}

	/**
	 * Reached only through the image click listener, which setTextDescription installs only for a
	 * non-null description, so mediaDescription is set here; an empty caption is never toggled
	 * into view.
	 */
	private void toggleText() {
		if (!mediaDescription.isEmpty()) {
			textContainer.setVisibility(textContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	public ZoomableImageView getZoomableImageView() {
		return zoomableImageView;
	}

	/**
	 * Order matters: the one-argument init resets the caption to hidden, then the real description
	 * is applied, and an empty one is hidden again. The translate button shows only for a
	 * non-empty caption when the Profile reports the auto-translation feature through
	 * doesAnyChildHasAccess.
	 */
	public void init(String imageUrl, String mediaDescription) {
		init(imageUrl);
		this.mediaDescription = mediaDescription;
		setTextDescription(mediaDescription);
		if (TextUtils.isEmpty(this.mediaDescription)) {
			textContainer.setVisibility(GONE);
		}

		if (!TextUtils.isEmpty(this.mediaDescription) && Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION)) {
			btnTranslate.setVisibility(VISIBLE);
		} else {
			btnTranslate.setVisibility(GONE);
		}
	}

	/**
	 * Starts loading the URL into the zoomable view through the shared Volley image loader, hides
	 * the caption and sets the translate button's toggle handler.
	 */
	public void init(String ImageUrl) {
		LocalImageLoader mImageLoader = new LocalImageLoader();
		zoomableImageView.setImageUrl(ImageUrl, VolleySingleton.getInstance().getImageLoader());

		setTextDescription(null);

		btnTranslate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A stored translation means the translation is showing: restore the original text
				// and button label, and clear the stored value so the next tap translates again.
				if (translatedString != null) {
					setTextDescription(mediaDescription);
					btnTranslate.setText(R.string.feed_cell_button_translate);
					translatedString = null;
				} else {
					// The translation manager is asked for this one string; on success the result
					// is read back from its store, keyed by the original text.
					List<String> stringsToTranslate = Arrays.asList(mediaDescription);
					TranslationManager.Companion.getInstance(getContext()).handleTranslation(stringsToTranslate, new TranslationManager.OnTranslationFinished() {
						@Override
						public void onFinished() {
							TranslationManager manager = TranslationManager.Companion.getInstance(getContext());
							TranslationManager.Translation translation = manager.getTranslation(mediaDescription);
							translatedString = translation.getTranslated();
							setTextDescription(translatedString);
							btnTranslate.setText(R.string.feed_cell_button_original);
						}

						@Override
						public void onError() {
							// Translation failures surface as an error alert with code 405.
							AlertManager.showErrorCode(getContext(), "405");
						}
					});
				}
			}
		});

	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		zoomableImageView = (ZoomableImageView) findViewById(R.id.image_view_with_loading_zoomable);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.image_view_with_loading_progressbar);
		textDescription = (TextView) findViewById(R.id.image_view_with_loading_text);
		textContainer = (LinearLayout) findViewById(R.id.image_view_with_loading_text_container);
		btnTranslate = (TextView) findViewById(R.id.gallery_media_description_translate);

		NBStyle.textView(textDescription, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_on_colored_backgroound);
		NBStyle.textView(btnTranslate, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_link);
	}

	/**
	 * null hides the caption and the translate button and removes the image tap listener. Any
	 * other value, empty included, shows the text, shows the button only with auto-translation,
	 * and makes image taps toggle the caption.
	 */
	public void setTextDescription(String description) {
		if (description == null) {
			textContainer.setVisibility(GONE);
			btnTranslate.setVisibility(GONE);
			zoomableImageView.setImageClickListener(null);
		} else {
			textContainer.setVisibility(VISIBLE);

			if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION)) {
				btnTranslate.setVisibility(VISIBLE);
			} else {
				btnTranslate.setVisibility(GONE);
			}

			textDescription.setText(description);
			zoomableImageView.setImageClickListener(new ZoomableImageView.ImageClickListener() {
				@Override
				public void imageClicked() {
					toggleText();
				}
			});
		}
	}
}
