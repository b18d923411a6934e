/*
 * Collects a username and a password with its confirmation, checks them locally, sends them to the
 * server with VolleyFeedHandles.putUserCredentials, and on success stores the username and
 * restarts into BNetActivity with a cleared task. When the launching intent carries a username,
 * that field is prefilled and hidden, and leaving both password fields empty skips the server
 * call. The keyboard action on the password field and the login button both call createLogin,
 * which runs checkLogin before any request.
 */
package dk.velberel.bnet.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Purpose of this class is to display only the username and password fields the user has to input.
 */
public class CreateUserCredentialsActivity extends LoginFlatBase {

  private EditText mUsername, mPassword, mPasswordConfirm;
  private ScrollView mScrollBar;
  private TextView mInfoText;

  @Override
  public void onCreate( final Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    setContentView( R.layout.activity_create_user_credentials );

    mUsername = (EditText) findViewById( R.id.create_username );
    mPassword = (EditText) findViewById( R.id.create_password );
    mPasswordConfirm = (EditText) findViewById( R.id.create_password_confirm );

    final ImageButton loginBtn = (ImageButton) findViewById( R.id.create_login );
    final ImageButton helpBtn = (ImageButton) findViewById( R.id.create_help );

    mInfoText = (TextView) findViewById( R.id.create_credentials_info );

    mPassword.setOnEditorActionListener( new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction( final TextView v, final int actionId, final KeyEvent event ) {
        // Accepts the custom login action and IME_NULL, which is what Enter on a hardware keyboard
        // sends. For key events only ACTION_DOWN submits, and the matching key-up is consumed, so
        // one key press sends one request.
        if ( actionId == R.id.login || actionId == EditorInfo.IME_NULL ) {
          if ( event != null && event.getAction() != KeyEvent.ACTION_DOWN ) {
            return true;
          }
          createLogin();
          return true;
        }
        return false;
      }
    } );

    // getExtras() must be non-null, so starting this activity without any extras throws here; only
    // the "username" entry is optional.
    final String username = getIntent().getExtras().getString( "username", null );

    loginBtn.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View view ) {
        createLogin();
      }
    } );

    mScrollBar = (ScrollView) findViewById( R.id.create_credentials_scrollbar );

    // A username passed in makes this a password-only screen: the name is filled in but hidden.
    if ( username != null ) { // Username is used as user default
      // Check and make sure that the username is populated
      mUsername.setText( username );
      mUsername.setVisibility( View.GONE );
      setPasswordVisibility( View.VISIBLE );
      setInfoText( this.getString( R.string.create_user_credentials_change_password_message ) );

      // Hides a keyboard that is already showing, and the soft input mode keeps it hidden when the
      // window appears.
      View view = this.getCurrentFocus();
      if ( view != null ) {
        InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
      }

      getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );

    } else {
      mUsername.setVisibility( View.VISIBLE );
      setPasswordVisibility( View.VISIBLE );
      mUsername.requestFocus();
      setInfoText( this.getString( R.string.create_user_credentials_description ) );
    }

    attachKeyboardListeners();
  }

  private void setInfoText( final String info ) {
    mInfoText.setText( info );
  }

  private void setPasswordVisibility( final int visibilityFlag ) {
    mPassword.setVisibility( visibilityFlag );
    mPasswordConfirm.setVisibility( visibilityFlag );
  }

  /**
   * Runs every check instead of stopping at the first failure, so each bad field shows its own
   * error. Example: username "ab" fails the 3-to-50 length rule; "john doe" passes length but
   * fails the pattern because of the space.
   */
  private boolean checkLogin() {
    boolean validLogin = true;

    if ( mUsername.getText().toString().length() < 3 || mUsername.getText().toString().length() > 50 ) {
      mUsername.setError( getString( R.string.create_user_error_character_length ) );
      validLogin = false;
    } else if ( !mUsername.getText().toString().matches( "([0-9a-zA-Z_@.-]|[æøåÆØÅ])*" ) ) {
      mUsername.setError( getString( R.string.create_user_error_must_contain ) );
      validLogin = false;
    }
    // Password needs at least 8 characters, and the confirmation must match it exactly.
    if ( mPassword.getText().toString().length() < 8 ) {
      mPassword.setError( getString( R.string.Dit_kodeord_skal_være_minimum_8_tegn_langt ) );
      validLogin = false;
    }
    if ( !mPassword.getText().toString().equals( mPasswordConfirm.getText().toString() ) ) {
      mPasswordConfirm.setError( getString( R.string.create_user_passwords_do_not_match ) );
      validLogin = false;
    }
    return validLogin;
  }

  private void createLogin() {
    // The shortcut applies only when the username is hidden and both password fields are empty; if
    // either one has text, the full validation and server call follow.
    if ( mUsername.getVisibility() == View.GONE ) {
      // Username has already been set; with both password fields empty, go straight on to the main screen.
      if ( mPassword.getText().length() == 0 && mPasswordConfirm.getText().length() == 0 ) {
        PrefUtils.saveToPrefs( this, "smsUsername", mUsername.getText().toString() );

        Intent intent = new Intent( this, BNetActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity( intent );

        return;
      }
    }

    if ( !checkLogin() ) return;

    final VolleyFeedHandles handles = new VolleyFeedHandles( this );

    NetworkListener<String> listener = new NetworkListener<String>() {
      @Override
      public void onError( String message, int responseCode, byte[] networkResponse ) {
        if ( responseCode == 401 ) {
          ViewUtils.logUserOut( CreateUserCredentialsActivity.this );
        }

        String errorMessage = CreateUserCredentialsActivity.this.getString( R.string.create_user_fail_error );

        // A message from the server takes precedence over the generic failure text.
        if ( message != null ) {
          errorMessage = message;
        }

        Toast toast = Toast.makeText( CreateUserCredentialsActivity.this, errorMessage, Toast.LENGTH_LONG );
        toast.show();
      }

      @Override
      public void acceptResponse( String response ) {
        // The username is appended to the stored list even if it is already in it, and a missing
        // list starts out empty.
        Object serializable = PrefUtils.getSerializeable( CreateUserCredentialsActivity.this, "loggedinUsernames" );

        List<String> previouslyLoggedInUsernames;
        if ( serializable == null ) {
          previouslyLoggedInUsernames = new ArrayList<>();
        } else {
          previouslyLoggedInUsernames = (List<String>) serializable;
        }
        previouslyLoggedInUsernames.add( mUsername.getText().toString() );
        PrefUtils.saveSerializeable( CreateUserCredentialsActivity.this, "loggedinUsernames", (Serializable) previouslyLoggedInUsernames );

        PrefUtils.saveToPrefs( CreateUserCredentialsActivity.this, "smsUsername", mUsername.getText().toString() );

        Intent intent = new Intent( CreateUserCredentialsActivity.this, BNetActivity.class );
        // The new credentials go to BNetActivity as intent extras.
        intent.putExtra( "username", mUsername.getText().toString() );
        intent.putExtra( "password", mPassword.getText().toString() );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity( intent );
      }
    };

    handles.putUserCredentials( mUsername.getText().toString(), mPassword.getText().toString(), listener );
  }

  @Override
  public void onShowKeyboard( final int keyboardHeight ) {
    // Only keyboards taller than 400 scroll the form to its bottom, so the fields stay above the
    // keyboard.
    if ( keyboardHeight > 400 ) {
      mScrollBar.scrollTo( 0, mScrollBar.getHeight() );
    }
  }

  @Override
  public void onHideKeyboard() {
    // Also scrolls to the bottom when the keyboard closes.
    mScrollBar.fullScroll( View.FOCUS_DOWN );
  }
}
