package tmpdebug;
import android.app.DownloadManager;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test public void t() {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://dl.example.com/a.apk"));
            request.allowScanningByMediaScanner();
            request.setDestinationInExternalPublicDir("bellebex/", "a.apk");
        } catch (Throwable e) { System.out.println("DBG"); e.printStackTrace(System.out); }
    }
}
