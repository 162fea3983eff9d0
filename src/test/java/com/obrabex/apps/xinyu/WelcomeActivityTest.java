/*
 * Checks the splash screen in two steps: a back key press is refused and leaves the activity
 * running, and once its timer has fired it has started the home list activity and is finishing
 * itself.
 */
package com.obrabex.apps.xinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void splashIgnoresBackThenOpensHomeAndFinishes() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();

        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        // A real 2.5 second sleep lets the splash timer fire. If that delay grows past this, no
        // intent is recorded, next is null, and the following line throws.
        Thread.sleep(2500);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeartHoleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
