/*
 * Drives the home screen through config written by the test server and checks what it does at
 * start-up: the optional and forced upgrade dialogs, the recommend dialog shown when no newer
 * version exists, the banner and recommend button that config flags hide, and the badge on that
 * button, which rests for a day. setUp saves the config as first read, each test edits a copy of
 * it through serve, and restoreConfig writes the saved one back. Within a test, each phase calls
 * resetApp before building a new activity. downloads reads the service of whichever activity was
 * built last.
 */
package com.obrabex.apps.xinyu.common.upgrade;

import static com.obrabex.apps.xinyu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.TestSupport;
import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;
import com.qq.e.ads.AdView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Config as read before the test. serve copies it and never edits it, so restoreConfig can
     * always put it back.
     */
    private JSONObject original;
    /**
     * Activity built last; downloads and the visibility checks read from it, so it must be set
     * before they are called.
     */
    private HeartHoleActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetApp();
        original = TestSupport.readConfig();
    }

    @After
    public void restoreConfig() throws Exception {
        TestSupport.writeConfig(original);
    }

    private void serve(String ver, String lowest, boolean recommend, boolean ad, boolean appwall) throws Exception {
        // Round-tripping through toString gives an independent object; editing original directly
        // would leak this test's values into restoreConfig.
        JSONObject config = new JSONObject(original.toString());
        config.getJSONObject("version").put("ver", ver).put("lowest", lowest);
        config.getJSONObject("apprecommend").put("isexist", recommend);
        config.put("adalliance", ad).put("appwall", appwall);
        TestSupport.writeConfig(config);
    }

    /**
     * The dialog is checked for a null latest dialog first and then for isShowing, because it may
     * appear only after setup returns.
     */
    private Dialog openHomeAndWaitForDialog() throws Exception {
        home = Robolectric.buildActivity(HeartHoleActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private ShadowDownloadManager downloads() {
        // The shadowed download service keeps its requests across resetApp within one test, so
        // counts in later phases include earlier ones.
        return shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Matches on a substring of any entry under the tag. A tag with no entries yields false.
     */
    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void optionalThenForcedUpgradeEnqueueTheDownloads() throws Exception {
        // 1.1 is newer than the installed 1.0.0, though it has fewer parts.
        serve("1.1", "1.0.0", true, true, true);
        Dialog dialog = openHomeAndWaitForDialog();
        // The title is vername from the untouched config, not the served ver "1.1".
        assertEquals(original.getJSONObject("version").getString("vername"), text(dialog, R.id.upgrade_txt_title));
        assertEquals("1. 首页更流畅\n2. 修复已知问题", text(dialog, R.id.upgrade_txt_desc).trim());
        assertEquals("闺蜜圈", text(dialog, R.id.upgrade_txt_recommend));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.upgrade_btn_past).getVisibility());
        dialog.findViewById(R.id.upgrade_btn_upgrade).performClick();
        // Two requests: the upgrade package, which comes first and whose URI is the config's
        // download field, and the recommended app, which is not installed yet.
        assertEquals(2, downloads().getRequestCount());
        assertEquals(original.getJSONObject("version").getString("download"), shadowOf(downloads().getRequest(0)).getUri().toString());
        // An optional upgrade leaves the home screen open after the click.
        assertFalse(home.isFinishing());
        assertTrue(logged("StatService", "event v1000_update_layer"));

        TestSupport.resetApp();
        // The recommended app is installed now: it is neither named nor downloaded.
        PackageInfo gmq = new PackageInfo();
        gmq.packageName = "com.obrabex.apps.gmq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gmq);
        // lowest 1.0.1 is above the installed 1.0.0, so this upgrade is forced: no skip button, no
        // cancel, and home finishes once the download starts.
        serve("1.0.2", "1.0.1", true, true, true);
        dialog = openHomeAndWaitForDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.upgrade_btn_past).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.upgrade_txt_recommend).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.upgrade_btn_upgrade).performClick();
        // Three requests: two from the first phase plus one upgrade. The installed recommended app
        // adds none.
        assertEquals(3, downloads().getRequestCount());
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutNewerVersionTheRecommendDialogOffersTheApp() throws Exception {
        // ver equals the installed version, so no upgrade dialog shows and the recommend dialog
        // takes its place.
        serve("1.0.0", "1.0.0", true, true, true);
        Dialog dialog = openHomeAndWaitForDialog();
        assertEquals("闺蜜圈", text(dialog, R.id.recommend_txt_title));
        assertEquals("和闺蜜一起聊天的地方", text(dialog, R.id.recommend_txt_desc));
        dialog.findViewById(R.id.recommend_btn_download).performClick();
        // Only the recommended app is queued, and the request's title is the app's name.
        assertEquals(1, downloads().getRequestCount());
        assertEquals("闺蜜圈", shadowOf(downloads().getRequest(0)).getTitle().toString());
        assertTrue(logged("StatService", "event v1000_download [v1000_download_recommend]"));
    }

    @Test
    public void configFlagsHideTheBannerAndTheRecommendButton() throws Exception {
        // Recommend is off but ads and the app wall are on, so the banner's first child is an
        // AdView.
        serve("1.0.0", "1.0.0", false, true, true);
        home = Robolectric.buildActivity(HeartHoleActivity.class).setup().get();
        ViewGroup banner = home.findViewById(R.id.period_index_layout_adview);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        waitUntil(() -> logged("StatService", "page begin HeartHoleActivity"));

        TestSupport.resetApp();
        // With every flag off, the banner is hidden only after the config arrives, hence the wait.
        // The recommend button and its badge are hidden at once.
        serve("1.0.0", "1.0.0", false, false, false);
        home = Robolectric.buildActivity(HeartHoleActivity.class).setup().get();
        waitUntil(() -> home.findViewById(R.id.period_index_layout_adview).getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.title_igb_recommend).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.period_index_title_img_new).getVisibility());
    }

    @Test
    public void recommendButtonShowsTheAppWallAndTheBadgeRestsForADay() throws Exception {
        serve("1.0.0", "1.0.0", false, true, true);
        ActivityController<HeartHoleActivity> controller = Robolectric.buildActivity(HeartHoleActivity.class).setup();
        home = controller.get();
        View badge = home.findViewById(R.id.period_index_title_img_new);
        assertEquals(View.VISIBLE, badge.getVisibility());
        home.findViewById(R.id.title_igb_recommend).performClick();
        assertTrue(logged("GdtAppwall", "show app wall"));
        assertTrue(logged("StatService", "event v1000_recommend_button"));
        // Clicking the button hides the badge and logs both the app-wall and stat events.
        assertEquals(View.GONE, badge.getVisibility());
        controller.pause();
        assertTrue(logged("StatService", "page end HeartHoleActivity"));

        TestSupport.resetApp();
        home = Robolectric.buildActivity(HeartHoleActivity.class).setup().get();
        // A fresh activity after resetApp still hides the badge, so the click time outlives the
        // screen.
        assertEquals(View.GONE, home.findViewById(R.id.period_index_title_img_new).getVisibility());

        // 24 h plus 1 min is 86,400,000 + 60,000 = 86,460,000 ms before now. Stored under
        // recommend_new, that time makes the badge show again, so the rest lasts a day.
        long dayAndMinuteAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L - 60 * 1000L;
        home.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putLong("recommend_new", dayAndMinuteAgo).commit();
        TestSupport.resetApp();
        controller = Robolectric.buildActivity(HeartHoleActivity.class).setup();
        home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.period_index_title_img_new).getVisibility());
        // Closed while the badge pulses, the screen leaves no post of its own queued behind it.
        controller.pause().stop().destroy();
        // Running the main looper 4 s ahead executes anything due within that span. Whatever
        // remains is dumped below and used as the failure message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StringBuilder queued = new StringBuilder();
        Looper.getMainLooper().dump(queued::append, "");
        assertFalse(queued.toString(), queued.toString().contains(HeartHoleActivity.class.getName()));
    }
}
