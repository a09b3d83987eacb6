/*
 * Queues an APK download with the system DownloadManager and keeps the returned id in downloadID
 * for later lookups of that download.
 */
package com.bellebex.commonlib.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class AppUpdateUtil {
    /**
     * Stays 0 until an enqueue succeeds; a failed call keeps the previous id.
     */
    public static long downloadID = 0;
    public static void downLoadAPK(Context context, String downloadUrl, String subPath, String title) {
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);//在系统下载管理界面中可见
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            // subPath and title are joined without a separator, so subPath needs a trailing slash:
            // "game/" + "a.apk" lands in Downloads/game/a.apk.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, subPath + title);
            downloadID = downloadManager.enqueue(request);
        } catch (Exception e) {

        }
    }
}
