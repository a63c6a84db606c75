/*
 * Keeps the content view's first child as tall as the window's visible frame. assistActivity
 * attaches a global layout listener. On each layout pass the visible height is compared with the
 * last one applied, and the child is resized only when it changed.
 */
package com.almetra.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;

/**
 * In full screen, adjustResize does not shrink the window for the soft keyboard:
 * size the content view to the visible frame instead, so the content stays above the keyboard.
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // No reference needs keeping, because the registered listener holds the instance as long
        // as the observer does.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // Call this after setContentView, because getChildAt(0) must return a view for the
        // listener to be attached.
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // A visible frame from top 24 to bottom 494 gives 470 pixels. The check below skips passes
        // with no change, so requestLayout does not retrigger resizing endlessly.
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            childOfContent.getLayoutParams().height = usableHeightNow;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
