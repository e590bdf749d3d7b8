/*
 * A modal Swing form that collects a distinguished name, an RSA key size and a validity in days,
 * and turns them into a key pair and a certificate signed by a certificate authority. The static
 * helpers generateKeyPair, subject, createCertificate and createSignedKeyEntry need no window, so
 * code without a GUI can build certificates with them too. With the window, showDialog stores the
 * CA chain and key, and showFor stores the key manager and shows the form. The Create button
 * checks the common name and then calls create, which subclasses override; create returns true
 * when the dialog may close. create reads the key manager's keystore, passphrase and random
 * source, so showFor must have run before the button is pressed.
 */
package nl.ixvanex.tcpconns.keys;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;
import javax.swing.JOptionPane;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Creates a key pair and a v3 end-entity certificate for the subject in the form, signed by the
 * certificate authority, and adds it as a key entry to the key manager's keystore. The form and
 * the generating code serve the other certificate authority dialogs too.
 */
public class CreateCertificateDialog extends javax.swing.JDialog {

    public static final long serialVersionUID = 1L;

    /**
     * Set by showFor; create and addToKeyStore read its keystore, passphrase and random seeder, so
     * it must not be null when Create is pressed.
     */
    protected KeyManagerGUI fKeyManager = null;
    /**
     * The signing CA's chain with its own certificate first: element 0 supplies the issuer name,
     * and the whole chain is appended after the new certificate.
     */
    protected X509Certificate[] fCAChain = null;
    /**
     * Signs each new certificate; it must belong to the public key in fCAChain[0], or the
     * signature will not verify against that certificate.
     */
    protected PrivateKey fCAPrivateKey = null;

    public CreateCertificateDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public static void showDialog(KeyManagerGUI keyManager, X509Certificate[] caChain, PrivateKey caKey) {
        CreateCertificateDialog dialog = new CreateCertificateDialog(keyManager, true);
        dialog.fCAChain = caChain;
        dialog.fCAPrivateKey = caKey;
        // The title reads the CA's common name from caChain[0], so caChain must hold at least one
        // certificate.
        dialog.setTitle("Create new certificate, signed by \"" + new KeyStoreHelper.DNProcessor(caChain[0]).getCommonName() + "\"");
        dialog.showFor(keyManager);
    }

    protected void showFor(KeyManagerGUI keyManager) {
        fKeyManager = keyManager;
        setLocationRelativeTo(keyManager);
        // With modal true, as showDialog passes, this call returns only once the dialog has been
        // disposed.
        setVisible(true);
    }

    /**
     * An RSA key pair of keySize bits.
     */
    public static KeyPair generateKeyPair(int keySize, SecureRandom random) throws Exception {
        KeyStoreHelper.assertProviders();
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(keySize, random);
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * The subject from its parts, most significant first; empty parts are left out.
     */
    public static X500Principal subject(String commonName, String organizationalUnit, String organization, String locality,
            String stateOrProvince, String country, String email) {
        // Parallel lists: oids[i] is the attribute type and values[i] its value, as the X509Name
        // constructor expects.
        Vector<Object> oids = new Vector<Object>();
        Vector<Object> values = new Vector<Object>();
        // The fixed order C, ST, L, O, OU, CN, E is the order of the name; for example
        // subject("localhost", null, "tcpconns", null, null, null, null) keeps only O=tcpconns and
        // then CN=localhost.
        Object[][] parts = { { X509Name.C, country }, { X509Name.ST, stateOrProvince }, { X509Name.L, locality },
                { X509Name.O, organization }, { X509Name.OU, organizationalUnit }, { X509Name.CN, commonName }, { X509Name.E, email } };
        for (Object[] part : parts) {
            // The null check comes before the cast and trim; a value that is null, empty or only
            // spaces is left out entirely, and the others are stored trimmed, so " Acme " becomes
            // "Acme".
            if (part[1] != null && !((String) part[1]).trim().equals("")) {
                oids.add(part[0]);
                values.add(((String) part[1]).trim());
            }
        }
        // Passes through the DER encoding to turn Bouncy Castle's name into the JDK's
        // X500Principal.
        return new X500Principal(new X509Name(oids, values).getDEREncoded());
    }

    /**
     * A v3 certificate for subject and publicKey, valid for days from now, signed with signingKey
     * by issuer (by the subject itself when issuer is null). A certificate authority gets
     * BasicConstraints CA (critical) and key usage keyCertSign and cRLSign; an end entity
     * digitalSignature and keyEncipherment. An email address in the subject is also its
     * subjectAltName.
     */
    public static X509Certificate createCertificate(X500Principal subject, PublicKey publicKey, int days, X509Certificate issuer,
            PrivateKey signingKey, boolean certificateAuthority, SecureRandom random) throws Exception {
        KeyStoreHelper.assertProviders();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // A random non-negative 64-bit serial, between 0 and 2^64 - 1.
        generator.setSerialNumber(new BigInteger(64, random));
        // With no issuer the issuer name equals the subject, which together with signing by the
        // subject's own key makes the certificate self-signed.
        generator.setIssuerDN((issuer == null) ? subject : issuer.getSubjectX500Principal());
        generator.setSubjectDN(subject);
        // Backdated by one day (86400000 ms), so the certificate is already valid on a clock that
        // runs up to a day behind.
        generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        // The long literal keeps the product in long arithmetic: 3650 days gives 315360000000 ms,
        // far beyond int's range of about 2147483647.
        generator.setNotAfter(new Date(System.currentTimeMillis() + days * 86400000L));
        generator.setPublicKey(publicKey);
        generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        if (certificateAuthority) {
            // Both extensions are marked critical, so software that does not understand them must
            // reject the certificate.
            generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
            generator.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        }
        else {
            generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(false));
            generator.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        }
        // The email is read back from the subject as parsed by DNProcessor; getEmailAddress
        // returns "" when the subject has no email, and then no subjectAltName is added.
        String email = new KeyStoreHelper.DNProcessor(subject).getEmailAddress();
        if (!email.equals("")) {
            generator.addExtension(X509Extensions.SubjectAlternativeName, false,
                    new GeneralNames(new DERSequence(new GeneralName(GeneralName.rfc822Name, email))));
        }
        // Signed through the Bouncy Castle provider, which assertProviders registered above.
        return generator.generate(signingKey, "BC", random);
    }

