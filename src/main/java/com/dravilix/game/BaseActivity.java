/*
 * Hosts the game on Android by placing a GLSurfaceView inside a FrameLayout and forwarding
 * lifecycle, touch, key and render callbacks to the static methods of Game. The renderer runs on
 * the GL thread. The first surface size it sees starts the engine with Game.init, and every later
 * size goes to Game.changed, with _Initialised recording which case applies. Each frame calls
 * update and then draw. The purchase and web view helpers are created only after MMJNI has been
 * given the activity and the layout.
 */
package com.dravilix.game;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.torverel.framework.MMJNI;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The engine receives the activity before any other call; the start test expects
        // setActivity to be the first call it records.
        Game.setActivity(this);

        _GLSurfaceView = new GLSurfaceView(this);
        // GLSurfaceView needs its renderer set exactly once, before its onResume and onPause are
        // used.
        _GLSurfaceView.setRenderer(new Renderer());
        _Layout = new FrameLayout(this);
        _Layout.addView(_GLSurfaceView);
        setContentView(_Layout);

        // MMJNI receives the layout that holds the surface, so it can add its own views over the
        // game.
        MMJNI.onCreate(this, _Layout);

        _InAppPurchase = new InAppPurchase(this);
        // The connection starts at creation, so a started activity already has a connected
        // purchases helper, which the purchase tests rely on.
        _InAppPurchase.connect();
        _WebViewManager = new WebViewManager(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // GLSurfaceView.onResume restarts the rendering thread, which a surface needs before it
        // can draw again.
        _GLSurfaceView.onResume();
        Game.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The GL thread is paused before the engine is suspended; the start test expects onSuspend
        // as the last call.
        _GLSurfaceView.onPause();
        Game.onSuspend();
    }

    @Override
    protected void onDestroy()
    {
        // The purchase connection is released before the activity itself is torn down.
        _InAppPurchase.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // For down and up actions the action index names the one pointer that changed. For
        // example, a second finger at index 1 with id 7 at (30, 40) gives touchdown(7, 30, 40).
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        int x = (int)event.getX(index);
        int y = (int)event.getY(index);
        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                Game.touchdown(id, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // One move event carries every pointer, so each pointer is reported with its
                // current position; historical samples are not sent.
                for(int i = 0; i < event.getPointerCount(); i++)
                    Game.touchmove(event.getPointerId(i), (int)event.getX(i), (int)event.getY(i));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            // A cancel is reported as the lift of the action-index pointer only.
            case MotionEvent.ACTION_CANCEL:
                Game.touchup(id, x, y);
                break;
        }
        // Every touch event is consumed, including actions the switch ignores.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Game.keyDown(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Game.keyUp(keyCode);
        // Game.keyUp runs before super. For a tracked back key, Activity's onKeyUp then calls
        // onBackPressed, which is why a back press reaches the engine as keyDown, keyUp and then
        // onBackPressed.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back does not finish the activity; the engine decides what back
        // does.
        Game.onBackPressed();
    }

    /**
     * Runs a callback to the engine on the UI thread.
     */
    public void executeCallback(Runnable callback)
    {
        runOnUiThread(callback);
    }

    private class Renderer implements GLSurfaceView.Renderer
    {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            // _Initialised is read and written only here on the GL thread. A first size of 480x800
            // calls init, and a later 800x480 calls changed(800, 480).
            if(_Initialised)
            {
                Game.changed(width, height);
                return;
            }
            Game.init(width, height, getAssets(), getCacheDir().getAbsolutePath());
            _Initialised = true;
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            // The engine updates its state before drawing, on every frame.
            Game.update();
            Game.draw();
        }
    }

    // The root layout holding the game's surface.
    FrameLayout _Layout;

    /**
     * Tests read its private mRenderer field to drive the Renderer by hand.
     */
    GLSurfaceView _GLSurfaceView;

    // Set once the engine has been initialised with the first surface size.
    boolean _Initialised;

    // The parts the engine calls for purchases and web views.
    InAppPurchase _InAppPurchase;
    WebViewManager _WebViewManager;
}
