/*
 * Stand-in for the LokaliseResources of the Lokalise Android SDK (over-the-air translation
 * delivery), which no registry here serves. No translations are delivered: it answers from the
 * app's own string resources, unchanged.
 */
package co.lokalise.android.sdk;

import android.content.Context;
import android.content.res.Resources;

public class LokaliseResources {

    private final Context context;

    public LokaliseResources(Context context) {
        this.context = context;
    }

    /** The app's string resource of this name, or null when there is none. */
    public String getString(String key) {
        if (key == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public String getString(int id) throws Resources.NotFoundException {
        return context.getString(id);
    }
}