    /**
     * A key pair and a certificate signed by the CA, as a key entry's chain: the new certificate,
     * then the CA's chain.
     */
    public static java.security.KeyStore.PrivateKeyEntry createSignedKeyEntry(X500Principal subject, int keySize, int days,
            X509Certificate[] caChain, PrivateKey caKey, SecureRandom random) throws Exception {
        KeyPair keyPair = generateKeyPair(keySize, random);
        // One slot more than the CA chain: a CA chain of just the root gives { new certificate,
        // root }.
        X509Certificate[] chain = new X509Certificate[caChain.length + 1];
        // False makes an end-entity certificate, whatever the CA chain is.
        chain[0] = createCertificate(subject, keyPair.getPublic(), days, caChain[0], caKey, false, random);
        System.arraycopy(caChain, 0, chain, 1, caChain.length);
        return new java.security.KeyStore.PrivateKeyEntry(keyPair.getPrivate(), chain);
    }

    /**
     * Adds the entry to the key manager's keystore under its passphrase, and refreshes the window.
     */
    protected void addToKeyStore(java.security.KeyStore.PrivateKeyEntry entry) throws Exception {
        X509Certificate[] chain = (X509Certificate[]) entry.getCertificateChain();
        // The alias is the SHA-1 fingerprint of the new certificate, and the key is protected by
        // the key manager's own passphrase, so it opens as the rest of that keystore does.
        fKeyManager.fKeyStore.setKeyEntry(KeyStoreHelper.getAlias(chain[0]), entry.getPrivateKey(), fKeyManager.fPassphrase, chain);
        fKeyManager.refresh();
    }

    protected X500Principal getSubject() {
        return subject(edtCommonName.getText(), edtOrganizationalUnit.getText(), edtOrganization.getText(), edtLocality.getText(),
                edtStateOrProvince.getText(), edtCountry.getText(), edtEmail.getText());
    }

    protected int getKeySize() {
        // Every combo item is a plain number, so this parse does not fail.
        return Integer.parseInt((String) comboKeySize.getSelectedItem());
    }

    protected int getValidityDays() {
        // Text that is not a number throws NumberFormatException; btnOKActionPerformed catches it
        // and shows it, and the dialog stays open.
        return Integer.parseInt(edtValidityDays.getText().trim());
    }

    /**
     * Does this dialog's work; true when the dialog may close.
     */
    protected boolean create() throws Exception {
        // Each create gets a fresh SecureRandom from the key manager's seeder, used for the key
        // pair, the serial and the signature.
        addToKeyStore(createSignedKeyEntry(getSubject(), getKeySize(), getValidityDays(), fCAChain, fCAPrivateKey,
                fKeyManager.fSRNGSeeder.newSecureRandom()));
        return true;
    }

