/*
 * Makes PendingIntent flags immutable where the platform supports it.
 */
package io.torverel.commons.android;

import android.app.PendingIntent;
import android.os.Build;

public class MM_PendingIntentHelper {
    /**
     * Adds FLAG_IMMUTABLE to the given PendingIntent flags from API 23 on, where it exists.
     */
    public static int appendMutabilityFlag(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For example, flags of 0 become just FLAG_IMMUTABLE.
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
