/*
 * Fills a list with LoginItem rows, each showing a username and a picture read from app-private
 * file storage, and turns raw touches on a row into press or long-press callbacks. A touch down
 * starts a one-second timer. If the timer runs out, onLongPressed is called; if the finger lifts
 * first, the timer is cancelled and onPress is called instead. The hasFired flag connects the
 * timer and the touch handler so that one gesture produces one callback.
 */
package dk.velberel.bnet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedImage;
import dk.velberel.bnet.models.LoginItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LoginAdapter extends ArrayAdapter<LoginItem> {

    private final Context mContext;
    private LoginAdapter.OnLongPressListener mOnLongPressListener;
    private AdapterView.OnItemSelectedListener mSelectedListener;
    /**
     * One flag for the whole adapter, not one per row. It is set once a callback has run for the
     * current gesture, so the ACTION_UP that ends a long press does not also trigger onPress.
     */
    private boolean hasFired = false;


    public LoginAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        this.mContext = context;
    }

    /**
     * picLink is a file name in the app's private files directory. A null or empty name, or a
     * missing file (which is only logged), leaves whatever image the view already shows.
     */
    private void setImage(RoundedImage image, String picLink) {
        FileInputStream imageStream = null;
        if (picLink != null && !picLink.equals("")) {
            try {
                imageStream = mContext.openFileInput(picLink);
                image.setImageBitmap(BitmapFactory.decodeStream(imageStream));
            } catch (FileNotFoundException f) {
                f.printStackTrace();
            } finally {
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent) {
        LoginItem loginItem = getItem(position);

        // Reuses the recycled row when the list supplies one, so every field is set again below
        // for the new position.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.login_container_item_laylout, parent, false);
        }
        TextView userTextLayout = view.findViewById(R.id.login_item_container_textview);
        RoundedImage userImageLayout = view.findViewById(R.id.login_item_container_imageview);
        userTextLayout.setText(loginItem.getUsername());
        setImage(userImageLayout, loginItem.getPictureLink());
        // The handler is bound to the looper of the thread running getView, so the long-press
        // runnable runs on that thread.
        final Handler handler = new Handler();
        final View theView = view;
        // Captures this row's position and view, so the callback reports the row that was actually
        // touched.
        final Runnable mLongPressed = new Runnable() {
            public void run() {
                if (mOnLongPressListener != null) {
                    mOnLongPressListener.onLongPressed(position, theView);
                    hasFired = true;
                }
            }
        };

        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Action 0 is ACTION_DOWN. Returning true keeps the rest of the gesture coming to
                // this listener, and hasFired is reset so the new gesture starts clean.
                if (event.getAction() == 0) {
                    handler.postDelayed(mLongPressed, 1000);
                    hasFired = false;
                    return true;
                } else if (event.getAction() == 1) {
                    // Action 1 is ACTION_UP. Removing the pending runnable stops a long press from
                    // firing after the finger has lifted. If the long press has already run,
                    // hasFired is true and onPress is skipped.
                    handler.removeCallbacks(mLongPressed);
                    if (!hasFired) {
                        if (mOnLongPressListener != null) {
                            mOnLongPressListener.onPress(position, theView);
                        }
                        hasFired = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    handler.removeCallbacks(mLongPressed);
                }
                // ACTION_CANCEL cancels the timer; other actions neither cancel it nor consume the
                // event.
                return false;
            }
        });
        return view;
    }

    /**
     * Both press and long-press callbacks go through this one listener. While it is null, touches
     * are still tracked but nothing is reported.
     */
    public void setLongPressListener(LoginAdapter.OnLongPressListener onLongPressListener) {
        this.mOnLongPressListener = onLongPressListener;
    }

    /**
     * onLongPressed is called after a hold of one second. onPress is called when the finger lifts
     * sooner.
     */
    public interface OnLongPressListener {
        abstract public void onLongPressed(int position, View view);

        abstract public void onPress(int position, View view);
    }
}
