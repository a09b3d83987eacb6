/*
 * Shows PrivacyDialog over a plain activity. Checks that it loads the given clause URL in a
 * WebView with JavaScript on, colours its bar and title, follows page title and progress through
 * the WebChromeClient, and closes from its back view.
 */
package cc.quicklogin.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.quicklogin.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    @Test
    public void showsClausePageUnderItsTitleBarAndClosesOnBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://terms.example/clause.html";
        // The third argument is a colour resource id for the bar and the last is a plain ARGB
        // title colour; the string and the null in between are passed as given.
        PrivacyDialog dialog = new PrivacyDialog(activity, url, R.color.nav_bg, "quick_login_back", null, 0xFF123456);
        dialog.show();

        WebView webView = dialog.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // the bar colour is a resource id, the title colour a plain colour: both pass ColorUtils
        assertEquals(activity.getColor(R.color.nav_bg),
                ((ColorDrawable) dialog.findViewById(R.id.privacy_rl).getBackground()).getColor());
        TextView title = dialog.findViewById(R.id.title);
        assertEquals(0xFF123456, title.getCurrentTextColor());
        // The chrome client is taken from the shadow and called directly, standing in for a loaded
        // page that reports its title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Terms");
        assertEquals("Terms", title.getText().toString());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        // At 100 percent the progress bar must no longer be shown.
        assertFalse(dialog.findViewById(R.id.progressBar).isShown());

        dialog.findViewById(R.id.back).performClick();
        assertFalse(dialog.isShowing());
    }
}
