/*
 * Signs a PKCS#10 certification request with a certificate authority's key and saves the issued
 * certificate. showDialog asks for a file and loads it through loadRequest, which tries PEM first,
 * falls back to raw DER, and keeps the request only if its own signature verifies. The inherited
 * certificate form is then reused: the subject fields are filled from the request and locked, and
 * the key-size choice is hidden. create, which overrides the base dialog's method, calls
 * signRequest, which passes the request's subject and public key to the inherited
 * createCertificate with the chain's first certificate as issuer, and then asks where to write the
 * result.
 */
package nl.ixvanex.tcpconns.keys;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;
import javax.swing.JOptionPane;

import org.bouncycastle.jce.PKCS10CertificationRequest;

/**
 * Signs a PKCS#10 certification request with the certificate authority: shows the request's
 * subject, asks the validity, and writes the issued certificate as PEM.
 */
public class SignCertificationRequestDialog extends CreateCertificateDialog {

    public static final long serialVersionUID = 1L;

    /**
     * Set by showDialog before the dialog is shown and read by create, so a dialog built through
     * the constructor alone still holds null here.
     */
    protected PKCS10CertificationRequest fRequest = null;

    public SignCertificationRequestDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }

    public static void showDialog(KeyManagerGUI keyManager, X509Certificate[] caChain, PrivateKey caKey) {
        // A null file name ends the action without any message.
        String fileName = KeyStoreHelper.openDialog(keyManager, null);
        if (fileName == null) {
            return;
        }
        // loadRequest returns null both for an unreadable file and for a request whose signature
        // fails, so this one message covers both cases.
        PKCS10CertificationRequest request = loadRequest(fileName);
        if (request == null) {
            JOptionPane.showMessageDialog(keyManager, "\"" + fileName + "\" holds no certification request with a valid signature", "Could not open the certification request", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The request and the inherited CA fields are assigned after construction; create reads
        // all three, so they must be set before showFor.
        SignCertificationRequestDialog dialog = new SignCertificationRequestDialog(keyManager, true);
        dialog.fRequest = request;
        dialog.fCAChain = caChain;
        dialog.fCAPrivateKey = caKey;
        // The title names the issuer, the common name of caChain[0], which is also the certificate
        // signRequest issues from; an empty chain throws here.
        dialog.setTitle("Sign certification request with \"" + new KeyStoreHelper.DNProcessor(caChain[0]).getCommonName() + "\"");
        // the subject comes from the request
        KeyStoreHelper.DNProcessor dn = new KeyStoreHelper.DNProcessor(subjectOf(request));
        // fields and values are parallel arrays: entry i of one goes with entry i of the other, so
        // both must be reordered together.
        javax.swing.JTextField[] fields = { dialog.edtCommonName, dialog.edtOrganizationalUnit, dialog.edtOrganization, dialog.edtLocality,
                dialog.edtStateOrProvince, dialog.edtCountry, dialog.edtEmail };
        String[] values = { dn.getCommonName(), dn.getOrganizationalUnit(), dn.getOrganization(), dn.getLocality(),
                dn.getStateOrProvince(), dn.getCountry(), dn.getEmailAddress() };
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(values[i]);
            // Editing is switched off because signRequest takes the subject from the request
            // itself and never reads these fields.
            fields[i].setEditable(false);
        }
        // The request carries its own public key, so no key is generated and no key size is
        // needed.
        dialog.lblKeySize.setVisible(false);
        dialog.comboKeySize.setVisible(false);
        dialog.btnOK.setText("Sign");
        // Packed again after the button text changes and the key-size controls are hidden, so the
        // layout fits the new contents.
        dialog.pack();
        dialog.showFor(keyManager);
    }

    static X500Principal subjectOf(PKCS10CertificationRequest request) {
        // Rebuilds the subject from its DER encoding as a JDK X500Principal, the form that
        // createCertificate and DNProcessor accept.
        return new X500Principal(request.getCertificationRequestInfo().getSubject().getDEREncoded());
    }

    /**
     * The request in a PEM or DER file, when its signature verifies; else null.
     */
    public static PKCS10CertificationRequest loadRequest(String fileName) {
        try {
            PKCS10CertificationRequest request = null;
            try {
                // Any failure here is swallowed, including an empty PEM list or a first object
                // that is not a request, which fails the cast; the file is then read again as DER.
                request = (PKCS10CertificationRequest) KeyStoreHelper.readPEM(fileName, null).get(0);
            }
            catch (Exception e) {
            }
            if (request == null) {
                request = new PKCS10CertificationRequest(Files.readAllBytes(Paths.get(fileName)));
            }
            // verify checks the request's self-signature against its own public key through the BC
            // provider; a failed check and any exception both give null.
            return request.verify("BC") ? request : null;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * A v3 end-entity certificate for the request's subject and public key, issued and signed by
     * the certificate authority.
     */
    public static X509Certificate signRequest(PKCS10CertificationRequest request, int days, X509Certificate[] caChain, PrivateKey caKey,
            SecureRandom random) throws Exception {
        return createCertificate(subjectOf(request), request.getPublicKey("BC"), days, caChain[0], caKey, false, random);
    }

    @Override
    protected boolean create() throws Exception {
        // The certificate is signed before the save dialog opens, so cancelling the save discards
        // it and create returns false without writing anything.
        X509Certificate x509 = signRequest(fRequest, getValidityDays(), fCAChain, fCAPrivateKey, fKeyManager.fSRNGSeeder.newSecureRandom());
        String fileName = KeyStoreHelper.saveDialog(fKeyManager, null);
        if (fileName == null) {
            return false;
        }
        KeyStoreHelper.saveAsCRT(x509, fileName);
        JOptionPane.showMessageDialog(this, "Certificate saved to \"" + fileName + "\"", "Certification request signed", JOptionPane.INFORMATION_MESSAGE);
        return true;
    }
}
