/*
 * Shows a modal Swing dialog that lists the private-key entries of a KeyStore in a left-hand tree,
 * shows the X.509 details of the one selected in a right-hand tree, and returns the chosen entries
 * to the caller. showDialog builds the dialog, stores the keystore and passphrase in fKeyStore and
 * fPassphrase, fills the key tree with Entry nodes, then blocks in setVisible until OK or Cancel
 * disposes the window. Selecting a single key fires keyStoreTreeValueChanged, which reloads that
 * entry with the stored passphrase and passes its certificate chain to updateX509PropertiesTree to
 * rebuild the properties tree. Once the dialog closes, showDialog reads the key tree's selection
 * to build its result.
 */
package nl.ixvanex.tcpconns.keys;

import java.awt.Frame;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nl.ixvanex.tcpconns.pgp.PGPHelper;
import nl.ixvanex.tcpconns.utils.Utils;

/**
 * The dialog is meant to be opened through showDialog, which sets the shared keystore fields and
 * the key tree model; a dialog built only through the constructor has a null fKeyStore, so a
 * selection in it would fail inside the handler.
 */
public class KeySelectionDialog extends javax.swing.JDialog
{
  // <editor-fold defaultstate="collapsed" desc=" Variable Declarations ">
  public static final long serialVersionUID = 1L;

  /**
   * User object of each key node in the left tree; JTree's default renderer shows a node by
   * calling toString on it, so toString decides the label the user sees.
   */
  public static class Entry
  {
    /**
     * Keystore alias used to fetch the entry again both when it is selected and when showDialog
     * builds its result.
     */
    String alias = null;
    /**
     * Common name taken from the subject of the first certificate in the chain; it is preferred
     * over the alias as the label.
     */
    String displayName = null;

    @Override
    public String toString()
    {
      // An empty or null display name falls through to the alias, and if that is also empty the
      // node reads "n/a", so a label is always produced.
      if (this.displayName != null && !this.displayName.equals(""))
      {
        return this.displayName;
      }
      if (this.alias != null && !this.alias.equals(""))
      {
        return this.alias;
      }
      return "n/a";
    }
  }

  /**
   * Set by showDialog before the tree is filled and read by the selection handler, which reloads
   * the selected entry from it.
   */
  KeyStore fKeyStore = null;
  /**
   * Passphrase used as the protection of every entry, both while the tree is filled and whenever a
   * selection is made.
   */
  char[] fPassphrase = null;
  // </editor-fold>

