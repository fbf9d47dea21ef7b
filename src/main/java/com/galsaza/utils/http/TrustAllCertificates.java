/*
 * Trust manager whose check methods return without throwing, so every client and server chain is
 * accepted, and which reports an empty array of accepted issuers.
 */
package com.galsaza.utils.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class TrustAllCertificates implements X509TrustManager {
   @Override
   public void checkClientTrusted(X509Certificate[] certs, String authType) {
   }

   @Override
   public void checkServerTrusted(X509Certificate[] certs, String authType) {
   }

   @Override
   public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
   }
}
