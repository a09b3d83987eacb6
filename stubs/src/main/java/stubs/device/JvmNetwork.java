// Stand-in for the device's cellular android.net.Network: Robolectric's Network cannot open
// connections (it resolves names through Android's DNS), so this one opens them with the JVM's own
// URL.openConnection (which honours -Djdk.net.hosts.file, pointing the login hosts at this machine).
package stubs.device;

import android.net.Network;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class JvmNetwork extends Network {
    public JvmNetwork(int netId) {
        super(netId);
    }

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
