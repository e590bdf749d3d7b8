package nl.ixvanex.tcpconns.keys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.security.auth.x500.X500Principal;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import nl.ixvanex.tcpconns.tls.TTLSHelper;
import nl.ixvanex.tcpconns.utils.Utils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.openssl.PasswordFinder;

/**
 * Static helpers around keystores, certificates and key files, shared by the key manager, the PGP
 * helper and the FTP server. Bouncy Castle ("BC") does the work wherever the JDK can't.
 */
public class KeyStoreHelper
{
	/**
	 * Registers the Bouncy Castle provider, once.
	 */
	public static synchronized void assertProviders()
	{
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
		{
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * A loaded, empty Bouncy Castle keystore: unlike the JDK's, its key entries take any
	 * characters as passphrase.
	 */
	public static KeyStore newEmptyKeyStore()
	{
		assertProviders();
		try
		{
			KeyStore keyStore = KeyStore.getInstance("BKS", BouncyCastleProvider.PROVIDER_NAME);
			keyStore.load(null, null);
			return keyStore;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The alias of a certificate: its SHA-1 fingerprint in hex.
	 */
	public static String getAlias(X509Certificate x509)
	{
		try
		{
			return Utils.toHex(MessageDigest.getInstance("SHA1").digest(x509.getEncoded()), false).toLowerCase();
		}
		catch (Exception e)
		{
			return x509.getSerialNumber().toString(16);
		}
	}

	/**
	 * One certificate from a DER or PEM file, null on failure.
	 */
	public static X509Certificate loadX509(String fileName)
	{
		try
		{
			return TTLSHelper.loadX509Certificate(fileName);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static boolean isValid(X509Certificate x509, X509Certificate ca)
	{
		return TTLSHelper.isValid(x509, ca);
	}

	/**
	 * Reads every object of an OpenSSL PEM file: certificates, key pairs (encrypted under
	 * passphrase or not) and whatever else the file holds. An RSA private key on its own
	 * (unencrypted PKCS#8) comes back as a key pair with its public key.
	 */
	static List<Object> readPEM(String fileName, final char[] passphrase) throws Exception
	{
		assertProviders();
		List<Object> objects = new LinkedList<Object>();
		PEMReader pemReader = new PEMReader(new FileReader(fileName), new PasswordFinder()
		{
			public char[] getPassword()
			{
				return passphrase;
			}
		});
		try
		{
			for (Object object = pemReader.readObject(); object != null; object = pemReader.readObject())
			{
				if (object instanceof RSAPrivateCrtKey)
				{
					RSAPrivateCrtKey key = (RSAPrivateCrtKey) object;
					object = new KeyPair(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())), key);
				}
				objects.add(object);
			}
		}
		finally
		{
			pemReader.close();
		}
		return objects;
	}

	/**
	 * Key managers from an OpenSSL PEM file that holds a certificate (chain) and its private key.
	 */
	public static KeyManager[] createKeyManagers(String pemFileName, char[] passphrase) throws Exception
	{
		List<Certificate> chain = new LinkedList<Certificate>();
		KeyPair keyPair = null;
		for (Object object : readPEM(pemFileName, passphrase))
		{
			if (object instanceof X509Certificate)
			{
				chain.add((Certificate) object);
			}
			else if (object instanceof KeyPair)
			{
				keyPair = (KeyPair) object;
			}
		}
		KeyStore keyStore = newEmptyKeyStore();
		keyStore.setKeyEntry("server", keyPair.getPrivate(), passphrase, chain.toArray(new Certificate[0]));
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
		keyManagerFactory.init(keyStore, passphrase);
		return keyManagerFactory.getKeyManagers();
	}

	/**
	 * The parts of a distinguished name, from the JDK's form (CN=a, OU=b, O="x, y") or Bouncy
	 * Castle's (E=...,O=x\, y,CN=a); from a certificate also the email, URI and IP address of its
	 * subjectAltName. A part that is absent reads as "", several values of one part are joined
	 * with ", ".
	 */
	public static class DNProcessor
	{
		private Map<String, String> fParts = new LinkedHashMap<String, String>();

		public DNProcessor(String dn)
		{
			StringBuilder part = new StringBuilder();
			boolean quoted = false;
			for (int i = 0; dn != null && i <= dn.length(); i++)
			{
				char c = (i < dn.length()) ? dn.charAt(i) : ',';
				if (c == '\\' && i + 1 < dn.length())
				{
					part.append(dn.charAt(++i));
				}
				else if (c == '"')
				{
					quoted = !quoted;
				}
				else if ((c == ',' || c == '+' || c == ';') && !quoted)
				{
					int is = part.indexOf("=");
					if (is > 0)
					{
						add(part.substring(0, is).trim().toUpperCase(), part.substring(is + 1).trim());
					}
					part.setLength(0);
				}
				else
				{
					part.append(c);
				}
			}
		}

		public DNProcessor(X500Principal principal)
		{
			this(principal.toString());
		}

		public DNProcessor(X509Certificate x509)
		{
			this(x509.getSubjectX500Principal());
			try
			{
				Collection<List<?>> alternativeNames = x509.getSubjectAlternativeNames();
				for (List<?> alternativeName : alternativeNames)
				{
					int type = (Integer) alternativeName.get(0);
					String key = (type == 1) ? "E" : (type == 6) ? "URI" : (type == 7) ? "IP" : null;
					if (key != null && alternativeName.get(1) instanceof String)
					{
						add(key, (String) alternativeName.get(1));
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		private void add(String key, String value)
		{
			if (key.equals("EMAILADDRESS") || key.equals("EMAIL") || key.equals("OID.1.2.840.113549.1.9.1") || key.equals("1.2.840.113549.1.9.1"))
			{
				key = "E";
			}
			else if (key.equals("S"))
			{
				key = "ST";
			}
			String old = fParts.get(key);
			if (old == null)
			{
				fParts.put(key, value);
			}
			else if (!Arrays.asList(old.split(", ")).contains(value))
			{
				fParts.put(key, old + ", " + value);
			}
		}

		private String get(String key)
		{
			String value = fParts.get(key);
			return (value == null) ? "" : value;
		}

		public String getCommonName() { return get("CN"); }

		public String getOrganizationalUnit() { return get("OU"); }

		public String getOrganization() { return get("O"); }

		public String getLocality() { return get("L"); }

		public String getStateOrProvince() { return get("ST"); }

		public String getCountry() { return get("C"); }

		public String getUID() { return get("UID"); }

		public String getEmailAddress() { return get("E"); }

		public String getURI() { return get("URI"); }

		public String getIPAddress() { return get("IP"); }
	}

	public static boolean isSelfSigned(X509Certificate x509)
	{
		try
		{
			if (!x509.getSubjectX500Principal().equals(x509.getIssuerX500Principal()))
			{
				return false;
			}
			x509.verify(x509.getPublicKey());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static String openDialog(JFrame parent, String proposedFileName)
	{
		return fileDialog(parent, proposedFileName, JFileChooser.OPEN_DIALOG);
	}

	public static String saveDialog(JFrame parent, String proposedFileName)
	{
		return fileDialog(parent, proposedFileName, JFileChooser.SAVE_DIALOG);
	}

	/**
	 * The chosen file's absolute path, or null on cancel.
	 */
	private static String fileDialog(JFrame parent, String proposedFileName, int dialogType)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogType(dialogType);
		if (proposedFileName != null)
		{
			fileChooser.setSelectedFile(new File(proposedFileName));
		}
		if (fileChooser.showDialog(parent, null) == JFileChooser.APPROVE_OPTION)
		{
			return fileChooser.getSelectedFile().getAbsolutePath();
		}
		return null;
	}

	/**
	 * The typed passphrase, or null on cancel.
	 */
	public static char[] enterPassphrase(JFrame parent)
	{
		final JPasswordField passwordField = new JPasswordField(30);
		// the field has the focus, and Enter in it is OK
		final JOptionPane optionPane = new JOptionPane(passwordField, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION)
		{
			public static final long serialVersionUID = 1L;

			@Override
			public void selectInitialValue()
			{
				passwordField.requestFocusInWindow();
			}
		};
		passwordField.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				optionPane.setValue(JOptionPane.OK_OPTION);
			}
		});
		javax.swing.JDialog dialog = optionPane.createDialog(parent, "Please enter the passphrase");
		dialog.setVisible(true);
		dialog.dispose();
		if (Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue()))
		{
			return passwordField.getPassword();
		}
		return null;
	}

	/**
	 * Opens a keystore file in any format that the saveAs methods write; its key entries read with
	 * the same passphrase. Null on failure.
	 */
	public static KeyStore openKeyStore(String fileName, char[] passphrase)
	{
		assertProviders();
		String[][] types = { { "PKCS12", "BC" }, { "JKS", "SUN" }, { "JCEKS", "SunJCE" }, { "BKS", "BC" }, { "UBER", "BC" } };
		for (String[] type : types)
		{
			InputStream in = null;
			try
			{
				in = new FileInputStream(fileName);
				KeyStore keyStore = KeyStore.getInstance(type[0], type[1]);
				keyStore.load(in, passphrase);
				return keyStore;
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		try
		{
			// OpenSSL PEM: each key pair with the certificate of its public key and that
			// certificate's issuers; every other certificate as a trusted entry
			List<Object> objects = readPEM(fileName, passphrase);
			List<X509Certificate> certificates = new LinkedList<X509Certificate>();
			for (Object object : objects)
			{
				if (object instanceof X509Certificate)
				{
					certificates.add((X509Certificate) object);
				}
			}
			KeyStore keyStore = newEmptyKeyStore();
			List<X509Certificate> trusted = new LinkedList<X509Certificate>(certificates);
			for (Object object : objects)
			{
				if (object instanceof KeyPair)
				{
					List<X509Certificate> chain = new LinkedList<X509Certificate>();
					for (X509Certificate x509 : certificates)
					{
						if (samePublicKey(x509.getPublicKey(), ((KeyPair) object).getPublic()))
						{
							chain.add(x509);
							trusted.remove(x509);
							break;
						}
					}
					for (int i = 0; i < chain.size() && !isSelfSigned(chain.get(i)); i++)
					{
						for (X509Certificate x509 : certificates)
						{
							if (!chain.contains(x509) && isValid(chain.get(i), x509))
							{
								chain.add(x509);
								break;
							}
						}
					}
					keyStore.setKeyEntry(getAlias(chain.get(0)), ((KeyPair) object).getPrivate(), passphrase, chain.toArray(new X509Certificate[0]));
				}
			}
			for (X509Certificate x509 : trusted)
			{
				keyStore.setCertificateEntry(getAlias(x509), x509);
			}
			return (keyStore.size() > 0) ? keyStore : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static boolean confirmOverwrite(String alias, KeyStore keyStore) throws Exception
	{
		return !keyStore.containsAlias(alias) || JOptionPane.showConfirmDialog(null, "\"" + alias + "\" already exists. Overwrite it?", "Confirm overwrite", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * Adds the certificate as a trusted entry, asking before it overwrites an existing alias.
	 */
	public static void importConfirmOverwrite(X509Certificate x509, KeyStore keyStore)
	{
		try
		{
			String alias = getAlias(x509);
			if (confirmOverwrite(alias, keyStore))
			{
				keyStore.setCertificateEntry(alias, x509);
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, "There was an error \"" + e + "\"", "Could not import", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Copies every key and certificate entry of source into target, keys read with
	 * sourcePassphrase and stored under targetPassphrase, asking before overwriting an alias.
	 */
	public static void importConfirmOverwrite(KeyStore source, char[] sourcePassphrase, KeyStore target, char[] targetPassphrase)
	{
		try
		{
			for (Enumeration<String> aliases = source.aliases(); aliases.hasMoreElements();)
			{
				String alias = aliases.nextElement();
				if ((source.isKeyEntry(alias) || source.isCertificateEntry(alias)) && confirmOverwrite(alias, target))
				{
					copyEntry(source, sourcePassphrase, alias, target, targetPassphrase);
				}
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, "There was an error \"" + e + "\"", "Could not import", JOptionPane.ERROR_MESSAGE);
		}
	}

	private static void copyEntry(KeyStore source, char[] sourcePassphrase, String alias, KeyStore target, char[] targetPassphrase) throws Exception
	{
		if (source.isKeyEntry(alias))
		{
			target.setKeyEntry(alias, source.getKey(alias, sourcePassphrase), targetPassphrase, source.getCertificateChain(alias));
		}
		else if (source.isCertificateEntry(alias))
		{
			target.setCertificateEntry(alias, source.getCertificate(alias));
		}
	}

	/**
	 * The saveAs callers show nothing, so a failure is shown here.
	 */
	private static void saveFailed(String fileName, Exception e)
	{
		JOptionPane.showMessageDialog(null, "Could not save \"" + fileName + "\" due to error \"" + e + "\"", "There was an error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Writes every entry of old in the given keystore type under passphrase; old stays as it was.
	 */
	private static void saveAs(String type, String provider, KeyStore old, char[] oldPassphrase, String fileName, char[] passphrase)
	{
		assertProviders();
		OutputStream out = null;
		try
		{
			KeyStore keyStore = KeyStore.getInstance(type, provider);
			keyStore.load(null, null);
			for (Enumeration<String> aliases = old.aliases(); aliases.hasMoreElements();)
			{
				copyEntry(old, oldPassphrase, aliases.nextElement(), keyStore, passphrase);
			}
			out = new FileOutputStream(fileName);
			keyStore.store(out, passphrase);
		}
		catch (Exception e)
		{
			saveFailed(fileName, e);
		}
		finally
		{
			try
			{
				out.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	public static void saveAsPFXNewType(KeyStore old, char[] oldPassphrase, String fileName, char[] passphrase)
	{
		saveAs("PKCS12-3DES-3DES", "BC", old, oldPassphrase, fileName, passphrase);
	}

	public static void saveAsPFXOldType(KeyStore old, char[] oldPassphrase, String fileName, char[] passphrase)
	{
		saveAs("PKCS12", "BC", old, oldPassphrase, fileName, passphrase);
	}

	public static void saveAsJKS(KeyStore old, char[] oldPassphrase, String fileName, char[] passphrase)
	{
		saveAs("JKS", "SUN", old, oldPassphrase, fileName, passphrase);
	}

	public static void saveAsBKS(KeyStore old, char[] oldPassphrase, String fileName, char[] passphrase)
	{
		saveAs("BKS", "BC", old, oldPassphrase, fileName, passphrase);
	}

	public static void saveAsUBER(KeyStore old, char[] oldPassphrase, String fileName, char[] passphrase)
	{
		saveAs("UBER", "BC", old, oldPassphrase, fileName, passphrase);
	}

	public static void saveAsJCEKS(KeyStore old, char[] oldPassphrase, String fileName, char[] passphrase)
	{
		saveAs("JCEKS", "SunJCE", old, oldPassphrase, fileName, passphrase);
	}

	/**
	 * Writes a private key to PEM, encrypted with cipher unless that is "NO_ENCRYPTION".
	 */
	private static void writePrivateKey(PEMWriter pemWriter, String cipher, PrivateKey privateKey, char[] passphrase, SecureRandom random) throws Exception
	{
		if (cipher.equals("NO_ENCRYPTION"))
		{
			pemWriter.writeObject(privateKey);
		}
		else
		{
			pemWriter.writeObject(privateKey, cipher, passphrase, random);
		}
	}

	/**
	 * OpenSSL PEM: for each key entry its certificate chain and its private key, encrypted with
	 * cipher; for each certificate entry the certificate.
	 */
	public static void saveAsPEM(String cipher, KeyStore old, char[] oldPassphrase, String fileName, char[] passphrase, SecureRandom random)
	{
		assertProviders();
		PEMWriter pemWriter = null;
		try
		{
			pemWriter = new PEMWriter(new FileWriter(fileName));
			for (Enumeration<String> aliases = old.aliases(); aliases.hasMoreElements();)
			{
				String alias = aliases.nextElement();
				if (old.isKeyEntry(alias))
				{
					for (Certificate certificate : old.getCertificateChain(alias))
					{
						pemWriter.writeObject(certificate);
					}
					writePrivateKey(pemWriter, cipher, (PrivateKey) old.getKey(alias, oldPassphrase), passphrase, random);
				}
				else if (old.isCertificateEntry(alias))
				{
					pemWriter.writeObject(old.getCertificate(alias));
				}
			}
		}
		catch (Exception e)
		{
			saveFailed(fileName, e);
		}
		finally
		{
			try
			{
				pemWriter.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * The certificate, DER encoded.
	 */
	public static void saveAsCER(X509Certificate x509, String fileName)
	{
		try
		{
			OutputStream out = new FileOutputStream(fileName);
			out.write(x509.getEncoded());
			out.close();
		}
		catch (Exception e)
		{
			saveFailed(fileName, e);
		}
	}

	/**
	 * The certificate, PEM encoded.
	 */
	public static void saveAsCRT(X509Certificate x509, String fileName)
	{
		try
		{
			PEMWriter pemWriter = new PEMWriter(new FileWriter(fileName));
			pemWriter.writeObject(x509);
			pemWriter.close();
		}
		catch (Exception e)
		{
			saveFailed(fileName, e);
		}
	}

	/**
	 * The private key alone as an OpenSSL PEM key file; the file name once written, else null.
	 */
	public static String saveAsKEYFile(String cipher, PrivateKey privateKey, char[] passphrase, String fileName)
	{
		assertProviders();
		try
		{
			PEMWriter pemWriter = new PEMWriter(new FileWriter(fileName));
			writePrivateKey(pemWriter, cipher, privateKey, passphrase, new SecureRandom());
			pemWriter.close();
			return fileName;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The key pair of an OpenSSL PEM key file, encrypted or not; null on failure.
	 */
	public static KeyPair loadKEYFile(String fileName, char[] passphrase)
	{
		try
		{
			for (Object object : readPEM(fileName, passphrase))
			{
				if (object instanceof KeyPair)
				{
					return (KeyPair) object;
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Keys from different providers compare by their encodings.
	 */
	public static boolean samePublicKey(PublicKey one, PublicKey other)
	{
		return Arrays.equals(one.getEncoded(), other.getEncoded());
	}
}
