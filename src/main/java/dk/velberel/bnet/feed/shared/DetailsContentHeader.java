/*
 * Detail-screen variant of the shared header that swaps the base layout for its own and adds an
 * attachment icon wired to a caller's listener. It reuses the base class's title, date, picture
 * and HTML body rendering, then decides whether the icon shows. With
 * shouldFilterMediaFromAttachments set, attachments whose titles isFileMedia accepts are ignored,
 * so an item that has only media files shows no icon.
 */
package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.style.NBStyle;

public class DetailsContentHeader extends HeaderContentView {

	private TextView secondHeader;
	private ImageView attachment;
	/**
	 * Read only by the three-argument initDetails, so it must be set before that call to take
	 * effect.
	 */
	public Boolean shouldFilterMediaFromAttachments = false;


	public interface AttachmentClickListener{
		void onAttachmentClick();
	}

	private AttachmentClickListener attachmentClickListener;

	public DetailsContentHeader(Context context) {
		super(context);

		// Drops the children that the base constructor inflated, so only the details layout
		// remains; the base onFinishInflate then looks up its views in this layout.
		removeAllViews();

		View.inflate(context, R.layout.feed_details_header, this);
	}

	public DetailsContentHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		removeAllViews();
		View.inflate(context, R.layout.feed_details_header, this);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		secondHeader = (TextView)findViewById(R.id.feed_shared_content_second_header);
		attachment = (ImageView)findViewById(R.id.feed_shared_content_second_attachment);

		NBStyle.textView(secondHeader, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
	}

	@Override
	public void initDetails(FeedItem item, Boolean isTranslationDeActivated) {

		if (item instanceof MealPlanFeedItem) {
			// Clears the teaser on the item itself, not on a copy, before the base class renders
			// it.
			item.teaser = "";
		}

		// The flag is passed on as the base class's shouldShowTranslation, so true shows the
		// translate button when the feature allows it.
		super.initDetails(item, isTranslationDeActivated);
		secondHeader.setVisibility(View.GONE);

		// INVISIBLE keeps the icon's space in the layout; it becomes visible only for an
		// attachment-carrying item with at least one attachment.
		attachment.setVisibility(View.INVISIBLE);
		if(item instanceof IAttachmentFeedItem){
			attachment.setVisibility(((IAttachmentFeedItem)item).getAttachments() != null && ((IAttachmentFeedItem)item).getAttachments().length > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void initDetails(FeedItem item, AttachmentClickListener listener,Boolean isTranslationDeActivated) {

		if (item instanceof MealPlanFeedItem) {
			item.teaser = "";
		}

		super.initDetails(item, isTranslationDeActivated);
		// Stored so the icon's click handler, set below, calls whichever listener the latest call
		// supplied; null means taps do nothing.
		this.attachmentClickListener = listener;
		secondHeader.setVisibility(View.GONE);


		this.getHeaderView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// Reads the ellipsis count of the last header line; the result is not used.
				Layout l = getHeaderView().getLayout();
				if (l != null){
					int lines = l.getLineCount();
					if (lines > 0){
						l.getEllipsisCount(lines-1);
					}
				}
			}
		});

		attachment.setVisibility(View.INVISIBLE);
		if(item instanceof IAttachmentFeedItem){

			// When set, the icon shows only if at least one attachment title is not a media file;
			// a null attachment array counts as no attachments.
			if(shouldFilterMediaFromAttachments){
				boolean isAttachmentContent = false;
				FeedAttachment[] itemAttachments = ((IAttachmentFeedItem) item).getAttachments();
				MediaUtil mediaUtil = new MediaUtil();

				// A null array is treated as empty, which leaves the flag false. Any title for
				// which isFileMedia returns false is enough to show the icon.
				for (FeedAttachment att : itemAttachments != null ? itemAttachments : new FeedAttachment[0]) {
					if(!mediaUtil.isFileMedia(att.Title)){
						isAttachmentContent = true;
					}
				}

				if(isAttachmentContent){
					attachment.setVisibility(View.VISIBLE);
				}else{
					// Here the icon is GONE and frees its space, unlike the INVISIBLE used when
					// filtering is off.
					attachment.setVisibility(View.GONE);
				}

			}else{
				attachment.setVisibility(((IAttachmentFeedItem)item).getAttachments() != null && ((IAttachmentFeedItem)item).getAttachments().length > 0 ? View.VISIBLE : View.INVISIBLE);
			}

		}

		attachment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(attachmentClickListener != null){
					attachmentClickListener.onAttachmentClick();
				}
			}
		});
	}

	public void setSecondHeaderVisibility(int visibility){
		// Does nothing; the second header stays hidden.
	}
}
