/*
 * Robolectric tests for CommonUtil's clipboard, gallery-save and string helpers. The clipboard and
 * save tests run against a real Activity and check only what is visible afterwards: the clipboard
 * contents, the last broadcast, and the copied file on disk. The string tests call the static
 * helpers with plain values, including the null, empty and malformed cases.
 */
package com.bellebex.commonlib.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilTest {

    @Test
    public void clipboardRoundTripsPlainTextOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh clipboard reads back as an empty string, not null.
        assertEquals("", CommonUtil.getClipboardText(activity));

        CommonUtil.setPasteboardText(activity, "邀请码 8848");
        // Runs the work queued on the main looper, so the clip set just before is in place when it
        // is read back.
        ShadowLooper.idleMainLooper();
        assertEquals("邀请码 8848", CommonUtil.getClipboardText(activity));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // An HTML clip set straight on the system clipboard also reads back as "", so a clip that
        // is not plain text gives the same answer as an empty clipboard.
        clipboard.setPrimaryClip(ClipData.newHtmlText("l", "x", "<b>x</b>"));
        assertEquals("", CommonUtil.getClipboardText(activity));
    }

    @Test
    public void savesAnImageCopyAndAnnouncesItToTheGallery() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File src = File.createTempFile("shot", ".jpg");
        Files.write(src.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));

        assertTrue(CommonUtil.saveImageToSystemMedia(activity, src.getPath()));
        // The copy's location is not returned, so the test takes it from the data URI of the last
        // broadcast the application sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File copy = new File(scan.getData().getPath());
        // The copy lands directly in the external storage root. Canonical paths are compared so
        // that symlinks in temp paths do not break the check.
        assertEquals(Environment.getExternalStorageDirectory().getCanonicalPath(),
                copy.getParentFile().getCanonicalPath());
        assertEquals("jpeg", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // Saving copies the file: the source is neither moved nor deleted.
        assertTrue(src.exists());

        int count = sent.size();
        // A missing source returns false and sends no broadcast, which is why the broadcast count
        // must stay unchanged.
        assertFalse(CommonUtil.saveImageToSystemMedia(activity, src.getPath() + ".missing"));
        assertEquals(count, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void stringHelpers() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("old"));
        // Parts split on ';' are appended after the entries already in the list. A null input on
        // the next call adds nothing and does not throw.
        CommonUtil.splitUrlToList("https://a.example/x;https://b.example/y", list);
        CommonUtil.splitUrlToList(null, list);
        assertEquals(Arrays.asList("old", "https://a.example/x", "https://b.example/y"), list);

        // Spaces, '\n' and '\t' are removed anywhere in the string, but '\r' is kept: " a b\n\r\tc
        // " becomes "ab\rc".
        assertEquals("ab\rc", CommonUtil.trimString(" a b\n\r\tc "));
        assertNull(CommonUtil.trimString(null));

        // Only an all-digit string counts; empty, null, a minus sign and a decimal point all give
        // false.
        assertTrue(CommonUtil.isNumeric("0123456789"));
        assertFalse(CommonUtil.isNumeric(""));
        assertFalse(CommonUtil.isNumeric(null));
        assertFalse(CommonUtil.isNumeric("-1"));
        assertFalse(CommonUtil.isNumeric("1.5"));
    }
}
