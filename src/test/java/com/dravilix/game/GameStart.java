/*
 * Runs no assertion, so it passes unless a forwarded call throws.
 */
package com.dravilix.game;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game under Robolectric, doing the host's part: Android starts BaseActivity, the GL thread
 * calls the renderer, and the user touches, presses a key and goes back. The engine stand-in prints
 * each call it is given. Run it with: mvn -B test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
    @Test
    public void start()
    {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();

        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity._GLSurfaceView, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        // The first size starts the engine; the two frames after it each update and draw.
        renderer.onSurfaceChanged(null, 1080, 1920);
        for(int frame = 0; frame < 2; frame++)
            renderer.onDrawFrame(null);
        // Turning the surface to landscape reaches the engine as a size change, not a second
        // start.
        renderer.onSurfaceChanged(null, 1920, 1080);
        renderer.onDrawFrame(null);

        long now = SystemClock.uptimeMillis();
        // A single-pointer event has pointer id 0, so this becomes touchdown(0, 100, 200), then a
        // move and an up at (150, 260).
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150, 260, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 150, 260, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        // Back goes to the engine's key handlers and then, on key up, to onBackPressed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // Destroying the activity also runs InAppPurchase.onDestroy.
        controller.pause().stop().destroy();
    }
}
