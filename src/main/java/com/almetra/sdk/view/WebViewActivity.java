/*
 * Hosts a full-screen WebView that a Unity caller opens through showActivity. The page URL travels
 * in the intent, and the close callback travels in a static field. onCreate builds the layout,
 * loads the URL, configures JavaScript, storage and user agent, and wires up a
 * JavaScriptHandlerImpl that reaches back into this activity through the
 * IJavaScriptOperationListener methods. Keyboard visibility from KeyboardUtils is forwarded to
 * that handler. Every close route (close icon, back key, script request) goes through closeView,
 * and onDestroy detaches the keyboard listener and tears down the WebView.
 */
package com.almetra.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.almetra.sdk.R;
import com.almetra.unity.UserAgentHelper;
import com.almetra.utils.AndroidBug5497Workaround;
import com.almetra.utils.KeyboardUtils;
import com.almetra.utils.LogUtils;
import com.unity3d.player.UnityPlayer;

public class WebViewActivity extends Activity implements View.OnClickListener, IJavaScriptOperationListener {

    /**
     * Callback run from closeView whenever the page is dismissed, by any route.
     */
    public interface OnActionListener {
        void onClose();
    }

    public static final String URL = "URL";
    private static final String BUSINESS_NAME = "action";
    private static final String FUNCTION_CLOSE_NAME = "close";
    private static final String TAG = "WebViewActivity";
    private WebView webView;
    private String currentURL;
    private ImageView ivClose;
    /**
     * Static so showActivity can hand it over before the activity exists; it stays set after this
     * activity finishes until the next showActivity replaces it.
     */
    public static OnActionListener onActionListener;
    private JavaScriptHandlerImpl jsHandler;
    private KeyboardUtils keyboardUtils;

    /**
     * Stores the listener before starting the activity so closeView can see it;
     * UnityPlayer.currentActivity serves as both the intent context and the starter.
     */
    public static void showActivity(String URL, OnActionListener onActionListener) {
        WebViewActivity.onActionListener = onActionListener;
        Intent intent = new Intent(UnityPlayer.currentActivity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL, URL);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Both overrides wrap the given content in the pps_u_webview_activity shell, inside
     * fl_content, so the layout inflated by onCreate sits under the shell that also holds the
     * close icon.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.pps_u_webview_activity);
        LayoutInflater.from(this).inflate(layoutResID, findViewById(R.id.fl_content));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.pps_u_webview_activity);
        ((ViewGroup) findViewById(R.id.fl_content)).addView(view, 0, params);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Goes through the override above, so pps_u_webview is inflated into fl_content instead of
        // replacing the window content.
        setContentView(R.layout.pps_u_webview);

        webView = findViewById(R.id.webview);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        Intent intent = getIntent();
        String URL = intent.getStringExtra(WebViewActivity.URL);
        webView.loadUrl(URL);

        AndroidBug5497Workaround.assistActivity(this);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setting.setSavePassword(false);
        setting.setDomStorageEnabled(true);
        setting.setSaveFormData(false);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The default user agent is kept when the helper returns null or an empty string.
        if (!TextUtils.isEmpty(UserAgentHelper.getUserAgent())) {
            setting.setUserAgentString(UserAgentHelper.getUserAgent());
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(@Nullable WebView view, @Nullable String url) {
                super.onPageFinished(view, url);
                LogUtils.i(TAG, "url:" + url);
                currentURL = url;
                LogUtils.d(TAG, "MODEL:" + Build.MODEL);
                LogUtils.d(TAG, "MANUFACTURER:" + Build.MANUFACTURER);
            }

            @Override
            public boolean shouldOverrideUrlLoading(@Nullable WebView view, @Nullable String url) {
                LogUtils.d(TAG, "SDK_INT:" + Build.VERSION.SDK_INT);
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Every failure is logged, but only a main-frame failure swaps the page for
            // about:blank, while failed sub-resources leave the page in place; below M the log
            // text comes from toString instead of code and description.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + error.getDescription());
                } else {
                    LogUtils.e(TAG, "onReceivedError:" + error.toString());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            // The ConsoleMessage overload below logs on every version, so this one logs only below
            // ICE_CREAM_SANDWICH_MR1, keeping one log line per message where both are invoked.
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    LogUtils.d(TAG, "console msg:" + message);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtils.d(TAG, "console msg:" + (consoleMessage == null ? "" : consoleMessage.message()));
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // The handler receives this activity twice: as the Activity and as the listener whose
        // onCloseView and setNavBarCloseButton it calls back.
        jsHandler = new JavaScriptHandlerImpl(this, webView, this);

        //键盘高度
        keyboardUtils = new KeyboardUtils(this);
        // Each layout change reports visibility and height to the handler until onDestroy removes
        // the listener.
        keyboardUtils.addOnSoftKeyBoardVisibleListener(new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardVisible(boolean isVisible, int keyboardHeight) {
                jsHandler.onKeyboardVisible(isVisible, keyboardHeight);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            closeView();
        }
    }

    /**
     * super is not called, so the back key never steps back through page history; it always closes
     * like the close icon.
     */
    @Override
    public void onBackPressed() {
        closeView();
    }

    /**
     * The handler learns of the close first, then the caller's listener, and only then does finish
     * start teardown.
     */
    protected void closeView() {
        jsHandler.onClose();
        if (onActionListener != null) {
            onActionListener.onClose();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        // Unregisters the layout listener and drops the KeyboardUtils activity reference before
        // the WebView is destroyed.
        keyboardUtils.removeOnSoftKeyBoardVisibleListener();
        if (webView != null) {
            // Loading about:blank stops the current page, the view is detached from its parent
            // before destroy, and the field is cleared so later null checks skip it.
            webView.loadUrl("about:blank");
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Posted with runOnUiThread so closeView and finish run on the UI thread, whichever thread the
     * handler calls from.
     */
    @Override
    public void onCloseView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeView();
            }
        });
    }

    @Override
    public void onSetTitle(String title) {

    }

    /**
     * isHidden true gives GONE, so the icon takes no layout space; false gives VISIBLE.
     */
    @Override
    public void setNavBarCloseButton(final boolean isHidden) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isHidden) {
                    ivClose.setVisibility(View.VISIBLE);
                } else {
                    ivClose.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onSetNavBarBackGround(String color) {

    }

    @Override
    public void onTurnTo(String pageId, int jumpType) {

    }
}
