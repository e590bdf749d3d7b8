/*
 * Shows a modal Swing dialog that lists the X.509 certificates held in a KeyStore and returns the
 * ones the user selects. The list and array overloads copy the given certificates into a fresh
 * empty keystore as trusted-certificate entries and pass it to the keystore overload. That
 * overload builds one tree node per private-key or trusted-certificate alias and stores the
 * keystore and passphrase in the dialog for the selection listener. It then blocks in setVisible
 * until OK or Cancel disposes the dialog. Selecting exactly one node makes the listener reload
 * that alias and call updateX509PropertiesTree, which fills the right-hand tree with the
 * certificate's fields, validity, key usage, digests and PGP data. After the dialog closes, a null
 * keystore tree model means Cancel; otherwise the selected aliases are read back from the keystore
 * into the result array.
 */
package nl.ixvanex.tcpconns.keys;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nl.ixvanex.tcpconns.pgp.PGPHelper;
import nl.ixvanex.tcpconns.utils.Utils;

/**
 * Simple dialog for letting the user select a certificate from a list of X.509
 * certificates and/or X.509 certificates in a standard Java keystore.
 * 
 */
public class X509SelectionDialog extends javax.swing.JDialog {

    public static final long serialVersionUID = 1L;

    /**
     * Tree node payload for one keystore alias. The alias lets the listener and showDialog reload
     * the entry from the keystore, and the display name is what the tree shows through toString.
     */
    public static class Entry {

        String alias = null;
        String displayName = null;

        /**
         * JTree renders each node with this string. A non-null, non-empty display name wins, then
         * the alias, then the literal n/a; e.g. an entry with alias "k1" and an empty common name
         * shows as k1.
         */
        public String toString() {

            if (displayName != null && !displayName.equals("")) {

                return displayName;
            }

            if (alias != null && !alias.equals("")) {

                return alias;
            }

            return "n/a";
        }

    }

    /**
     * Keystore whose aliases the tree lists. The keystore overload of showDialog assigns it before
     * the dialog becomes visible, and keyStoreTreeValueChanged reads it to reload the selected
     * entry. It is null until showDialog assigns it.
     */
    KeyStore fKeyStore = null;

    /**
     * Passphrase used only when opening private-key entries of fKeyStore. Trusted-certificate
     * entries are read with null protection, so it plays no part for them.
     */
    char[] fPassphrase = null;

    /**
     * 
     * Allows the user to select from an array of selectable certificates. Upon
     * clicking "OK", returned is the resulting array of X509 certificates
     * (selected by the user).
     * 
     * If none are selected, a zero-size array is returned. If "Cancel" is
     * pressed, null is returned.
     * 
     * Returns null upon internal error.
     * 
     * @param parent
     * @param certsToChooseFrom
     * @return <code>X509Certificate[]</code>
     */
    public static X509Certificate[] showDialog(JFrame parent, List<X509Certificate> certsToChooseFrom) {

        // A zero-length array lets toArray allocate one of exactly the list's size; a null list
        // throws NullPointerException here, before any dialog appears.
        X509Certificate[] certArray = new X509Certificate[0];
        certArray = certsToChooseFrom.toArray(certArray);
        return showDialog(parent, certArray);
    }

    /**
     * 
     * Allows the user to select from an array of selectable certificates. Upon
     * clicking "OK", returned is the resulting array of X509 certificates
     * (selected by the user).
     * 
     * If none are selected, a zero-size array is returned. If "Cancel" is
     * pressed, null is returned.
     * 
     * Returns null upon internal error.
     * 
     * @param parent
     * @param certsToChooseFrom
     * @return <code>X509Certificate[]</code>
     */
    public static X509Certificate[] showDialog(JFrame parent, X509Certificate[] certsToChooseFrom) {

        KeyStore keyStore;

        // The certificates are copied into a fresh empty keystore so that every overload ends in
        // the one keystore-based dialog.
        keyStore = KeyStoreHelper.newEmptyKeyStore();

        // The passphrase comes from 64 random bytes decoded with the platform default charset. The
        // keystore overload applies it only to private-key entries, and this keystore receives
        // only trusted-certificate entries, which are read with null protection.
        SecureRandom secureRandom = new SecureRandom();
        byte[] buffer = new byte[64];

        secureRandom.nextBytes(buffer);

        String randomString = new String(buffer);
        char[] passphrase = randomString.toCharArray();

        int i = 0;
        int n = certsToChooseFrom.length;

        // An exception on any certificate ends the whole loop, so the certificates before it are
        // still offered and those after it are left out.
        try {

            for (; i <= n - 1; i++) {

                // Each certificate becomes a trusted-certificate entry under the alias
                // KeyStoreHelper.getAlias gives it. Per KeyStore.setCertificateEntry, a later
                // certificate with the same alias replaces the earlier one, so the tree can show
                // fewer nodes than there were inputs.
                keyStore.setCertificateEntry(KeyStoreHelper.getAlias(certsToChooseFrom[i]), certsToChooseFrom[i]);
            }
        }
        catch (Exception e) {
            // ignore
        }

        // An empty input reaches the dialog as an empty keystore, so only the root node is shown,
        // and OK then returns a zero-length array.
        return showDialog(parent, keyStore, passphrase);

    }

