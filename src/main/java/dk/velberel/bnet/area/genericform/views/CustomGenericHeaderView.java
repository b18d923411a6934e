/*
 * Shows a form section heading taken from a model's header text. It is styled either as a
 * subheader on the fragment background or, by default, as a colored header bar. initViews inflates
 * the layout only while the TextView field is unset, then looks up the TextView and applies the
 * style that the current model selects. setupView stores a new model and calls initViews again, so
 * the style follows the model without a second inflation.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericHeaderModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomGenericHeaderView extends FormElementView {

    private TextView tvHeaderText;
    private CustomGenericHeaderModel containerModel;

    public CustomGenericHeaderView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericHeaderView(Context context, String header) {
        super(context);
        initViews();
        setHeaderText(header);
    }

    public CustomGenericHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The model is stored before initViews, so its style applies on the first inflation.
     */
    public CustomGenericHeaderView(Context context, CustomGenericHeaderModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        initViews();
        setHeaderText(containerModel.getHeaderText());
    }

    private void initViews() {
        // The field is null only before the first inflation, so repeat calls skip inflating and
        // just restyle.
        if (tvHeaderText == null) {
            inflate(getContext(), R.layout.form_header_view, this);
        }

        tvHeaderText = (TextView) findViewById(R.id.textview_generic_form_show_header);

        // Reads the model's style; without a model the default header style is used.
        if (containerModel != null && containerModel.getStyle() == CustomGenericHeaderModel.HeaderStyle.Subheader) {
            NBStyle.textView(tvHeaderText, NBStyle.Weight.regular, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);
            NBStyle.backgroundColor(tvHeaderText, NBStyle.Color.fragment_background);
        } else {
            NBStyle.textView(tvHeaderText, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_colored_backgroound);
            NBStyle.backgroundColor(tvHeaderText, NBStyle.Color.old_form_headers);
        }
    }

    private void setHeaderText(String header) {
        tvHeaderText.setText(header);
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        // Null for views built without a model until setupView runs.
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> model) {
        // Models of any other type are ignored, leaving the previous model and text in place.
        if (model instanceof CustomGenericHeaderModel) {
            this.containerModel = (CustomGenericHeaderModel) model;
            // Restyles the existing header layout for the new model.
            initViews();
            setHeaderText(containerModel.getHeaderText());
        }
    }
}
