package com.obrabex.apps.xinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obrabex.apps.matrix.account.logic.IAccountStragegy;
import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.apps.xinyu.common.upgrade.UpgradeManager;
import com.obrabex.lib.webc.WebcClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests share: the stand-in server, a fresh app state, waiting for the network. */
public final class TestSupport {
    /** The data folder of the stand-in server the tests talk to. */
    public static File serverData = new File("stubs/server/data");
    private static Process server;

    private TestSupport() {
    }

    /** Starts the stand-in server on a fresh data folder, unless one answers on port 80 already. */
    public static synchronized void ensureServer() throws Exception {
        if (server != null || portOpen()) {
            return;
        }
        serverData = new File("target/stand-in-data");
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--fresh", "--data", serverData.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (server != null) {
                server.destroy();
            }
        }));
        for (int i = 0; i < 100 && !portOpen(); i++) {
            Thread.sleep(100);
        }
    }

    /** Stops the server that ensureServer started, so that the app meets a network error. */
    public static synchronized void stopServer() throws Exception {
        if (server == null) {
            fail("the stand-in server on port 80 was not started by the tests");
        }
        server.destroy();
        server.waitFor();
        server = null;
        while (portOpen()) {
            Thread.sleep(50);
        }
    }

    /** Starts the stopped server again on the same data. */
    public static synchronized void restartServer() throws Exception {
        if (server != null) {
            return;
        }
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--data", serverData.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-in-server.log"))).start();
        for (int i = 0; i < 100 && !portOpen(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean portOpen() {
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Forgets the app's singletons, which would otherwise keep the previous test's context. */
    public static void resetApp() throws Exception {
        for (String name : new String[] {"com.obrabex.apps.xinyu.common.account.AccountSystemFacade",
                "com.obrabex.apps.xinyu.common.account.MineInfoModel", "com.obrabex.apps.xinyu.common.AppInfoModel",
                "com.obrabex.apps.matrix.account.logic.AccountManager"}) {
            Field field = Class.forName(name).getDeclaredField("_instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        UpgradeManager.cleanUp();
        WebcClient.setup(ServerCfg.HOST, WebcClient.DEFAULT_PORT, "http");
    }

    /** Runs the main looper, 20 ms a step, until the condition holds, failing after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** The last code the stand-in server sent to the phone. */
    public static String inbox(String phone) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1/inbox/" + phone).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The stand-in server's config.latest answer, as its data folder holds it. */
    public static JSONObject readConfig() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(serverData, "config.json").toPath()), StandardCharsets.UTF_8));
    }

    public static void writeConfig(JSONObject config) throws Exception {
        Files.write(new File(serverData, "config.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Registers a new account through the app's account facade, which logs it in; returns its phone. */
    public static String registerAndLogin(Context context, String password) throws Exception {
        final String phone = newPhone();
        final AccountSystemFacade facade = AccountSystemFacade.getInstance(context);
        final boolean[] done = {false};
        facade.registerVerifyNum(phone, new IAccountStragegy.ValidateCallback() {
            @Override
            public void onSucc(boolean isRegistered) {
                done[0] = true;
            }

            @Override
            public void onError(int ret, String msg) {
                fail(msg);
            }
        });
        waitUntil(() -> done[0]);
        facade.register(phone, Integer.parseInt(inbox(phone)), "小" + phone.substring(7), password, null, "test-device",
                false, new IAccountStragegy.ProgressCallback() {
                    @Override
                    public void onSucc() {
                    }

                    @Override
                    public void onError(int ret, String msg) {
                        fail(msg);
                    }

                    @Override
                    public void onPregress(long current, long total) {
                    }
                });
        waitUntil(facade::isLogin);
        return phone;
    }

    /** Creates the activity that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A phone number no test has used before. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /** Draws the activity's window into target/screens/NAME.png (needs native graphics). */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
