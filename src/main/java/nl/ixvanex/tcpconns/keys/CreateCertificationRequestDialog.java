/*
 * Reuses the certificate form but replaces create: instead of signing a certificate, it writes a
 * PKCS#10 request signed by a new key pair, plus that pair's private key as a key file. create
 * first asks for the key file's cipher, a passphrase and both file names, and only then generates
 * the key, so a cancel at any prompt returns false, leaves the form open and creates nothing.
 */
package nl.ixvanex.tcpconns.keys;

import java.io.FileWriter;
import java.security.KeyPair;

import javax.security.auth.x500.X500Principal;
import javax.swing.JOptionPane;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.openssl.PEMWriter;

/**
 * Creates a key pair and a PKCS#10 certification request for the subject in the form; writes the
 * request as PEM, and the private key as a key file, so that the signed certificate can later be
 * joined to its key (Import Certificate, then Private Key > Import).
 */
public class CreateCertificationRequestDialog extends CreateCertificateDialog {

    public static final long serialVersionUID = 1L;

    public CreateCertificationRequestDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }

    public static void showDialog(KeyManagerGUI keyManager) {
        CreateCertificationRequestDialog dialog = new CreateCertificationRequestDialog(keyManager, true);
        dialog.setTitle("New certification request");
        // the signing certificate authority sets the validity
        dialog.lblValidityDays.setVisible(false);
        dialog.edtValidityDays.setVisible(false);
        // Packs again so that the hidden validity row no longer takes space.
        dialog.pack();
        dialog.showFor(keyManager);
    }

    public static PKCS10CertificationRequest createRequest(X500Principal subject, KeyPair keyPair) throws Exception {
        KeyStoreHelper.assertProviders();
        // No attributes are added; the request is signed with the pair's own private key through
        // Bouncy Castle, which proves possession of that key.
        return new PKCS10CertificationRequest("SHA256WithRSAEncryption", subject, keyPair.getPublic(), null, keyPair.getPrivate(), "BC");
    }

    @Override
    protected boolean create() throws Exception {
        // the key file's cipher and passphrase are asked as the key manager's private key export asks them
        String[] pemEncryptionTypes = { "AES-128-CBC", "AES-128-CFB", "AES-128-ECB", "AES-128-OFB", "AES-192-CBC", "AES-192-CFB",
                "AES-192-ECB", "AES-192-OFB", "AES-256-CBC", "AES-256-CFB", "AES-256-ECB", "AES-256-OFB", "BF-CBC", "BF-CFB", "BF-ECB",
                "BF-OFB", "DES-CBC", "DES-CFB", "DES-ECB", "DES-OFB", "DES-EDE", "DES-EDE-CBC", "DES-EDE-CFB", "DES-EDE-ECB",
                "DES-EDE-OFB", "DES-EDE3", "DES-EDE3-CBC", "DES-EDE3-CFB", "DES-EDE3-ECB", "DES-EDE3-OFB", "RC2-CBC", "RC2-CFB",
                "RC2-ECB", "RC2-OFB", "RC2-40-CBC", "RC2-64-CBC", "NO_ENCRYPTION" };
        // Index 9 of the list is "AES-256-CFB", the default that the prompt names; cancelling
        // returns null.
        String pemEncryptionType = (String) JOptionPane.showInputDialog(this, "Please select the desired encryption type of the private key (default = AES-256-CFB)", "Select encryption format", JOptionPane.QUESTION_MESSAGE, null, pemEncryptionTypes, pemEncryptionTypes[9]);
        if (pemEncryptionType == null) {
            return false;
        }
        // With "NO_ENCRYPTION" no passphrase is asked, and the empty one goes unused, since the
        // key is then written in plain form.
        char[] passphrase = pemEncryptionType.equals("NO_ENCRYPTION") ? "".toCharArray() : KeyStoreHelper.enterPassphrase(fKeyManager);
        if (passphrase == null) {
            return false;
        }
        String requestFileName = KeyStoreHelper.saveDialog(fKeyManager, "request.csr");
        if (requestFileName == null) {
            return false;
        }
        // Proposes the request's path plus ".key", so "/tmp/request.csr" suggests
        // "/tmp/request.csr.key".
        String keyFileName = KeyStoreHelper.saveDialog(fKeyManager, requestFileName + ".key");
        if (keyFileName == null) {
            return false;
        }

        KeyPair keyPair = generateKeyPair(getKeySize(), fKeyManager.fSRNGSeeder.newSecureRandom());
        // The request is written before the key file, so if the key cannot be saved the request
        // file already exists on disk.
        PEMWriter pemWriter = new PEMWriter(new FileWriter(requestFileName));
        pemWriter.writeObject(createRequest(getSubject(), keyPair));
        pemWriter.close();
        // saveAsKEYFile returns null on failure without a message of its own, so the error is
        // shown here.
        if (KeyStoreHelper.saveAsKEYFile(pemEncryptionType, keyPair.getPrivate(), passphrase, keyFileName) == null) {
            JOptionPane.showMessageDialog(this, "Could not save the private key to \"" + keyFileName + "\"", "There was an error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        JOptionPane.showMessageDialog(this, "Certification request saved to \"" + requestFileName + "\"\n\rPrivate key saved to \"" + keyFileName + "\"", "Certification request", JOptionPane.INFORMATION_MESSAGE);
        return true;
    }
}
