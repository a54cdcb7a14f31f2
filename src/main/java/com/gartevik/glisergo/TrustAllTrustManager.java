/*
 * X509 trust manager that hands every check to the platform's default trust manager. That manager
 * is looked up anew on each call from a TrustManagerFactory initialised with the system key store.
 * Client and server checks throw whenever the default manager rejects the chain.
 * getAcceptedIssuers returns an empty array when no default manager can be obtained.
 */
package com.gartevik.glisergo;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllTrustManager implements X509TrustManager {
   @Override
   public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      defaultTrustManager().checkClientTrusted(chain, authType);
   }

   @Override
   public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      defaultTrustManager().checkServerTrusted(chain, authType);
   }

   @Override
   public final X509Certificate[] getAcceptedIssuers() {
      try {
         return defaultTrustManager().getAcceptedIssuers();
      } catch (CertificateException e) {
         return new X509Certificate[0];
      }
   }

   // Platform trust manager backed by the system key store
   private static X509TrustManager defaultTrustManager() throws CertificateException {
      // Factory failures are wrapped in CertificateException, so callers see the same exception
      // type as for a rejected chain.
      try {
         TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         factory.init((KeyStore) null);
         for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
               return (X509TrustManager) manager;
            }
         }
      } catch (GeneralSecurityException e) {
         throw new CertificateException(e);
      }
      // Reached only when the factory returns no X509TrustManager among its managers.
      throw new CertificateException("No default X509TrustManager available");
   }
}
