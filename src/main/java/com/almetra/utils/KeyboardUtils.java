/*
 * Detects the soft keyboard by watching global layout changes on an activity's decor view, and
 * reports visibility plus an estimated keyboard height to one KeyboardListener. keyboardHeight and
 * isVisiableForLast carry state between layout passes, so a height is measured only when the
 * keyboard goes from hidden to shown. removeOnSoftKeyBoardVisibleListener also clears activity, so
 * it must come after registration and end use of the instance. The static helpers show, hide or
 * query the input method for a given view or activity.
 */
package com.almetra.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

public class KeyboardUtils {
    public Activity activity;
    private static final String TAG = "KeyboardUtils";
    public int keyboardHeight = 0;
    public boolean isVisiableForLast = false;
    public OnGlobalLayoutListener onGlobalLayoutListener = null;

    public KeyboardUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Below JELLY_BEAN the layout listener stays registered; the activity reference is cleared on
     * every version.
     */
    public void removeOnSoftKeyBoardVisibleListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        activity = null;
    }

    // 每次布局变化时，根据可见区域判断键盘是否显示，并计算键盘高度
    public void addOnSoftKeyBoardVisibleListener(final KeyboardListener listener) {
        // Returns without registering when a height is already known, so a call made while the
        // keyboard is shown adds no second listener; otherwise each call replaces the stored
        // listener reference.
        if (keyboardHeight > 0) {
            return;
        }

        final View decorView = activity.getWindow().getDecorView();

        onGlobalLayoutListener = new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.bottom - r.top;
                int totalHeight = decorView.getHeight();

                // The double cast avoids integer division: with total 2000 and visible 1200 the
                // ratio is 0.6, so the keyboard counts as shown; a total of 0 gives Infinity or
                // NaN, which compares false.
                boolean visiable = ((double) visibleHeight / totalHeight < 0.8);
                int statusBarHeight = 0;
                // Reads the status bar dimension id by reflection on the internal resource class,
                // and falls back to looking it up by name in the android package if any step
                // throws.
                try {
                    Class c = Class.forName("com.android.internal.R$dimen");
                    Object o = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(o).toString());
                    statusBarHeight = activity.getApplicationContext().getResources().getDimensionPixelSize(x);
                } catch (Exception e1) {
                    statusBarHeight = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
                }

                // The height is computed only on the hidden-to-shown transition: with total 2000,
                // visible 1200 and a 60-pixel status bar it is 2000-1200-60 = 740. It is kept on
                // later passes while shown and reset to 0 once hidden.
                if (visiable == true) {
                    if (visiable != isVisiableForLast) {
                        keyboardHeight = totalHeight - visibleHeight - statusBarHeight;//当弹出键盘，减去statusbar高度，获得键盘高度
                    }
                }

                isVisiableForLast = visiable;

                if(isVisiableForLast == false){
                    keyboardHeight   = 0;
                }
                Log.i(TAG, "isVisiableForLast:" + isVisiableForLast);
                Log.i(TAG, "keyboardHeight:" + keyboardHeight);
                if (listener != null) {
                    listener.onKeyboardVisible(isVisiableForLast, keyboardHeight);
                }
            }
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public interface KeyboardListener {
        void onKeyboardVisible(boolean isVisible, int keyboardHeight);
    }


    /**
     * Makes the field focusable, focuses it, then both shows and toggles the input method with
     * SHOW_FORCED.
     */
    public static void openKeybord(EditText mEditText, Context mContext) {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public static void hideInput(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returns true when the decor view exists, the input method is active and the window has a
     * focused view; it does not measure the keyboard itself.
     */
    public static boolean isSoftInputShow(Activity activity) {
        Window window = activity.getWindow();
        if (window.peekDecorView() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputManager.isActive()) {
                View view = window.getCurrentFocus();
                if (view != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
