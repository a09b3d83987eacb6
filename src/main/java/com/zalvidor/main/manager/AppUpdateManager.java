/*
 * Installs an update APK for the running app, reusing a copy already in the public Downloads
 * folder when its signing certificates match the installed app and otherwise starting a download.
 * updateApp derives a per-version, per-agent file name from the URL, checks any cached file with
 * hasSameSignature, then either installs it or hands the URL to AppUpdateUtil.downLoadAPK with the
 * same folder and file name.
 */
package com.zalvidor.main.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.bellebex.commonlib.utils.AppUpdateUtil;
import com.bellebex.commonlib.utils.ApplicationUtil;
import com.bellebex.commonlib.utils.LogUtil;

import java.io.File;
import java.util.Arrays;

public class AppUpdateManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static final AppUpdateManager ourInstance = new AppUpdateManager();

    public static AppUpdateManager getInstance() {
        return ourInstance;
    }

    private AppUpdateManager() {
    }

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void updateApp(final Activity activity, final String url, final int versionCode, final int agentId) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/bellebex/";
                int start = url.lastIndexOf('/');
                int end = url.lastIndexOf('.');
                // Takes the URL's last path segment without its extension, so ".../game.apk" with
                // versionCode 12 and agentId 3 becomes "game_st_12_3.apk"; the URL needs a '.'
                // after its last '/' or substring throws.
                String fileName = url.substring(start + 1, end) + "_st_" + versionCode + "_" + agentId + ".apk";
                filePath += fileName;
                LogUtil.print(filePath);
                File apkFile = new File(filePath);
                // A file that fails the signature check is deleted so the exists check below falls
                // through to a fresh download.
                if (apkFile.exists() && !hasSameSignature(activity, apkFile)) {
                    LogUtil.print("apk file signature mismatch, download again");
                    apkFile.delete();
                }
                if (apkFile.exists()) {
                    LogUtil.print("apk file exist, only install");
                    Uri uri = null;
                    // From API 23 a content URI from FileProvider is used, whose authority is the
                    // package name plus ".provider"; a provider must be declared with that
                    // authority for getUriForFile to succeed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", apkFile);
                    } else {
                        uri = Uri.fromFile(apkFile);
                    }
                    ApplicationUtil.installApk(activity, uri);
                } else {
                    LogUtil.print("download apk from server");
                    AppUpdateUtil.downLoadAPK(activity, url, "bellebex/", fileName);
                }
            }
        });
    }

    /**
     * Returns false when either package info or signature array is missing, the archive has no
     * signatures, or any call throws, so any doubt leads to deletion and re-download; otherwise
     * the arrays must match element by element in order.
     */
    private static boolean hasSameSignature(Context ctx, File apk) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null || archive.signatures == null || installed.signatures == null
                    || archive.signatures.length == 0) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception ex) {
            LogUtil.printExceptionInfo(ex);
            return false;
        }
    }
}
