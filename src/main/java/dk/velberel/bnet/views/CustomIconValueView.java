/*
 * Row with an icon and a value text taken from a CustomGenericIconValueModel. Each constructor
 * inflates the layout and styles the text. A model given to the constructor, or later to
 * setContainerModel, supplies the title and the icon source, as either a bitmap or an image URI.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomIconValueView extends RelativeLayout {
    private TextView mTvValue;
    private ImageView mIvIcon;
    private CustomGenericIconValueModel containerModel;

    public CustomIconValueView(Context context) {
        super(context);
        View.inflate(context, R.layout.custom_logo_title_layout, this);

        initViews();
    }

    private void initViews() {
        mTvValue = (TextView) findViewById(R.id.textview_custom_logo_value_value);
        mIvIcon = (ImageView) findViewById(R.id.imageview_custom_logo_value_logo);
        NBStyle.textView(mTvValue, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }


    /**
     * The bitmap takes precedence, and the URI is only used when the bitmap is null.
     */
    private void setIconSrc(CustomGenericIconValueModel containerModel) {
        if (containerModel.getBitmap() != null) {
            mIvIcon.setImageBitmap(containerModel.getBitmap());
        } else {
            mIvIcon.setImageURI(containerModel.getImageUri());
        }
    }

    private void setValue(String value) {
        mTvValue.setText(value);
    }

    public CustomGenericIconValueModel getContainerModel() {
        return containerModel;
    }

    public void setContainerModel(CustomGenericIconValueModel containerModel) {
        this.containerModel = containerModel;
        setValue(containerModel.getTitle());
        // The icon changes here only when the model has a bitmap. A model with only a URI keeps
        // the previous icon, unlike the constructor, which falls back to the URI.
        if (containerModel.getBitmap() != null) {
            setIconSrc(containerModel);
        }
    }

    public CustomIconValueView(Context context, CustomGenericIconValueModel customGenericIconValueModel) {
        super(context);
        this.containerModel = customGenericIconValueModel;

        View.inflate(context, R.layout.custom_logo_title_layout, this);
        initViews();
        setValue(customGenericIconValueModel.getTitle());
        setIconSrc(customGenericIconValueModel);
    }
}
