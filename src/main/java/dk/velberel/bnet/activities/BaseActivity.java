/*
 * Every activity extending this one gets its resources in the app's chosen language, because the
 * base context is wrapped with that locale before it is attached.
 */
package dk.velberel.bnet.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.utils.MyContextWrapper;

/**
 * Base of the app's activities: resources are loaded in the app's chosen language.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        ApplicationContext app = ApplicationContext.getInstance();
        // Without an app instance or a locale, the system context is used as it is.
        if (app != null && app.getLocale() != null) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, app.getLocale()));
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
