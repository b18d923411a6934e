/*
 * Gives a context whose resources and layout direction follow a chosen locale.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a context so that its resources use the given locale.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * new Locale always returns a locale, so this call always goes through the locale-changing
     * path.
     */
    public static ContextWrapper wrap(Context context, String language) {
        return wrap(context, new Locale(language));
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        if (locale == null) {
            // Without a locale, the context's configuration is left unchanged.
            return new MyContextWrapper(context);
        }
        // Also changes the process-wide default locale, which affects formatting everywhere in the
        // app, not only this context.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // Left-to-right or right-to-left layout now follows the locale too.
        config.setLayoutDirection(locale);
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}
