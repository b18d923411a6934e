/*
 * Tappable form row with an optional title and action title, whose layout is chosen by the model's
 * UI type. The model constructor inflates, wires the click to the model's listener unless the row
 * is read-only, and shows, styles and colours each title the model provides. setupView sets the
 * model, re-inflates, wires the click and sets only the title text.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomSimpleTextButtonView extends FormElementView {


    public enum UIType {
        action_single_row, title_action_single_row, action_navigation_single_row;

        /**
         * Maps API strings: "navigation_style" and "title_action_style" map to their rows, while
         * "default" and any unknown string give action_single_row. A null string throws
         * NullPointerException, as any switch on a String does.
         */
        public static UIType mapAPIStringToEnum(String uiType) {
            UIType type = UIType.action_single_row;
            switch (uiType) {
                case "default":
                    type = UIType.action_single_row;
                    break;
                case "navigation_style":
                    type = UIType.action_navigation_single_row;
                    break;
                case "title_action_style":
                    type = UIType.title_action_single_row;
                    break;
            }
            return type;
        }
    }

    private TextView mTvTitle;
    private TextView mTvActionTitle;
    private CustomSimpleTextButtonModel containerModel;


    public CustomSimpleTextButtonView(Context context, CustomSimpleTextButtonModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        initViews();
        setupOnClickListener(this.containerModel.isReadOnly(), this.containerModel.getListener());
        // Each title is shown only when the model has one and the inflated layout contains its
        // view, because findViewById returns null otherwise.
        if (this.containerModel.getActionTitle() != null && mTvActionTitle != null) {
            mTvActionTitle.setVisibility(VISIBLE);
            NBStyle.textView(mTvActionTitle, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_link);
            setmTvActionTitle(this.containerModel.getActionTitle());

            // Colour strings may carry "0x" or "#"; both are stripped and "#" is re-added, so
            // "0xFF8800" and "#FF8800" both parse as "#FF8800". Color.parseColor throws
            // IllegalArgumentException on anything it cannot parse.
            if (this.containerModel.getActionTextColor() != null && !this.containerModel.getActionTextColor().isEmpty()) {
                Integer color = Color.parseColor("#" + this.containerModel.getActionTextColor()
                        .replace("0x", "")
                        .replace("#", ""));
                mTvActionTitle.setTextColor(color);
            }
        }

        if (this.containerModel.getTitle() != null && mTvTitle != null) {
            mTvTitle.setVisibility(VISIBLE);
            NBStyle.textView(mTvTitle, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
            setTitle(this.containerModel.getTitle());

            // The weight's typeface is set after the NBStyle call, so it is the one that stays.
            if (this.containerModel.getTitleStyleWeight() != null)
                mTvTitle.setTypeface(this.containerModel.getTitleStyleWeight().typeface());

            if (this.containerModel.getTitleColor() != null && !this.containerModel.getTitleColor().isEmpty()) {
                Integer color = Color.parseColor("#" + this.containerModel.getTitleColor()
                        .replace("0x", "")
                        .replace("#", ""));
                mTvTitle.setTextColor(color);
            }

        }
    }

    /**
     * Without a model the default layout is used; setupView sets the model and lays the row out
     * again.
     */
    public CustomSimpleTextButtonView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        int layoutId = R.layout.custom_simple_text_button_layout;
        // Without a model, action_single_row is assumed, and only title_action_single_row swaps
        // the layout. removeAllViews lets a second call replace the earlier rows.
        switch (containerModel != null ? containerModel.getUiType() : UIType.action_single_row) {
            case title_action_single_row:
                layoutId = R.layout.dynamic_form_view_simple_title_action_layout;
                break;
        }
        removeAllViews();
        inflate(getContext(), layoutId, this);

        mTvActionTitle = findViewById(R.id.form_view_txt_action_title);
        mTvTitle = findViewById(R.id.form_view_txt_title);
    }

    private void setTitle(String title) {
        this.mTvTitle.setText(title);
    }

    private void setmTvActionTitle(String actionTitle) {
        this.mTvActionTitle.setText(actionTitle);
    }

    /**
     * The click listener covers the whole row. The lambda reads the containerModel field when
     * tapped, so after setupView it passes the newer model. Read-only rows get no listener here.
     */
    private void setupOnClickListener(boolean isReadOnly, OnGetContainerModelListener listener) {
        if (!isReadOnly) {
            setOnClickListener(view -> listener.onContainerModelGet(containerModel));
        }
    }

    @Override
    @NonNull
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> containerModel) {
        if (containerModel instanceof CustomSimpleTextButtonModel) {
            this.containerModel = (CustomSimpleTextButtonModel) containerModel;
            initViews();
            setupOnClickListener(this.containerModel.isReadOnly(), this.containerModel.getListener());
            setTitle(this.containerModel.getTitle());
        }
    }
}
