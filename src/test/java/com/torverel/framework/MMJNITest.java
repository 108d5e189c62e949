/*
 * Checks that MMJNI treats a screen with a diagonal of at least 6.5 inches as a tablet, and that
 * the flag reaches the recorded init call.
 */
package com.torverel.framework;

import static org.junit.Assert.assertEquals;

import com.dravilix.game.BaseActivity;
import com.dravilix.game.ShadowGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MMJNITest {
    @Before
    public void clearEngine() {
        ShadowGame.Calls.clear();
    }

    // 3.75 x 5.63 inches: a diagonal of 6.76, just above 6.5.
    @Test
    @Config(qualifiers = "w600dp-h900dp-mdpi")
    public void aScreenOfAtLeastSixAndAHalfInchesIsATablet() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        assertEquals(true, MMJNI.IsTablet);
        // Index 1, because setActivity is always recorded first.
        assertEquals("MMJNI.init(BaseActivity, FrameLayout, true)", ShadowGame.Calls.get(1));
    }

    // 3.5 x 5 inches: a diagonal of 6.10, just below 6.5.
    @Test
    @Config(qualifiers = "w560dp-h800dp-mdpi")
    public void aSmallerScreenIsAPhone() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        assertEquals(false, MMJNI.IsTablet);
        assertEquals("MMJNI.init(BaseActivity, FrameLayout, false)", ShadowGame.Calls.get(1));
    }
}
