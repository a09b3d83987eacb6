/*
 * Callback for privacy-item clicks, passing the clicked view and privacy name.
 */
package cc.quicklogin.sdk.open;

import android.view.View;

public interface PrivacyClickListener {
    void onClick(View v, String privacyName);
}
