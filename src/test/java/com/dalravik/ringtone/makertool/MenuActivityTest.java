/*
 * Drives the start screen under Robolectric: its grid, launch counting, drawer entries, share
 * menu, theme picker and the About screen's feedback mail. setUp builds a fresh MenuActivity for
 * each test. The drawer helper fires a navigation item, runs the main looper and returns the
 * activity intent that was started, or null. Store links are checked as the data of the started
 * intents. The theme choice is checked through shared preferences and through the background
 * colours of the window, the drawer and a newly built AboutActivity.
 */
package com.dalravik.ringtone.makertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalravik.ringtone.makertool.activities.AboutActivity;
import com.dalravik.ringtone.makertool.activities.RecordActivity;
import com.dalravik.ringtone.makertool.helper.MediaHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private MenuActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    private Intent drawer(int itemId) {
        activity.navigation.getMenu().performIdentifierAction(itemId, 0);
        // Idling runs anything the item posted to the main looper, so activities started from that
        // work are recorded too.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheGridCountsTheLaunchAndOpensTheRecorderFromEntryFour() {
        assertEquals("Ringtone Maker", activity.toolbar.getTitle());
        // Four grid entries are laid out, and the fourth, at index 3, is the recorder. After this
        // single start, the launch counter in the "apprater" preferences is 1 and an interstitial
        // ad exists.
        assertEquals(4, activity.recyclerView.getChildCount());
        assertEquals("Recorder", ((TextView) activity.recyclerView.getChildAt(3).findViewById(R.id.textView2)).getText());
        assertEquals(1, context.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
        assertNotNull(InterstitialAdHelper.getInterstitialAd());

        // Clicking that fourth entry must start RecordActivity.
        activity.recyclerView.getChildAt(3).performClick();
        assertEquals(RecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateAppAndMoreAppsOpenTheStore() {
        // With nothing blocking them, both store links use the market scheme.
        assertEquals(Uri.parse("market://details?id=com.dalravik.ringtone.makertool"), drawer(R.id.drawer_rate_app).getData());
        assertEquals(Uri.parse("market://search?q=pub:ExampleStudio"), drawer(R.id.drawer_more_app).getData());
    }

    @Test
    public void rateAppFallsBackToTheStoresWebPage() {
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.dalravik.ringtone.makertool");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web page URL gets a resolver, and checkActivities makes Robolectric refuse to
        // start intents that nothing resolves. So the market intent fails, and the drawer must
        // fall back to this web URL.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(context).checkActivities(true);
        assertEquals(web, drawer(R.id.drawer_rate_app).getData());
    }

    @Test
    public void amazonConsoleSharesAndShowsMoreAppsFromTheAmazonStore() {
        final Resources base = context.getResources();
        // The wrapper keeps the activity as its base, so intents it starts land on the activity's
        // shadow. Its Resources answer true for amazon_console and defer to the real values for
        // every other boolean.
        Context amazon = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.amazon_console || base.getBoolean(id);
                    }
                };
            }
        };
        // With that flag on, more-apps uses the amzn scheme, and the share text ends with the
        // Amazon store link.
        MediaHelper.openMoreApps(amazon);
        assertEquals(Uri.parse("amzn://apps/android?p=com.dalravik.ringtone.makertool&showAll=1"),
                shadowOf(activity).getNextStartedActivity().getData());
        MediaHelper.shareApp(amazon);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .endsWith(" http://www.amazon.com/gp/mas/dl/android?p=com.dalravik.ringtone.makertool"));
    }

    @Test
    public void themePickIsStoredAndRecoloursWindowAndDrawer() {
        drawer(R.id.drawer_themes);
        RecyclerView themes = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.theme_recyclerView);
        // The themes dialog's list has children only after the looper idles; the third entry, at
        // index 2, is then clicked.
        shadowOf(Looper.getMainLooper()).idle();
        themes.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The pick is stored as 2 under write_theme_index. The window background and the drawer
        // both take the red theme colour.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("write_theme_index", 0));
        int red = ContextCompat.getColor(context, R.color.theme_red);
        assertEquals(red, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(red, ((ColorDrawable) activity.navigation.getBackground()).getColor());
        // every screen reads the stored theme
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(red, ((ColorDrawable) about.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void shareSendsTheShareTextWithTheStoreLink() {
        // The share menu item sends plain text: the share message, one space, then the Play Store
        // link.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(context.getString(R.string.share_app_msg)
                        + " https://play.google.com/store/apps/details?id=com.dalravik.ringtone.makertool",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersionAndMailsFeedbackWithTheDeviceInfo() {
        // The About entry starts AboutActivity, which is then built from that same intent and must
        // show version 1.0.
        Intent intent = drawer(R.id.drawer_about);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        about.findViewById(R.id.button_feedback).performClick();
        // Feedback starts a chooser whose EXTRA_INTENT holds the mail. Its address, subject and
        // body are checked, and the body lists the app version with the Android version on the
        // next line.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList("support@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Ringtone Maker feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0\nAndroid version: "));
    }
}
