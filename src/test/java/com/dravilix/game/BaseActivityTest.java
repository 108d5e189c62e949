/*
 * Starts BaseActivity under Robolectric and calls the renderer by hand on the test thread. It then
 * sends a two-finger event and a back key and pauses the activity. The whole ordered list of
 * engine calls recorded by ShadowGame must match.
 */
package com.dravilix.game;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest
{
    @Before
    public void clearEngine()
    {
        // Calls is static and outlives each test, so it is cleared first.
        ShadowGame.Calls.clear();
    }

    @Test
    public void startTellsTheEngineOfSurfaceFramesInputAndLifecycle()
    {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();
        // The renderer is pulled out of GLSurfaceView's private field because no GL thread runs
        // here.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity._GLSurfaceView, "mRenderer");
        renderer.onSurfaceChanged(null, 480, 800);
        // The second size reaches the engine as changed and not as a second init.
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);

        // A second finger goes down: the engine gets that finger's own id and position.
        MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] positions = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        pointers[0].id = 3;
        pointers[1].id = 7;
        positions[1].x = 30;
        positions[1].y = 40;
        // The pointer index 1 is packed into the action, so getActionIndex gives 1: pointer id 7
        // at (30, 40), while pointer 3 is not reported.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pointers, positions, 0, 0, 1, 1, 0, 0, 0, 0));

        // Key code 4 is KEYCODE_BACK; onBackPressed is recorded after keyUp.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Pausing gives onSuspend after GLSurfaceView has paused.
        controller.pause();

        assertEquals(Arrays.asList("setActivity(BaseActivity)", "MMJNI.init(BaseActivity, FrameLayout, false)", "onResume()",
            "init(480, 800, assets, " + activity.getCacheDir().getAbsolutePath() + ")", "changed(800, 480)", "update()", "draw()",
            "touchdown(7, 30, 40)", "keyDown(4)", "keyUp(4)", "onBackPressed()", "onSuspend()"), ShadowGame.Calls);
    }
}
