package dk.velberel.bnet.activities.login;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the login screens: tells the screen when the soft keyboard opens or closes, judged by
 * how much smaller the content view is than the window's root view.
 */
public abstract class LoginFlatBase extends AppCompatActivity {

    private View rootLayout;

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Example: root view 2000 px, content 1200 px, content top 80 px: 2000 - 1200 = 800,
            // so the keyboard is taken as 800 - 80 = 720 px.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            // A difference no larger than the content's top offset comes from the bars alone, so
            // the keyboard is taken as closed.
            if (heightDiff <= contentViewTop) {
                onHideKeyboard();
            } else {
                onShowKeyboard(heightDiff - contentViewTop);
            }
        }
    };

    /**
     * Screens that must keep their fields in view over the keyboard override these two.
     */
    public void onShowKeyboard(int keyboardHeight) {
    }

    public void onHideKeyboard() {
    }

    /**
     * Starts listening on the content view; call after setContentView.
     */
    protected void attachKeyboardListeners() {
        // A second call adds no second listener.
        if (rootLayout != null) {
            return;
        }
        rootLayout = findViewById(Window.ID_ANDROID_CONTENT);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // rootLayout is null when the listener was never attached.
        if (rootLayout != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }
}
