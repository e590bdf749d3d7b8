package nl.ixvanex.tcpconns.keys;

import java.io.FileReader;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

import nl.ixvanex.tcpconns.tls.TTLSHelper;
import nl.ixvanex.tcpconns.utils.Utils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;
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
	 * passphrase or not) and whatever else the file holds.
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
}
