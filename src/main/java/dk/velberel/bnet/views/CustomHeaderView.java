/*
 * Header row that shows a title from a CustomHeaderModel in one styled text view. The model either
 * comes with the constructor or is set later through setContainerModel.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.models.CustomHeaderModel;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomHeaderView extends RelativeLayout {
    private TextView mTxtTitle;
    private CustomHeaderModel containerModel;

    public CustomHeaderView(Context context) {
        super(context);
        View.inflate(context, R.layout.custom_row_header_layout, this);

        initViews();
    }

    private void initViews() {
        mTxtTitle = (TextView) findViewById(R.id.custom_row_header_txt_title);
        NBStyle.textView(mTxtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    private void setValue(String value) {
        mTxtTitle.setText(value);
    }

    public CustomHeaderModel getContainerModel() {
        return containerModel;
    }

    /**
     * The title is read once here; to show a changed title, this method must be called again.
     */
    public void setContainerModel(CustomHeaderModel containerModel) {
        this.containerModel = containerModel;
        setValue(containerModel.getTitle());
    }

    /**
     * Inflates before initViews, because the title lookup needs the inflated children.
     */
    public CustomHeaderView(Context context, CustomHeaderModel customHeaderModel) {
        super(context);

        this.containerModel = customHeaderModel;
        View.inflate(context, R.layout.custom_row_header_layout, this);
        initViews();
        setValue(customHeaderModel.getTitle());
    }
}
