/*
 * Provides the header bar of a menu screen: a title, a left and a right text button, and a
 * progress spinner that can take the buttons' place. Callers register each button with a listener
 * and a MenuButtonType, whose label is either a fixed string resource or a caller-set title. The
 * progress methods swap the buttons for the spinner while work runs. They use INVISIBLE rather
 * than GONE, so the bar keeps its layout.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.style.NBStyle;

public class MenuTopbar extends RelativeLayout {
    private final Context mContext;
    private TextView header, rightButton, leftButton;
    private ProgressBar progress;
    private OnMenuRightClicked onMenuRightClicked;
    private OnMenuLeftClicked onMenuLeftClicked;

    /**
     * View.inflate here doesn't run onFinishInflate on this view, so the constructor calls it
     * itself to find and style the child views.
     */
    public MenuTopbar(Context context){
        super(context);
        View.inflate(context, R.layout.menu_topbar, this);
        mContext = context;
        onFinishInflate();
    }

    /**
     * A set title wins over the resource id. CUSTOM and CUSTOM_TITLE carry id 0, so they need a
     * title before use, or getString throws Resources.NotFoundException.
     */
    private void setButtonStyle(TextView buttonView, MenuButtonType buttonType) {
        if (buttonType.title != null) {
            buttonView.setText(buttonType.title);
        } else {
            buttonView.setText(mContext.getString(buttonType.getTranslationKeyId()));
        }
    }

    public TextView getAccept() {
        return rightButton;
    }

    public TextView getCancel() {
        return leftButton;
    }

    /**
     * Used when inflated from XML; the framework then calls onFinishInflate, so the fields are set
     * before any other method runs.
     */
    public MenuTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.menu_topbar, this);
        mContext = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        header = (TextView)findViewById(R.id.menu_topbar_header);
        rightButton = (TextView)findViewById(R.id.top_bar_action_accept);
        leftButton = (TextView)findViewById(R.id.top_bar_action_cancel);
        progress = (ProgressBar)findViewById(R.id.menu_topbar_accept_progress);

        NBStyle.textView(header, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.navigationbar_buttons);
        NBStyle.textView(rightButton, NBStyle.Weight.regular, NBStyle.Size.button_text_normal, NBStyle.Color.navigationbar_buttons);
        NBStyle.textView(leftButton, NBStyle.Weight.regular, NBStyle.Size.button_text_normal, NBStyle.Color.navigationbar_buttons);
        NBStyle.backgroundColor(this, NBStyle.Color.fragment_background);
    }

    /**
     * The listener is kept in a field and read at click time, so registering again replaces it,
     * and a null listener makes clicks do nothing. Registering also makes the button visible.
     */
    public void registerLeftButton(OnMenuLeftClicked onMenuLeftClicked, MenuButtonType menuLeftButtonResource) {
        this.onMenuLeftClicked = onMenuLeftClicked;
        setButtonStyle(leftButton, menuLeftButtonResource);
        leftButton.setVisibility(VISIBLE);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != MenuTopbar.this.onMenuLeftClicked) {
                    MenuTopbar.this.onMenuLeftClicked.onMenuLeftClick();
                }
            }
        });
    }

    public void registerRightButton(OnMenuRightClicked onMenuRightClicked, MenuButtonType menuRightButtonResource) {
        this.onMenuRightClicked = onMenuRightClicked;
        setButtonStyle(rightButton, menuRightButtonResource);
        rightButton.setVisibility(VISIBLE);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != MenuTopbar.this.onMenuRightClicked) {
                    MenuTopbar.this.onMenuRightClicked.onMenuRightClick();
                }
            }
        });
    }
    public void setLeftVisibility(boolean visible) {
        leftButton.setVisibility(visible ? VISIBLE : View.INVISIBLE);
    }

    /**
     * Swaps both buttons for the spinner and back. Turning it off shows both buttons, even one
     * that was hidden before.
     */
    public void setProgressVisible(boolean visible) {
        leftButton.setVisibility(visible ? View.INVISIBLE : VISIBLE);
        rightButton.setVisibility(visible ? View.INVISIBLE : VISIBLE);
        progress.setVisibility(visible ? VISIBLE : View.INVISIBLE);
    }

    /**
     * Same as setProgressVisible, but the left button keeps its state, so it stays usable while
     * the spinner shows.
     */
    public void setProgressVisibleOnlyAccept(boolean visible) {
        rightButton.setVisibility(visible ? View.INVISIBLE : VISIBLE);
        progress.setVisibility(visible ? VISIBLE : View.INVISIBLE);
    }

    public void setRightVisibility(boolean visible) {
        rightButton.setVisibility(visible ? VISIBLE : View.INVISIBLE);
    }

    public void setTitle(String title) {
        header.setText(title);
    }

    /**
     * Labels for the bar buttons. title is a public field on a shared enum constant, so setting it
     * changes the label for every later use of that constant until it is set again.
     */
    public enum MenuButtonType {
        ADD(R.string.top_bar_right_action_button_add_title),
        ACCEPT(R.string.top_bar_right_action_button_title),
        CANCEL(R.string.action_cancel),
        DOWNLOAD(R.string.top_bar_action_button_download_title),
        ROLLING_WEEK(R.string.RepeatingWeeks),
        CLOSE(R.string.generic_form_controller_close_button),
        READ_REPORT(R.string.accept_child_report_intro_button_read_report),
        ACCEPT_REPORT(R.string.accept_child_report_button_accept),
        SIGNED_REPORT(R.string.digital_signature_view_button_done),
        CUSTOM(0),
        CUSTOM_TITLE(0);

        private int translationKeyId;
        public String title;

        MenuButtonType(int translationKeyId) {
            this.translationKeyId = translationKeyId;
        }

        public int getTranslationKeyId() {
            return translationKeyId;
        }
    }

    public interface OnMenuRightClicked {
        void onMenuRightClick();
    }

    public interface OnMenuLeftClicked {
        void onMenuLeftClick();
    }
}
