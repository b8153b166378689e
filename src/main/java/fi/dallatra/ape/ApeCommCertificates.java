/*
 * Builds TLS socket factories that trust one certificate, read from a raw resource. The
 * constructor loads it once into a TrustManagerFactory, and each getSSLSocketFactory call builds a
 * fresh TLS context from those trust managers.
 */
package fi.dallatra.ape;

import android.content.Context;

import fi.dallatra.ape.comm.SSLSocketFactoryEx;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The trust for the TMCP servers: only certificates issued by the CA in res/raw/rootca (PEM).
 */
public class ApeCommCertificates {
    private final TrustManagerFactory tmf;

    public ApeCommCertificates(Context context) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty in-memory keystore; setCertificateEntry throws on a
        // keystore that was never loaded.
        ks.load(null, null);
        InputStream in = context.getResources().openRawResource(R.raw.rootca);
        try {
            ks.setCertificateEntry("rootca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        } finally {
            // Closed in finally so the resource stream is released even when certificate parsing
            // throws.
            in.close();
        }
        tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
    }

    public SSLSocketFactoryEx getSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null SecureRandom uses the
        // default source.
        ctx.init(null, tmf.getTrustManagers(), null);
        return new SSLSocketFactoryEx(ctx);
    }
}
