// Stand-in for the upload SDK (no upload service can be had here). It sends the file's bytes with
// the upload token and key to the upload endpoint of the stand-in server in stubs/server, which
// stores them under the key, and reports progress and the result on the main thread.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class IO {
    /** The stand-in server's upload endpoint, on this machine. */
    public static final String UP_HOST = "http://127.0.0.1:80/upload";

    /**
     * The extra argument is ignored here, whereas the real SDK takes upload options from it.
     */
    public static void putFile(Context context, final Authorizer auth, final String key, final Uri uri,
            Object extra, final CallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                int status = -1;
                String body = null;
                try {
                    File file = new File(uri.getPath());
                    final long total = file.length();
                    // Key and token go in the query string to a local endpoint, whereas the real
                    // SDK sends them as form fields to the provider's upload service.
                    HttpURLConnection conn = (HttpURLConnection) new URL(UP_HOST + "?key="
                            + URLEncoder.encode(key, "UTF-8") + "&token="
                            + URLEncoder.encode(auth.getUploadToken(), "UTF-8")).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setFixedLengthStreamingMode(total);
                    OutputStream out = conn.getOutputStream();
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[4096];
                    long sent = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        sent += len;
                        final long current = sent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onProcess(current, total);
                            }
                        });
                    }
                    in.close();
                    out.close();
                    status = conn.getResponseCode();
                    InputStream response = status == 200 ? conn.getInputStream() : conn.getErrorStream();
                    body = response == null ? "" : read(response);
                } catch (Exception e) {
                    body = e.toString();
                }
                final int statusCode = status;
                final String responseBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == 200) {
                            callBack.onSuccess(new UploadCallRet(statusCode, responseBody, key));
                        } else {
                            callBack.onFailure(new CallRet(statusCode, responseBody));
                        }
                    }
                });
            }
        }.start();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
