/*
 * Resumes a session from a "token" extra. It gives the token to VolleySingleton, fetches the
 * current profile with getMe, then has AppCacheUtils load login data with this activity as the
 * listener. doneLoading installs the fetched profile as the app's profile and closes with
 * RESULT_OK. Missing extras, a missing token or a getMe error log the user out instead.
 */
package dk.velberel.bnet.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ViewUtils;

public class ResumeActivity extends AppCompatActivity implements AppCacheUtils.OnLoadListener
{
    /**
     * Holds the getMe result until doneLoading installs it.
     */
    private Profile profileData;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);

        Intent intent = getIntent();

        Profile.getInstance();
        if (intent == null || intent.getExtras() == null)
        {
            ViewUtils.logUserOut(this);
            return;
        }

        String token = intent.getExtras().getString("token", null);
        if(token == null)
        {
            ViewUtils.logUserOut(this);
            return;
        }

        // Set before getMe is issued below.
        VolleySingleton.getInstance().setToken(token);

        Profile.getInstance();
        VolleyFeedHandles feedHandles = new VolleyFeedHandles(this);
        feedHandles.getMe(new NetworkListener<Profile>()
        {
            @Override
            public void onError(String description, int error, byte[] data)
            {
                ViewUtils.logUserOut(ResumeActivity.this);
            }


            @Override
            public void acceptResponse(Profile object)
            {
               profileData = object;
               AppCacheUtils.getInstance(ResumeActivity.this)
                       .loadLoginData(ResumeActivity.this, false);
            }
        });

    }


    @Override
    public void doneLoading(boolean success)
    {
        // Installs the fetched profile and returns RESULT_OK whatever the success flag says.
        Profile.setSelf(profileData);
        setResult(RESULT_OK);
        finish();
    }
}
