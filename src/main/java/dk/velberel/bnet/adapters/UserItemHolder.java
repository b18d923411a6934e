/*
 * Looks up every row view once in the constructor and exposes them through getters, so binding
 * code and swipe handling share the same view references. onItemClear restores the resting state
 * after a swipe by moving the container back and collapsing the delete background.
 */
package dk.velberel.bnet.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

/**
 * Holds the views of one user row (user_selection_item): picture, display name, description and
 * arrow inside the main container, which slides over the red delete background when swiped.
 */
public class UserItemHolder extends RecyclerView.ViewHolder {

    private final View mainView;
    private final RelativeLayout mainContainer;
    private final RelativeLayout negativeBackground;
    private final RoundedNetworkImageView profilePicture;
    private final TextView displayName;
    private final TextView description;
    private final ImageView arrow;

    public UserItemHolder(@NonNull View itemView) {
        super(itemView);
        mainView = itemView;
        mainContainer = itemView.findViewById(R.id.relativelayout_selection_container);
        negativeBackground = itemView.findViewById(R.id.user_selection_delete);
        profilePicture = itemView.findViewById(R.id.imageview_user_selection_profile_picture);
        displayName = itemView.findViewById(R.id.textview_user_selection_display_name);
        description = itemView.findViewById(R.id.textview_user_selection_description);
        arrow = itemView.findViewById(R.id.imageview_user_selection_arrow);
    }

    public View getMainView() {
        return mainView;
    }

    public RelativeLayout getMainContainer() {
        return mainContainer;
    }

    public RelativeLayout getNegativeBackground() {
        return negativeBackground;
    }

    public RoundedNetworkImageView getProfilePicture() {
        return profilePicture;
    }

    public TextView getDisplayName() {
        return displayName;
    }

    public TextView getDescription() {
        return description;
    }

    /**
     * GONE removes the arrow from the layout entirely, so neighbouring views can take its space.
     */
    public void setArrowVisibility(boolean visible) {
        arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called when a swipe ends or is cancelled: the row slides back and the delete background
     * shrinks to nothing.
     */
    public void onItemClear() {
        mainContainer.setTranslationX(0);
        // A width of 0 hides the background. Its height copies the container's measured height,
        // which is 0 before the row's first layout pass.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, mainContainer.getHeight());
        // The new LayoutParams replace any rules set in the layout file, so only this end
        // alignment remains for the background.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        negativeBackground.setLayoutParams(layoutParams);
    }
}