    private void btnOKActionPerformed(java.awt.event.ActionEvent evt) {
        // The only field checked before create runs, and subclasses inherit the check, so no
        // subject is ever built without a common name.
        if (edtCommonName.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Please enter a common name", "Common name is empty", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            // False from create, for example when a subclass's file prompt is cancelled, keeps the
            // form open with its values.
            if (create()) {
                dispose();
            }
        }
        catch (Exception e) {
            // Any failure in create shows here and leaves the dialog open, so the user can correct
            // a field and try again.
            JOptionPane.showMessageDialog(this, "There was an error \"" + e + "\"", "Something did no go right", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void initComponents() {

        lblCommonName = new javax.swing.JLabel();
        lblOrganizationalUnit = new javax.swing.JLabel();
        lblOrganization = new javax.swing.JLabel();
        lblLocality = new javax.swing.JLabel();
        lblStateOrProvince = new javax.swing.JLabel();
        lblCountry = new javax.swing.JLabel();
        lblEmail = new javax.swing.JLabel();
        lblKeySize = new javax.swing.JLabel();
        lblValidityDays = new javax.swing.JLabel();
        edtCommonName = new javax.swing.JTextField();
        edtOrganizationalUnit = new javax.swing.JTextField();
        edtOrganization = new javax.swing.JTextField();
        edtLocality = new javax.swing.JTextField();
        edtStateOrProvince = new javax.swing.JTextField();
        edtCountry = new javax.swing.JTextField();
        edtEmail = new javax.swing.JTextField();
        comboKeySize = new javax.swing.JComboBox<String>();
        edtValidityDays = new javax.swing.JTextField();
        btnOK = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window disposes it just as Cancel does, without calling create.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Create new certificate");

        lblCommonName.setText("Common name");
        lblOrganizationalUnit.setText("Organizational unit");
        lblOrganization.setText("Organization");
        lblLocality.setText("Locality");
        lblStateOrProvince.setText("State or province");
        lblCountry.setText("Country (2 letters)");
        lblEmail.setText("Email");
        lblKeySize.setText("RSA key size (bits)");
        lblValidityDays.setText("Validity (days)");

        comboKeySize.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "1024", "2048", "4096" }));
        // Index 1 selects "2048" as the default key size.
        comboKeySize.setSelectedIndex(1);
        // The default validity for an end-entity certificate; the root CA dialog replaces it with
        // 3650.
        edtValidityDays.setText("365");

        btnOK.setText("Create");
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });

        // labels[i] and fields[i] are paired by index into one row, so both arrays must keep the
        // same length and order.
        javax.swing.JLabel[] labels = { lblCommonName, lblOrganizationalUnit, lblOrganization, lblLocality, lblStateOrProvince,
                lblCountry, lblEmail, lblKeySize, lblValidityDays };
        javax.swing.JComponent[] fields = { edtCommonName, edtOrganizationalUnit, edtOrganization, edtLocality, edtStateOrProvince,
                edtCountry, edtEmail, comboKeySize, edtValidityDays };

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        org.jdesktop.layout.GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING);
        org.jdesktop.layout.GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING);
        org.jdesktop.layout.GroupLayout.SequentialGroup rows = layout.createSequentialGroup().addContainerGap();
        for (int i = 0; i < labels.length; i++) {
            labelColumn.add(labels[i]);
            // Each field takes a preferred width of 300 and may stretch with the dialog.
            fieldColumn.add(fields[i], org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE);
            // Each row aligns its label and field on their text baseline, and the field keeps its
            // preferred height.
            rows.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(labels[i])
                    .add(fields[i], org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED);
        }
        // Puts Cancel and Create side by side, right-aligned under the field column.
        fieldColumn.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(btnCancel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnOK));
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(labelColumn)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(fieldColumn)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(rows
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnOK)
                    .add(btnCancel))
                .addContainerGap())
        );
        // Sizes the dialog to its layout; a subclass that hides a row must call pack again.
        pack();
    }

    /**
     * The components are protected so that subclasses can change them before showing, as the root
     * CA and request dialogs do.
     */
    protected javax.swing.JButton btnCancel;
    protected javax.swing.JButton btnOK;
    protected javax.swing.JComboBox<String> comboKeySize;
    protected javax.swing.JTextField edtCommonName;
    protected javax.swing.JTextField edtCountry;
    protected javax.swing.JTextField edtEmail;
    protected javax.swing.JTextField edtLocality;
    protected javax.swing.JTextField edtOrganization;
    protected javax.swing.JTextField edtOrganizationalUnit;
    protected javax.swing.JTextField edtStateOrProvince;
    protected javax.swing.JTextField edtValidityDays;
    protected javax.swing.JLabel lblCommonName;
    protected javax.swing.JLabel lblCountry;
    protected javax.swing.JLabel lblEmail;
    protected javax.swing.JLabel lblKeySize;
    protected javax.swing.JLabel lblLocality;
    protected javax.swing.JLabel lblOrganization;
    protected javax.swing.JLabel lblOrganizationalUnit;
    protected javax.swing.JLabel lblStateOrProvince;
    protected javax.swing.JLabel lblValidityDays;
}
