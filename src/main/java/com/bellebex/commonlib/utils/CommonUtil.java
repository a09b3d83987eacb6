/*
 * Small helpers for clipboard text, copying an image into external storage for the media scanner,
 * splitting semicolon-separated URLs, and simple string checks.
 */
package com.bellebex.commonlib.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

public class CommonUtil {
    public static String getClipboardText(Activity activity) {
        String result = "";
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only plain-text clips are read, and only their first item; in any other case the empty
        // string is returned.
        if (clipboard.hasPrimaryClip() && Objects.requireNonNull(clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            result = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        }
        return result;
    }


    public static void setPasteboardText(final Activity activity, final String text) {
        // Posted to the UI thread, so it may be called from any thread, but the write happens
        // later, not before this method returns.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", text));

            }
        });
    }

    public static boolean saveImageToSystemMedia(Activity activity, String imgPath) {
        try {
            File file = new File(imgPath);
            if (file.exists()) {
                // Copies to the external storage root under a millisecond timestamp name such as
                // <millis>.jpg, then asks the media scanner to index it; returns true only when
                // the copy exists.
                String newPath = Environment.getExternalStorageDirectory() + "//" + System.currentTimeMillis() + ".jpg";
                FileUtil.saveFile(imgPath, newPath);
                File newFile = new File(newPath);
                if (newFile.exists()) {
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
            return false;
        }
    }

    public static void splitUrlToList(String url, ArrayList<String> urlList) {
        if (url == null) {
            return;
        }
        // String.split drops trailing empty pieces but keeps inner ones: "a;;b;" appends a, an
        // empty string and b.
        String[] urls = url.split(";");
        if (urls.length > 0) {
            urlList.addAll(Arrays.asList(urls));
        }
    }


    public static String trimString(String content) {
        /**
         * 去点换行符、空格
         */
        if (content == null) {
            return null;
        }
        // Removes newlines, tabs and spaces anywhere in the text, not just at the ends; carriage
        // returns remain.
        return content.replaceAll("[\n\t]", "").replaceAll(" ", "");
    }

    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        // Accepts only ASCII digits, so "-1" and "1.5" give false; the empty case was rejected
        // above because this pattern matches it.
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }
}
