/*
 * Renders a feed item as a header (title, date line, recipient pictures, attachment icon) above a
 * body text with a read-more marker and an optional translate toggle. init fills a list row from
 * the trimmed teaser plus additionalContent, while initDetails renders the full HTML content with
 * clickable links. Translation state lives on the item's translated field. translateFeedItem sets
 * or clears it through TranslationManager, then activateTranslationButton updates the button label
 * and showTranslatedText rewrites the header and body from that field.
 */
package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.DailyMessageFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.translation.Translated;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.State.StateManager;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.utils.translation.TranslationManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

public class HeaderContentView extends RelativeLayout {


	private TextView header;
	private TextView date;
	public TextView content;
	private TextView readMore;
	private HeaderProfilePicture profilePicture;
	private ImageView attachment;
	private TextView btnTranslate;


	public HeaderContentView(Context context) {
		super(context);
		View.inflate(context, R.layout.feed_shared_content, this);
	}

	public HeaderContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.feed_shared_content, this);
	}


	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		this.header = findViewById(R.id.feed_shared_content_header);
		this.date = findViewById(R.id.feed_shared_content_date);
		this.content = findViewById(R.id.feed_shared_content_content);
		this.readMore = findViewById(R.id.feed_shared_content_readmore);
		this.profilePicture = findViewById(R.id.feed_shared_content_profile_picture);
		this.attachment = findViewById(R.id.feed_shared_content_attachment);
 		this.btnTranslate = findViewById(R.id.feed_button_translate);

		NBStyle.textView(header, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);
		NBStyle.textView(date, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
		NBStyle.textView(content, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_less_important);
		NBStyle.textView(readMore, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_less_important);
		NBStyle.textView(btnTranslate, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_link);
	}

	/**
	 * Sets the title and date text, then either binds the profile pictures and attachment icon or
	 * hides this whole view. showTranslatedText calls it again, and it resets the title to the
	 * original each time.
	 */
	private void initHeader(FeedItem item) {
		header.setText(item.getTitle());

		Boolean displayPictureAndAttachments = false;

		if (item instanceof ActivityFeedItem) {
			ActivityFeedItem activityItem = ((ActivityFeedItem)item);
			// Activities show the start as day, month name, year and time, then " - " and the end
			// time alone. The formats use the device's default locale and time zone.
			SimpleDateFormat startDateFormat = new SimpleDateFormat("dd. MMMM yyyy HH:mm");
			SimpleDateFormat endDateFormat = new SimpleDateFormat("HH:mm");

			date.setText(new StringBuilder().append(startDateFormat.format(activityItem.startTime)).append(" - ").append(endDateFormat.format(activityItem.endTime)).toString());

			displayPictureAndAttachments = true;
		} else if (item instanceof DailyMessageFeedItem) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMMM yyyy");
			date.setText(dateFormat.format(item.getPublishDate()));

			displayPictureAndAttachments = false;
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMMM yyyy");

			String dateText = dateFormat.format(item.getPublishDate());
			date.setText(dateFormat.format(item.getPublishDate()));

			displayPictureAndAttachments = true;
		}

		if (displayPictureAndAttachments) {
			profilePicture.init(item);
			// The null check lets a layout without this id leave the icon out; INVISIBLE keeps its
			// space when there are no attachments.
			if (attachment != null) {
				attachment.setVisibility(View.INVISIBLE);
				if (item instanceof IAttachmentFeedItem) {
					attachment.setVisibility(
									(((IAttachmentFeedItem) item).getAttachments() != null && ((IAttachmentFeedItem) item).getAttachments().length > 0) ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}
		else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Overrides the date line after init; the call is ignored if onFinishInflate found no date
	 * view.
	 */
	public void setDate(String newDate) {
		if (date != null) {
			date.setText(newDate);
		}
	}

	public void init(FeedItem item, Boolean shouldShowTranslation) {

		initHeader(item);

		// Either the trimmed teaser or null; the same string is later passed on as the text to
		// show and translate.
		String content = item.getTeaser() != null ? item.getTeaser().trim() : item.getTeaser();

		// Example: teaser "  Hi " and additionalContent " there" give "Hi there". A blank teaser
		// with empty additionalContent hides the body.
		if ((content == null || content.length() == 0) && TextUtils.isEmpty(item.additionalContent)) {
			this.content.setVisibility(View.GONE);
		} else {

			// A meal plan with a teaser shows the teaser untrimmed and without additionalContent.
			if (item instanceof MealPlanFeedItem && !TextUtils.isEmpty(item.getTeaser())) {

				this.content.setText(item.getTeaser());

			} else {

				this.content.setVisibility(View.VISIBLE);
				String additionalContent = item.additionalContent != null ? item.additionalContent : "";

				this.content.setText((content != null ? content : "") + additionalContent);

			}
		}
		this.readMore.setVisibility(item.hasMore ? View.VISIBLE : View.GONE);

		// This call may overwrite the body set above, because activateTranslationButton calls
		// showTranslatedText when the button is shown.
		if (shouldShowTranslation) {
			activateTranslationButton(item, content);
		}
	}



	public void initDetails(FeedItem item, Boolean shouldShowTranslation) {

		initHeader(item);


		// FROM_HTML_MODE_LEGACY exists from API 24, and older devices use the single-argument
		// fromHtml. Meal plans render their additionalContent as HTML instead of their content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			if (item  instanceof MealPlanFeedItem) {
				this.content.setText(Html.fromHtml(item.additionalContent, Html.FROM_HTML_MODE_LEGACY));

			} else {
				this.content.setText(Html.fromHtml(item.getContent(), Html.FROM_HTML_MODE_LEGACY));
			}

		} else {
			if (item instanceof MealPlanFeedItem) {
				this.content.setText(Html.fromHtml(item.additionalContent));
			} else {
				this.content.setText(Html.fromHtml(item.getContent()));
			}
		}

		this.content.setClickable(true);
		// LinkMovementMethod makes the link spans produced by fromHtml respond to taps.
		this.content.setMovementMethod(LinkMovementMethod.getInstance());

		String contentString = this.content.getText().toString();
		// Keeps the spanned text so it can be restored after showTranslatedText replaces it with
		// plain text.
		CharSequence contentHtml = this.content.getText();

		this.readMore.setVisibility(View.GONE);

		String contentPlainString;
		// Plain text of the content, used as the source for translation and for the untranslated
		// display, including for meal plans.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			contentPlainString = Html.fromHtml(item.getContent(), Html.FROM_HTML_MODE_LEGACY).toString();
		} else {
			contentPlainString = Html.fromHtml(item.getContent()).toString();
		}

		if(shouldShowTranslation){
			activateTranslationButton(item, contentPlainString);
		}

		// Runs last and sets plain text or the translation; without a stored translation the HTML
		// text set above is restored so link spans from fromHtml survive. Meal plans keep the
		// plain text with their additionalContent lines.
		showTranslatedText(item,contentPlainString);
		if (item.translated == null && !(item instanceof MealPlanFeedItem)) {
			this.content.setText(contentHtml);
		}
	}

	public TextView getHeaderView(){
		return this.header;
	}

	private void activateTranslationButton(FeedItem item, String content) {
		// The button shows only if some child has the auto-translation feature and the item's raw
		// content is non-empty; otherwise it is hidden.
		if(Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION)) {
			if(item.content != null && item.content.length() > 0){

				if(item.translated != null){
					// The label names the action: "original" while a translation is stored,
					// "translate" otherwise.
					btnTranslate.setText(getContext().getString(R.string.feed_cell_button_original));
				}else{
					btnTranslate.setText(getContext().getString(R.string.feed_cell_button_translate));
				}

				// The listener captures this item and content, so a later tap toggles the same
				// item; each call replaces the previous listener.
				btnTranslate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						translateFeedItem(item, content);
					}
				});
				btnTranslate.setVisibility(View.VISIBLE);
				showTranslatedText(item, content);

			}else{
				btnTranslate.setVisibility(View.GONE);
			}
		}else{
			btnTranslate.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles translation. With none stored it requests one, and with one stored it clears it; in
	 * both cases it re-renders and flags the detail state as changed.
	 */
	private void translateFeedItem(FeedItem item, String content) {
		String additionalContent = item.additionalContent != null ? item.additionalContent : "";
		if(item.translated == null){
			final String fTitle,fContent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				fTitle = Html.fromHtml(item.title, Html.FROM_HTML_MODE_LEGACY).toString();
				if(item.content != null && item.content.length() > 0){
					fContent = Html.fromHtml(item.content, Html.FROM_HTML_MODE_LEGACY).toString();
				}else{
					fContent = "";
				}
			}else{
				fTitle = Html.fromHtml(item.title).toString();
				if(item.content != null && item.content.length() > 0){
					fContent = Html.fromHtml(item.content).toString();
				}else{
					fContent = "";
				}
			}
			final String finalTitleString = fTitle;
			// Example: content "A" and additionalContent "B" send "A\n\nB"; with no
			// additionalContent, only "A" is sent.
			final String finalContentString = TextUtils.isEmpty(additionalContent) ? fContent : fContent + "\n\n" + additionalContent;

			List<String> list = Arrays.asList(finalTitleString, finalContentString);
			((TranslationManager)TranslationManager.Companion.getInstance(getContext())).handleTranslation(list, new TranslationManager.OnTranslationFinished() {
				@Override
				public void onError() {
					// On failure an error alert is shown and item.translated stays null.
					AlertManager.showErrorCode(getContext(), "401");
				}

				@Override
				public void onFinished() {
					// Translations are looked up by the exact source strings sent above, so those
					// strings must not change between the request and this lookup.
					String title = ((TranslationManager)TranslationManager.Companion.getInstance(getContext())).getTranslation(finalTitleString).getTranslated();
					String translatedContent = ((TranslationManager)TranslationManager.Companion.getInstance(getContext())).getTranslation(finalContentString).getTranslated();
					item.translated = new Translated(title,translatedContent);
					// Re-renders through the button logic, which updates the label and calls
					// showTranslatedText.
					activateTranslationButton(item, content);
					StateManager.setTranslationDetailStateChanged(true);
				}
			});
		}else{
			item.translated = null;
			activateTranslationButton(item, content);
			StateManager.setTranslationDetailStateChanged(true);
		}
	}

	/**
	 * Writes either the stored translation or the original text into the body. initHeader runs
	 * before the translated title is set, because it resets the header to the original title.
	 */
	private void showTranslatedText(FeedItem item, String content){
		if(item.translated != null){
			this.content.setText(item.translated.getContent());
			initHeader(item);
			this.header.setText(item.translated.getTitle());
		}else{
			initHeader(item);
			if (content == null || content.length() == 0) {
				// Empty content falls back to additionalContent alone, or hides the body if
				// additionalContent is null.
				if(item.additionalContent != null){
					this.content.setText(item.additionalContent);
				}else{
					this.content.setVisibility(View.GONE);
				}
			}else{
				this.content.setVisibility(View.VISIBLE);
				String additionalContent = item.additionalContent != null ? item.additionalContent : "";
				this.content.setText(content+ additionalContent);
			}
		}
	}
}
