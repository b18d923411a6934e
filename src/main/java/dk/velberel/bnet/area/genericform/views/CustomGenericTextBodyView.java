/*
 * Shows one block of model text in a single TextView, styled with the model's colour. When the
 * model's text type is Html, the text is URL-decoded as UTF-8 and parsed as HTML. When it is
 * Plain, the text is shown as given. The model constructor inflates, styles, sets the text and
 * sets the gravity in one pass. The bare constructor only inflates, and setupView later supplies
 * the model, the styling and the text.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldShowTextBodyMeta;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class CustomGenericTextBodyView extends FormElementView {

    public TextView mTvTextBody;

    public CustomGenericTextBodyModel containerModel;

    public CustomGenericTextBodyView(Context context, CustomGenericTextBodyModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        // initViews runs after the model is stored, so the colour styling is applied here.
        initViews();
        setBodyText(containerModel.getBodyText());
        mTvTextBody.setGravity(containerModel.gravity);
    }

    /**
     * initViews skips the styling while containerModel is still null; it is applied once a model
     * is set through setupView.
     */
    public CustomGenericTextBodyView(Context context) {
        super(context);
        initViews();
    }


    private void initViews() {
        // The null check keeps repeated calls from inflating a second copy of the layout into this
        // view.
        if (mTvTextBody == null) {
            int layoutId = R.layout.custom_text_body_layout;
            inflate(getContext(), layoutId, this);
            mTvTextBody = findViewById(R.id.textview_custom_text_body_text);
        }

        if (containerModel != null) {
            NBStyle.textView(mTvTextBody, NBStyle.Weight.light,NBStyle.Size.text_block, containerModel.color);
        }

    }

    /**
     * Html example: "%3Cb%3EHi%3C%2Fb%3E+there" decodes to "<b>Hi</b> there" and renders "Hi" in
     * bold, because '+' becomes a space. If decoding throws UnsupportedEncodingException, the text
     * stays empty. A text type other than Html or Plain leaves the view's current text unchanged.
     */
    private void setBodyText(String bodyText) {
        String decodedBodyText = "";
        if (containerModel.getTextType() == FormFieldShowTextBodyMeta.FormFieldShowTextBodyType.Html) {
            // From API 24 the two-argument fromHtml with legacy mode is used, since older releases
            // only offer the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    decodedBodyText = URLDecoder.decode(bodyText, StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mTvTextBody.setText(Html.fromHtml(decodedBodyText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                try {
                    decodedBodyText = URLDecoder.decode(bodyText, StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mTvTextBody.setText(Html.fromHtml(decodedBodyText));
            }
        } else if (containerModel.getTextType() == FormFieldShowTextBodyMeta.FormFieldShowTextBodyType.Plain) {
            mTvTextBody.setText(bodyText);
        }
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> containerModel) {
        if (containerModel instanceof CustomGenericTextBodyModel) {
            this.containerModel = (CustomGenericTextBodyModel) containerModel;
            // The layout is inflated only once; repeated calls restyle the existing text view.
            initViews();
            setBodyText(this.containerModel.getBodyText());

        }
    }

    @Override
    @NonNull
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

}
