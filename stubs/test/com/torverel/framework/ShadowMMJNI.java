// Stand-in for the framework's native side, which is not part of this code: a Robolectric shadow of
// MMJNI whose natives print and record what they were given, in the engine stand-in's ShadowGame.Calls.
package com.torverel.framework;

import android.app.Activity;
import android.view.ViewGroup;

import com.dravilix.game.ShadowGame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MMJNI.class)
public class ShadowMMJNI {
    @Implementation
    protected static void init(Activity activity, ViewGroup rootContainer, boolean isTablet) {
        ShadowGame.record("MMJNI.init", activity.getClass().getSimpleName(), rootContainer.getClass().getSimpleName(), isTablet);
    }

    @Implementation
    protected static void NotifyCallback(int callback) {
        ShadowGame.record("MMJNI.NotifyCallback", callback);
    }
}
