/*
 * Shows an in-memory Java KeyStore in a Swing window. The left tree lists each X.509 certificate
 * or key pair entry by its subject common name. Selecting an entry fills the right tree with that
 * certificate's details, validity, key usage, fingerprints and PGP identifiers. Menus and a
 * right-click popup all act on one shared store, fKeyStore, whose private key entries are always
 * read and written with the single passphrase fPassphrase, and every change ends by rebuilding the
 * left tree and clearing the right one. File formats and dialogs go through KeyStoreHelper and PGP
 * work through PGPHelper, while a certificate authority loaded from a separate store is kept in
 * four fields that are set or cleared together.
 */
package nl.ixvanex.tcpconns.keys;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nl.ixvanex.tcpconns.pgp.PGPHelper;
import nl.ixvanex.tcpconns.utils.SRNGSeeder;
import nl.ixvanex.tcpconns.utils.Utils;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPSignature;
import org.jdesktop.layout.GroupLayout;

public class KeyManagerGUI extends javax.swing.JFrame {
	
	public static final long serialVersionUID = 1L;
	
	/**
	 * Helper class
	 */
	public static class Entry
	{
		String alias = null;
		String displayName = null;
		
		/**
		 * JTree renders nodes through toString, so the label falls back from the common name to
		 * the alias and then to "n/a" when both are null or empty; an entry whose certificate has
		 * no CN therefore still appears under its alias.
		 */
		@Override
		public String toString()
		{
			if (displayName != null && !displayName.equals(""))
				return displayName;
			else if (alias != null && !alias.equals(""))
				return alias;
			else
				return "n/a";
		}
	}
	
	/**
	 * The store every menu action reads and edits; newKeyStore and showDialog replace it wholesale
	 * rather than clearing it.
	 */
	KeyStore fKeyStore = null;
	/**
	 * Protection passed to every getEntry and setKeyEntry on fKeyStore, so all key pair entries
	 * must be stored under this value for the tree, export and detach code to read them.
	 */
	char [] fPassphrase = null;
    
    boolean statusChanged = false;
	
	
	/**
	 * Asks in turn for a target format, a passphrase and a file name, then writes oldKeyStore
	 * through the matching KeyStoreHelper saver, handing it oldPassphrase so it can read the
	 * private keys. Cancelling any of the dialogs returns without writing. The passphrase typed
	 * here only protects the new file, and fKeyStore and fPassphrase are left untouched, which is
	 * why export can pass a throwaway store instead.
	 */
	public void saveAs(KeyStore oldKeyStore, char [] oldPassphrase)
	{
		// Array order is the order of the list in the dialog, and slot 6 is filled out of sequence
		// so the old PFX type lists last; the branches below compare against these same slots, so
		// moving a label means updating both places.
		String [] keyStoreTypes = new String [7];
		keyStoreTypes[0] = "PKCS#12 keystore new type (.pfx/.p12)";
		keyStoreTypes[6] = "PKCS#12 keystore old type (.pfx/.p12)";
		keyStoreTypes[1] = "Java Key Store (.jks/.ts)";
		keyStoreTypes[2] = "BouncyCastle.org Key Store (.bks/.bts)";
		keyStoreTypes[3] = "UBER (3DES/TwoFish) formatted keystore (.uber)";
		keyStoreTypes[4] = "JCEKS formatted keystore (.jceks)";
		keyStoreTypes[5] = "OpenSSL PEM formatted (.pem)";
		
		
		// Cipher names are handed unchanged to saveAsPEM; slot 9 is the preselected default and
		// slot 36 is the no-encryption choice tested further down.
		String [] pemEncryptionTypes = new String [37];
		pemEncryptionTypes[0] = "AES-128-CBC";
		pemEncryptionTypes[1] = "AES-128-CFB";
		pemEncryptionTypes[2] = "AES-128-ECB";
		pemEncryptionTypes[3] = "AES-128-OFB";
		pemEncryptionTypes[4] = "AES-192-CBC";
		pemEncryptionTypes[5] = "AES-192-CFB";
		pemEncryptionTypes[6] = "AES-192-ECB";
		pemEncryptionTypes[7] = "AES-192-OFB";
		pemEncryptionTypes[8] = "AES-256-CBC";
		pemEncryptionTypes[9] = "AES-256-CFB";
		pemEncryptionTypes[10] = "AES-256-ECB";
		pemEncryptionTypes[11] = "AES-256-OFB";
		pemEncryptionTypes[12] = "BF-CBC";
		pemEncryptionTypes[13] = "BF-CFB";
		pemEncryptionTypes[14] = "BF-ECB";
		pemEncryptionTypes[15] = "BF-OFB";
		pemEncryptionTypes[16] = "DES-CBC";
		pemEncryptionTypes[17] = "DES-CFB";
		pemEncryptionTypes[18] = "DES-ECB";
		pemEncryptionTypes[19] = "DES-OFB";
		pemEncryptionTypes[20] = "DES-EDE";
		pemEncryptionTypes[21] = "DES-EDE-CBC";
		pemEncryptionTypes[22] = "DES-EDE-CFB";
		pemEncryptionTypes[23] = "DES-EDE-ECB";
		pemEncryptionTypes[24] = "DES-EDE-OFB";
		pemEncryptionTypes[25] = "DES-EDE3";
		pemEncryptionTypes[26] = "DES-EDE3-CBC";
		pemEncryptionTypes[27] = "DES-EDE3-CFB";
		pemEncryptionTypes[28] = "DES-EDE3-ECB";
		pemEncryptionTypes[29] = "DES-EDE3-OFB";
		pemEncryptionTypes[30] = "RC2-CBC";
		pemEncryptionTypes[31] = "RC2-CFB";
		pemEncryptionTypes[32] = "RC2-ECB";
		pemEncryptionTypes[33] = "RC2-OFB";
		pemEncryptionTypes[34] = "RC2-40-CBC";
		pemEncryptionTypes[35] = "RC2-64-CBC";
		pemEncryptionTypes[36] = "NO_ENCRYPTION";
		
		// The dialog returns the chosen label itself, or null on cancel, and slot 5 (PEM) is
		// preselected.
		String keyStoreType = (String) JOptionPane.showInputDialog(this, "Please select the desired keystore type", "Select keystore format", JOptionPane.QUESTION_MESSAGE, null, keyStoreTypes, keyStoreTypes[5]);
		if (keyStoreType != null)
		{
			String pemEncryptionType = null;
			
			char [] passphrase = null;
			// Only PEM asks for a cipher first; every other format goes straight to the passphrase
			// prompt.
			if (keyStoreType.equals(keyStoreTypes[5]))
			{
				// OpenSSL PEM
				pemEncryptionType = (String) JOptionPane.showInputDialog(this, "Please select the desired encryption type (default = AES-256-CFB)", "Select encryption format", JOptionPane.QUESTION_MESSAGE, null, pemEncryptionTypes, pemEncryptionTypes[9]);
				if (pemEncryptionType == null)
				{
					return;
				}
				
				// Choosing no encryption passes an empty passphrase instead of prompting, so the
				// null check below does not mistake it for a cancel.
				if (!pemEncryptionType.equals(pemEncryptionTypes[36]))
				{
					// Encryption type *is* selected
					passphrase = KeyStoreHelper.enterPassphrase(this);
				}
				else
				{
					// Encryption type *is not* selected
					passphrase = "".toCharArray();
				}
			}
			else
			{
				passphrase = KeyStoreHelper.enterPassphrase(this);
			}
			// A null passphrase means the prompt was cancelled, and nothing has been written yet.
			if (passphrase == null)
			{
				return;
			}
			String fileName = KeyStoreHelper.saveDialog(this, null);
			if (fileName != null)
			{
				// Dispatch compares the returned label with the array slots; only the PEM saver
				// also receives the cipher choice and a SecureRandom from fSRNGSeeder.
				if (keyStoreType.equals(keyStoreTypes[0]))
				{
					// PFX new type
					KeyStoreHelper.saveAsPFXNewType(oldKeyStore, oldPassphrase, fileName, passphrase);
				}
				else if (keyStoreType.equals(keyStoreTypes[1]))
				{
					// Java KeyStore
					KeyStoreHelper.saveAsJKS(oldKeyStore, oldPassphrase, fileName, passphrase);
				}
				else if (keyStoreType.equals(keyStoreTypes[2]))
				{
					// BouncyCastle.org KeyStore
					KeyStoreHelper.saveAsBKS(oldKeyStore, oldPassphrase, fileName, passphrase);
				}
				else if (keyStoreType.equals(keyStoreTypes[3]))
				{
					// UBER formatted KeyStore
					KeyStoreHelper.saveAsUBER(oldKeyStore, oldPassphrase, fileName, passphrase);
				}
				else if (keyStoreType.equals(keyStoreTypes[4]))
				{
					// JCEKS
					KeyStoreHelper.saveAsJCEKS(oldKeyStore, oldPassphrase, fileName, passphrase);
				}
				else if (keyStoreType.equals(keyStoreTypes[5]))
				{
					// OpenSSL PEM
					KeyStoreHelper.saveAsPEM(pemEncryptionType, oldKeyStore, oldPassphrase, fileName, passphrase, fSRNGSeeder.newSecureRandom());
				}
				else if (keyStoreType.equals(keyStoreTypes[6]))
				{
					// PFX old type
					KeyStoreHelper.saveAsPFXOldType(oldKeyStore, oldPassphrase, fileName, passphrase);
				}
			}
		}
	}
	
