/*
 * Checks that CertSslContext builds an SSLContext that trusts exactly the base64 certificate it is
 * given. A TLS server on the loopback address uses the key from the keystore named by the
 * javax.net.ssl.trustStore properties. Client handshakes then succeed only with that server's
 * certificate, fail with another self-signed certificate for the same name, and fail or are
 * skipped when the certificate does not parse. Conscrypt is turned off, so both ends use the JDK's
 * own TLS provider.
 */
package com.cmic.soo.sdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CertSslContextTest {

    /** Another self-signed certificate for the same name, made by the JDK's keytool. */
    private static String otherCertificate() throws Exception {
        // The key pair is generated into a PKCS12 file in a fresh temp directory. It uses the same
        // dname as the server, so the two certificates differ only in their key.
        File store = new File(Files.createTempDirectory("cert").toFile(), "other.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storepass", "changeit", "-alias", "o", "-keyalg", "RSA",
                "-dname", "CN=localhost").redirectErrorStream(true).start();
        // The tool's combined output is drained so the process cannot stall on a full pipe before
        // waitFor returns its exit code.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance(store, "changeit".toCharArray());
        // The DER bytes are base64-encoded, the same form the server's certificate is given in
        // below.
        return Base64.encodeToString(ks.getCertificate("o").getEncoded(), Base64.DEFAULT);
    }

    /**
     * Returns true once the handshake completes and false on any SSLException. Other I/O errors,
     * such as the 10-second read timeout, are not caught and fail the test.
     */
    private static boolean handshake(SSLContext context, int port) throws Exception {
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory()
                .createSocket(InetAddress.getLoopbackAddress(), port)) {
            socket.setSoTimeout(10000);
            socket.startHandshake();
            return true;
        } catch (SSLException e) {
            return false;
        }
    }

    @Test
    public void trustsOnlyTheGivenCertificate() throws Exception {
        // the build's stand-in server key (the pom makes it and names it as the trust store)
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore serverStore = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverStore, password);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the provider defaults. The server only
        // presents its key; it does not check client certificates.
        serverContext.init(kmf.getKeyManagers(), null, null);
        // The first alias in the store is taken as the server's entry, so its certificate is the
        // one the client should trust.
        String alias = serverStore.aliases().nextElement();
        String serverCert = Base64.encodeToString(serverStore.getCertificate(alias).getEncoded(), Base64.DEFAULT);

        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 3, InetAddress.getLoopbackAddress())) {
            Thread acceptor = new Thread(() -> {
                // Three accepts, one for each handshake attempt below. Each server-side failure is
                // swallowed, because two of the attempts are meant to be refused.
                for (int i = 0; i < 3; i++) {
                    try (SSLSocket s = (SSLSocket) server.accept()) {
                        s.setSoTimeout(10000);
                        s.startHandshake();
                    } catch (Exception ignored) {
                    }
                }
            });
            acceptor.start();
            assertTrue(handshake(new CertSslContext(serverCert).getSslContext(), server.getLocalPort()));
            assertFalse(handshake(new CertSslContext(otherCertificate()).getSslContext(), server.getLocalPort()));
            // a certificate that does not parse trusts nothing (or leaves no context at all)
            SSLContext none = new CertSslContext(Base64.encodeToString("not a cert".getBytes(), Base64.DEFAULT))
                    .getSslContext();
            // When the context is null, no third connection is made, so the acceptor may still be
            // waiting; the bounded join below keeps the test from hanging.
            assertTrue(none == null || !handshake(none, server.getLocalPort()));
            acceptor.join(20000);
        }
    }
}
