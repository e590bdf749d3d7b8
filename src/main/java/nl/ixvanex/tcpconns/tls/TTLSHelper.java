/*
 * Static helpers for certificate material. They load a PKCS#12 key store file into key managers
 * for an SSL context, read a single X.509 certificate from a file, and check a certificate's
 * validity dates and signature against a CA certificate. Each loader opens a file stream and
 * closes it in a finally block, ignoring any failure to close.
 */
package nl.ixvanex.tcpconns.tls;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

public class TTLSHelper {

    /**
     * One passphrase unlocks both the store and the private keys inside it. Before any stream is
     * opened, a null name or passphrase is reported as UnrecoverableKeyException, a missing path
     * as FileNotFoundException, and a directory as a plain IOException. The returned managers suit
     * the key manager argument of TTLSProvider.createSSLSocketFactory.
     */
    public static synchronized KeyManager[] createKeyManagers(String aPKCS12FileName, char[] aPKCS12FilePassphrase) throws java.io.FileNotFoundException, java.security.KeyStoreException, java.io.IOException, java.security.NoSuchAlgorithmException, java.security.cert.CertificateException, java.security.UnrecoverableKeyException {
        if (aPKCS12FileName == null || aPKCS12FilePassphrase == null) {
            throw new java.security.UnrecoverableKeyException(); // there are more exceptions possible, but better this one than "null pointer"
        }

        File aPKCS12File = new File(aPKCS12FileName);
        if (!aPKCS12File.exists()) {
            throw new java.io.FileNotFoundException();
        }
        if (!aPKCS12File.isFile()) {
            throw new java.io.IOException();
        }

        InputStream inStream = null;
        KeyStore aKeyStore = null;
        KeyManagerFactory aKeyManagerFactory = null;
        try {
            inStream = new java.io.FileInputStream(aPKCS12File);
            aKeyStore = KeyStore.getInstance("PKCS12");
            aKeyStore.load(inStream, aPKCS12FilePassphrase);
            aKeyManagerFactory = KeyManagerFactory.getInstance("SunX509");
            aKeyManagerFactory.init(aKeyStore, aPKCS12FilePassphrase);
            return aKeyManagerFactory.getKeyManagers();
        } finally {
            try {
                inStream.close();
            } catch (Exception ex4) {
            }
        }
    }

    /**
     * The certificate factory is created before the file is opened, and a missing file surfaces as
     * FileNotFoundException from the stream constructor. Only the first certificate in the file is
     * read, and it is cast to X509Certificate.
     */
    public static X509Certificate loadX509Certificate(String anX509CertificateFileName) throws java.security.cert.CertificateException, java.io.FileNotFoundException {
        File anX509File = null;
        InputStream inStream = null;
        X509Certificate anX509 = null;
        CertificateFactory aCertificateFactory = CertificateFactory.getInstance("X.509");
        try {
            anX509File = new File(anX509CertificateFileName);
            inStream = new java.io.FileInputStream(anX509File);
            anX509 = (X509Certificate) aCertificateFactory.generateCertificate(inStream);
        } finally {
            try {
                inStream.close();
            } catch (Exception ex1) {
            }
        }
        return anX509;
    }

    /**
     * Returns false rather than throwing on any failure: dates outside the validity period, a
     * signature not made by aTrustedCA's key, or a null argument. Only this one issuer link is
     * checked, not a longer chain.
     */
    public static boolean isValid(X509Certificate anX509, X509Certificate aTrustedCA) {
        try {
            // check anX509.validFrom() < now and anX509.validTo() > now and verification against aTrustedCA public key
            anX509.checkValidity();
            anX509.verify(aTrustedCA.getPublicKey());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
