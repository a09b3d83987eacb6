/*
 * Robolectric tests for two widgets. The first shows a ClauseDialog and walks its view tree by
 * fixed ids to check the title text, the WebView's URL and the back button. The second reads
 * LoadingImageView's private animation field by reflection to check its spinner.
 */
package com.cmic.soo.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.TextView;

import com.cmic.soo.sdk.LanguageText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void clauseDialogShowsTitleBarAndWebViewAndCancelsOnBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://terms.example/cm.html";
        // An empty title is passed to show the fallback to the default clause title.
        ClauseDialog dialog = new ClauseDialog(activity, android.R.style.Theme_Light_NoTitleBar, "", url);
        dialog.show();

        // built-in title bar (id 0x111111) with back button (0x222222); an empty title falls back
        // to the default text of language 0
        ViewGroup titleBar = dialog.findViewById(0x111111);
        boolean titleShown = false;
        // The title bar's children are scanned, because the title TextView has no id of its own.
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            titleShown |= titleBar.getChildAt(i) instanceof TextView && LanguageText.DEFAULT_CLAUSE_TITLE[0]
                    .equals(((TextView) titleBar.getChildAt(i)).getText().toString());
        }
        assertTrue(titleShown);
        // The WebView is taken as the second child of the title bar's parent, so a change to that
        // layout order breaks this lookup.
        WebView webView = (WebView) ((ViewGroup) titleBar.getParent()).getChildAt(1);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Clicking the back button dismisses the dialog.
        dialog.findViewById(0x222222).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingImageViewLoadsItsSpinner() throws Exception {
        LoadingImageView view = new LoadingImageView(Robolectric.buildActivity(Activity.class).setup().get());
        // The private field is reached by its name "animation", so renaming it breaks this test.
        Field field = LoadingImageView.class.getDeclaredField("animation");
        field.setAccessible(true);
        Animation animation = (Animation) field.get(view);
        assertTrue(animation instanceof RotateAnimation);
        assertTrue(animation.getInterpolator() instanceof LinearInterpolator);
    }
}
