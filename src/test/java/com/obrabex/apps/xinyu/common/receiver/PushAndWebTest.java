/*
 * Tests how the app handles pushed messages, links, finished downloads and the web page's back
 * key. Before each test, setUp makes sure the local server is answering and clears the app's
 * singletons so no test sees another's state. Pushes go through push(), which sends a JSON body
 * built by message() as a broadcast and drains the main looper, so the receiver has run before any
 * assertion. Downloads are read back through the shadow download manager, and completeDownload
 * swaps in a download service that reports a chosen file.
 */
package com.obrabex.apps.xinyu.common.receiver;

import static com.obrabex.apps.xinyu.TestSupport.follow;
import static com.obrabex.apps.xinyu.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obrabex.apps.matrix.webview.WebViewActivity;
import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.TestSupport;
import com.obrabex.apps.xinyu.WelcomeActivity;
import com.obrabex.apps.xinyu.common.LinkFactory;
import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PushAndWebTest {
    private static final String DOWNLOAD_LINK = "xinyu://download?url=http%3A%2F%2F127.0.0.1%2Fstatic%2Fgmq.apk&title=gmq&desc=app&apkName=com.example.none";
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void push(String content) {
        // Clearing first means each count of notifications reflects only this push, so the filter
        // test's zero checks are not spoiled by an earlier one.
        notifications.cancelAll();
        Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName());
        app.sendBroadcast(intent.putExtra("content", content));
        // The broadcast is only delivered when the main looper runs, so without this idle every
        // notification assertion would see nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message(int type, String link, String version, String channel) throws Exception {
        return new JSONObject().put("type", type).put("title", "新应用").put("text", "快来看看").put("ticker", "推荐")
                .put("link", link).put("version", version).put("channel", channel).toString();
    }

    private ShadowDownloadManager downloads(Context context) {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void pushBecomesANotificationWhoseLinkDownloads() throws Exception {
        // Setting up the splash must send a FEEDBACK broadcast carrying a non-empty token. The
        // loop ORs over every recorded broadcast, so any one of them is enough.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        boolean registered = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            registered |= "com.tencent.android.tpush.action.FEEDBACK".equals(broadcast.getAction())
                    && broadcast.getStringExtra("token").length() > 0;
        }
        assertTrue(registered);

        push(message(1, DOWNLOAD_LINK, "1.0.0", "1001001,1002001"));
        // The notification is looked up under id 1, and its title and text are the ones set in
        // message().
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("新应用", shadowOf(notification).getContentTitle().toString());
        assertEquals("快来看看", shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.icon_apps, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertArrayEquals(new long[] {50, 400}, notification.vibrate);

        // The notification opens the home activity, and building home from that saved intent is
        // what queues the download, checked as request 0.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HeartHoleActivity.class.getName(), open.getComponent().getClassName());
        HeartHoleActivity home = Robolectric.buildActivity(HeartHoleActivity.class, open).setup().get();
        DownloadManager.Request request = downloads(home).getRequest(0);
        assertEquals("http://127.0.0.1/static/gmq.apk", shadowOf(request).getUri().toString());
        assertEquals("gmq", shadowOf(request).getTitle().toString());
        boolean reported = false;
        // The download must also be reported under the StatService log tag, with this exact event
        // text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            reported |= item.msg.equals("event v1000_download [v1000_download_push]");
        }
        assertTrue(reported);
    }

    @Test
    public void channelVersionAndInstalledAppFilterPushes() throws Exception {
        // A download link that names this app's own package.
        String installed = "xinyu://download?url=u&title=t&desc=d&apkName=" + app.getPackageName();
        // Each row is type, link, version and channel. Each one differs from a shown push in one
        // field (a channel list, a version, or the installed-package link), and each must post
        // nothing.
        String[][] hidden = {{"2", "", "", "1002001"}, {"2", "", "9.9.9", ""}, {"1", installed, "", ""}};
        for (String[] c : hidden) {
            push(message(Integer.parseInt(c[0]), c[1], c[2], c[3]));
            assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        }
        push("not json");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // Type 2 with every field empty posts one notification, so empty channel and version do
        // not filter a push.
        push(message(2, "", "", ""));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void linksDownloadOrBrowse() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HeartHoleActivity home = Robolectric.buildActivity(HeartHoleActivity.class).setup().get();
        // A plain http link returns true and starts ACTION_VIEW on the same URL. An unknown xinyu
        // host also returns true but queues no download.
        assertTrue(LinkFactory.execute(home, "http://127.0.0.1/static/duty.html", null));
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://127.0.0.1/static/duty.html", browse.getDataString());
        assertTrue(LinkFactory.execute(home, "xinyu://other?url=x", null));
        assertEquals(0, downloads(home).getRequestCount());

        // The return value is not checked here; only the request count rising from 0 to 1 is.
        LinkFactory.execute(home, DOWNLOAD_LINK, null);
        assertEquals(1, downloads(home).getRequestCount());
    }

    /** The download manager's answer for a finished download: the file it wrote. */
    private void completeDownload(final String path) {
        // The query override ignores its argument and always returns one row whose local file name
        // is path. Registering it on the base context makes the receiver's service lookup get it.
        DownloadManager finished = new DownloadManager(app) {
            @Override
            public Cursor query(DownloadManager.Query query) {
                MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_LOCAL_FILENAME});
                cursor.addRow(new Object[] {path});
                return cursor;
            }
        };
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.DOWNLOAD_SERVICE, finished);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCompletedApkDownloadOpensTheInstaller() throws Exception {
        completeDownload("/sdcard/data/com.obrabex.apps.xinyu/download/notes.txt");
        assertNull(shadowOf(app).getNextStartedActivity());
        completeDownload("/sdcard/data/com.obrabex.apps.xinyu/download/gmq.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file:///sdcard/data/com.obrabex.apps.xinyu/download/gmq.apk", install.getDataString());
    }

    @Test
    public void webPageBackStepsThroughHistoryUnlessThePageTakesIt() throws Exception {
        HeartHoleActivity home = Robolectric.buildActivity(HeartHoleActivity.class).setup().get();
        WebViewActivity.start(home, "http://127.0.0.1/static/duty.html", "协议");
        WebViewActivity page = follow(home, WebViewActivity.class);
        // The web view is reached by position: the second child of the layout that is the first
        // child of the content frame.
        WebView webView = (WebView) ((LinearLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("http://127.0.0.1/static/duty.html", shadowOf(webView).getLastLoadedUrl());

        // While history can go back, the back key calls goBack once instead of closing the page.
        shadowOf(webView).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // The page's Life interface is called by reflection as the page script would. With
        // isControle true, back loads javascript:App.TriggerBack() instead. Resetting it to false
        // lets the next back fall through.
        Object life = shadowOf(webView).getJavascriptInterface("Life");
        Method controleBack = life.getClass().getMethod("ControleBack", String.class, int.class);
        controleBack.setAccessible(true);
        controleBack.invoke(life, "{\"isControle\":true}", 0);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:App.TriggerBack()", shadowOf(webView).getLastLoadedUrl());
        controleBack.invoke(life, "{\"isControle\":false}", 0);

        // With no history left, back finishes the page.
        shadowOf(webView).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // An intent with no url makes the activity finish at once and show the url is empty toast.
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("url is empty", ShadowToast.getTextOfLatestToast());
    }
}
