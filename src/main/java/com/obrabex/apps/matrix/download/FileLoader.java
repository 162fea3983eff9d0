/*
 * Starts file downloads through the system download manager and opens the results. If enqueuing
 * the download throws for any reason, the URL is opened in a browser instead. When external
 * storage is mounted, the download is saved as an ".apk" file in a per-package folder. openApkFile
 * hands such a file to the package installer, and FileDownloadReceiver calls it once a download
 * completes.
 */
package com.obrabex.apps.matrix.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

public class FileLoader {
    private static final String TAG = FileLoader.class.getSimpleName();
    
    /**
     * The download is visible in the notification shade and in the Downloads UI. It may use mobile
     * data or Wi-Fi, but not roaming. Title and description label the system notification.
     */
    @SuppressLint("InlinedApi")
    public static void load(Context context, String url, String title, String desc) {
        try {
            long id;
            DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            request.setTitle(title);
            request.setDescription(desc);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            
            // Without mounted external storage, no destination is set and the download manager
            // picks its own location.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.i(TAG, "sd card exists!");
                Uri destinationUri = FileLoader.getExternalUri(context, title);
                request.setDestinationUri(destinationUri);
            } else {
                Log.i(TAG, "sd card does not exist!");
            }
            id = downloadManager.enqueue(request);
            Log.i(FileLoader.class.getSimpleName(), "FileDownLoader.load():   id=" + id);
        } catch (Throwable e) {
            SwitchLogger.e(TAG, "调用系统下载组件失败，使用浏览器下载...");
            SwitchLogger.e(TAG, "FileDownloader.load() : e = " + e.toString());
            e.printStackTrace();
            openUrl(context, url);
        }
    }
    
    /**
     * Creates any missing folders and builds a file URI named after the title. For example, the
     * title "app" becomes ".../data/<package>/download/app.apk", while "app.apk" keeps its name.
     */
    private static Uri getExternalUri(Context context, String fileName) {
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "data/" + context.getPackageName() + "/download");
        downloadDir.mkdirs();

        String tmpName = fileName;
        if (!tmpName.endsWith(".apk")) {
            tmpName += ".apk";
        }

        File file = new File(downloadDir.getAbsolutePath() + File.separator + tmpName);
        Log.i(TAG, "file.getPath()=" + file.getPath());
        return Uri.fromFile(file);
    }
    
    public static void openApkFile(Context context, String path){
        if (context == null || path == null || "".equals(path) || !path.endsWith(".apk")) {
            return;
        }
        if (!path.startsWith("file://")) {
            path = "file://" + path;
        }
        Log.i(FileLoader.class.getSimpleName(), "openApkFile():path=" + path);
        try{
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is required because the caller may pass a non-Activity
            // context, such as the receiver's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path),  "application/vnd.android.package-archive");
            context.startActivity(intent);
        }catch(Exception e) {
            Log.w(FileLoader.class.getSimpleName(), "open apk failed,e=" + e);
            e.printStackTrace();
        }
    }
    
    /**
     * Opens the URL in a browsable activity. If no activity can be started, a short toast is shown
     * instead of throwing.
     */
    public static void openUrl(Context context, String url) {
        try {
            Log.d(TAG, "openUrl：url = " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // setFlags replaces any earlier flags, so it must come before the addFlags call that
            // adds CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "打开浏览器失败", Toast.LENGTH_SHORT).show();
        }
    }
}
