package nl.ixvanex.tcpconns.keys;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Creates a key pair and a self-signed v3 root CA certificate for the subject in the form, and
 * adds it as a key entry to the key manager's keystore.
 */
public class CreateSelfSignedRootCACertificateDialog extends CreateCertificateDialog {

    public static final long serialVersionUID = 1L;

    public CreateSelfSignedRootCACertificateDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }

    public static void showDialog(KeyManagerGUI keyManager) {
        CreateSelfSignedRootCACertificateDialog dialog = new CreateSelfSignedRootCACertificateDialog(keyManager, true);
        dialog.setTitle("New self-signed root CA certificate");
        dialog.edtValidityDays.setText("3650");
        dialog.showFor(keyManager);
    }

    /**
     * A key pair and its self-signed certificate authority certificate, as a key entry.
     */
    public static KeyStore.PrivateKeyEntry createRootCA(X500Principal subject, int keySize, int days, SecureRandom random) throws Exception {
        KeyPair keyPair = generateKeyPair(keySize, random);
        X509Certificate root = createCertificate(subject, keyPair.getPublic(), days, null, keyPair.getPrivate(), true, random);
        return new KeyStore.PrivateKeyEntry(keyPair.getPrivate(), new X509Certificate[] { root });
    }

    @Override
    protected boolean create() throws Exception {
        addToKeyStore(createRootCA(getSubject(), getKeySize(), getValidityDays(), fKeyManager.fSRNGSeeder.newSecureRandom()));
        return true;
    }
}
