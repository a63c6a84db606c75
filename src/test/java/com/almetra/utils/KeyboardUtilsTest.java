/*
 * Checks KeyboardUtils against Robolectric's InputMethodManager shadow. A visibility handler
 * records every show (true) and hide (false) that the helpers cause, and each step asserts the
 * latest record.
 */
package com.almetra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilsTest {

    @Test
    public void helpersShowAndHideSoftInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare activity with no editor must read as keyboard hidden.
        assertFalse(KeyboardUtils.isSoftInputShow(activity));

        EditText editText = new EditText(activity);
        activity.setContentView(editText);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        List<Boolean> shown = new ArrayList<>();
        shadowOf(imm).setSoftInputVisibilityHandler(shown::add);

        KeyboardUtils.openKeybord(editText, activity);
        assertTrue(editText.hasFocus());
        // Index 0 means openKeybord must focus the field and make its very first request a show.
        assertEquals(Boolean.TRUE, shown.get(0));

        // the shadow's toggleSoftInput ignores its flags and hides again: show it before each hide
        imm.showSoftInput(editText, 0);
        KeyboardUtils.closeKeybord(editText, activity);
        assertEquals(Boolean.FALSE, shown.get(shown.size() - 1));

        imm.showSoftInput(editText, 0);
        // hideInput works from the activity's current focus, so the shadow is told which view
        // holds it.
        shadowOf(activity).setCurrentFocus(editText);
        KeyboardUtils.hideInput(activity);
        assertEquals(Boolean.FALSE, shown.get(shown.size() - 1));
    }
}
