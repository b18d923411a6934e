/*
 * Builds a user-selection row with an avatar picture, display name, description and arrow. Every
 * constructor inflates the layout, looks up the child views and styles the two text views. Only
 * the model constructor then fills name, arrow visibility, initials and image from a
 * CustomAvatarModel; the other constructors leave the row unfilled.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.area.genericform.views.models.CustomAvatarModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomAvatarView extends RelativeLayout {
    private TextView displayName;
    private TextView description;
    private ImageView ivArrow;
    private RoundedNetworkImageView profilePicture;
    private RelativeLayout relativeLayoutSelectionContainer;
    private BaseViewContainerModel containerModel;
    private OnUserItemClickListener mUserItemClickListener;
    private RelativeLayout negativeBackground;

    public CustomAvatarView(Context context) {
        super(context);
        initViews();
    }
    public CustomAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomAvatarView(Context context, CustomAvatarModel customAvatarModel) {
        super(context);
        initViews();
        setupViewValues(customAvatarModel);
    }

    /**
     * Runs first in every constructor, because setupViewValues writes into the views found here.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.user_selection_item, this);

        displayName = (TextView) findViewById( R.id.textview_user_selection_display_name );
        profilePicture = (RoundedNetworkImageView) findViewById( R.id.imageview_user_selection_profile_picture );

        description = (TextView) findViewById( R.id.textview_user_selection_description );
        ivArrow = (ImageView) findViewById( R.id.imageview_user_selection_arrow );

        relativeLayoutSelectionContainer = (RelativeLayout) findViewById( R.id.relativelayout_selection_container );
        negativeBackground = (RelativeLayout) findViewById( R.id.user_selection_delete);

        NBStyle.textView(description, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(displayName, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    private void setupViewValues(CustomAvatarModel customAvatarModel) {
        // Stored through its base type BaseViewContainerModel.
        containerModel = customAvatarModel;

        displayName.setText( customAvatarModel.getAvatarDisplayName() );

        // GONE rather than INVISIBLE, so a hidden arrow also gives up its layout space.
        ivArrow.setVisibility(customAvatarModel.isClickArrowVisible() ? View.VISIBLE : View.GONE);
        // Initials come from the full name, not from the display name shown in the text view.
        profilePicture.setInitials(GeneralUtils.getInitials( customAvatarModel.getAvatarFullName()));

        profilePicture.setImageUrl(customAvatarModel.getAvatarImageUrl(), VolleySingleton.getInstance().getImageLoader());
    }
}
