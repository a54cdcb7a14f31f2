/*
 * Holds the cipher suite and the peer and local certificate lists of a TLS session as a value
 * object. The factory a reads them from an SSLSession and turns missing certificates into empty
 * lists. equals and hashCode both use all three fields, so handshakes with equal suites and chains
 * compare and hash alike.
 */
package com.squareup.okhttp;

import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import util.Lists;

public final class Handshake {
   public final String cipherSuite;
   public final List<Certificate> localCertificates;
   public final List<Certificate> peerCertificates;

   public Handshake(String cipherSuite, List<Certificate> peerCertificates, List<Certificate> localCertificates) {
      this.cipherSuite = cipherSuite;
      this.peerCertificates = peerCertificates;
      this.localCertificates = localCertificates;
   }

   /**
    * A non-null cipher suite is required. An unverified peer is treated like one that sent no
    * certificates, so both cases give an empty peer list.
    */
   public static Handshake a(SSLSession session) {
      String cipherSuite = session.getCipherSuite();
      if(cipherSuite != null) {
         Certificate[] peerCertificates;
         try {
            peerCertificates = session.getPeerCertificates();
         } catch (SSLPeerUnverifiedException e) {
            peerCertificates = null;
         }

         Object peerList;
         if(peerCertificates != null) {
            peerList = Lists.toList(peerCertificates);
         } else {
            peerList = Collections.emptyList();
         }

         // getLocalCertificates returns null when no local certificates were sent, and that case
         // also maps to an empty list.
         Certificate[] localCertificates = session.getLocalCertificates();
         Object localList;
         if(localCertificates != null) {
            localList = Lists.toList(localCertificates);
         } else {
            localList = Collections.emptyList();
         }

         return new Handshake(cipherSuite, (List)peerList, (List)localList);
      } else {
         throw new IllegalStateException("cipherSuite == null");
      }
   }

   public boolean equals(Object other) {
      boolean result;
      if(other instanceof Handshake) {
         Handshake that = (Handshake)other;
         String otherCipherSuite = that.cipherSuite;
         // All three fields are assumed non-null. List equality compares elements pairwise in
         // order.
         if(this.cipherSuite.equals(otherCipherSuite) && this.peerCertificates.equals(that.peerCertificates) && this.localCertificates.equals(that.localCertificates)) {
            result = true;
            return result;
         }
      }

      result = false;
      return result;
   }

   public int hashCode() {
      // The fields combine as ((17*31 + h1)*31 + h2)*31 + h3; for example, hashes 1, 2 and 3 give
      // ((527+1)*31+2)*31+3 = 507473.
      return 31 * (31 * (31 * 17 + this.cipherSuite.hashCode()) + this.peerCertificates.hashCode()) + this.localCertificates.hashCode();
   }
}
