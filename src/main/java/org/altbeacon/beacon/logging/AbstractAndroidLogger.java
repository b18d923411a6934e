/*
 * Base for Android loggers. Every level's message method is declared abstract, with and without a
 * throwable, and one shared helper applies printf-style formatting only when arguments are given.
 */
package org.altbeacon.beacon.logging;

abstract class AbstractAndroidLogger implements Logger {
    public AbstractAndroidLogger() {}

    /**
     * With no arguments the message is returned as is, so a percent sign is never parsed. For
     * example "100%" returns "100%", while "%d items" with 3 returns "3 items".
     */
    public String formatString(String exp1, Object... exp2) {
        if (exp2.length != 0) {
            return String.format(exp1, exp2);
        }
        return exp1;
    }

    @Override
    public abstract void d(String tag, String message, Object... args);

    @Override
    public abstract void d(Throwable t, String tag, String message, Object... args);

    @Override
    public abstract void e(String tag, String message, Object... args);

    @Override
    public abstract void e(Throwable t, String tag, String message, Object... args);

    @Override
    public abstract void i(String tag, String message, Object... args);

    @Override
    public abstract void i(Throwable t, String tag, String message, Object... args);

    @Override
    public abstract void v(String tag, String message, Object... args);

    @Override
    public abstract void v(Throwable t, String tag, String message, Object... args);

    @Override
    public abstract void w(String tag, String message, Object... args);

    @Override
    public abstract void w(Throwable t, String tag, String message, Object... args);
}