    /**
     * Allows the user to select from an existing keystore. Upon clicking "OK".
     * 
     * Returned is the resulting array of X509 certificates (selected by the
     * user).
     * 
     * 
     * If none are selected, a zero-size array is returned. If "Cancel" is
     * pressed, null is returned.
     * 
     * Returns null upon internal error.
     * 
     * @param parent
     * @param keyStore
     * @param passphrase
     */
    public static X509Certificate[] showDialog(JFrame parent, KeyStore keyStore, char[] passphrase) {

        // Modal, so setVisible further down blocks until btnOK or btnCancel disposes the dialog.
        X509SelectionDialog x509SelectionDialog = new X509SelectionDialog(parent, true);

        // This overrides the DISPOSE_ON_CLOSE that the constructor already set in initComponents.
        // Without it, closing the window would dispose the dialog with the tree model intact, and
        // the close would be read as OK.
        x509SelectionDialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        x509SelectionDialog.setLocationRelativeTo(parent);

        // These are stored before the model is set and the dialog is shown, because
        // keyStoreTreeValueChanged reads them as soon as the user selects a node.
        x509SelectionDialog.fKeyStore = keyStore;
        x509SelectionDialog.fPassphrase = passphrase;

        // The root holds a plain String, not an Entry, so selecting it shows no properties and
        // adds nothing to the result.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        root.setUserObject("Available Certificates");

        try {

            Enumeration<String> aliases = keyStore.aliases();

            String alias = null;

            while (aliases.hasMoreElements()) {
                alias = aliases.nextElement();

                // Only private-key and trusted-certificate aliases get nodes; secret-key aliases
                // and any other entry types are passed over. The inner catches mean that a failure
                // on one alias, such as an unrecoverable entry, skips just that alias.
                if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {

                    try {

                        // PasswordProtection wraps the passphrase given to this overload. A
                        // private-key entry protected by a different password makes getEntry
                        // throw, and the catch below then leaves that alias out of the tree.
                        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias,
                                new KeyStore.PasswordProtection(passphrase));

                        // instanceof on an array checks its runtime component type. A chain
                        // returned as a plain Certificate[] is therefore skipped even if its
                        // elements are X.509, and a null chain fails the test too.
                        if (privateKeyEntry.getCertificateChain() instanceof X509Certificate[]) {

                            /*
                             * get the first certificate in the chain...
                             */
                            X509Certificate[] chain = (X509Certificate[]) privateKeyEntry.getCertificateChain();

                            Entry entry = new Entry();
                            entry.alias = alias;
                            // The label is the subject common name of the first certificate in the
                            // chain, as KeyStoreHelper.DNProcessor extracts it. If that is null or
                            // empty, Entry.toString falls back to the alias.
                            entry.displayName = new KeyStoreHelper.DNProcessor(chain[0].getSubjectDN().getName()).getCommonName();

                            DefaultMutableTreeNode node = new DefaultMutableTreeNode();
                            node.setUserObject(entry);
                            root.add(node);
                        }
                    }
                    catch (Exception e) {

                        // ignore
                    }
                }
                else if (keyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class)) {

                    // we ignore secret keys
                }
                else if (keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)) {

                    try {

                        // Trusted-certificate entries carry no protection, so getEntry is called
                        // with a null ProtectionParameter.
                        KeyStore.TrustedCertificateEntry trustedCertificateEntry = (KeyStore.TrustedCertificateEntry) keyStore.getEntry(alias, null);

                        if (trustedCertificateEntry.getTrustedCertificate() instanceof X509Certificate) {

                            /*
                             * get the certificate...
                             */
                            X509Certificate x509 = (X509Certificate) trustedCertificateEntry.getTrustedCertificate();

                            Entry entry = new Entry();
                            entry.alias = alias;
                            entry.displayName = new KeyStoreHelper.DNProcessor(x509.getSubjectDN().getName()).getCommonName();

                            DefaultMutableTreeNode node = new DefaultMutableTreeNode();
                            node.setUserObject(entry);
                            root.add(node);
                        }
                    }
                    catch (Exception e) {

                        // ignore
                    }
                }
            }
        }

        catch (Exception e) {

            // Reached when enumerating aliases or testing an entry type fails; e.g. a keystore
            // that was never loaded throws KeyStoreException. The nodes added so far are still
            // shown.
            System.out.println(e);
        }

        DefaultTreeModel defaultTreeModel = new DefaultTreeModel(root);
        x509SelectionDialog.keyStoreTree.setModel(defaultTreeModel);
        // The properties pane starts empty until a single entry is selected.
        x509SelectionDialog.x509PropertiesTree.setModel(null);

        // show the dialog...
        x509SelectionDialog.setVisible(true);

        try {

            // Stays null when Cancel was pressed or no selection paths come back; callers receive
            // that null as the cancel result.
            X509Certificate[] selectedCertificates = null;
            List<X509Certificate> list = new LinkedList<X509Certificate>();

            // keyStoreTree's model is set to null only by btnCancelActionPerformed, so a non-null
            // model here means the dialog was closed with OK.
            if (x509SelectionDialog.keyStoreTree.getModel() != null) {

                if (x509SelectionDialog.keyStoreTree.getSelectionCount() == 0) {

                    /*
                     * Nothing was selected: an empty array of X509
                     * certificates is returned
                     */
                    selectedCertificates = new X509Certificate[0];
                }
                else {

                    // Several nodes may be selected at once; the result gets one certificate per
                    // readable selected entry.
                    TreePath[] treePaths = x509SelectionDialog.keyStoreTree.getSelectionPaths();

                    if (treePaths != null) {

                        TreePath treePath = null;

                        int n = treePaths.length;

                        for (int i = 0; i <= n - 1; i++) {

                            treePath = treePaths[i];

                            Object[] objects = treePath.getPath();
                            // The last component of a path is the selected node itself.
                            Object object = objects[objects.length - 1];

                            if (object instanceof DefaultMutableTreeNode) {

                                DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;

                                // The root's user object is a String, so it fails this test;
                                // selecting only the root yields a zero-length array.
                                if (node.getUserObject() instanceof Entry) {

                                    Entry entry = (Entry) node.getUserObject();
                                    String alias = entry.alias;

                                    // The certificate is read back from the keystore by alias
                                    // rather than kept in the Entry, using the same type tests and
                                    // passphrase as when the tree was built. A selected alias
                                    // whose entry cannot be read is left out of the result rather
                                    // than failing the call.
                                    if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {

                                        try {
                                            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias,
                                                    new KeyStore.PasswordProtection(passphrase));

                                            if (privateKeyEntry.getCertificateChain() instanceof X509Certificate[]) {

                                                X509Certificate[] chain = (X509Certificate[]) privateKeyEntry.getCertificateChain();

                                                // For a private-key entry only the first certificate
                                                // of its chain is returned, not the whole chain.
                                                list.add(chain[0]);
                                            }
                                        }
                                        catch (Exception e) {

                                            // ignore
                                        }

                                    }
                                    else if (keyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class)) {

                                        // we ignore secret keys

                                    }
                                    else if (keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)) {

                                        try {

                                            KeyStore.TrustedCertificateEntry trustedCertificateEntry = (KeyStore.TrustedCertificateEntry) keyStore.getEntry(
                                                    alias, null);

                                            if (trustedCertificateEntry.getTrustedCertificate() instanceof X509Certificate) {

                                                /*
                                                 * get the certificate...
                                                 */
                                                X509Certificate x509 = (X509Certificate) trustedCertificateEntry.getTrustedCertificate();

                                                list.add(x509);
                                            }
                                        }
                                        catch (Exception e) {

                                            // ignore
                                        }
                                    }

                                }
                            }
                        }

                        // The array order follows the order of the paths getSelectionPaths
                        // returned; e.g. two readable selected entries give a two-element array.
                        selectedCertificates = new X509Certificate[0];
                        selectedCertificates = list.toArray(selectedCertificates);
                    }
                }
            }

            return selectedCertificates;

        }
        catch (Exception e) {

            System.out.println(e);

        }

        // Reached only when reading the selection throws outside the per-entry catches; the caller
        // then gets null, the same value as Cancel.
        return null;

    }

    /**
     * Rebuilds jTree's model to describe chain[0]. chain must hold at least one certificate, and
     * privateKey only decides whether its node reads present or n/a. The method also rewrites
     * lblX509Properties. The key usage, fingerprint and PGP sections are left out when they cannot
     * be computed, while exceptions elsewhere propagate to the caller.
     */
    public void updateX509PropertiesTree(X509Certificate[] chain, PrivateKey privateKey, javax.swing.JTree jTree) {

        javax.swing.tree.DefaultMutableTreeNode root = new javax.swing.tree.DefaultMutableTreeNode();

        // The root label joins version, key algorithm and serial number. The serial's bytes go
        // through Utils.toHex; toByteArray is two's complement, so a serial of 128 gives the two
        // bytes 0x00 0x80, leading zero byte included.
        root.setUserObject("v" + chain[0].getVersion() + " X.509 " + chain[0].getPublicKey().getAlgorithm() + " (Serial no.: "
                + Utils.toHex(chain[0].getSerialNumber().toByteArray(), true) + ")");

        // When the provider reports the signature algorithm as this dotted string rather than a
        // name, a fixed readable label is shown instead; any other value is shown as returned.
        if (chain[0].getSigAlgName().equals("1.2.840.113549.1.1.10")) {

            /*
             * Special case: RSASSA-PSS (1.2.840.113549.1.1.10)
             */

            javax.swing.tree.DefaultMutableTreeNode signatureType = new javax.swing.tree.DefaultMutableTreeNode();
            signatureType.setUserObject("Signature Algorithm:  RSASSA_PSS");

            root.add(signatureType);

        }
        else {

            javax.swing.tree.DefaultMutableTreeNode signatureType = new javax.swing.tree.DefaultMutableTreeNode();
            signatureType.setUserObject("Signature Algorithm:  " + chain[0].getSigAlgName());

            root.add(signatureType);

        }

        // For keys whose algorithm name contains RSA in any case, the size is the length of the
        // modulus written in base 2. A positive BigInteger has no leading zeros, so a 2048-bit
        // modulus prints exactly 2048 digits. For other algorithms this node is still added, but
        // with no user object.
        javax.swing.tree.DefaultMutableTreeNode keySize = new javax.swing.tree.DefaultMutableTreeNode();

        if (chain[0].getPublicKey().getAlgorithm().toUpperCase().contains("RSA")) {

            try {
                // Any exception from the KeyFactory lookup or the spec conversion shows an unknown
                // keysize instead of aborting the tree.
                java.security.KeyFactory keyFactory = java.security.KeyFactory.getInstance("RSA");
                java.security.spec.RSAPublicKeySpec rsaPublicKeySpec = keyFactory.getKeySpec(chain[0].getPublicKey(),
                        java.security.spec.RSAPublicKeySpec.class);
                java.math.BigInteger bigInteger = rsaPublicKeySpec.getModulus();
                keySize.setUserObject("Keysize (in bits): " + bigInteger.toString(2).length());
            }
            catch (Exception e) {
                keySize.setUserObject("Keysize: unknown keysize");
            }

        }

        root.add(keySize);

        // Only the presence of the key is shown; none of its material goes into the tree.
        if (privateKey != null) {

            javax.swing.tree.DefaultMutableTreeNode privkey = new javax.swing.tree.DefaultMutableTreeNode();
            privkey.setUserObject("Private Key:  present");

            root.add(privkey);

        }
        else {

            javax.swing.tree.DefaultMutableTreeNode privkey = new javax.swing.tree.DefaultMutableTreeNode();
            privkey.setUserObject("Private Key:  n/a");

            root.add(privkey);

        }

        if (KeyStoreHelper.isSelfSigned(chain[0])) {

            javax.swing.tree.DefaultMutableTreeNode selfsigned = new javax.swing.tree.DefaultMutableTreeNode();
            selfsigned.setUserObject("Self-signed:  true");

            root.add(selfsigned);

        }
        else {

            javax.swing.tree.DefaultMutableTreeNode selfsigned = new javax.swing.tree.DefaultMutableTreeNode();
            selfsigned.setUserObject("Self-signed:  false");

            root.add(selfsigned);

        }

        // getBasicConstraints returns -1 for a non-CA certificate, Integer.MAX_VALUE when no path
        // length limit is set, and otherwise the allowed path length; e.g. a value of 0 shows as
        // path depth: 0.
        int pathDepth = chain[0].getBasicConstraints();
        if (pathDepth == -1) {
            javax.swing.tree.DefaultMutableTreeNode isCA = new javax.swing.tree.DefaultMutableTreeNode();
            isCA.setUserObject("Is or can act as CA:  false");

            root.add(isCA);

        }
        else if (pathDepth == java.lang.Integer.MAX_VALUE) {
            javax.swing.tree.DefaultMutableTreeNode isCA = new javax.swing.tree.DefaultMutableTreeNode();
            isCA.setUserObject("Is or can act as CA:  true (path depth: unlimited)");

            root.add(isCA);

        }
        else {
            javax.swing.tree.DefaultMutableTreeNode isCA = new javax.swing.tree.DefaultMutableTreeNode();
            isCA.setUserObject("Is or can act as CA:  true (path depth: " + pathDepth + ")");

            root.add(isCA);
        }

        // The subject DN is parsed from the certificate itself. The label shows its common name,
        // and the validity check below replaces the label when the certificate is outside its
        // validity period.
        KeyStoreHelper.DNProcessor dn = new KeyStoreHelper.DNProcessor(chain[0]);

        lblX509Properties.setText("Properties of \"" + dn.getCommonName() + "\"");

        // Issued To lists ten subject fields, adding email, URI and IP address. The Issued By
        // section below lists only the first seven, ending with the UID.
        DefaultMutableTreeNode subject = new DefaultMutableTreeNode();
        subject.setUserObject("Issued To");

        DefaultMutableTreeNode subjectCN = new DefaultMutableTreeNode();
        subjectCN.setUserObject("Common Name:  " + dn.getCommonName());
        subject.add(subjectCN);

        DefaultMutableTreeNode subjectOU = new DefaultMutableTreeNode();
        subjectOU.setUserObject("Organizational Unit:  " + dn.getOrganizationalUnit());
        subject.add(subjectOU);

        DefaultMutableTreeNode subjectO = new DefaultMutableTreeNode();
        subjectO.setUserObject("Organization:  " + dn.getOrganization());
        subject.add(subjectO);

        DefaultMutableTreeNode subjectL = new DefaultMutableTreeNode();
        subjectL.setUserObject("Locality:  " + dn.getLocality());
        subject.add(subjectL);

        DefaultMutableTreeNode subjectST = new DefaultMutableTreeNode();
        subjectST.setUserObject("State or Province:  " + dn.getStateOrProvince());
        subject.add(subjectST);

        DefaultMutableTreeNode subjectC = new DefaultMutableTreeNode();
        subjectC.setUserObject("Country:  " + dn.getCountry());
        subject.add(subjectC);

        DefaultMutableTreeNode subjectUID = new DefaultMutableTreeNode();
        subjectUID.setUserObject("Unique ID: " + dn.getUID());
        subject.add(subjectUID);

        DefaultMutableTreeNode subjectEmail = new DefaultMutableTreeNode();
        subjectEmail.setUserObject("Email: " + dn.getEmailAddress());
        subject.add(subjectEmail);

        DefaultMutableTreeNode subjectWebsite = new DefaultMutableTreeNode();
        subjectWebsite.setUserObject("Website: " + dn.getURI());
        subject.add(subjectWebsite);

        DefaultMutableTreeNode subjectIP = new DefaultMutableTreeNode();
        subjectIP.setUserObject("IPAddress: " + dn.getIPAddress());
        subject.add(subjectIP);

        root.add(subject);
        // dn is reused for the issuer, this time parsed from the issuer DN string rather than from
        // the certificate.
        dn = new KeyStoreHelper.DNProcessor(chain[0].getIssuerDN().getName());

        DefaultMutableTreeNode issuer = new DefaultMutableTreeNode();
        issuer.setUserObject("Issued By");

        DefaultMutableTreeNode issuerCN = new DefaultMutableTreeNode();
        issuerCN.setUserObject("Common Name:  " + dn.getCommonName());
        issuer.add(issuerCN);

        DefaultMutableTreeNode issuerOU = new DefaultMutableTreeNode();
        issuerOU.setUserObject("Organizational Unit:  " + dn.getOrganizationalUnit());
        issuer.add(issuerOU);

        DefaultMutableTreeNode issuerO = new DefaultMutableTreeNode();
        issuerO.setUserObject("Organization:  " + dn.getOrganization());
        issuer.add(issuerO);

        DefaultMutableTreeNode issuerL = new DefaultMutableTreeNode();
        issuerL.setUserObject("Locality:  " + dn.getLocality());
        issuer.add(issuerL);

        DefaultMutableTreeNode issuerST = new DefaultMutableTreeNode();
        issuerST.setUserObject("State or Province:  " + dn.getStateOrProvince());
        issuer.add(issuerST);

        DefaultMutableTreeNode issuerC = new DefaultMutableTreeNode();
        issuerC.setUserObject("Country:  " + dn.getCountry());
        issuer.add(issuerC);

        DefaultMutableTreeNode issuerUID = new DefaultMutableTreeNode();
        issuerUID.setUserObject("Unique ID: " + dn.getUID());
        issuer.add(issuerUID);

        root.add(issuer);

        int n;

        // Longer chains get an extra Issued By section for each middle certificate that is not
        // self-signed. The loop covers indices 1 to chain.length - 2: a three-certificate chain
        // adds the issuer of chain[1] only and never visits chain[2], and a two-certificate chain
        // adds nothing.
        if (chain.length > 1) {

            n = chain.length - 1; // note that the first certificate has already
                                  // been handled

            for (int i = 1; i <= n - 1; i++) {

                if (!KeyStoreHelper.isSelfSigned(chain[i])) {

                    dn = new KeyStoreHelper.DNProcessor(chain[i].getIssuerDN().getName());

                    issuer = new DefaultMutableTreeNode();
                    issuer.setUserObject("Issued By");

                    issuerCN = new DefaultMutableTreeNode();
                    issuerCN.setUserObject("Common Name:  " + dn.getCommonName());
                    issuer.add(issuerCN);

                    issuerOU = new DefaultMutableTreeNode();
                    issuerOU.setUserObject("Organizational Unit:  " + dn.getOrganizationalUnit());
                    issuer.add(issuerOU);

                    issuerO = new DefaultMutableTreeNode();
                    issuerO.setUserObject("Organization:  " + dn.getOrganization());
                    issuer.add(issuerO);

                    issuerL = new DefaultMutableTreeNode();
                    issuerL.setUserObject("Locality:  " + dn.getLocality());
                    issuer.add(issuerL);

                    issuerST = new DefaultMutableTreeNode();
                    issuerST.setUserObject("State or Province:  " + dn.getStateOrProvince());
                    issuer.add(issuerST);

                    issuerC = new DefaultMutableTreeNode();
                    issuerC.setUserObject("Country:  " + dn.getCountry());
                    issuer.add(issuerC);

                    issuerUID = new DefaultMutableTreeNode();
                    issuerUID.setUserObject("Unique ID: " + dn.getUID());
                    issuer.add(issuerUID);

                    root.add(issuer);
                }

            }

        }

        // Both bounds print as Date.toString renders them, in the JVM's default time zone.
        DefaultMutableTreeNode validityPeriod = new DefaultMutableTreeNode();
        validityPeriod.setUserObject("Validity Period");

        DefaultMutableTreeNode notBefore = new DefaultMutableTreeNode();
        notBefore.setUserObject("Not Before:  " + chain[0].getNotBefore());
        validityPeriod.add(notBefore);

        DefaultMutableTreeNode notAfter = new DefaultMutableTreeNode();
        notAfter.setUserObject("Not After:  " + chain[0].getNotAfter());
        validityPeriod.add(notAfter);

        DefaultMutableTreeNode currentlyValid = new DefaultMutableTreeNode();

        try {
            // checkValidity compares against the current time and throws only the two exceptions
            // caught below. Each catch also replaces the heading label with a warning, overriding
            // the Properties text set above.
            chain[0].checkValidity();
            currentlyValid.setUserObject("Currently *within* validity period".toUpperCase());

        }
        catch (CertificateExpiredException e) {
            currentlyValid.setUserObject("N.B.(!): Certificate *is no longer valid*".toUpperCase());
            lblX509Properties.setText("N.B.(!):  \"" + new KeyStoreHelper.DNProcessor(chain[0].getSubjectDN().getName()).getCommonName()
                    + "\" HAS EXPIRED!");
        }
        catch (CertificateNotYetValidException e) {
            currentlyValid.setUserObject("N.B.(!): Certificate *not yet valid*".toUpperCase());
            lblX509Properties.setText("N.B.(!):  \"" + new KeyStoreHelper.DNProcessor(chain[0].getSubjectDN().getName()).getCommonName()
                    + "\" IS NOT(!) YET VALID");
        }

        // The validity section is added in every case, with exactly one status line under it.
        validityPeriod.add(currentlyValid);
        root.add(validityPeriod);

        DefaultMutableTreeNode pubkey = new DefaultMutableTreeNode();
        // The key's toString is provider-defined and may span several lines, all of which go into
        // this one node.
        pubkey.setUserObject("Public key:  " + chain[0].getPublicKey().toString());
        root.add(pubkey);

        DefaultMutableTreeNode signature = new DefaultMutableTreeNode();
        signature.setUserObject("Signature: " + Utils.toHex(chain[0].getSignature(), true));
        root.add(signature);

        try {

            // getKeyUsage returns null when the certificate has no key usage extension, and then
            // no node is added. Otherwise indices 0 to 8 map in order to the nine flags tested
            // below.
            boolean[] keyUsage = chain[0].getKeyUsage();

            if (keyUsage != null) {

                DefaultMutableTreeNode keyUsageNode = new DefaultMutableTreeNode();

                // The label carries the raw bytes getExtensionValue returns for the OID it is
                // given, still wrapped in their DER OCTET STRING.
                keyUsageNode.setUserObject("Key Usage (" + Utils.toHex(chain[0].getExtensionValue("2.5.29.15"), true) + ")");

                if (keyUsage[0]) {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("digitalSignature: YES");
                    keyUsageNode.add(ku);
                }
                else {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("digitalSignature: NO");
                    keyUsageNode.add(ku);
                }

                if (keyUsage[1]) {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("nonRepudiation: YES");
                    keyUsageNode.add(ku);
                }
                else {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("nonRepudiation: NO");
                    keyUsageNode.add(ku);
                }

                if (keyUsage[2]) {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("keyEncipherment: YES");
                    keyUsageNode.add(ku);
                }
                else {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("keyEncipherment: NO");
                    keyUsageNode.add(ku);
                }

                if (keyUsage[3]) {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("dataEncipherment: YES");
                    keyUsageNode.add(ku);
                }
                else {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("dataEncipherment: NO");
                    keyUsageNode.add(ku);
                }

                if (keyUsage[4]) {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("keyAgreement: YES");
                    keyUsageNode.add(ku);
                }
                else {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("keyAgreement: NO");
                    keyUsageNode.add(ku);
                }

                if (keyUsage[5]) {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("keyCertSign: YES");
                    keyUsageNode.add(ku);
                }
                else {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("keyCertSign: NO");
                    keyUsageNode.add(ku);
                }

                if (keyUsage[6]) {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("cRLSign: YES");
                    keyUsageNode.add(ku);
                }
                else {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("cRLSign: NO");
                    keyUsageNode.add(ku);
                }

                if (keyUsage[7]) {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("encipherOnly: YES");
                    keyUsageNode.add(ku);
                }
                else {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("encipherOnly: NO");
                    keyUsageNode.add(ku);
                }

                if (keyUsage[8]) {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("decipherOnly: YES");
                    keyUsageNode.add(ku);
                }
                else {
                    DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
                    ku.setUserObject("decipherOnly: NO");
                    keyUsageNode.add(ku);
                }

                root.add(keyUsageNode);
            }

        }
        catch (Exception e) {
            /*
             * If we get an error, it simply means that we will not have
             * created a Key Usage node
             */
        }

        // The Fingerprints node is added only if getEncoded succeeds. Each digest below has its
        // own try, so an unavailable algorithm drops just its own line.
        DefaultMutableTreeNode fingerprints = new DefaultMutableTreeNode();
        fingerprints.setUserObject("Fingerprints");

        MessageDigest messageDigest;

        // Runs outside the try, so any exception it throws propagates to the caller.
        // MessageDigest.getInstance with a provider name throws NoSuchProviderException when that
        // provider is not registered, which here only drops that one digest.
        KeyStoreHelper.assertProviders();

        try {
            // Every digest below is taken over this same DER encoding of chain[0].
            byte[] encodedCert = chain[0].getEncoded();

            try {

                // Lookups that name the BC provider fail when it is absent, even if another
                // installed provider offers the same algorithm.
                messageDigest = MessageDigest.getInstance("SHA-512", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-512:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("SHA-256", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-256:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                // SHA1 and MD5 are requested without a provider name, so any installed provider
                // may supply them.
                messageDigest = MessageDigest.getInstance("SHA1");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA1:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("MD5:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("Whirlpool", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("Whirlpool:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("GOST3411", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("GOST3411:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("RipeMD128", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD128:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("RipeMD160", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD160:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("RipeMD256", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD256:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("RipeMD320", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD320:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("SHA-224", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-224:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("SHA-384", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-384:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("Tiger", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("Tiger:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("MD4", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("MD4:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            try {

                messageDigest = MessageDigest.getInstance("MD2", "BC");
                messageDigest.update(encodedCert);

                DefaultMutableTreeNode hash = new DefaultMutableTreeNode("MD2:  " + Utils.toHex(messageDigest.digest(), true));
                fingerprints.add(hash);
            }
            catch (Exception e2) {
                // ignore
            }

            // The node lists whichever digests succeeded, in the order tried; if none did, it is
            // still added, empty.
            root.add(fingerprints);

        }
        catch (Exception e2) {
            // ignore
        }

        // The PGP node is added only after both PGPHelper calls return, so an exception from
        // either leaves out the whole section, including a key ID already computed.
        try {
            DefaultMutableTreeNode pgpData = new DefaultMutableTreeNode();
            pgpData.setUserObject("PGP");

            DefaultMutableTreeNode pgpKeyID = new DefaultMutableTreeNode();

            pgpKeyID.setUserObject("PGP KeyID:  " + PGPHelper.getPGPKeyID(chain[0]));
            pgpData.add(pgpKeyID);

            DefaultMutableTreeNode pgpFingerprint = new DefaultMutableTreeNode();

            pgpFingerprint.setUserObject("PGP Fingerprint:  " + PGPHelper.getPGPFingerprintAsHexEncodedString(chain[0], true));
            pgpData.add(pgpFingerprint);

            root.add(pgpData);

        }
        catch (Exception e2) {
            // ignore
        }

        javax.swing.tree.DefaultTreeModel defaultTreeModel = new javax.swing.tree.DefaultTreeModel(root);

        // Setting the model replaces whatever the pane showed for the previous selection.
        jTree.setModel(defaultTreeModel);

        int m;

        // Expands every top-level section and each of its children, so the tree opens two levels
        // deep. n, declared for the chain loop, is reused as the child count.
        n = root.getChildCount();
        for (int i = 0; i <= n - 1; i++) {

            jTree.expandPath(new TreePath(defaultTreeModel.getPathToRoot(root.getChildAt(i))));

            m = root.getChildAt(i).getChildCount();

            for (int j = 0; j <= m - 1; j++) {
                jTree.expandPath(new TreePath(defaultTreeModel.getPathToRoot(root.getChildAt(i).getChildAt(j))));

            }
        }
    }

    /**
     * Creates new form X509SelectionDialog
     */
    public X509SelectionDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // The components exist only after this call, and it sets DISPOSE_ON_CLOSE. Any
        // close-operation change must come after construction, as in showDialog.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Two trees sit side by side: the left lists keystore entries and the right shows the
        // selected certificate's properties, with a heading label above and OK and Cancel below.
        btnOK = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        x509PropertiesTree = new javax.swing.JTree();
        jScrollPane2 = new javax.swing.JScrollPane();
        keyStoreTree = new javax.swing.JTree();
        lblX509Properties = new javax.swing.JLabel();
        btnCancel = new javax.swing.JButton();

        // showDialog replaces this close operation with DO_NOTHING_ON_CLOSE, so in that path only
        // the buttons close the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Please select the appropriate certificate(s)...");

        btnOK.setText("  OK  ");
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });

        jScrollPane1.setViewportView(x509PropertiesTree);

        // Every selection change in the entry tree refreshes the properties pane through
        // keyStoreTreeValueChanged.
        keyStoreTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                keyStoreTreeValueChanged(evt);
            }
        });
        jScrollPane2.setViewportView(keyStoreTree);

        lblX509Properties.setText("Certificate Properties:");

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        // Built with org.jdesktop.layout.GroupLayout. The entry list is fixed at a width of 169,
        // while the label, the buttons and the properties pane share the remaining column. The
        // properties pane starts at 431 wide and both trees stretch vertically from a default
        // height of 362.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 169, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(6, 6, 6)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblX509Properties)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnCancel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnOK))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(15, 15, 15)
                .add(lblX509Properties)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnOK)
                    .add(btnCancel))
                .addContainerGap())
        );
        // pack sizes the dialog to the layout's preferred sizes before showDialog positions it
        // relative to the parent.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOKActionPerformed
        // OK only disposes the dialog. The keystore tree keeps its model and selection, and
        // showDialog reads them after setVisible returns.
        dispose();
    }//GEN-LAST:event_btnOKActionPerformed

    private void keyStoreTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_keyStoreTreeValueChanged

        // getSelectionPath returns the first selected path, or null when nothing is selected. The
        // properties pane is filled only when exactly one node is selected, so a multiple
        // selection clears it.
        TreePath treePath = keyStoreTree.getSelectionPath();

        if (treePath == null) {

            x509PropertiesTree.setModel(null);

            lblX509Properties.setText("No certificate selected. ");

        }
        else if (keyStoreTree.getSelectionCount() == 0 || keyStoreTree.getSelectionCount() > 1) {

            x509PropertiesTree.setModel(null);

            if (keyStoreTree.getSelectionCount() > 1) {

                lblX509Properties.setText("Multiple certificates selected. ");

            }
            else {

                lblX509Properties.setText("No certificate selected. ");
            }
        }
        else {

            Object[] objects = treePath.getPath();
            // The last component of a path is the selected node itself.
            Object object = objects[objects.length - 1];

            if (!(object instanceof DefaultMutableTreeNode)) {

                x509PropertiesTree.setModel(null);
                lblX509Properties.setText("No certificate selected. ");

            }
            else {

                DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;

                // Only Entry nodes describe a certificate; the root's String payload leads to the
                // no-selection branch at the end.
                if (node.getUserObject() instanceof Entry) {

                    Entry entry = (Entry) node.getUserObject();
                    String alias = entry.alias;

                    try {

                        // The entry is reloaded from fKeyStore on each selection, as showDialog
                        // does. A private-key entry passes its key along, so the properties show
                        // Private Key: present.
                        if (fKeyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {

                            try {

                                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) fKeyStore.getEntry(alias,
                                        new KeyStore.PasswordProtection(fPassphrase));

                                if (privateKeyEntry.getCertificateChain() instanceof X509Certificate[]) {

                                    X509Certificate[] chain = (X509Certificate[]) privateKeyEntry.getCertificateChain();
                                    java.security.PrivateKey privateKey = privateKeyEntry.getPrivateKey();

                                    updateX509PropertiesTree(chain, privateKey, x509PropertiesTree);

                                }
                            }
                            catch (Exception e) {

                                // ignore
                            }

                        }
                        else if (fKeyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class)) {

                            // we ignore secret keys

                        }
                        else if (fKeyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)) {

                            try {

                                KeyStore.TrustedCertificateEntry trustedCertificateEntry = (KeyStore.TrustedCertificateEntry) fKeyStore.getEntry(alias,
                                        null);

                                if (trustedCertificateEntry.getTrustedCertificate() instanceof X509Certificate) {

                                    /*
                                     * get the certificate
                                     */

                                    X509Certificate x509 = (X509Certificate) trustedCertificateEntry.getTrustedCertificate();

                                    // A trusted certificate has no chain, so it is wrapped in a
                                    // one-element array; with length 1, updateX509PropertiesTree
                                    // adds no extra Issued By sections.
                                    X509Certificate[] chain = new X509Certificate[1];
                                    chain[0] = x509;

                                    updateX509PropertiesTree(chain, null, x509PropertiesTree);

                                }
                            }
                            catch (Exception e) {

                                // ignore
                            }
                        }

                    }
                    catch (Exception e) {

                        // Only exceptions from the entryInstanceOf tests reach here, since
                        // getEntry and updateX509PropertiesTree failures are caught inside. The
                        // message box is shown with no parent window.
                        javax.swing.JOptionPane.showMessageDialog(null, "There was an error \"" + e + "\"", "Something did no go right",
                                javax.swing.JOptionPane.ERROR_MESSAGE);
                    }
                }
                else {

                    x509PropertiesTree.setModel(null);
                    lblX509Properties.setText("No certificate selected. ");

                }
            }
        }
    }//GEN-LAST:event_keyStoreTreeValueChanged

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed

        x509PropertiesTree.setModel(null);
        // A null keystore tree model is how showDialog recognizes Cancel and returns null, so this
        // must happen before dispose lets showDialog continue.
        keyStoreTree.setModel(null);

        dispose();

    }//GEN-LAST:event_btnCancelActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOK;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    /**
     * Left-hand entry list. showDialog sets its model and reads its selection after the dialog
     * closes; a null model there means Cancel.
     */
    private javax.swing.JTree keyStoreTree;
    /**
     * Heading above the panes: it shows the selected certificate's name, a warning when it is
     * outside its validity period, or a no-selection message.
     */
    private javax.swing.JLabel lblX509Properties;
    /**
     * Right-hand pane, filled by updateX509PropertiesTree and cleared whenever no single entry is
     * selected.
     */
    private javax.swing.JTree x509PropertiesTree;
    // End of variables declaration//GEN-END:variables
}
