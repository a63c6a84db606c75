/*
 * Connects the page and the native view in both directions. The constructor registers this object
 * under JS_INTERFACE_NAME, and each annotated method hands a page call straight to the listener.
 * onKeyboardVisible and onClose build a script string that callPage runs in the page on the UI
 * thread.
 */
package com.almetra.sdk.view;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The JavaScript bridge: the page calls the methods below on window.AlmetraJSBridge,
 * and the native side calls the page's onKeyboardVisible(isVisible, keyboardHeight) and onClose().
 */
public class JavaScriptHandlerImpl {
    public static final String JS_INTERFACE_NAME = "AlmetraJSBridge";
    private final Activity activity;
    private final WebView webView;
    private final IJavaScriptOperationListener listener;

    public JavaScriptHandlerImpl(Activity activity, WebView webView, IJavaScriptOperationListener listener) {
        this.activity = activity;
        this.webView = webView;
        this.listener = listener;
        // Registration happens here, so the page can reach these methods only from the next page
        // load onward.
        webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
    }

    @JavascriptInterface
    public void closeView() {
        listener.onCloseView();
    }

    @JavascriptInterface
    public void setNavBarCloseButton(boolean isHidden) {
        listener.setNavBarCloseButton(isHidden);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        listener.onSetTitle(title);
    }

    @JavascriptInterface
    public void setNavBarBackGround(String color) {
        listener.onSetNavBarBackGround(color);
    }

    @JavascriptInterface
    public void turnTo(String pageId, int jumpType) {
        listener.onTurnTo(pageId, jumpType);
    }

    public void onKeyboardVisible(boolean isVisible, int keyboardHeight) {
        // Java prints booleans and ints as plain JavaScript literals, so true and 506 give the
        // script onKeyboardVisible(true,506).
        callPage("onKeyboardVisible(" + isVisible + "," + keyboardHeight + ")");
    }

    public void onClose() {
        callPage("onClose()");
    }

    private void callPage(final String script) {
        // Posting to the UI thread lets callers run on any thread, since evaluateJavascript must
        // run there; the null callback drops whatever the script returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
