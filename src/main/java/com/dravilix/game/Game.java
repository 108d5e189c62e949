/*
 * Declares the native entry points of the game library that the Java side calls. The static block
 * loads both libraries when the class is first used, so no native method can run before then.
 * Platform events such as drawing, input, lifecycle and URLs go straight into native code.
 * Completion methods carry a long handle (session, listener, callback or notification) that the
 * native side supplied and that the Java helpers pass back unchanged to say which request
 * finished.
 */
package com.dravilix.game;

import android.content.res.AssetManager;

public class Game
{
    /**
     * c++_shared is loaded before game-jni, so its symbols are already in the process when
     * game-jni loads.
     */
    static
    {
        System.loadLibrary("c++_shared");
        System.loadLibrary("game-jni");
    }
    
    public native static void changed(int width, int height);
    public native static void downloadSuccess(long session, String path, byte[] data);
    public native static void downloadFailure(long session, String path);
    public native static void draw();
    public native static void init(int width, int height, final AssetManager assetManager, String temporaryDirectoryPath);
    public native static void onBackPressed();
    public native static void onLocalNotification(long notification);
    public native static void onResume();
    public native static void onSuspend();
    public native static void onUrl(String url, String scheme, String[] parameters);
    public native static void keyUp(int keyCode);
    public native static void keyDown(int keyCode);
    public native static void touchdown(int id, int x, int y);
    public native static void touchmove(int id, int x, int y);
    public native static void touchup(int id, int x, int y);
    public native static void update();
    public native static void webViewListenerBack(long listener, String url);
    public native static void webViewListenerHidden(long listener);
    public native static void webViewListenerLoaded(long listener, String url);
    public native static void webViewListenerLoadFailed(long listener, String url);
    /**
     * The result is compared with WebViewManager.NavigationResultCancel (1) to cancel a load; any
     * other value lets the WebView continue.
     */
    public native static int webViewListenerNavigate(long listener, String url);
    public native static void webViewListenerJavascriptResult(long listener, String url, String result);
    public native static void messageComposerComplete(long callback, int optionSelected);
    /**
     * InAppPurchase sends 0 when the user cancelled the purchase flow and 1 for every other
     * failure.
     */
    public native static void purchaseInAppProductFailed(long session, int code);
    public native static void purchaseInAppProductSuccess(long session, String productIdentifier);
    public native static void listInAppPurchasesFailed(long session);
    /**
     * The array is flat, with three entries per product in the order productId, name, price, so
     * its length is always a multiple of three.
     */
    public native static void listInAppPurchasesSuccess(long session, String[] inAppPurchases);
    public native static void restoreInAppPurchasesFailed(long session);
    public native static void restoreInAppPurchasesSuccess(long session, String[] productIdentifiers);
    public native static void contactPickerComplete(long callback, String contactName);
    public native static void photoPickerComplete(long callback, boolean isVideo, byte[] data);
    public native static void sharingComplete(long callback, boolean cancelled, String activityType);
    public native static void setActivity(BaseActivity activity);
}