	/**
	 * Loads one X.509 certificate from a chosen file into fKeyStore, letting
	 * importConfirmOverwrite handle an alias that already exists, then rebuilds the tree. An error
	 * dialog appears only when a file was chosen but could not be read; cancelling the file dialog
	 * is silent.
	 */
	public void importCertificate()
	{
		String fileName = KeyStoreHelper.openDialog(this, null);
		X509Certificate x509 = null;
		if (fileName != null)
		{
			x509 = KeyStoreHelper.loadX509(fileName);
		}
		if (x509 != null)
		{
			KeyStoreHelper.importConfirmOverwrite(x509, fKeyStore);
			
			updateKeyStoreTree(fKeyStore, fPassphrase, keyStoreTree);
			x509PropertiesTree.setModel(null);
		}
		else
		{
			if (fileName != null)
			{
				JOptionPane.showMessageDialog(this, "Could not open/import \"" + fileName + "\"", "There was an error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Merges the entries of another key store file into fKeyStore. The source store is opened with
	 * the passphrase typed here, and importConfirmOverwrite then receives both stores, each with
	 * its own passphrase, so the source may be protected differently from the live store.
	 */
	public void importKeyStore()
	{
		String fileName = KeyStoreHelper.openDialog(this, null);
		char [] passphrase = null;
		KeyStore keyStore = null;
		if (fileName != null)
		{
			passphrase = KeyStoreHelper.enterPassphrase(this);
			if (passphrase != null)
			{
				keyStore = KeyStoreHelper.openKeyStore(fileName, passphrase);
			}
		}
		// keyStore stays null after a cancelled file or passphrase dialog or a failed open; the
		// error message depends only on a file name having been picked, so cancelling the
		// passphrase prompt also shows it.
		if (keyStore != null)
		{
			KeyStoreHelper.importConfirmOverwrite(keyStore, passphrase, fKeyStore, fPassphrase);
			
			updateKeyStoreTree(fKeyStore, fPassphrase, keyStoreTree);
			x509PropertiesTree.setModel(null);
		}
		else
		{
			if (fileName != null)
			{
				JOptionPane.showMessageDialog(this, "Could not open/import \"" + fileName + "\"", "There was an error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Rebuilds the entry tree from fKeyStore and clears the details pane, because the entry shown
	 * there may have been deleted or changed.
	 */
	public void refresh()
	{
		updateKeyStoreTree(fKeyStore, fPassphrase, keyStoreTree);
		x509PropertiesTree.setModel(null);
	}
	
	/**
	 * Starts from a fresh empty store and then imports the chosen file into it, so a cancelled or
	 * failed import leaves the window on an empty store rather than the previous one.
	 */
	public void openKeyStore()
	{
		newKeyStore();
		importKeyStore();
	}
	
	/**
	 * Replaces fKeyStore with an empty store and a new internal passphrase derived from 64 random
	 * bytes. The user never sees or types this passphrase; it only has to stay the same for every
	 * later key entry, all of which go through fPassphrase.
	 */
	public void newKeyStore()
	{
		KeyStore keyStore = KeyStoreHelper.newEmptyKeyStore();
		
		SecureRandom secureRandom = new SecureRandom();
		byte [] buffer = new byte[64];
		secureRandom.nextBytes(buffer);
		String passphraseString = new String(buffer);
		char [] passphrase = passphraseString.toCharArray();
		
		
		fKeyStore = keyStore;
		fPassphrase = passphrase;
		updateKeyStoreTree(fKeyStore, fPassphrase, keyStoreTree);
		x509PropertiesTree.setModel(null);
	}
	
	
	/**
	 * Supplies the SecureRandom passed to saveAsPEM.
	 */
	protected SRNGSeeder fSRNGSeeder = new SRNGSeeder();
	
	/**
	 * Opens the window on a new empty store with a random internal passphrase, built the same way
	 * as in newKeyStore.
	 */
	public static void showDialog()
	{
		KeyStore keyStore = KeyStoreHelper.newEmptyKeyStore();
		
		SecureRandom secureRandom = new SecureRandom();
		byte [] buffer = new byte[64];
		secureRandom.nextBytes(buffer);
		String passphraseString = new String(buffer);
		char [] passphrase = passphraseString.toCharArray();
		showDialog(keyStore, passphrase);
	}
	
	/**
	 * Rebuilds keyStoreTree from scratch: one child per key pair or trusted certificate entry
	 * whose certificate is X.509, labelled with the subject common name. Secret key entries and
	 * non-X.509 entries get no node, so they cannot be selected, exported or deleted through the
	 * tree. Static so any caller can fill a tree given just a store and its passphrase.
	 */
	public static void updateKeyStoreTree(KeyStore keyStore, char [] passphrase, JTree keyStoreTree)
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		root.setUserObject("Available Certificates/Keypairs");
		
		try
		{
			Enumeration<String> aliases = keyStore.aliases();
			String alias = null;
			while (aliases.hasMoreElements())
			{
				alias = aliases.nextElement();
				// Key pair entries need the passphrase to open; chain[0] is the entry's own
				// certificate, whose subject names the node.
				if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
				{
					KeyStore.PrivateKeyEntry privateKeyEntry = null;
					// A failure on one entry, such as a passphrase that does not open it, is
					// swallowed so the remaining entries are still listed.
					try
					{
						privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(passphrase));
						if (privateKeyEntry.getCertificateChain() instanceof X509Certificate [])
						{
							X509Certificate [] chain = (X509Certificate []) privateKeyEntry.getCertificateChain();
							
							Entry entry = new Entry();
							entry.alias = alias;
							entry.displayName = new KeyStoreHelper.DNProcessor(chain[0].getSubjectDN().getName()).getCommonName();
							
							DefaultMutableTreeNode node = new DefaultMutableTreeNode();
							node.setUserObject(entry);
							root.add(node);
						}
					}
					catch (Exception ex)
					{
					}
				}
				else if (keyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class))
				{
				}
				else if (keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class))
				{
					try
					{
						// Trusted certificate entries are read with a null protection parameter
						// because they hold no secret.
						KeyStore.TrustedCertificateEntry trustedCertificateEntry = (KeyStore.TrustedCertificateEntry) keyStore.getEntry(alias, null);
						if (trustedCertificateEntry.getTrustedCertificate() instanceof X509Certificate)
						{
							X509Certificate x509 = (X509Certificate) trustedCertificateEntry.getTrustedCertificate();
							
							Entry entry = new Entry();
							entry.alias = alias;
							entry.displayName = new KeyStoreHelper.DNProcessor(x509.getSubjectDN().getName()).getCommonName();
							
							DefaultMutableTreeNode node = new DefaultMutableTreeNode();
							node.setUserObject(entry);
							root.add(node);
						}
					}
					catch (Exception ex)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
			// An error while enumerating aliases is reported, yet the tree is still replaced below
			// with whatever nodes were added before it.
			JOptionPane.showMessageDialog(null, "There was an error \"" + e + "\"", "Something did no go right", JOptionPane.ERROR_MESSAGE);
		}
		
		
		// Installing a new model drops the old selection, so the details pane must be cleared by
		// the caller as well.
		DefaultTreeModel defaultTreeModel = new DefaultTreeModel(root);
		keyStoreTree.setModel(defaultTreeModel);
	}
	
	/**
	 * Creates the window around a caller's store and passphrase, fills the entry tree and puts the
	 * CA menus in the no-CA state: only the two creation items and Set Certificate Authority are
	 * enabled until selectCA succeeds. setVisible on a JFrame does not block, so this returns
	 * while the window stays open.
	 */
	public static void showDialog(KeyStore keyStore, char [] passphrase)
	{
        KeyManagerGUI keyManagerGUI = new KeyManagerGUI(null, true);
        keyManagerGUI.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        keyManagerGUI.setLocationByPlatform(true);
        keyManagerGUI.fKeyStore = keyStore;
        keyManagerGUI.fPassphrase = passphrase;
        
        updateKeyStoreTree(keyStore, passphrase, keyManagerGUI.keyStoreTree);
        keyManagerGUI.x509PropertiesTree.setModel(null);
        
        if (keyManagerGUI.fSRNGSeeder == null)
        {
            try
            {
                keyManagerGUI.fSRNGSeeder = new SRNGSeeder();
            }
            catch (Exception e)
            {
            }
        }
        
        keyManagerGUI.mnuCertificationRequest.setEnabled(true);
        keyManagerGUI.mnuSelfSignedRootCACertificate.setEnabled(true);
        keyManagerGUI.mnuSetCA.setEnabled(true);
        keyManagerGUI.mnuInspectCA.setEnabled(false);
        keyManagerGUI.mnuClearCA.setEnabled(false);
        keyManagerGUI.mnuSignCertificationRequest.setEnabled(false);
        keyManagerGUI.mnuCreateCertificate.setEnabled(false);
        
        keyManagerGUI.setLocationRelativeTo(null);
        keyManagerGUI.setVisible(true);
	}

	/**
	 * Fills jTree with the details of chain[0], the entry's own certificate; privateKey only
	 * decides the "present" line, and chain must hold at least one element. Sections are added in
	 * display order, and the optional ones (key usage, fingerprints, PGP) each sit in their own
	 * try so a failure drops only that section. It also retitles lblX509Properties and may pop up
	 * a warning dialog when the certificate is outside its validity period.
	 */
	public void updateX509PropertiesTree(X509Certificate [] chain, PrivateKey privateKey, JTree jTree)
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// Root label such as "v3 X.509 RSA (Serial no.: ...)"; the serial is the hex of
		// BigInteger.toByteArray, which adds a leading zero byte whenever the top bit of the value
		// is set.
		root.setUserObject("v" + chain[0].getVersion() + " X.509 " + chain[0].getPublicKey().getAlgorithm() + " (Serial no.: " + Utils.toHex(chain[0].getSerialNumber().toByteArray(), true) + ")");
		
		// When getSigAlgName yields this dotted identifier instead of a name, the code shows it as
		// RSASSA_PSS.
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
		
		DefaultMutableTreeNode keySize = new DefaultMutableTreeNode();
		// Only RSA keys get a size, counted as the length of the modulus written in base 2, so a
		// 2048-bit modulus gives a 2048-character string and prints 2048. For other algorithms the
		// node is still added, with no text.
		if (chain[0].getPublicKey().getAlgorithm().toUpperCase().contains("RSA"))
		{
			try
			{
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				RSAPublicKeySpec rsaPublicKeySpec = keyFactory.getKeySpec(chain[0].getPublicKey(), RSAPublicKeySpec.class);
				BigInteger bigInteger = rsaPublicKeySpec.getModulus();
				keySize.setUserObject("Keysize (in bits): " + bigInteger.toString(2).length());
			}
			catch (Exception e)
			{
				keySize.setUserObject("Keysize: unknown keysize");
			}
		}
		root.add(keySize);
		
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
		
		// Only chain[0] is tested; isSelfSigned decides from that certificate alone.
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
		
		// getBasicConstraints returns -1 for a certificate that is not a CA, Integer.MAX_VALUE for
		// a CA with no path length limit, and otherwise the limit itself; a value of 0 means the
		// CA may sign only end-entity certificates.
		int pathDepth = chain[0].getBasicConstraints();
		if (pathDepth == -1)
		{
			// CA cert is not allowed
			DefaultMutableTreeNode isCA = new DefaultMutableTreeNode();
			isCA.setUserObject("Is or can act as CA:  false");
			root.add(isCA);
		}
		else if (pathDepth == Integer.MAX_VALUE)
		{
			// CA cert with *unlimited* authority path, no restrictions 
			DefaultMutableTreeNode isCA = new DefaultMutableTreeNode();
			isCA.setUserObject("Is or can act as CA:  true (path depth: unlimited)");
			root.add(isCA);
		}
		else
		{
			// CA cert with limited authority path
			DefaultMutableTreeNode isCA = new DefaultMutableTreeNode();
			isCA.setUserObject("Is or can act as CA:  true (path depth: " + pathDepth + ")");
			root.add(isCA);
		}
		
		
		// DNProcessor here takes the certificate itself; its common name titles the pane, a title
		// the validity check below may overwrite with a warning.
		KeyStoreHelper.DNProcessor dn = new KeyStoreHelper.DNProcessor(chain[0]);
		this.lblX509Properties.setText("Properties of \"" + dn.getCommonName() + "\"");
		
		
		// Issued To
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
		
		
		// Issued By
		dn = new KeyStoreHelper.DNProcessor(chain[0].getIssuerDN().getName());
		
		// The issuer section lists fewer fields than the subject: no email, website or IP address
		// lines.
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
		
		
		// Issued By (more)
		if (chain.length > 1)
		{
			// Adds an Issued By section for each intermediate that is not self-signed, visiting
			// chain[1] up to chain[length - 2]; for a chain of three, n is 2 and only chain[1] is
			// visited.
			int n = chain.length - 1;
			for (int i = 1; i <= n - 1; i++)
			{
				if (!KeyStoreHelper.isSelfSigned(chain[i]))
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
		
		
		// Valid for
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
			// checkValidity compares against the current time and throws one of the two exceptions
			// caught below; either replaces the pane title with a warning and opens a modal
			// dialog, and this happens again each time the entry is selected.
			chain[0].checkValidity();
			currentlyValid.setUserObject("Currently *within* validity period".toUpperCase());
		}
		catch (java.security.cert.CertificateExpiredException e)
		{
			currentlyValid.setUserObject("N.B.(!): Certificate/keypair *is no longer valid*".toUpperCase());
			
			this.lblX509Properties.setText("N.B.(!):  \"" + new KeyStoreHelper.DNProcessor(chain[0].getSubjectDN().getName()).getCommonName() + "\" HAS EXPIRED!");
			JOptionPane.showMessageDialog(this, "N.B.(!):  \"" + new KeyStoreHelper.DNProcessor(chain[0].getSubjectDN().getName()).getCommonName() + "\" has EXPIRED!", "Certificate Validity Warning", JOptionPane.WARNING_MESSAGE);
		}
		catch (java.security.cert.CertificateNotYetValidException e2)
		{
			currentlyValid.setUserObject("N.B.(!): Certificate/keypair *not yet valid*".toUpperCase());
			
			this.lblX509Properties.setText("N.B.(!):  \"" + new KeyStoreHelper.DNProcessor(chain[0].getSubjectDN().getName()).getCommonName() + "\" IS NOT(!) YET VALID");
			JOptionPane.showMessageDialog(this, "N.B.(!):  \"" + new KeyStoreHelper.DNProcessor(chain[0].getSubjectDN().getName()).getCommonName() + "\" is NOT(!) YET VALID", "Certificate Validity Warning", JOptionPane.WARNING_MESSAGE);
		}
		validityPeriod.add(currentlyValid);
		
		root.add(validityPeriod);
		
		
		// Public Key
		DefaultMutableTreeNode pubkey = new DefaultMutableTreeNode();
		// Uses the key object's own toString, so the text depends on the provider that produced
		// the key.
		pubkey.setUserObject("Public key:  " + chain[0].getPublicKey().toString());
		root.add(pubkey);
		
		// Signature
		DefaultMutableTreeNode signature = new DefaultMutableTreeNode();
		// Raw signature bytes of chain[0] in hex, not a check of the signature.
		signature.setUserObject("Signature: " + Utils.toHex(chain[0].getSignature(), true));
		root.add(signature);
		
		// Key Usage information (if provided)
		try
		{
			// getKeyUsage returns null when the certificate has no key usage extension, and then
			// no node is added. The flags are read at fixed positions, digitalSignature at 0
			// through decipherOnly at 8; any exception, such as an index past the end of a shorter
			// array, silently drops the whole Key Usage node.
			boolean [] keyUsage = chain[0].getKeyUsage(); 
			if (keyUsage != null)
			{
				DefaultMutableTreeNode keyUsageNode = new DefaultMutableTreeNode();
				// The header shows getExtensionValue's bytes in hex, which are the DER-encoded
				// extension value rather than the nine flags.
				keyUsageNode.setUserObject("Key Usage (" + Utils.toHex(chain[0].getExtensionValue("2.5.29.15"), true) + ")");
				
				if (keyUsage[0])
				{
					// digitalSignature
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
					// nonRepudiation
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
					// keyEncipherment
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
					// dataEncipherment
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
					// keyAgreement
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
					// keyCertSign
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
					// cRLSign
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
					// encipherOnly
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
					// decipherOnly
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
			// Key usage information could not be read
		}
		
		
		// Fingerprints
		DefaultMutableTreeNode fingerprints = new DefaultMutableTreeNode();
		// Every digest below hashes the same DER encoding of chain[0].
		fingerprints.setUserObject("Fingerprints");
		
		// Called before the lookups that name the "BC" provider explicitly; SHA1 and MD5 are
		// requested without a provider name and come from any installed one.
		KeyStoreHelper.assertProviders();
		try
		{
			// If the certificate cannot be encoded, the catch at the end skips all digests and the
			// Fingerprints node is not added at all.
			byte [] encodedCert = chain[0].getEncoded();
			try
			{
				// Each algorithm has its own try, so one the provider lacks is skipped while the
				// others still appear; the order of these blocks is the display order.
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-512", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-512:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-256", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-256:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA1:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("MD5:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("Whirlpool", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("Whirlpool:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("GOST3411", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("GOST3411:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("RipeMD128", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD128:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("RipeMD160", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD160:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("RipeMD256", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD256:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("RipeMD320", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("RipeMD320:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-224", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-224:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-384", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("SHA-384:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("Tiger", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("Tiger:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("MD4", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("MD4:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("MD2", "BC");
				messageDigest.update(encodedCert);
				DefaultMutableTreeNode hash = new DefaultMutableTreeNode("MD2:  " + Utils.toHex(messageDigest.digest(), true));
				fingerprints.add(hash);
			}
			catch (Exception e) {}
			
			// The section is added even if every digest failed, leaving an empty Fingerprints
			// node.
			root.add(fingerprints);
		}
		catch (Exception e) {}
		
		
		// PGP related information
		try
		{
			// Key ID and fingerprint both come from PGPHelper; if either throws, the whole PGP
			// node is left out.
			DefaultMutableTreeNode pgpData = new DefaultMutableTreeNode();
			pgpData.setUserObject("PGP");
			
			// PGP KeyID
			DefaultMutableTreeNode pgpKeyID = new DefaultMutableTreeNode();
			pgpKeyID.setUserObject("PGP KeyID:  " + PGPHelper.getPGPKeyID(chain[0]));
			pgpData.add(pgpKeyID);
			
			// PGP Fingerprint
			DefaultMutableTreeNode pgpFingerprint = new DefaultMutableTreeNode();
			pgpFingerprint.setUserObject("PGP Fingerprint:  " + PGPHelper.getPGPFingerprintAsHexEncodedString(chain[0], true));
			pgpData.add(pgpFingerprint);
			
			root.add(pgpData);
		}
		catch (Exception e)
		{
		}
		
		
		
		// The model is installed before expanding, since expandPath works on the tree's current
		// model.
		DefaultTreeModel defaultTreeModel = new DefaultTreeModel(root);
		jTree.setModel(defaultTreeModel);
		
		// Expand the first two levels of the tree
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
	
	/** Creates new form GUI */
	public KeyManagerGUI(java.awt.Frame parent, boolean modal)
	{
		// Builds the components only; the store, passphrase and CA menu state are set afterwards
		// by showDialog.
		initComponents();
	}
	
	/** Initializes the form. */
	private void initComponents()
	{
		// Components are created first, then each menu item is wired to a handler that delegates
		// to a public method, then the layout is built; menus and outside callers therefore share
		// one code path.
		keyStoreTreePopUpMenu = new javax.swing.JPopupMenu();
		this.mnuExport = new javax.swing.JMenuItem();
		this.mnuDelete = new javax.swing.JMenuItem();
		this.mnuPrivateKey = new javax.swing.JMenu();
		this.mnuExportPrivateKey = new javax.swing.JMenuItem();
		this.mnuImportPrivateKey = new javax.swing.JMenuItem();
		this.mnuDetachPrivateKey = new javax.swing.JMenuItem();
		this.mnuRemovePrivateKey = new javax.swing.JMenuItem();
		jScrollPane1 = new javax.swing.JScrollPane();
		this.x509PropertiesTree = new javax.swing.JTree();
		jScrollPane2 = new javax.swing.JScrollPane();
		this.keyStoreTree = new javax.swing.JTree();
		this.lblX509Properties = new javax.swing.JLabel();
		this.jMenuBar1 = new javax.swing.JMenuBar();
		this.mnuFile = new javax.swing.JMenu();
		this.mnuNewKeyStore = new javax.swing.JMenuItem();
		this.mnuOpenKeyStore = new javax.swing.JMenuItem();
		this.mnuSaveAs = new javax.swing.JMenuItem();
		jSeparator1 = new javax.swing.JSeparator();
		this.mnuQuit = new javax.swing.JMenuItem();
		this.mnuEdit = new javax.swing.JMenu();
		this.mnuImportKeyStore = new javax.swing.JMenuItem();
		this.mnuImportCertificate = new javax.swing.JMenuItem();
		this.mnuRefresh = new javax.swing.JMenuItem();
		this.mnuCertificateAuthority = new javax.swing.JMenu();
		this.mnuCertificationRequest = new javax.swing.JMenuItem();
		this.mnuSelfSignedRootCACertificate = new javax.swing.JMenuItem();
		jSeparator2 = new javax.swing.JSeparator();
		this.mnuSetCA = new javax.swing.JMenuItem();
		this.mnuInspectCA = new javax.swing.JMenuItem();
		this.mnuClearCA = new javax.swing.JMenuItem();
		jSeparator3 = new javax.swing.JSeparator();
		this.mnuSignCertificationRequest = new javax.swing.JMenuItem();
		this.mnuCreateCertificate = new javax.swing.JMenuItem();
		this.mnuDigestsAndSignatures = new javax.swing.JMenu();
		this.mnuMessageDigest = new javax.swing.JMenuItem();
		this.mnuCreateOpenPGPDetachedSignature = new javax.swing.JMenuItem();
		this.mnuVerifyOpenPGPDetachedSignature = new javax.swing.JMenuItem();

		this.keyStoreTreePopUpMenu.setComponentPopupMenu(this.keyStoreTreePopUpMenu);

		this.mnuExport.setText("Export");
		this.mnuExport.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuExportActionPerformed(evt);
			}
		});
		this.keyStoreTreePopUpMenu.add(this.mnuExport);

		this.mnuDelete.setText("Delete");
		this.mnuDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuDeleteActionPerformed(evt);
			}
		});
		this.keyStoreTreePopUpMenu.add(this.mnuDelete);

		this.mnuPrivateKey.setText("Private Key");
		this.mnuExportPrivateKey.setText("Export Private Key");
		this.mnuExportPrivateKey.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuExportPrivateKeyActionPerformed(evt);
			}
		});
		this.mnuPrivateKey.add(this.mnuExportPrivateKey);

		this.mnuImportPrivateKey.setText("Import Private Key");
		this.mnuImportPrivateKey.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuImportPrivateKeyActionPerformed(evt);
			}
		});
		this.mnuPrivateKey.add(this.mnuImportPrivateKey);

		this.mnuDetachPrivateKey.setText("Detach Private Key");
		this.mnuDetachPrivateKey.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuDetachPrivateKeyActionPerformed(evt);
			}
		});
		this.mnuPrivateKey.add(this.mnuDetachPrivateKey);

		this.mnuRemovePrivateKey.setText("Remove Private Key");
		this.mnuRemovePrivateKey.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuRemovePrivateKeyActionPerformed(evt);
			}
		});
		this.mnuPrivateKey.add(this.mnuRemovePrivateKey);

		this.keyStoreTreePopUpMenu.add(this.mnuPrivateKey);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Keystore Manager (C)2009 by A. Sample");
		jScrollPane1.setViewportView(this.x509PropertiesTree);

		// The popup is checked on both press and release because platforms differ in which of the
		// two events reports isPopupTrigger.
		this.keyStoreTree.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				keyStoreTreeMousePressed(evt);
			}
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				keyStoreTreeMouseReleased(evt);
			}
		});
		// Every selection change rebuilds the details pane for the newly selected entry.
		this.keyStoreTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
				keyStoreTreeValueChanged(evt);
			}
		});

		jScrollPane2.setViewportView(this.keyStoreTree);

		this.lblX509Properties.setText("Certificate/key Properties:");

		this.mnuFile.setText("File");
		this.mnuNewKeyStore.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_MASK));
		this.mnuNewKeyStore.setText("New KeyStore");
		this.mnuNewKeyStore.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuNewKeyStoreActionPerformed(evt);
			}
		});
		this.mnuFile.add(this.mnuNewKeyStore);

		this.mnuOpenKeyStore.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_MASK));
		this.mnuOpenKeyStore.setText("Open KeyStore");
		this.mnuOpenKeyStore.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuOpenKeyStoreActionPerformed(evt);
			}
		});
		this.mnuFile.add(this.mnuOpenKeyStore);

		this.mnuSaveAs.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
		this.mnuSaveAs.setText("Save As...");
		this.mnuSaveAs.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuSaveAsActionPerformed(evt);
			}
		});
		this.mnuFile.add(this.mnuSaveAs);

		this.mnuFile.add(jSeparator1);

		this.mnuQuit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_MASK));
		this.mnuQuit.setText("Quit");
		this.mnuQuit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuQuitActionPerformed(evt);
			}
		});
		this.mnuFile.add(this.mnuQuit);

		this.jMenuBar1.add(this.mnuFile);

		this.mnuEdit.setText("Edit");
		this.mnuImportKeyStore.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_MASK));
		this.mnuImportKeyStore.setText("Import KeyStore");
		this.mnuImportKeyStore.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuImportKeyStoreActionPerformed(evt);
			}
		});
		this.mnuEdit.add(this.mnuImportKeyStore);

		this.mnuImportCertificate.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.ALT_MASK));
		this.mnuImportCertificate.setText("Import Certificate");
		this.mnuImportCertificate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuImportCertificateActionPerformed(evt);
			}
		});
		this.mnuEdit.add(this.mnuImportCertificate);

		// F5 and the CA keys F2 to F4 and F9 take no modifier.
		this.mnuRefresh.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
		this.mnuRefresh.setText("Refresh");
		this.mnuRefresh.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuRefreshActionPerformed(evt);
			}
		});
		this.mnuEdit.add(this.mnuRefresh);

		this.jMenuBar1.add(this.mnuEdit);

		this.mnuCertificateAuthority.setText("Certificate Authority");
		this.mnuCertificationRequest.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_R, java.awt.event.InputEvent.CTRL_MASK));
		this.mnuCertificationRequest.setText("New Certification Request");
		this.mnuCertificationRequest.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuCertificationRequestActionPerformed(evt);
			}
		});
		this.mnuCertificateAuthority.add(this.mnuCertificationRequest);

		this.mnuSelfSignedRootCACertificate.setText("New Self-signed Root CA Certificate");
		this.mnuSelfSignedRootCACertificate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuSelfSignedRootCACertificateActionPerformed(evt);
			}
		});
		this.mnuCertificateAuthority.add(this.mnuSelfSignedRootCACertificate);

		this.mnuCertificateAuthority.add(jSeparator2);

		this.mnuSetCA.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F2, 0));
		this.mnuSetCA.setText("Set Certificate Authority");
		this.mnuSetCA.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuSetCAActionPerformed(evt);
			}
		});
		this.mnuCertificateAuthority.add(this.mnuSetCA);

		this.mnuInspectCA.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F3, 0));
		this.mnuInspectCA.setText("Inspect Certificate Authority");
		this.mnuInspectCA.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuInspectCAActionPerformed(evt);
			}
		});
		this.mnuCertificateAuthority.add(this.mnuInspectCA);

		this.mnuClearCA.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, 0));
		this.mnuClearCA.setText("Clear Certificate Authority");
		this.mnuClearCA.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuClearCAActionPerformed(evt);
			}
		});
		this.mnuCertificateAuthority.add(this.mnuClearCA);

		this.mnuCertificateAuthority.add(jSeparator3);

		this.mnuSignCertificationRequest.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F9, 0));
		this.mnuSignCertificationRequest.setText("Sign certification request");
		this.mnuSignCertificationRequest.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuSignCertificationRequestActionPerformed(evt);
			}
		});
		this.mnuCertificateAuthority.add(this.mnuSignCertificationRequest);

		this.mnuCreateCertificate.setText("Create new certificate");
		this.mnuCreateCertificate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuCreateCertificateActionPerformed(evt);
			}
		});
		this.mnuCertificateAuthority.add(this.mnuCreateCertificate);

		this.jMenuBar1.add(this.mnuCertificateAuthority);

		this.mnuDigestsAndSignatures.setText("Digests and signatures");
		this.mnuMessageDigest.setText("Calculate message digest (hash)");
		this.mnuMessageDigest.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuMessageDigestActionPerformed(evt);
			}
		});
		this.mnuDigestsAndSignatures.add(this.mnuMessageDigest);

		this.mnuCreateOpenPGPDetachedSignature.setText("Create OpenPGP Detached Signature");
		this.mnuCreateOpenPGPDetachedSignature.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuCreateOpenPGPDetachedSignatureActionPerformed(evt);
			}
		});
		this.mnuDigestsAndSignatures.add(this.mnuCreateOpenPGPDetachedSignature);

		this.mnuVerifyOpenPGPDetachedSignature.setText("Verify OpenPGP Detached Signature");
		this.mnuVerifyOpenPGPDetachedSignature.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuVerifyOpenPGPDetachedSignatureActionPerformed(evt);
			}
		});
		this.mnuDigestsAndSignatures.add(this.mnuVerifyOpenPGPDetachedSignature);

		this.jMenuBar1.add(this.mnuDigestsAndSignatures);

		setJMenuBar(this.jMenuBar1);

		// GroupLayout here is the org.jdesktop one; horizontally the entry tree is fixed at 169
		// pixels, followed by a 6-pixel gap and a column holding the title label and the details
		// pane, and only that pane grows with the window.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE)
				.add(6, 6, 6)
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(lblX509Properties)
					.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
				.addContainerGap())
		);
		// Vertically the title label sits on top and both scroll panes share the row below it,
		// stretching together as the window grows.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(lblX509Properties)
				.addPreferredGap(0)
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(2, jScrollPane2, GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
					.add(2, jScrollPane1, GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE))
				.addContainerGap())
		);
		pack();
	}

	/**
	 * Shows the details of exactly one selected entry. No selection, several selected nodes, or a
	 * selected node without an Entry, such as the root, clears the pane and puts a status message
	 * in the label instead.
	 */
	private void keyStoreTreeValueChanged(javax.swing.event.TreeSelectionEvent evt)
	{
		TreePath treePath = this.keyStoreTree.getSelectionPath();
		if (treePath == null)
		{
			this.x509PropertiesTree.setModel(null);
			this.lblX509Properties.setText("No certificate/keypair selected. ");
		}
		else if (this.keyStoreTree.getSelectionCount() == 0 || this.keyStoreTree.getSelectionCount() > 1)
		{
			this.x509PropertiesTree.setModel(null);
			if (this.keyStoreTree.getSelectionCount() > 1)
			{
				this.lblX509Properties.setText("Multiple certificates/keypairs selected. ");
			}
			else
			{
				this.lblX509Properties.setText("No certificate/keypair selected. ");
			}
		}
		else
		{
			// The last element of the path is the node that was clicked.
			Object [] objects = treePath.getPath();
			Object object = objects[objects.length - 1];
			if (!(object instanceof DefaultMutableTreeNode))
			{
				this.x509PropertiesTree.setModel(null);
				this.lblX509Properties.setText("No certificate/keypair selected. ");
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
						// Same type dispatch as updateKeyStoreTree: key pairs pass their full
						// chain and private key, trusted certificates a one-element chain and no
						// key, and secret keys show nothing.
						if (this.fKeyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
						{
							KeyStore.PrivateKeyEntry privateKeyEntry = null;
							// If one entry cannot be read, the exception is swallowed and the pane
							// keeps whatever it showed before.
							try
							{
								privateKeyEntry = (KeyStore.PrivateKeyEntry) this.fKeyStore.getEntry(alias, new KeyStore.PasswordProtection(this.fPassphrase));
								if (privateKeyEntry.getCertificateChain() instanceof X509Certificate [])
								{
									X509Certificate [] chain = (X509Certificate []) privateKeyEntry.getCertificateChain();
									PrivateKey privateKey = privateKeyEntry.getPrivateKey();
									updateX509PropertiesTree(chain, privateKey, this.x509PropertiesTree);
								}
							}
							catch (Exception ex)
							{
							}
						}
						else if (this.fKeyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class))
						{
						}
						else if (this.fKeyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class))
						{
							try
							{
								KeyStore.TrustedCertificateEntry trustedCertificateEntry = (KeyStore.TrustedCertificateEntry) this.fKeyStore.getEntry(alias, null);
								if (trustedCertificateEntry.getTrustedCertificate() instanceof X509Certificate)
								{
									X509Certificate x509 = (X509Certificate) trustedCertificateEntry.getTrustedCertificate();
									X509Certificate [] chain = new X509Certificate[1];
									chain[0] = x509;
									updateX509PropertiesTree(chain, null, this.x509PropertiesTree);
								}
							}
							catch (Exception ex)
							{
							}
						}
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(this, "There was an error \"" + e + "\"", "Something did no go right", JOptionPane.ERROR_MESSAGE);
					}
				}
				else
				{
					this.x509PropertiesTree.setModel(null);
					this.lblX509Properties.setText("No certificate/keypair selected. ");
				}
			}
		}
	}

	/**
	 * dispose closes only this window, matching the DISPOSE_ON_CLOSE set for the frame.
	 */
	private void mnuQuitActionPerformed(java.awt.event.ActionEvent evt)
	{
		dispose();
	}
	
	private void mnuOpenKeyStoreActionPerformed(java.awt.event.ActionEvent evt)
	{
		openKeyStore();
	}
	
	private void mnuImportKeyStoreActionPerformed(java.awt.event.ActionEvent evt)
	{
		importKeyStore();
	}

	private void mnuNewKeyStoreActionPerformed(java.awt.event.ActionEvent evt)
	{
		newKeyStore();
	}
	
	private void mnuRefreshActionPerformed(java.awt.event.ActionEvent evt)
	{
		refresh();
	}
	
	/**
	 * Saves the live store, whose private keys saveAs reads with fPassphrase.
	 */
	private void mnuSaveAsActionPerformed(java.awt.event.ActionEvent evt)
	{
		saveAs(this.fKeyStore, this.fPassphrase);
	}
	
	private void mnuImportCertificateActionPerformed(java.awt.event.ActionEvent evt)
	{
		importCertificate();
	}
	
	/**
	 * Collects the aliases of selected nodes that carry an Entry, skipping the root label.
	 * getSelectionPaths returns null when nothing is selected, and the delete and export actions
	 * that call this are reached through the popup, which only opens with a selection.
	 */
	public List<String> getSelectedAliases()
	{
		TreePath [] treePaths = this.keyStoreTree.getSelectionPaths();
		List<String> aliases = new LinkedList<String>();
		int n = treePaths.length;
		for (int i = 0; i <= n - 1; i++)
		{
			TreePath treePath = treePaths[i];
			Object [] objects = treePath.getPath();
			// Paths always hold at least the root, so this guard only matters for an empty path.
			if (objects.length >= 1)
			{
				Object object = objects[objects.length - 1];
				DefaultMutableTreeNode node = null;
				if (object instanceof DefaultMutableTreeNode)
				{
					node = (DefaultMutableTreeNode) object;
					if (node.getUserObject() instanceof Entry)
					{
						aliases.add(((Entry) node.getUserObject()).alias);
					}
				}
			}
		}
		return aliases;
	}
	
	/**
	 * Shows the popup on a right-click over a selection and enables items by what is selected. One
	 * entry: Delete and Export, plus either the export, detach and remove key items for a key pair
	 * or the import item otherwise. Several entries: if any holds a private key only Remove
	 * Private Key stays enabled inside the submenu; if none does, the whole Private Key submenu is
	 * disabled. A selection of only the root yields no aliases and shows no popup.
	 */
	private void keyStoreTreeMousePressed(java.awt.event.MouseEvent evt)
	{
		if (evt.isPopupTrigger())
		{
			try
			{
				if (this.keyStoreTree.getSelectionCount() != 0)
				{
					List<String> aliases = getSelectedAliases();
					if (aliases.size() != 0)
					{
						if (aliases.size() == 1)
						{
							this.mnuDelete.setEnabled(true);
							this.mnuExport.setEnabled(true);
							this.mnuPrivateKey.setEnabled(true);
							if (this.fKeyStore.entryInstanceOf(aliases.get(0), KeyStore.PrivateKeyEntry.class))
							{
								this.mnuExportPrivateKey.setEnabled(true);
								this.mnuImportPrivateKey.setEnabled(false);
								this.mnuDetachPrivateKey.setEnabled(true);
								this.mnuRemovePrivateKey.setEnabled(true);
							}
							else
							{
								this.mnuExportPrivateKey.setEnabled(false);
								this.mnuImportPrivateKey.setEnabled(true);
								this.mnuDetachPrivateKey.setEnabled(false);
								this.mnuRemovePrivateKey.setEnabled(false);
							}
							this.keyStoreTreePopUpMenu.show(this.keyStoreTree, evt.getX(), evt.getY());
						}
						else if (aliases.size() > 1)
						{
							// Stops at the first key pair found, since one is enough to allow bulk
							// removal.
							boolean containsPrivateKeyMaterial = false;
							Iterator<String> i = aliases.iterator();
							while (i.hasNext())
							{
								String alias = i.next();
								if (this.fKeyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
								{
									containsPrivateKeyMaterial = true;
									break;
								}
							}
							
							this.mnuDelete.setEnabled(true);
							this.mnuExport.setEnabled(true);
							this.mnuPrivateKey.setEnabled(true);
							if (containsPrivateKeyMaterial)
							{
								this.mnuExportPrivateKey.setEnabled(false);
								this.mnuImportPrivateKey.setEnabled(false);
								this.mnuDetachPrivateKey.setEnabled(false);
								this.mnuRemovePrivateKey.setEnabled(true);
							}
							else
							{
								this.mnuPrivateKey.setEnabled(false);
								this.mnuExportPrivateKey.setEnabled(false);
								this.mnuImportPrivateKey.setEnabled(false);
								this.mnuDetachPrivateKey.setEnabled(false);
								this.mnuRemovePrivateKey.setEnabled(false);
							}
							this.keyStoreTreePopUpMenu.show(this.keyStoreTree, evt.getX(), evt.getY());
						}
					}
				}
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "There was an error \"" + e + "\"", "Something did no go right", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Runs the same check as a press so the popup appears on platforms that trigger it on release.
	 */
	private void keyStoreTreeMouseReleased(java.awt.event.MouseEvent evt)
	{
		keyStoreTreeMousePressed(evt);
	}
	
	/**
	 * Deletes every selected entry after a yes/no/cancel confirmation, where only YES proceeds.
	 * Each delete has its own try, so a failure on one alias is reported and the others are still
	 * removed; the tree is then rebuilt.
	 */
	public void delete()
	{
		List<String> aliases = getSelectedAliases();
		if (aliases.size() != 0)
		{
			String all = "";
			Iterator<String> i = aliases.iterator();
			while (i.hasNext())
			{
				// Aliases are joined with "\n\r" so the dialog lists one per line.
				all += i.next() + "\n\r";
			}
			
			int choice = JOptionPane.showConfirmDialog(this, "Are you sure you wish to permanently delete the following item(s) from the keystore?\n\r\n\r" + all + "\n\rPressing [YES] will delete this/these item(s), N.B.(!): there is no undo for this operation.", "Confirm delete", JOptionPane.YES_NO_CANCEL_OPTION);
			if (choice == JOptionPane.YES_OPTION)
			{
				i = aliases.iterator();
				while (i.hasNext())
				{
					try
					{
						this.fKeyStore.deleteEntry(i.next());
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(this, "There was an error \"" + e + "\"", "Something did no go right", JOptionPane.ERROR_MESSAGE);
					}
				}
				refresh();
			}
		}
	}
	
	private void mnuDeleteActionPerformed(java.awt.event.ActionEvent evt)
	{
		delete();
	}
	
	/**
	 * Copies the selected entries into a new throwaway store and hands that store to saveAs, so
	 * the user picks the output format there. The throwaway store gets its own random passphrase;
	 * exported private keys are stored under it and saveAs reads them back with the same value, so
	 * the two must stay the same variable.
	 */
	public void export()
	{
		// For export of multiple certificates (and/or keys, permissions allowing...
		KeyStore keyStore = KeyStoreHelper.newEmptyKeyStore();
		
		SecureRandom secureRandom = new SecureRandom();
		byte [] buffer = new byte[64];
		secureRandom.nextBytes(buffer);
		String passphraseString = new String(buffer);
		char [] passphrase = passphraseString.toCharArray();
		
		
		
		List<String> aliases = getSelectedAliases();
		
		// Check if private keys are selected, or not
		boolean containsPrivateKeyMaterial = false;
		Iterator<String> i = aliases.iterator();
		while (i.hasNext())
		{
			String alias = i.next();
			try
			{
				if (this.fKeyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
				{
					containsPrivateKeyMaterial = true;
					break;
				}
			}
			catch (Exception e)
			{
			}
		}
		
		// If private key(s) are present, then ask user if he/she wishes to store those as well
		boolean exportPrivateKeyMaterial = false;
		// Only asked when at least one selected entry is a key pair; an alias whose type check
		// throws counts as holding no key.
		if (containsPrivateKeyMaterial)
		{
			int choice = JOptionPane.showConfirmDialog(this, "Do you wish to export the private key(s) as well?", "Export Private Key(s)??", JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION)
			{
				exportPrivateKeyMaterial = true;
			}
		}
		
		
		
		// If single certificate is selected, then allow export to single file
		// else a multiple certificate/keys store is created 
		if (aliases.size() == 1 && !exportPrivateKeyMaterial)
		{
			// Reached with exactly one entry and no private key to export: the certificate can go
			// to a DER or PEM file, or into a key store via saveAs. A single entry whose key the
			// user chose to export takes the multi-entry path below instead.
			String [] certificateTypes = new String [3];
			certificateTypes[0] = "DER encoded (.cer/.der)";
			certificateTypes[1] = "PEM encoded (.crt/.pem)";
			certificateTypes[2] = "As key store....";
			// The PEM option is preselected.
			String certificateType = (String) JOptionPane.showInputDialog(this, "Please select the desired keystore type", "Select keystore format", JOptionPane.QUESTION_MESSAGE, null, certificateTypes, certificateTypes[1]);
			if (certificateType != null)
			{
				String alias = aliases.get(0);
				X509Certificate x509 = null;
				try
				{
					// For a key pair only chain[0] is used here, never the key.
					if (this.fKeyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
					{
						KeyStore.PrivateKeyEntry privateKeyEntry = null;
						privateKeyEntry = (KeyStore.PrivateKeyEntry) this.fKeyStore.getEntry(alias, new KeyStore.PasswordProtection(this.fPassphrase));
						if (privateKeyEntry.getCertificateChain() instanceof X509Certificate [])
						{
							X509Certificate [] chain = (X509Certificate []) privateKeyEntry.getCertificateChain();
							x509 = chain[0];
						}
					}
					else if (this.fKeyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class))
					{
						KeyStore.TrustedCertificateEntry trustedCertificateEntry = (KeyStore.TrustedCertificateEntry) this.fKeyStore.getEntry(alias, null);
						if (trustedCertificateEntry.getTrustedCertificate() instanceof X509Certificate)
						{
							x509 = (X509Certificate) trustedCertificateEntry.getTrustedCertificate();
						}
					}
				}
				catch (Exception e)
				{
				}
				// x509 stays null when the entry could not be read or holds a secret key, and then
				// nothing is saved and no message appears.
				if (x509 != null)
				{
					if (certificateType.equals(certificateTypes[2]))
					{
						try
						{
							// Stored as a trusted certificate under the original alias, so saveAs
							// writes a store with that single entry.
							keyStore.setCertificateEntry(alias, x509);
						}
						catch (Exception e)
						{
						}
						
						saveAs(keyStore, passphrase);
					}
					else
					{
						String fileName = KeyStoreHelper.saveDialog(this, null);
						if (fileName != null)
						{
							if (certificateType.equals(certificateTypes[0]))
							{
								// DER
								KeyStoreHelper.saveAsCER(x509, fileName);
							}
							else if (certificateType.equals(certificateTypes[1]))
							{
								// PEM
								KeyStoreHelper.saveAsCRT(x509, fileName);
							}
						}
					}
				}
			}
		}
		else
		{
			// Key pairs become key entries only when the user agreed to export keys; otherwise
			// only chain[0] is copied as a trusted certificate and the rest of the chain is left
			// out. Secret keys are never copied, and an empty selection does nothing.
			if (aliases.size() >= 1)
			{
				i = aliases.iterator();
				while (i.hasNext())
				{
					String alias = i.next();
					try
					{
						if (this.fKeyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
						{
							KeyStore.PrivateKeyEntry privateKeyEntry = null;
							try
							{
								privateKeyEntry = (KeyStore.PrivateKeyEntry) this.fKeyStore.getEntry(alias, new KeyStore.PasswordProtection(this.fPassphrase));
								if (privateKeyEntry.getCertificateChain() instanceof X509Certificate [])
								{
									X509Certificate [] chain = (X509Certificate []) privateKeyEntry.getCertificateChain();
									PrivateKey privateKey = privateKeyEntry.getPrivateKey();
									
									if (exportPrivateKeyMaterial)
									{
										// Stored under the throwaway passphrase, which saveAs
										// below uses to read the key.
										keyStore.setKeyEntry(alias, privateKey, passphrase, chain);
									}
									else
									{
										keyStore.setCertificateEntry(alias, chain[0]);
									}
								}
							}
							catch (Exception ex)
							{
							}
						}
						else if (this.fKeyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class))
						{
						}
						else if (this.fKeyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class))
						{
							try
							{
								KeyStore.TrustedCertificateEntry trustedCertificateEntry = (KeyStore.TrustedCertificateEntry) this.fKeyStore.getEntry(alias, null);
								if (trustedCertificateEntry.getTrustedCertificate() instanceof X509Certificate)
								{
									X509Certificate x509 = (X509Certificate) trustedCertificateEntry.getTrustedCertificate();
									keyStore.setCertificateEntry(alias, x509);
								}
							}
							catch (Exception ex)
							{
							}
						}
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(this, "There was an error \"" + e + "\"", "Something did no go right", JOptionPane.ERROR_MESSAGE);
					}
				}
				
				// Now save keystore (not new/empty KeyStore, but KeyStore with certificates we wish to export)
				saveAs(keyStore, passphrase);
			}
		}
	}

	private void mnuExportActionPerformed(java.awt.event.ActionEvent evt)
	{
		export();
	}
	
	/**
	 * Turns each selected key pair into a plain certificate entry under the same alias, keeping
	 * only chain[0]; selected entries without a private key are left alone. The whole batch runs
	 * only after a YES in the confirmation dialog, and the tree is rebuilt afterwards.
	 */
	public void removePrivateKeys()
	{
		List<String> aliases = getSelectedAliases();
		if (aliases.size() != 0)
		{
			String all = "";
			Iterator<String> i = aliases.iterator();
			while (i.hasNext())
			{
				all += i.next() + "\n\r";
			}
			
			int choice = JOptionPane.showConfirmDialog(this, "Are you sure you wish to permanently delete the private key(s) of the following item(s)?\n\r\n\r" + all + "\n\rPressing [YES] will remove the private key(s), N.B.(!): there is no undo for this operation.", "Confirm removal of private key(s)", JOptionPane.YES_NO_CANCEL_OPTION);
			if (choice == JOptionPane.YES_OPTION)
			{
				i = aliases.iterator();
				while (i.hasNext())
				{
					String alias = i.next();
					try
					{
						if (this.fKeyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
						{
							KeyStore.PrivateKeyEntry privateKeyEntry = null;
							try
							{
								privateKeyEntry = (KeyStore.PrivateKeyEntry) this.fKeyStore.getEntry(alias, new KeyStore.PasswordProtection(this.fPassphrase));
								if (privateKeyEntry.getCertificateChain() instanceof X509Certificate [])
								{
									X509Certificate [] chain = (X509Certificate []) privateKeyEntry.getCertificateChain();
									// Deleted first because KeyStore.setCertificateEntry refuses
									// an alias that already holds a key entry.
									this.fKeyStore.deleteEntry(alias);
									this.fKeyStore.setCertificateEntry(alias, chain[0]);
								}
							}
							catch (Exception ex)
							{
							}
						}
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(this, "There was an error \"" + e + "\"", "Something did no go right", JOptionPane.ERROR_MESSAGE);
					}
				}
				refresh();
			}
		}
	}
	
	private void mnuRemovePrivateKeyActionPerformed(java.awt.event.ActionEvent evt)
	{
		removePrivateKeys();
	}
	
	/**
	 * Writes the private key of the single selected key pair to a key file, encrypted with a
	 * chosen cipher or unencrypted. Returns true only when saveAsKEYFile returns non-null; a
	 * cancel, a selection of zero or several entries, an entry without a key or any exception
	 * returns false. mnuDetachPrivateKeyActionPerformed relies on that result before removing the
	 * key.
	 */
	public boolean storePrivateKey()
	{
		List<String> aliases = getSelectedAliases();
		if (aliases.size() == 1)
		{
			String alias = aliases.get(0);
			try
			{
				if (this.fKeyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
				{
					KeyStore.PrivateKeyEntry privateKeyEntry = null;
					privateKeyEntry = (KeyStore.PrivateKeyEntry) this.fKeyStore.getEntry(alias, new KeyStore.PasswordProtection(this.fPassphrase));
					// Same cipher list, default slot 9 and no-encryption slot 36 as in saveAs.
					String [] pemEncryptionTypes = new String [37];
					pemEncryptionTypes[0] = "AES-128-CBC";
					pemEncryptionTypes[1] = "AES-128-CFB";
					pemEncryptionTypes[2] = "AES-128-ECB";
					pemEncryptionTypes[3] = "AES-128-OFB";
					pemEncryptionTypes[4] = "AES-192-CBC";
					pemEncryptionTypes[5] = "AES-192-CFB";
					pemEncryptionTypes[6] = "AES-192-ECB";
					pemEncryptionTypes[7] = "AES-192-OFB";
					pemEncryptionTypes[8] = "AES-256-CBC";
					pemEncryptionTypes[9] = "AES-256-CFB";
					pemEncryptionTypes[10] = "AES-256-ECB";
					pemEncryptionTypes[11] = "AES-256-OFB";
					pemEncryptionTypes[12] = "BF-CBC";
					pemEncryptionTypes[13] = "BF-CFB";
					pemEncryptionTypes[14] = "BF-ECB";
					pemEncryptionTypes[15] = "BF-OFB";
					pemEncryptionTypes[16] = "DES-CBC";
					pemEncryptionTypes[17] = "DES-CFB";
					pemEncryptionTypes[18] = "DES-ECB";
					pemEncryptionTypes[19] = "DES-OFB";
					pemEncryptionTypes[20] = "DES-EDE";
					pemEncryptionTypes[21] = "DES-EDE-CBC";
					pemEncryptionTypes[22] = "DES-EDE-CFB";
					pemEncryptionTypes[23] = "DES-EDE-ECB";
					pemEncryptionTypes[24] = "DES-EDE-OFB";
					pemEncryptionTypes[25] = "DES-EDE3";
					pemEncryptionTypes[26] = "DES-EDE3-CBC";
					pemEncryptionTypes[27] = "DES-EDE3-CFB";
					pemEncryptionTypes[28] = "DES-EDE3-ECB";
					pemEncryptionTypes[29] = "DES-EDE3-OFB";
					pemEncryptionTypes[30] = "RC2-CBC";
					pemEncryptionTypes[31] = "RC2-CFB";
					pemEncryptionTypes[32] = "RC2-ECB";
					pemEncryptionTypes[33] = "RC2-OFB";
					pemEncryptionTypes[34] = "RC2-40-CBC";
					pemEncryptionTypes[35] = "RC2-64-CBC";
					pemEncryptionTypes[36] = "NO_ENCRYPTION";
					
					
					String pemEncryptionType = (String) JOptionPane.showInputDialog(this, "Please select the desired encryption type (default = AES-256-CFB)", "Select encryption format", JOptionPane.QUESTION_MESSAGE, null, pemEncryptionTypes, pemEncryptionTypes[9]);
					if (pemEncryptionType == null)
					{
						return false;
					}
					char [] passphrase = null;
					// With no encryption an empty passphrase is used, so only a cancelled prompt
					// yields null below.
					if (!pemEncryptionType.equals(pemEncryptionTypes[36]))
					{
						// Encryption type *is* selected
						passphrase = KeyStoreHelper.enterPassphrase(this);
					}
					else
					{
						// Encryption type *is not* selected
						passphrase = "".toCharArray();
					}
					if (passphrase != null)
					{
						String fileName = KeyStoreHelper.saveDialog(this, null);
						if (fileName != null)
						{
							// A non-null result from saveAsKEYFile is taken as success.
							if (KeyStoreHelper.saveAsKEYFile(pemEncryptionType, privateKeyEntry.getPrivateKey(), passphrase, fileName) != null)
							{
								return true;
							}
							else
							{
								return false;
							}
						}
						else
						{
							return false;
						}
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			catch (Exception e)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	private void mnuExportPrivateKeyActionPerformed(java.awt.event.ActionEvent evt)
	{
		storePrivateKey();
	}

	/**
	 * Attaches a private key from a key file to the single selected trusted certificate entry. Key
	 * pairs return at once. The key file's public key must match the certificate's, checked with
	 * samePublicKey, otherwise an error is shown and the store is untouched; on a match the entry
	 * becomes a key entry whose chain is just that certificate.
	 */
	public void importPrivateKey()
	{
		List<String> aliases = getSelectedAliases();
		if (aliases.size() == 1)
		{
			String alias = aliases.get(0);
			try
			{
				// A failed type check falls through as if the entry had no key.
				if (this.fKeyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
				{
					return;
				}
			}
			catch (Exception e) {}
			
			X509Certificate x509 = null;
			try
			{
				if (this.fKeyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class))
				{
					KeyStore.TrustedCertificateEntry trustedCertificateEntry = (KeyStore.TrustedCertificateEntry) this.fKeyStore.getEntry(alias, null);
					if (trustedCertificateEntry.getTrustedCertificate() instanceof X509Certificate)
					{
						x509 = (X509Certificate) trustedCertificateEntry.getTrustedCertificate();
					}
				}
			}
			catch (Exception e) {}
			
			if (x509 != null)
			{
				X509Certificate [] chain = new X509Certificate[1];
				chain[0] = x509;
				
				String fileName = KeyStoreHelper.openDialog(this, null);
				if (fileName != null)
				{
					// This passphrase only opens the key file; the key is stored under
					// fPassphrase.
					char [] passphrase = KeyStoreHelper.enterPassphrase(this);
					if (passphrase != null)
					{
						KeyPair keyPair = KeyStoreHelper.loadKEYFile(fileName, passphrase);
						if (keyPair != null)
						{
							try
							{
								if (KeyStoreHelper.samePublicKey(x509.getPublicKey(), keyPair.getPublic()))
								{
									// Deleted before setKeyEntry so the alias is free for the new
									// key entry; the store keeps the key under fPassphrase so the
									// tree can read it.
									this.fKeyStore.deleteEntry(alias);
									this.fKeyStore.setKeyEntry(alias, keyPair.getPrivate(), this.fPassphrase, chain);
									
									refresh();
									
									JOptionPane.showMessageDialog(this, "Private key successfully imported!\n\r(" + alias + ")", "Private key import", JOptionPane.INFORMATION_MESSAGE);
								}
								else {
									JOptionPane.showMessageDialog(this, "Private key belongs to different certificate!", "Could not import private key", JOptionPane.ERROR_MESSAGE);
								}
							}
							catch (Exception e)
							{
								JOptionPane.showMessageDialog(this, "Could not import private key due to error \"" + e + "\"", "Could not import private key", JOptionPane.ERROR_MESSAGE);
							}
						}
						else
						{
							JOptionPane.showMessageDialog(this, "Could not import private key", "Could not import private key", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		}
	}
	
	private void mnuImportPrivateKeyActionPerformed(java.awt.event.ActionEvent evt)
	{
		importPrivateKey();
	}
	
	/**
	 * Detach is save, then remove: removePrivateKeys runs only after storePrivateKey reports the
	 * file was written, so a cancelled or failed save keeps the key. The removal asks its own
	 * confirmation and acts on the same selection.
	 */
	private void mnuDetachPrivateKeyActionPerformed(java.awt.event.ActionEvent evt)
	{
		if (storePrivateKey())
		{
			removePrivateKeys();
		}
	}
	
	
	
	
	
	/**
	 * The CA used to sign requests and create certificates, loaded by selectCA from a separate
	 * store. The four fields are kept all set or all null: selectCA clears them if any is missing,
	 * and inspectCA and the menu toggles rely on that.
	 */
	protected KeyStore.PrivateKeyEntry fCAPrivateKeyEntry = null;
	/**
	 * Full CA chain, passed whole to the signing dialogs; element 0 is also held in
	 * fCACertificate.
	 */
	protected X509Certificate [] fCAChain = null;
	protected X509Certificate fCACertificate = null;
	protected PrivateKey fCAPrivateKey = null;
	
	private void mnuCertificationRequestActionPerformed(java.awt.event.ActionEvent evt)
	{
		CreateCertificationRequestDialog.showDialog(this);
	}
	
	/**
	 * Once selectCA returns, the menus flip between two states: with a CA, the creation items and
	 * Set are disabled and Inspect, Clear, Sign and Create enabled; without one the reverse,
	 * matching the start state set by showDialog.
	 */
	private void mnuSetCAActionPerformed(java.awt.event.ActionEvent evt)
	{
		selectCA();
		if (fCACertificate != null && fCAPrivateKey != null)
		{
			this.mnuCertificationRequest.setEnabled(false);
			this.mnuSelfSignedRootCACertificate.setEnabled(false);
			this.mnuSetCA.setEnabled(false);
			this.mnuInspectCA.setEnabled(true);
			this.mnuClearCA.setEnabled(true);
			this.mnuSignCertificationRequest.setEnabled(true);
			this.mnuCreateCertificate.setEnabled(true);
		}
		else
		{
			this.mnuCertificationRequest.setEnabled(true);
			this.mnuSelfSignedRootCACertificate.setEnabled(true);
			this.mnuSetCA.setEnabled(true);
			this.mnuInspectCA.setEnabled(false);
			this.mnuClearCA.setEnabled(false);
			this.mnuSignCertificationRequest.setEnabled(false);
			this.mnuCreateCertificate.setEnabled(false);
		}
	}
	
	private void mnuInspectCAActionPerformed(java.awt.event.ActionEvent evt)
	{
		inspectCA();
	}
	
	private void mnuClearCAActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Always returns the menus to the no-CA state, the same as showDialog starts with.
		clearCA();
		this.mnuCertificationRequest.setEnabled(true);
		this.mnuSelfSignedRootCACertificate.setEnabled(true);
		this.mnuSetCA.setEnabled(true);
		this.mnuInspectCA.setEnabled(false);
		this.mnuClearCA.setEnabled(false);
		this.mnuSignCertificationRequest.setEnabled(false);
		this.mnuCreateCertificate.setEnabled(false);
	}
	
	private void mnuSignCertificationRequestActionPerformed(java.awt.event.ActionEvent evt)
	{
		signCertRequest();
	}
	
	private void mnuCreateCertificateActionPerformed(java.awt.event.ActionEvent evt)
	{
		createNewCertificate();
	}
	
	private void mnuSelfSignedRootCACertificateActionPerformed(java.awt.event.ActionEvent evt)
	{
		createNewSelfSignedRootCACertificate();
	}

	/**
	 * Signs a chosen file with the first key pair picked in KeySelectionDialog; any further picks
	 * are ignored. The signature file name is proposed as the data file name plus ".sig". A null
	 * or empty pick, a chain that is not X.509 or a cancelled file dialog returns without a
	 * message.
	 */
	private void mnuCreateOpenPGPDetachedSignatureActionPerformed(java.awt.event.ActionEvent evt)
	{
		KeyStore.PrivateKeyEntry [] privateKeyEntries = KeySelectionDialog.showDialog(this, this.fKeyStore, this.fPassphrase);
		if (privateKeyEntries == null)
		{
			return;
		}
		if (privateKeyEntries.length == 0)
		{
			return;
		}
		X509Certificate [] chain = null;
		if (privateKeyEntries[0].getCertificateChain() instanceof X509Certificate [])
		{
			chain = (X509Certificate []) privateKeyEntries[0].getCertificateChain();
			String fileName = KeyStoreHelper.openDialog(this, null);
			if (fileName != null)
			{
				String signatureFileName = KeyStoreHelper.saveDialog(this, fileName + ".sig");
				if (signatureFileName != null)
				{
					// The leaf certificate and its private key go to PGPHelper, whose boolean
					// result picks the success or error dialog.
					if (PGPHelper.createPGPDetachedSignature(chain[0], privateKeyEntries[0].getPrivateKey(), fileName, signatureFileName))
					{
						JOptionPane.showMessageDialog(this, "Signature created successfully", "PGP Detached Signature Creation", JOptionPane.INFORMATION_MESSAGE);
					}
					else
					{
						JOptionPane.showMessageDialog(this, "There was an error", "PGP Detached Signature Creation", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}
	
	/**
	 * Verifies a detached signature against the certificates in fKeyStore, refusing an empty store
	 * before any file dialog opens. The key IDs named in the signature file are checked one by
	 * one: an unknown ID stops the whole check with an error, a bad signature is reported and the
	 * loop moves on, and a good one shows the signature's version, hash algorithm and creation
	 * time, then that certificate's properties.
	 */
	private void mnuVerifyOpenPGPDetachedSignatureActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			Enumeration e = this.fKeyStore.aliases();
			if (!e.hasMoreElements())
			{
				JOptionPane.showMessageDialog(this, "Empty keystore! Cannot verify detached signature", "Signature Verification Failure", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Keystore error! Cannot verify detached signature", "Signature Verification Failure", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		String fileName = KeyStoreHelper.openDialog(this, null);
		if (fileName != null)
		{
			// Both files go through openDialog since both must already exist; the signature dialog
			// proposes the data file name plus ".sig".
			String signatureFileName = KeyStoreHelper.openDialog(this, fileName + ".sig");
			if (signatureFileName != null)
			{
				// Obtain keyID(s) from signature file for which to search in local keystore
				String [] keyIDs = PGPHelper.getPGPDetachedSignatureKeyIDs(signatureFileName);
				// A null array means the key IDs could not be read and an empty one means the file
				// named none; each case gets its own message.
				if (keyIDs != null)
				{
					if (keyIDs.length != 0)
					{
						// Search for keyID(s) in keystore
						int n = keyIDs.length;
						for (int i = 0; i <= n - 1; i++)
						{
							String keyID = keyIDs[i];
							
							// fetchKey searches the live store with fPassphrase; a null result
							// ends verification for all remaining IDs.
							X509Certificate x509 = PGPHelper.fetchKey(this.fKeyStore, this.fPassphrase, keyID);
							if (x509 == null)
							{
								JOptionPane.showMessageDialog(this, "Unknown key (" + keyID + ")! Cannot verify detached signature", "Signature Verification Failure", JOptionPane.ERROR_MESSAGE);
								return;
							}
							if (PGPHelper.verifyPGPDetachedSignature(x509, fileName, signatureFileName))
							{
								// The PGPSignature for this key ID supplies the version, hash
								// algorithm and creation time shown below.
								PGPSignature pgpSignature = PGPHelper.getPGPSignature(signatureFileName, keyID);
								
								String message = "VALID signature from \"" + new KeyStoreHelper.DNProcessor(x509).getCommonName() + "\" (" + keyID + ")" + "\n\r";
								message += "Signature version: " + pgpSignature.getVersion() + "\n\r";
								// The listed HashAlgorithmTags constants are named; any other
								// algorithm prints its numeric tag.
								if (pgpSignature.getHashAlgorithm() == HashAlgorithmTags.HAVAL_5_160)
								{
									message += "Hash algorithm: HAVAL_5_160" + "\n\r";
								}
								else if (pgpSignature.getHashAlgorithm() == HashAlgorithmTags.RIPEMD160)
								{
									message += "Hash algorithm: RIPEMD160" + "\n\r";
								}
								else if (pgpSignature.getHashAlgorithm() == HashAlgorithmTags.SHA1)
								{
									message += "Hash algorithm: SHA1" + "\n\r";
								}
								else if (pgpSignature.getHashAlgorithm() == HashAlgorithmTags.SHA224)
								{
									message += "Hash algorithm: SHA224" + "\n\r";
								}
								else if (pgpSignature.getHashAlgorithm() == HashAlgorithmTags.SHA256)
								{
									message += "Hash algorithm: SHA256" + "\n\r";
								}
								else if (pgpSignature.getHashAlgorithm() == HashAlgorithmTags.SHA384)
								{
									message += "Hash algorithm: SHA384" + "\n\r";
								}
								else if (pgpSignature.getHashAlgorithm() == HashAlgorithmTags.SHA512)
								{
									message += "Hash algorithm: SHA512" + "\n\r";
								}
								else if (pgpSignature.getHashAlgorithm() == HashAlgorithmTags.TIGER_192)
								{
									message += "Hash algorithm: TIGER_192" + "\n\r";
								}
								else
								{
									message += "Hash algorithm: OTHER (" + pgpSignature.getHashAlgorithm() + ")" + "\n\r";
								}
								message += "Date/time-group: " + pgpSignature.getCreationTime().toString();
								JOptionPane.showMessageDialog(this, message, "Signature Verified Successfully", JOptionPane.INFORMATION_MESSAGE);
								X509PropertiesDialog.showDialog(this, x509);
							}
							else
							{
								JOptionPane.showMessageDialog(this, "INVALID SIGNATURE! Bad signature from \"" + new KeyStoreHelper.DNProcessor(x509).getCommonName() + "\" (" + keyID + ")", "Signature Verification Failure", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
					else
					{
						JOptionPane.showMessageDialog(this, "There was an error, no keyIDs in signature(?) file", "PGP Detached Signature Verification", JOptionPane.ERROR_MESSAGE);
					}
				}
				else
				{
					JOptionPane.showMessageDialog(this, "There was an error, could not obtain keyIDs from signature(?) file", "PGP Detached Signature Verification", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	private void mnuMessageDigestActionPerformed(java.awt.event.ActionEvent evt)
	{
		MessageDigestDialog.showDialog(this);
	}

	
	
	/**
	 * Resets all four CA fields together, keeping the all-or-none rule.
	 */
	public void clearCA()
	{
		this.fCAPrivateKeyEntry = null;
		this.fCAChain = null;
		this.fCACertificate = null;
		this.fCAPrivateKey = null;
	}
	
	/**
	 * Loads a CA from a key store file the user picks, separate from fKeyStore and opened with its
	 * own passphrase. Exactly one entry must be picked in KeySelectionDialog; its chain must be
	 * X.509 and non-empty, and chain[0] becomes the CA certificate. Starting with clearCA means a
	 * cancelled or failed selection leaves no CA rather than the previous one.
	 */
	public void selectCA()
	{
		clearCA();
		
		String fileName = KeyStoreHelper.openDialog(this, null);
		if (fileName != null)
		{
			char [] passphrase = KeyStoreHelper.enterPassphrase(this);
			if (passphrase != null)
			{
				KeyStore keyStore = KeyStoreHelper.openKeyStore(fileName, passphrase);
				if (keyStore != null)
				{
					KeyStore.PrivateKeyEntry [] CAKeys = KeySelectionDialog.showDialog(this, keyStore, passphrase);
					if (CAKeys != null)
					{
						// Zero or several picks are refused with a message, while a null return
						// from the dialog passes silently.
						if (CAKeys.length != 1)
						{
							JOptionPane.showMessageDialog(this, "Please select a (single) X509 entry with a private key attached", "No certificate authority was selected", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							this.fCAPrivateKeyEntry = CAKeys[0];
							if (this.fCAPrivateKeyEntry.getCertificateChain() instanceof X509Certificate [])
							{
								this.fCAChain = (X509Certificate []) this.fCAPrivateKeyEntry.getCertificateChain();
								if (this.fCAChain.length > 0)
								{
									this.fCACertificate = this.fCAChain[0];
									this.fCAPrivateKey = this.fCAPrivateKeyEntry.getPrivateKey();
									// The confirmation names the CA by its subject common name.
									KeyStoreHelper.DNProcessor dnProcessor = new KeyStoreHelper.DNProcessor(this.fCACertificate.getSubjectX500Principal());
									JOptionPane.showMessageDialog(this, "The following CA was selected: \"" + dnProcessor.getCommonName() + "\"", "Certificate authority is set", JOptionPane.INFORMATION_MESSAGE);
								}
							}
						}
					}
				}
			}
		}
		
		// A path that stopped halfway, for example on a chain that is not X.509, leaves
		// fCAPrivateKeyEntry set with the other fields null; clearing here restores the
		// all-or-none rule.
		if (this.fCAPrivateKeyEntry == null || this.fCAChain == null || this.fCACertificate == null || this.fCAPrivateKey == null)
		{
			clearCA();
		}
	}
	
	/**
	 * Checks only fCAPrivateKeyEntry and relies on the all-or-none rule for the certificate and
	 * key it shows.
	 */
	public void inspectCA()
	{
		if (this.fCAPrivateKeyEntry != null)
		{
			X509PropertiesDialog.showDialog(this, this.fCACertificate, this.fCAPrivateKey);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "No CA was set", "No CA present", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Signing needs the whole CA chain as well as the CA private key, and both are handed to the
	 * dialog as they are.
	 */
	public void signCertRequest()
	{
		if (this.fCAChain != null && this.fCAPrivateKey != null)
		{
			SignCertificationRequestDialog.showDialog(this, this.fCAChain, this.fCAPrivateKey);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "No CA was set", "No CA present", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Uses the same chain and key as signCertRequest, and the same message when no CA is set.
	 */
	public void createNewCertificate()
	{
		if (this.fCAChain != null && this.fCAPrivateKey != null)
		{
			CreateCertificateDialog.showDialog(this, this.fCAChain, this.fCAPrivateKey);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "No CA was set", "No CA present", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void createNewSelfSignedRootCACertificate()
	{
		CreateSelfSignedRootCACertificateDialog.showDialog(this);
	}
	
	private javax.swing.JMenuBar jMenuBar1;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JSeparator jSeparator2;
	private javax.swing.JSeparator jSeparator3;
	/**
	 * Left pane; each selectable child's user object is an Entry, while the root holds a plain
	 * label string.
	 */
	private javax.swing.JTree keyStoreTree;
	private javax.swing.JPopupMenu keyStoreTreePopUpMenu;
	/**
	 * Title of the right pane; also carries selection status and validity warnings.
	 */
	private javax.swing.JLabel lblX509Properties;
	private javax.swing.JMenu mnuCertificateAuthority;
	private javax.swing.JMenuItem mnuCertificationRequest;
	private javax.swing.JMenuItem mnuClearCA;
	private javax.swing.JMenuItem mnuCreateCertificate;
	private javax.swing.JMenuItem mnuCreateOpenPGPDetachedSignature;
	private javax.swing.JMenuItem mnuDelete;
	private javax.swing.JMenuItem mnuDetachPrivateKey;
	private javax.swing.JMenu mnuDigestsAndSignatures;
	private javax.swing.JMenu mnuEdit;
	private javax.swing.JMenuItem mnuExport;
	private javax.swing.JMenuItem mnuExportPrivateKey;
	private javax.swing.JMenu mnuFile;
	private javax.swing.JMenuItem mnuImportCertificate;
	private javax.swing.JMenuItem mnuImportKeyStore;
	private javax.swing.JMenuItem mnuImportPrivateKey;
	private javax.swing.JMenuItem mnuInspectCA;
	private javax.swing.JMenuItem mnuMessageDigest;
	private javax.swing.JMenuItem mnuNewKeyStore;
	private javax.swing.JMenuItem mnuOpenKeyStore;
	private javax.swing.JMenu mnuPrivateKey;
	private javax.swing.JMenuItem mnuQuit;
	private javax.swing.JMenuItem mnuRefresh;
	private javax.swing.JMenuItem mnuRemovePrivateKey;
	private javax.swing.JMenuItem mnuSaveAs;
	private javax.swing.JMenuItem mnuSelfSignedRootCACertificate;
	private javax.swing.JMenuItem mnuSetCA;
	private javax.swing.JMenuItem mnuSignCertificationRequest;
	private javax.swing.JMenuItem mnuVerifyOpenPGPDetachedSignature;
	/**
	 * Right pane, given a new model on every selection and set to a null model whenever nothing
	 * single is selected.
	 */
	private javax.swing.JTree x509PropertiesTree;

}
