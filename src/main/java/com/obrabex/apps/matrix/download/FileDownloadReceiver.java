/*
 * Reacts to the download manager's broadcasts. When a download completes, it looks up where that
 * download's file was saved and passes the path to FileLoader.openApkFile, which offers the file
 * to the package installer. A notification-click broadcast is accepted but does nothing.
 */
package com.obrabex.apps.matrix.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

public class FileDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        Log.d("FileLoadCompleteReceiver", "onReceive()   action = " + action);
        // Only the completion action leads to any work.
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            this.loadComplete(context, intent);
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
        }
    }
    
    @SuppressLint("InlinedApi")
    private void loadComplete(Context context, Intent intent) {
        // The id falls back to 0 when the broadcast carries no download id extra.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        // The query filters by a single id, so the file path is read from the first row.
        cursor.moveToNext();
        String path;
        // The path is looked up through a fallback chain. The local file name comes first; if
        // reading it throws, the local URI is tried. If that URI does not end in ".apk", the
        // "file_path" column is tried. If both later reads fail, the path becomes "", which
        // openApkFile ignores.
        try {
            path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (!path.endsWith(".apk")) {
                    path = cursor.getString(cursor.getColumnIndex("file_path"));
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                path = "";
            } 
            
        }
        // The cursor is closed before the installer is started; the path string is all that is
        // needed afterwards.
        cursor.close();
        FileLoader.openApkFile(context, path);
    }
}
