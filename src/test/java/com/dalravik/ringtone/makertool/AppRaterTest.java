/*
 * Checks the rate-the-app prompt that MenuActivity shows. Each test seeds the "apprater"
 * preferences with a launch count and a first-launch time, then builds the activity. The tests
 * expect no dialog at a count of 12 or when the first launch is under a day old. At a count of 13
 * after two days they expect a dialog. The positive button should set the never-show flag and
 * start a market details Intent for the package, and the negative button should reset both
 * counters to 0.
 */
package com.dalravik.ringtone.makertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);

    /** Launches the app after the given launches, the first one ago the given time. */
    private MenuActivity launchAfter(long launches, long firstLaunchAgo) {
        prefs.edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - firstLaunchAgo).commit();
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    @Test
    public void noDialogBeforeTheFourteenthLaunchNorWithinADay() {
        launchAfter(12, 2 * DAY);
        assertNull(ShadowDialog.getLatestDialog());
        // A count of 13 qualifies by itself (see the next test), so this case isolates the one-day
        // rule.
        launchAfter(13, DAY / 2);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateStopsTheDialogAndOpensTheStore() {
        MenuActivity activity = launchAfter(13, 2 * DAY);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertEquals(Uri.parse("market://details?id=com.dalravik.ringtone.makertool"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void cancelResetsTheCounters() {
        launchAfter(20, 3 * DAY);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The -1 defaults make a missing key fail the assert instead of passing as 0.
        assertEquals(0, prefs.getLong("launch_count", -1));
        assertEquals(0, prefs.getLong("date_firstlaunch", -1));
    }
}
