/*
 * Starts installing the app update once the system download manager finishes the download whose id
 * is in the shared static AppUpdateUtil.downloadID. onReceive ignores any other download, finds
 * the local file through queryDownloadedApk, and hands ApplicationUtil.installApk a URI for it.
 * queryDownloadedApk is public and static, so other code can ask for the same file directly.
 */
package com.zalvidor.main.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bellebex.commonlib.utils.AppUpdateUtil;
import com.bellebex.commonlib.utils.ApplicationUtil;

import java.io.File;
import java.util.Objects;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the fallback when the broadcast carries no id.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // 找到任务对应的下载链接和目录（对应了下载的路径）
        if (AppUpdateUtil.downloadID != downloadId) {
            return;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download manager URI is only kept below Android M; from M on it is replaced by a
        // FileProvider URI.
        Uri apkUri = dm.getUriForDownloadedFile(downloadId);
        File apkFile = queryDownloadedApk(context);
        if (apkFile == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The authority is the package name plus ".provider", so it must match the provider
            // declared for this app.
            apkUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", apkFile);
        }
        ApplicationUtil.installApk(context, apkUri);
    }

    public static File queryDownloadedApk(Context context) {
        File targetApkFile = null;
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // -1 means no download has been recorded, and the method returns null without querying.
        if (AppUpdateUtil.downloadID != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(AppUpdateUtil.downloadID);
            // Only a finished download with that id matches, so a failed or running one leaves the
            // cursor empty and the result null.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cursor = downloader.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        // requireNonNull throws if the stored local URI has no path part.
                        targetApkFile = new File(Objects.requireNonNull(Uri.parse(uriString).getPath()));
                    }
                }
                cursor.close();
            }
        }
        return targetApkFile;
    }
}
