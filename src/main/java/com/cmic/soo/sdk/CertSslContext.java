/*
 * Builds an SSLContext whose trust store holds exactly one X.509 certificate, decoded from a
 * Base64 string, so connections made with it accept only server chains that this certificate
 * validates. The constructor first decodes the certificate into the certificate field, then places
 * it in an empty in-memory key store, derives trust managers from that store and initializes the
 * context with them. Exceptions are printed rather than thrown, so getSslContext returns null if
 * setup fails.
 */
package com.cmic.soo.sdk;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CertSslContext {
    private SSLContext sslContext;
    private X509Certificate certificate;

    /**
     * 加载证书
     */
    private void loadCertificate(String certBase64) {
        if(certificate!=null){
            return;
        }
        InputStream ins = null;
        try {
            ins = new ByteArrayInputStream(Base64.decode(certBase64, Base64.DEFAULT));
            // generate a certificate
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // If parsing throws CertificateException, the certificate field stays null.
            certificate = (X509Certificate) certificateFactory.generateCertificate(ins);
        } catch (CertificateException e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public CertSslContext(String certBase64) {

        loadCertificate(certBase64);

        try {
            // trust only the loaded certificate
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password creates an empty store, which must happen
            // before any entry can be set.
            keyStore.load(null, null);

            keyStore.setCertificateEntry("cert", certificate);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext = SSLContext.getInstance("SSL");
            // Passing null key managers means no client certificate is offered, and a null
            // SecureRandom selects the default source.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public SSLContext getSslContext() {
        return sslContext;
    }
}
