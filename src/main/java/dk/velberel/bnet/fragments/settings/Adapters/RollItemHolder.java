/*
 * Holds one user-selection row. The constructor looks up the display-name TextView and the rounded
 * profile picture and keeps the row root, so code binding the row can fill it and attach clicks
 * through the getters without repeated findViewById calls.
 */
package dk.velberel.bnet.fragments.settings.Adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener;

public class RollItemHolder extends RecyclerView.ViewHolder {

    private RoundedNetworkImageView profilePicture;
    private TextView username;
    private View mainView;
    private OnUserItemClickListener mUserItemClickListener;

    public RollItemHolder(@NonNull View itemView) {
        super(itemView);
        // This is the whole row, the same view as itemView, and getMainView returns it.
        mainView = itemView;
        username = (TextView) itemView.findViewById(R.id.textview_user_selection_display_name);
        profilePicture = (RoundedNetworkImageView) itemView.findViewById(R.id.imageview_user_selection_profile_picture);
    }

    public View getMainView() {
        return mainView;
    }

    public RoundedNetworkImageView getProfilePicture() {
        return profilePicture;
    }

    public TextView getUsername() {
        return username;
    }

    public OnUserItemClickListener getmUserItemClickListener() {
        return mUserItemClickListener;
    }
}