  public static KeyStore.PrivateKeyEntry[] showDialog(Frame parent, KeyStore keyStore, char[] passphrase)
  {
    // Modal is true, so the setVisible call further down blocks until the window is disposed.
    KeySelectionDialog keySelectionDialog = new KeySelectionDialog(parent, true);
    // This replaces the DISPOSE_ON_CLOSE set in initComponents, so the window's close box does
    // nothing and only OK or Cancel can end the blocking setVisible call.
    keySelectionDialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    keySelectionDialog.setLocationRelativeTo(parent);

    // The fields are set before any tree model is installed, so the selection handler, which reads
    // them, never sees them unset.
    keySelectionDialog.fKeyStore = keyStore;
    keySelectionDialog.fPassphrase = passphrase;

    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    // The root holds a plain String, which the selection handler treats as "No key selected."
    // because it is not an Entry.
    root.setUserObject("Available Keys");

    try
    {
      String alias = null;
      // Only private-key entries become nodes; secret-key and trusted-certificate aliases fall
      // into the empty branches and are left out of the tree.
      for (Enumeration<String> aliases = keyStore.aliases() ; aliases.hasMoreElements(); )
      {
        alias = aliases.nextElement();

        if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
        {
          try
          {
            // The single passphrase also unlocks each entry; an entry that needs a different
            // password throws here and the inner catch leaves it out of the list without a
            // message.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(passphrase));

            // The test is on the runtime type of the returned array, so the chain is used only
            // when the array itself was created as an X509Certificate[].
            if (privateKeyEntry.getCertificateChain() instanceof X509Certificate[])
            {
              X509Certificate[] chain = (X509Certificate[]) privateKeyEntry.getCertificateChain();

              Entry entry = new Entry();
              entry.alias = alias;
              // chain[0] is the certificate of the key itself; an empty chain or a name the DN
              // parser cannot handle throws, and the entry is skipped by the inner catch.
              entry.displayName = new KeyStoreHelper.DNProcessor(chain[0].getSubjectDN().getName()).getCommonName();

              DefaultMutableTreeNode node = new DefaultMutableTreeNode();

              node.setUserObject(entry);
              root.add(node);
            }
          }
          catch (Exception e2)
          {
          }
        }
        else if (keyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class))
        {
        }
        else if (keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class))
        {
        }
      }

    }
    catch (Exception e)
    {
      // Reached when alias enumeration itself fails, for example on a keystore that was never
      // loaded; the dialog still opens with only the root node.
      System.out.println(e);
    }

    DefaultTreeModel defaultTreeModel = new DefaultTreeModel(root);
    keySelectionDialog.keyStoreTree.setModel(defaultTreeModel);
    // A null model leaves the properties pane empty until a key is selected.
    keySelectionDialog.x509PropertiesTree.setModel(null);

    // Blocks here until btnOK or btnCancel calls dispose; everything after reads the tree state
    // those handlers left behind.
    keySelectionDialog.setVisible(true);

    try
    {
      KeyStore.PrivateKeyEntry[] selectedPrivateKeyEntries = null;
      List<KeyStore.PrivateKeyEntry> list = new LinkedList<KeyStore.PrivateKeyEntry>();

      // Cancel sets the key tree model to null, so after Cancel this test fails,
      // selectedPrivateKeyEntries stays null, and null is returned; OK leaves the model in place.
      if (keySelectionDialog.keyStoreTree.getModel() != null)
      {
        // OK with nothing selected gives an empty array rather than null, which lets callers tell
        // a declined choice from a cancelled dialog.
        if (keySelectionDialog.keyStoreTree.getSelectionCount() == 0)
        {
          return new KeyStore.PrivateKeyEntry[0];
        }

        TreePath[] treePaths = keySelectionDialog.keyStoreTree.getSelectionPaths();
        if (treePaths != null)
        {
          TreePath treePath = null;
          // Walks every selected path; the tree may allow several selections even though the
          // properties pane only shows one at a time.
          for (int i = 0,  n = treePaths.length; i <= n - 1; i++)
          {
            treePath = treePaths[i];
            Object[] objects = treePath.getPath();
            // The last component of a path is the selected node; the root node holds a String and
            // so is skipped by the Entry test below.
            Object object = objects[objects.length - 1];

            if (object instanceof DefaultMutableTreeNode)
            {
              DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
              if (node.getUserObject() instanceof Entry)
              {
                Entry entry = (Entry) node.getUserObject();

                String alias = entry.alias;

                if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
                {
                  try
                  {
                    // Each selected entry is fetched again with the same passphrase rather than
                    // cached, so one that fails now is dropped silently and the result can hold
                    // fewer entries than were selected.
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(passphrase));
                    list.add(privateKeyEntry);
                  }
                  catch (Exception e2)
                  {
                  }
                }
                else if (keyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class))
                {
                }
                else if (keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class))
                {
                }
              }
            }
          }

          // Passing a zero-length typed array makes toArray allocate a new PrivateKeyEntry array
          // of the list's size; for two selected keys the result has length 2.
          selectedPrivateKeyEntries = new KeyStore.PrivateKeyEntry[0];
          selectedPrivateKeyEntries = list.toArray(selectedPrivateKeyEntries);
        }
      }
      return selectedPrivateKeyEntries;
    }
    catch (Exception e)
    {
      System.out.println(e);
    }

    // Only reached if reading the selection throws, so callers can also get null from a failure,
    // not just from Cancel.
    return null;
  }

  /**
   * Builds a fresh tree model describing chain[0] and installs it on jTree, also setting the label
   * above the pane; the caller must pass a chain with at least one certificate, and privateKey
   * only decides the "present" or "n/a" row. Groups that fail to build, such as key usage,
   * fingerprints or PGP data, are left out instead of stopping the whole tree.
   */
  public void updateX509PropertiesTree(X509Certificate[] chain, PrivateKey privateKey, JTree jTree)
  {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    // The serial number is printed from BigInteger.toByteArray, which is two's complement, so a
    // serial of 128 comes out as the two bytes 00 80 instead of the single byte 80.
    root.setUserObject("v" + chain[0].getVersion() + " X.509 " + chain[0].getPublicKey().getAlgorithm() + " (Serial no.: " + Utils.toHex(chain[0].getSerialNumber().toByteArray(), true) + ")");

    // getSigAlgName can return a dotted identifier instead of a name; this one exact string is
    // shown with the RSASSA_PSS label, and every other value is printed as it was returned.
    if (chain[0].getSigAlgName().equals("1.2.840.113549.1.1.10"))
    {
      DefaultMutableTreeNode signatureType = new DefaultMutableTreeNode();
      signatureType.setUserObject("Signature Algorithm:  RSASSA_PSS");
      root.add(signatureType);
    }
    else
    {
      DefaultMutableTreeNode signatureType = new DefaultMutableTreeNode();
      signatureType.setUserObject("Signature Algorithm:  " + chain[0].getSigAlgName());
      root.add(signatureType);
    }

    {
      DefaultMutableTreeNode keySize = new DefaultMutableTreeNode();
      // The check is a case-insensitive substring test on the public key algorithm; for other
      // algorithms the node is still added below but with no text.
      if (chain[0].getPublicKey().getAlgorithm().toUpperCase().contains("RSA"))
      {
        try
        {
          KeyFactory keyFactory = KeyFactory.getInstance("RSA");

          RSAPublicKeySpec rsaPublicKeySpec = keyFactory.getKeySpec(chain[0].getPublicKey(), RSAPublicKeySpec.class);

          BigInteger bigInteger = rsaPublicKeySpec.getModulus();
          // The bit length is the number of binary digits in the modulus, which has no leading
          // zeros; a 2048-bit modulus gives a 2048-character string and so "Keysize (in bits):
          // 2048".
          keySize.setUserObject("Keysize (in bits): " + bigInteger.toString(2).length());
        }
        catch (Exception e)
        {
          // Any failure of the key factory or the key spec conversion is shown as an unknown size
          // rather than dropping the row.
          keySize.setUserObject("Keysize: unknown keysize");
        }
      }
      root.add(keySize);
    }

    if (privateKey != null)
    {
      DefaultMutableTreeNode privkey = new DefaultMutableTreeNode();
      privkey.setUserObject("Private Key:  present");
      root.add(privkey);
    }
    else
    {
      DefaultMutableTreeNode privkey = new DefaultMutableTreeNode();
      privkey.setUserObject("Private Key:  n/a");
      root.add(privkey);
    }

    if (KeyStoreHelper.isSelfSigned(chain[0]))
    {
      DefaultMutableTreeNode selfsigned = new DefaultMutableTreeNode();
      selfsigned.setUserObject("Self-signed:  true");
      root.add(selfsigned);
    }
    else
    {
      DefaultMutableTreeNode selfsigned = new DefaultMutableTreeNode();
      selfsigned.setUserObject("Self-signed:  false");
      root.add(selfsigned);
    }

    // getBasicConstraints returns -1 when the certificate is not a CA and Integer.MAX_VALUE when
    // the CA has no path length limit; any other value is the allowed number of intermediate CAs
    // below it.
    int pathDepth = chain[0].getBasicConstraints();
    if (pathDepth == -1)
    {
      DefaultMutableTreeNode isCA = new DefaultMutableTreeNode();
      isCA.setUserObject("Is or can act as CA:  false");
      root.add(isCA);
    }
    else if (pathDepth == Integer.MAX_VALUE)
    {
      // path depth = unlimited
      DefaultMutableTreeNode isCA = new DefaultMutableTreeNode();
      isCA.setUserObject("Is or can act as CA:  true (path depth: unlimited)");
      root.add(isCA);
    }
    else
    {
      DefaultMutableTreeNode isCA = new DefaultMutableTreeNode();
      isCA.setUserObject("Is or can act as CA:  true (path depth: " + pathDepth + ")");
      root.add(isCA);
    }

    // The subject is parsed from the certificate itself here, while the issuer below is parsed
    // from the DN string; both go through the same DNProcessor getters.
    KeyStoreHelper.DNProcessor dn = new KeyStoreHelper.DNProcessor(chain[0]);
    // This label may be overwritten by the expiry warnings in the validity section, which runs
    // later, so the warning wins over this plain title.
    lblX509Properties.setText("Properties of \"" + dn.getCommonName() + "\"");

    // subject:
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
    // The subject group has ten rows; the issuer groups below stop after Unique ID and have no
    // email, website or IP rows.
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

    // issuer: 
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

    // other issuers: (if applicable...)
    if (chain.length > 1)
    {
      // n is chain.length - 1 and the loop runs while i is at most n - 1, so it visits indices 1
      // through chain.length - 2; with a chain of 3 only index 1 is shown, and with a chain of 2
      // the loop body never runs.
      for (int i = 1,  n = chain.length - 1; i <= n - 1; i++)
      {
        // A self-signed certificate issues itself, so its issuer group would only repeat its own
        // subject and is left out.
        if (KeyStoreHelper.isSelfSigned(chain[i]) == false)
        {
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

    DefaultMutableTreeNode validityPeriod = new DefaultMutableTreeNode();
    validityPeriod.setUserObject("Validity Period");
    DefaultMutableTreeNode notBefore = new DefaultMutableTreeNode();
    notBefore.setUserObject("Not Before:  " + chain[0].getNotBefore());
    validityPeriod.add(notBefore);

    DefaultMutableTreeNode notAfter = new DefaultMutableTreeNode();
    notAfter.setUserObject("Not After:  " + chain[0].getNotAfter());
    validityPeriod.add(notAfter);

    DefaultMutableTreeNode currentlyValid = new DefaultMutableTreeNode();
    try
    {
      // checkValidity compares the validity dates with the current clock; each of the two outcomes
      // that fail throws its own exception type, caught separately below.
      chain[0].checkValidity();

      currentlyValid.setUserObject("Currently *within* validity period".toUpperCase());
    }
    catch (CertificateExpiredException e)
    {
      currentlyValid.setUserObject("N.B.(!): Key *is no longer valid*".toUpperCase());
      // The label now replaces the plain "Properties of" title with a warning, so the state stays
      // visible even when the Validity Period group is scrolled out of sight.
      lblX509Properties.setText("N.B.(!):  \"" + new KeyStoreHelper.DNProcessor(chain[0].getSubjectDN().getName()).getCommonName() + "\" HAS EXPIRED!");
    }
    catch (CertificateNotYetValidException e2)
    {
      currentlyValid.setUserObject("N.B.(!): Key *not yet valid*".toUpperCase());
      lblX509Properties.setText("N.B.(!):  \"" + new KeyStoreHelper.DNProcessor(chain[0].getSubjectDN().getName()).getCommonName() + "\" IS NOT(!) YET VALID");
    }

    validityPeriod.add(currentlyValid);
    root.add(validityPeriod);

    DefaultMutableTreeNode pubkey = new DefaultMutableTreeNode();
    // The text comes from the key object's own toString, so its format depends on the provider
    // that built the key.
    pubkey.setUserObject("Public key:  " + chain[0].getPublicKey().toString());
    root.add(pubkey);

    {
      DefaultMutableTreeNode signature = new DefaultMutableTreeNode();
      signature.setUserObject("Signature: " + Utils.toHex(chain[0].getSignature(), true));
      root.add(signature);
    }

    // extensions

    // 2.5.29.15 --> keyUsage
    try
    {
      // getKeyUsage returns null when the extension is absent, and then no Key Usage node is
      // added; any exception in the block also drops the whole node, since root.add is its last
      // step.
      boolean[] keyUsage = chain[0].getKeyUsage();
      if (keyUsage != null)
      {
        DefaultMutableTreeNode keyUsageNode = new DefaultMutableTreeNode();
        // getExtensionValue returns the DER-encoded OCTET STRING that wraps the extension value,
        // so the hex in the title includes those outer wrapper bytes, not just the bit string.
        keyUsageNode.setUserObject("Key Usage (" + Utils.toHex(chain[0].getExtensionValue("2.5.29.15"), true) + ")");

        //digitalSignature (0),
        //nonRepudiation  (1),
        //keyEncipherment (2),
        //dataEncipherment(3),
        //keyAgreement    (4),
        //keyCertSign     (5),
        //cRLSign         (6),
        //encipherOnly    (7),
        //decipherOnly    (8) 
        if (keyUsage[0])
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("digitalSignature: YES");
          keyUsageNode.add(ku);
        }
        else
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("digitalSignature: NO");
          keyUsageNode.add(ku);
        }

        if (keyUsage[1])
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("nonRepudiation: YES");
          keyUsageNode.add(ku);
        }
        else
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("nonRepudiation: NO");
          keyUsageNode.add(ku);
        }

        if (keyUsage[2])
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("keyEncipherment: YES");
          keyUsageNode.add(ku);
        }
        else
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("keyEncipherment: NO");
          keyUsageNode.add(ku);
        }

        if (keyUsage[3])
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("dataEncipherment: YES");
          keyUsageNode.add(ku);
        }
        else
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("dataEncipherment: NO");
          keyUsageNode.add(ku);
        }

        if (keyUsage[4])
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("keyAgreement: YES");
          keyUsageNode.add(ku);
        }
        else
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("keyAgreement: NO");
          keyUsageNode.add(ku);
        }

        if (keyUsage[5])
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("keyCertSign: YES");
          keyUsageNode.add(ku);
        }
        else
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("keyCertSign: NO");
          keyUsageNode.add(ku);
        }

        if (keyUsage[6])
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("cRLSign: YES");
          keyUsageNode.add(ku);
        }
        else
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("cRLSign: NO");
          keyUsageNode.add(ku);
        }

        if (keyUsage[7])
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("encipherOnly: YES");
          keyUsageNode.add(ku);
        }
        else
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("encipherOnly: NO");
          keyUsageNode.add(ku);
        }

        if (keyUsage[8])
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("decipherOnly: YES");
          keyUsageNode.add(ku);
        }
        else
        {
          DefaultMutableTreeNode ku = new DefaultMutableTreeNode();
          ku.setUserObject("decipherOnly: NO");
          keyUsageNode.add(ku);
        }

        root.add(keyUsageNode);
      }
    }
    catch (Exception e)
    {
    }

    // "Fingerprints" node
    DefaultMutableTreeNode fingerprints = new DefaultMutableTreeNode();
    fingerprints.setUserObject("Fingerprints");
    // Called before the digests, several of which are requested from the provider named "BC".
    KeyStoreHelper.assertProviders();
    {
      try
      {
        // The fingerprints are hashes of the whole DER encoding of chain[0]; if encoding fails,
        // the outer catch drops the whole Fingerprints node.
        byte[] encodedCert = chain[0].getEncoded();

        try
        {
          // Each digest has its own try block, so an algorithm or provider that is not available,
          // which getInstance reports as an exception, removes only that one row and the rest
          // still appear.
          MessageDigest messageDigest = MessageDigest.getInstance("SHA-512", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-512:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("SHA-256", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-256:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          // SHA1 and MD5 are requested without a provider name, so any installed provider that
          // offers them is used.
          MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA1:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("MD5");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("MD5:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("Whirlpool", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("Whirlpool:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("GOST3411", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("GOST3411:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("RipeMD128", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD128:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("RipeMD160", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD160:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("RipeMD256", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD256:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("RipeMD320", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD320:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("SHA-224", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-224:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("SHA-384", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-384:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("Tiger", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("Tiger:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("MD4", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("MD4:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("MD2", "BC");
          messageDigest.update(encodedCert);
          DefaultMutableTreeNode hash = new DefaultMutableTreeNode("MD2:  " + Utils.toHex(messageDigest.digest(), true));
          fingerprints.add(hash);
        }
        catch (Exception e)
        {
        }

        // Added only after all digests were tried, so the node appears, possibly with no children,
        // whenever the encoding succeeded.
        root.add(fingerprints);
      }
      catch (Exception e)
      {
      }
    }

    // "PGP" node
    {
      try
      {
        // Both PGP values are built inside one try, so if either PGPHelper call throws, the whole
        // PGP node is left out rather than shown half filled.
        DefaultMutableTreeNode pgpData = new DefaultMutableTreeNode();
        pgpData.setUserObject("PGP");

        {
          DefaultMutableTreeNode pgpKeyID = new DefaultMutableTreeNode();
          pgpKeyID.setUserObject("PGP KeyID:  " + PGPHelper.getPGPKeyID(chain[0]));
          pgpData.add(pgpKeyID);

          DefaultMutableTreeNode pgpFingerprint = new DefaultMutableTreeNode();
          pgpFingerprint.setUserObject("PGP Fingerprint:  " + PGPHelper.getPGPFingerprintAsHexEncodedString(chain[0], true));
          pgpData.add(pgpFingerprint);
        }

        root.add(pgpData);
      }
      catch (Exception e)
      {
      }
    }

    // /"PGP" node

    DefaultTreeModel defaultTreeModel = new DefaultTreeModel(root);
    // Installing a new model replaces whatever the previous selection had shown; the nodes built
    // above are not reused between selections.
    jTree.setModel(defaultTreeModel);

    // Expands every top-level group and every child of those groups, two levels deep; expanding a
    // leaf has no visible effect, so only groups with their own children, such as Issued To or Key
    // Usage, open up.
    int n = root.getChildCount();
    for (int i = 0; i <= n - 1; i++)
    {
      jTree.expandPath(new TreePath(defaultTreeModel.getPathToRoot(root.getChildAt(i))));
      int m = root.getChildAt(i).getChildCount();
      for (int j = 0; j <= m - 1; j++)
      {
        jTree.expandPath(new TreePath(defaultTreeModel.getPathToRoot(root.getChildAt(i).getChildAt(j))));
      }
    }
  }

  /** Creates new form KeySelectionDialog */
  public KeySelectionDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    // Must run in the constructor, since showDialog uses keyStoreTree and x509PropertiesTree
    // straight after construction.
    this.initComponents();
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
  private void initComponents()
  {
    btnOK = new javax.swing.JButton();
    jScrollPane1 = new javax.swing.JScrollPane();
    x509PropertiesTree = new javax.swing.JTree();
    jScrollPane2 = new javax.swing.JScrollPane();
    keyStoreTree = new javax.swing.JTree();
    lblX509Properties = new javax.swing.JLabel();
    btnCancel = new javax.swing.JButton();

    // showDialog replaces this close behaviour with DO_NOTHING_ON_CLOSE after construction.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Please select the appropriate key(s)...");
    btnOK.setText("  OK  ");
    btnOK.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        btnOKActionPerformed(evt);
      }
    });

    jScrollPane1.setViewportView(x509PropertiesTree);

    // Every change of selection, including one caused by installing or clearing a model, rebuilds
    // the properties pane through this listener.
    keyStoreTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener()
    {
      public void valueChanged(javax.swing.event.TreeSelectionEvent evt)
      {
        keyStoreTreeValueChanged(evt);
      }
    });

    jScrollPane2.setViewportView(keyStoreTree);

    lblX509Properties.setText("Key Properties:");
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        btnCancelActionPerformed(evt);
      }
    });

    // Key list on the left at a fixed preferred width of 169; label, properties tree and the
    // right-aligned Cancel/OK pair are stacked on the right, and both trees stretch from a default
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
    pack();
  }// </editor-fold>//GEN-END:initComponents

  // <editor-fold defaultstate="collapsed" desc=" Generated Event Handlers ">
  private void btnOKActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnOKActionPerformed
  {//GEN-HEADEREND:event_btnOKActionPerformed
    // Disposing ends the modal setVisible call in showDialog; the tree selection is left in place
    // so showDialog can read it afterwards.
    this.dispose();
  }//GEN-LAST:event_btnOKActionPerformed

  private void keyStoreTreeValueChanged(javax.swing.event.TreeSelectionEvent evt)//GEN-FIRST:event_keyStoreTreeValueChanged
  {//GEN-HEADEREND:event_keyStoreTreeValueChanged
    // getSelectionPath gives the first selected path, or null when nothing is selected, which
    // happens for example when a model is cleared.
    TreePath treePath = keyStoreTree.getSelectionPath();
    if (treePath == null)
    {
      x509PropertiesTree.setModel(null);
      lblX509Properties.setText("No key selected. ");
    }
    else if (keyStoreTree.getSelectionCount() == 0 || keyStoreTree.getSelectionCount() > 1)
    {
      x509PropertiesTree.setModel(null);
      if (keyStoreTree.getSelectionCount() > 1)
      {
        lblX509Properties.setText("Multiple keys selected. ");
      }
      else
      {
        lblX509Properties.setText("No key selected. ");
      }
    }
    else
    {
      Object[] objects = treePath.getPath();
      Object object = objects[objects.length - 1];

      // The properties tree is shown only for an Entry node; the root and anything else clears the
      // pane.
      if (object instanceof DefaultMutableTreeNode == false)
      {
        x509PropertiesTree.setModel(null);
        lblX509Properties.setText("No key selected. ");
      }
      else
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
        if (node.getUserObject() instanceof Entry)
        {
          Entry entry = (Entry) node.getUserObject();

          String alias = entry.alias;

          try
          {
            // entryInstanceOf can throw when the keystore is not usable, which is reported in the
            // error dialog below rather than ignored like the failures inside.
            if (fKeyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
            {
              try
              {
                // Uses the passphrase stored by showDialog; if the entry cannot be unlocked now,
                // the pane keeps whatever it showed before.
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) fKeyStore.getEntry(alias, new KeyStore.PasswordProtection(fPassphrase));

                if (privateKeyEntry.getCertificateChain() instanceof X509Certificate[])
                {
                  X509Certificate[] chain = (X509Certificate[]) privateKeyEntry.getCertificateChain();
                  PrivateKey privateKey = privateKeyEntry.getPrivateKey();

                  // Passing the private key only fills the "present" row; the key material itself
                  // is not shown.
                  updateX509PropertiesTree(chain, privateKey, x509PropertiesTree);
                }
              }
              catch (Exception e2)
              {
              }
            }
            else if (fKeyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class))
            {
            }
            else if (fKeyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class))
            {
              try
              {
                x509PropertiesTree.setModel(null);
                lblX509Properties.setText("No key selected. ");
              }
              catch (Exception e2)
              {
              }
            }
          }
          catch (Exception e)
          {
            // A parentless message dialog is shown on top of the modal key dialog, with the
            // exception text quoted in the message.
            javax.swing.JOptionPane.showMessageDialog(null, "There was an error \"" + e + "\"", "Something did no go right", JOptionPane.ERROR_MESSAGE);
          }
        }
        else
        {
          x509PropertiesTree.setModel(null);
          lblX509Properties.setText("No key selected. ");
        }
      }

    }
  }//GEN-LAST:event_keyStoreTreeValueChanged

  private void btnCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnCancelActionPerformed
  {//GEN-HEADEREND:event_btnCancelActionPerformed
    // Clearing the key tree model is how Cancel signals showDialog to return null instead of an
    // array.
    x509PropertiesTree.setModel(null);
    keyStoreTree.setModel(null);
    this.dispose();
  }//GEN-LAST:event_btnCancelActionPerformed
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc=" Variable Declarations ">//GEN-BEGIN:variables
  private javax.swing.JButton btnCancel;
  private javax.swing.JButton btnOK;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JTree keyStoreTree;
  private javax.swing.JLabel lblX509Properties;
  private javax.swing.JTree x509PropertiesTree;
  // End of variables declaration//GEN-END:variables
  // </editor-fold>
}
