/*
 * getInstance hands out one cache per type name, each over its own folder under the app cache
 * directory, and every instance shares one pool of three worker threads. get names the cache file
 * by the MD5 hex of the url and downloads it on a worker when needed. It posts progress, failure
 * and completion to the main looper. getImage wraps get and decodes the finished file into a
 * bitmap before calling back.
 */
package com.obrabex.libs.webCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP into a cache folder of their own type and serves them from there on
 * later calls. Every callback runs on the main thread.
 */
public class WebCache {
    private static final String TAG = WebCache.class.getSimpleName();
    public static final int ERROR_DOWNLOAD = 1;
    public static final int ERROR_DECODE = 2;

    /**
     * Guarded by the synchronized getInstance, so two callers asking for the same type get the
     * same object.
     */
    private static final Map<String, WebCache> instances = new HashMap<String, WebCache>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public interface GetImageCallback {
        void onProgress(String url, int percent, ImageView imageView);

        void onFail(String url, int errorCode, ImageView imageView);

        void onDone(String url, Bitmap bitmap, ImageView imageView);
    }

    public interface GetCallback {
        void onProgress(String url, int percent, Object target);

        void onFail(String url, int errorCode, Object target);

        void onDone(String url, File file, Object target);
    }

    private final File dir;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized WebCache getInstance(Context context, String type) {
        WebCache cache = instances.get(type);
        if (cache == null) {
            cache = new WebCache(new File(context.getCacheDir(), "webcache/" + type));
            instances.put(type, cache);
        }
        return cache;
    }

    private WebCache(File dir) {
        this.dir = dir;
    }

    public void getImage(String url, final GetImageCallback callback, ImageView imageView, boolean refresh) {
        get(url, new GetCallback() {
            @Override
            public void onProgress(String url, int percent, Object target) {
                callback.onProgress(url, percent, (ImageView) target);
            }

            @Override
            public void onFail(String url, int errorCode, Object target) {
                callback.onFail(url, errorCode, (ImageView) target);
            }

            @Override
            public void onDone(String url, File file, Object target) {
                // Decoding runs in onDone, which is posted to the main thread, so the bitmap is
                // decoded there.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null) {
                    // A file that BitmapFactory cannot decode is reported as ERROR_DECODE and
                    // stays in the cache.
                    callback.onFail(url, ERROR_DECODE, (ImageView) target);
                } else {
                    callback.onDone(url, bitmap, (ImageView) target);
                }
            }
        }, imageView, refresh);
    }

    /** Hands on the cached file of the url, downloading it first when it is missing or refresh is set. */
    public void get(final String url, final GetCallback callback, final Object target, final boolean refresh) {
        // The same url always maps to the same file name, so a later call finds the earlier
        // download.
        final File file = new File(dir, md5(url));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // With refresh set, the file is fetched again even when present; an existing copy
                // is replaced only if the new download completes.
                if (refresh || !file.exists()) {
                    if (!download(url, file, callback, target)) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(url, ERROR_DOWNLOAD, target);
                            }
                        });
                        // On failure onDone is never posted, so each call ends in exactly one of
                        // onFail or onDone.
                        return;
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone(url, file, target);
                    }
                });
            }
        });
    }

    private boolean download(final String url, File file, final GetCallback callback, final Object target) {
        // Bytes go to a .tmp sibling first, so a half-written download is never seen under the
        // final name by file.exists().
        File tmp = new File(dir, file.getName() + ".tmp");
        try {
            // Creates the type folder on first use, since getInstance does not.
            dir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // Any status other than 200 counts as a failed download.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength is -1 when the server sends no length, and then no progress is
            // posted.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // done is a long, so done * 100 cannot overflow an int; 4096 of 8192 bytes
                    // gives 50.
                    final int percent = (int) (done * 100 / total);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(url, percent, target);
                        }
                    });
                }
            }
            out.close();
            in.close();
            // The rename result is the success value, so a rename that fails is reported as a
            // download failure.
            return tmp.renameTo(file);
        } catch (Exception e) {
            SwitchLogger.w(TAG, "download " + url + " failed: " + e);
            // Removes the partial .tmp so the next attempt starts from nothing.
            tmp.delete();
            return false;
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the name falls back to the url's hashCode.
            return String.valueOf(text.hashCode());
        }
    }
}
