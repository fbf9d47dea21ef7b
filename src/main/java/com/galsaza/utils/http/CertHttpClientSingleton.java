/*
 * Lazily creates one shared certificate client that reads the asset "certificate_old" and gets its
 * password from WiimuNDK.
 */
package com.galsaza.utils.http;

import com.galsaza.ndk.WiimuNDK;

public class CertHttpClientSingleton extends CertHttpClient {
    private static CertHttpClientSingleton instance;

    private CertHttpClientSingleton() {
    }

    /**
     * Synchronized so concurrent first calls build the key store only once.
     */
    public static synchronized CertHttpClientSingleton getInstance() {
        if (instance == null)
            instance = new CertHttpClientSingleton();
        return instance;
    }

    @Override
    protected String getCertificatePassword() {
        WiimuNDK ndk = new WiimuNDK();
        return ndk.securityPwd();
    }

    @Override
    protected String getCertificateName() {
        return "certificate_old";
    }
}
