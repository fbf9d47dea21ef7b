/*
 * Builds an OkHttpClient that presents a client certificate from a PKCS12 key store during TLS.
 * The constructor calls createSslSocketFactory, which copies the certificate asset into app files
 * storage on first use, decoding each byte with the XOR key. It then loads the store with the
 * subclass-supplied password into a key manager for a TLS context. Subclasses supply the asset
 * name and password, and these run from this constructor before any subclass field initializers.
 */
package com.galsaza.utils.http;

import okhttp3.OkHttpClient;

import com.galsaza.app.WAApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class CertHttpClient extends HttpClient {

    /**
     * Uses the same timeouts as HttpClient and replaces the client that the superclass constructor
     * already built.
     */
    public CertHttpClient() {
        SSLSocketFactory sslSocketFactory = createSslSocketFactory();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return true;
                    }
                }).sslSocketFactory(sslSocketFactory, new TrustAllCertificates());

        this.client = builder.build();
    }

    protected final int getXorKey() {
        return 2;
    }

    protected String getCertificateName() {
        // throw null raises a NullPointerException, and CertHttpClientSingleton overrides both
        // this and getCertificatePassword.
        throw null;
    }

    protected String getCertificatePassword() {
        throw null;
    }

    // The bundled certificate asset is XOR-encoded byte by byte.
    protected boolean copyCertificate(String destPath) {
        try {
            InputStream is = WAApplication.resources.getAssets().open(getCertificateName());
            File fp = new File(destPath);
            if (!fp.exists()) {
                fp.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(destPath);
            // Reads one byte at a time until -1 and XORs each byte with getXorKey, so 0x41 ^ 2 =
            // 0x43, and XORing twice gives back the original byte.
            for (int c = is.read(); c != -1; c = is.read()) {
                fos.write(c ^ getXorKey());
            }
            is.close();
            fos.close();

            return true;

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    protected SSLSocketFactory createSslSocketFactory() {
        // The password is fetched outside the try, so an exception from getCertificatePassword
        // propagates out of the constructor rather than yielding null.
        String passwd = this.getCertificatePassword();
        try {
            FileInputStream fis;

            // The cached copy is kept under the app files directory with the asset's name, and
            // once it exists the asset is not read again.
            String certPath = WAApplication.instance.getFilesDir().getAbsolutePath()
                    + File.separator + this.getCertificateName();
            File fp = new File(certPath);
            // Every branch opens the same file, so if the asset could not be opened, nothing was
            // created and FileNotFoundException lands in the IOException catch below.
            if (!fp.exists()) {
                if (!copyCertificate(certPath)) {
                    fis = new FileInputStream(fp);
                } else {
                    fis = new FileInputStream(fp);
                }
            } else {
                fis = new FileInputStream(fp);
            }

            KeyStore keyStore;
            try {
                keyStore = KeyStore.getInstance("PKCS12");
                // The same password unlocks the store here and its private key in
                // keyManagerFactory.init.
                keyStore.load(fis, passwd.toCharArray());
            } finally {
                fis.close();
            }

            KeyManagerFactory keyManagerFactory = KeyManagerFactory
                    .getInstance("X509");
            keyManagerFactory.init(keyStore, passwd.toCharArray());


            SSLContext context = SSLContext.getInstance("TLS");
            // Server chains go to TrustAllCertificates, whose checks return without throwing.
            context.init(keyManagerFactory.getKeyManagers(), new X509TrustManager[]{new TrustAllCertificates()}, new SecureRandom());
            return context.getSocketFactory();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }

        // Every caught failure ends here with null, which the constructor passes straight to
        // sslSocketFactory.
        return null;
    }
}
