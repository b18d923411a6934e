/*
 * Lets the user type a comment and returns it to the caller that started this activity. The accept
 * button puts the text into the launching intent under "comment" and finishes with result code 1.
 * Cancel finishes with code 0 and no data.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;

public class CommentActivity extends BaseActivity {
    private EditText comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        comment = findViewById(R.id.activity_comment_comment);

        final MenuTopbar topbar = findViewById(R.id.activity_comment_topbar);
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                // The launching intent is reused as the result, so its original extras travel back
                // along with the comment.
                final Intent intent = getIntent();
                final String commentText = comment.getText().toString();
                intent.putExtra("comment", commentText);
                // Code 1 equals Activity.RESULT_FIRST_USER and 0 equals RESULT_CANCELED, so
                // callers comparing with RESULT_OK match neither.
                setResult(1, intent);
                finish();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        topbar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                setResult(0);
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);

        topbar.setTitle(getResources().getString(R.string.comment_activity_comment));
    }
}
