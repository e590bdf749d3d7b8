package nl.ixvanex.tcpconns.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

import nl.ixvanex.ftp.server.StartFTPServer;
import nl.ixvanex.ftp.server.TFTPServer;

/**
 * The key manager's file formats and names, on the key entry and CA certificate that the FTP
 * server's first start writes.
 */
public class KeyStoreHelperTest
{
	static File dir;
	static KeyStore store;
	static char[] storePassphrase = "internal \u00e9\u4e2d passphrase".toCharArray();
	static String keyAlias;
	static String caAlias;

	@BeforeClass
	public static void setUpStore() throws Exception
	{
		dir = Files.createTempDirectory("keys").toFile();
		System.setProperty("user.home", dir.getAbsolutePath());
		StartFTPServer.writeSampleCerts();
		KeyStore pem = KeyStoreHelper.openKeyStore(TFTPServer.getAppdir() + StartFTPServer.SAMPLE_SERVER_PEM_FILE, StartFTPServer.SAMPLE_PASSPHRASE.toCharArray());
		store = KeyStoreHelper.newEmptyKeyStore();
		KeyStoreHelper.importConfirmOverwrite(pem, StartFTPServer.SAMPLE_PASSPHRASE.toCharArray(), store, storePassphrase);
		for (String alias : java.util.Collections.list(store.aliases()))
		{
			if (store.isKeyEntry(alias))
			{
				keyAlias = alias;
			}
			else
			{
				caAlias = alias;
			}
		}
	}

	/** importConfirmOverwrite stores the keys under the target's passphrase. */
	@Test
	public void importReprotectsKeys() throws Exception
	{
		assertEquals(2, store.size());
		assertNotNull(store.getKey(keyAlias, storePassphrase));
		assertEquals(2, store.getCertificateChain(keyAlias).length);
		assertTrue(KeyStoreHelper.isSelfSigned((X509Certificate) store.getCertificate(caAlias)));
	}

	void assertIntact(KeyStore opened, char[] passphrase) throws Exception
	{
		assertNotNull(opened);
		PrivateKey original = (PrivateKey) store.getKey(keyAlias, storePassphrase);
		boolean key = false, ca = false;
		for (String alias : java.util.Collections.list(opened.aliases()))
		{
			if (opened.isKeyEntry(alias))
			{
				assertArrayEquals(original.getEncoded(), opened.getKey(alias, passphrase).getEncoded());
				assertEquals(store.getCertificate(keyAlias), opened.getCertificateChain(alias)[0]);
				key = true;
			}
			else if (opened.getCertificate(alias).equals(store.getCertificate(caAlias)))
			{
				ca = true;
			}
		}
		assertTrue(key && ca);
	}

	/** Every Save As format opens back with its key and certificate entries. */
	@Test
	public void everySaveAsFormatOpensBack() throws Exception
	{
		char[] passphrase = "file passphrase".toCharArray();
		String[] formats = { "PFXNewType", "PFXOldType", "JKS", "BKS", "UBER", "JCEKS" };
		for (String format : formats)
		{
			String fileName = new File(dir, "store." + format).getPath();
			KeyStoreHelper.class.getMethod("saveAs" + format, KeyStore.class, char[].class, String.class, char[].class)
					.invoke(null, store, storePassphrase, fileName, passphrase);
			assertIntact(KeyStoreHelper.openKeyStore(fileName, passphrase), passphrase);
		}
		assertNull(KeyStoreHelper.openKeyStore(new File(dir, "store.JKS").getPath(), "wrong".toCharArray()));
	}

	/** OpenSSL PEM with a cipher, and without encryption. */
	@Test
	public void pemOpensBackEncryptedAndPlain() throws Exception
	{
		String fileName = new File(dir, "store.pem").getPath();
		KeyStoreHelper.saveAsPEM("DES-EDE3-CBC", store, storePassphrase, fileName, "pem".toCharArray(), new java.security.SecureRandom());
		assertTrue(new String(Files.readAllBytes(new File(fileName).toPath())).contains("DES-EDE3-CBC"));
		assertIntact(KeyStoreHelper.openKeyStore(fileName, "pem".toCharArray()), "pem".toCharArray());

		KeyStoreHelper.saveAsPEM("NO_ENCRYPTION", store, storePassphrase, fileName, "".toCharArray(), new java.security.SecureRandom());
		assertTrue(!new String(Files.readAllBytes(new File(fileName).toPath())).contains("ENCRYPTED"));
		assertIntact(KeyStoreHelper.openKeyStore(fileName, "".toCharArray()), "".toCharArray());
	}

	/** A KEY file reads back with its passphrase, and not with another. */
	@Test
	public void keyFileReadsBackAndRefusesWrongPassphrase() throws Exception
	{
		String fileName = new File(dir, "private.key").getPath();
		PrivateKey privateKey = (PrivateKey) store.getKey(keyAlias, storePassphrase);
		assertEquals(fileName, KeyStoreHelper.saveAsKEYFile("AES-256-CFB", privateKey, "key".toCharArray(), fileName));
		KeyPair keyPair = KeyStoreHelper.loadKEYFile(fileName, "key".toCharArray());
		assertArrayEquals(privateKey.getEncoded(), keyPair.getPrivate().getEncoded());
		assertTrue(KeyStoreHelper.samePublicKey(store.getCertificate(keyAlias).getPublicKey(), keyPair.getPublic()));
		assertNull(KeyStoreHelper.loadKEYFile(fileName, "wrong".toCharArray()));
	}

	/** An unencrypted PKCS#8 key ("BEGIN PRIVATE KEY") reads as a key pair, alone and beside its certificate. */
	@Test
	public void pkcs8KeyReadsAsKeyPair() throws Exception
	{
		X509Certificate certificate = (X509Certificate) store.getCertificate(keyAlias);
		String key = "-----BEGIN PRIVATE KEY-----\n" + java.util.Base64.getMimeEncoder().encodeToString(store.getKey(keyAlias, storePassphrase).getEncoded()) + "\n-----END PRIVATE KEY-----\n";
		File keyFile = new File(dir, "pkcs8.key");
		Files.write(keyFile.toPath(), key.getBytes("US-ASCII"));
		assertTrue(KeyStoreHelper.samePublicKey(certificate.getPublicKey(), KeyStoreHelper.loadKEYFile(keyFile.getPath(), "".toCharArray()).getPublic()));

		File pemFile = new File(dir, "pkcs8.pem");
		KeyStoreHelper.saveAsCRT(certificate, pemFile.getPath());
		Files.write(pemFile.toPath(), key.getBytes("US-ASCII"), java.nio.file.StandardOpenOption.APPEND);
		KeyStore opened = KeyStoreHelper.openKeyStore(pemFile.getPath(), "".toCharArray());
		assertEquals(certificate, opened.getCertificateChain(opened.aliases().nextElement())[0]);
		assertEquals(1, KeyStoreHelper.createKeyManagers(pemFile.getPath(), "server".toCharArray()).length);
	}

	/** A certificate saved as .cer (DER) and .crt (PEM) loads back. */
	@Test
	public void certificateLoadsFromCerAndCrt() throws Exception
	{
		X509Certificate ca = (X509Certificate) store.getCertificate(caAlias);
		KeyStoreHelper.saveAsCER(ca, new File(dir, "ca.cer").getPath());
		KeyStoreHelper.saveAsCRT(ca, new File(dir, "ca.crt").getPath());
		assertEquals(ca, KeyStoreHelper.loadX509(new File(dir, "ca.cer").getPath()));
		assertEquals(ca, KeyStoreHelper.loadX509(new File(dir, "ca.crt").getPath()));
		assertNull(KeyStoreHelper.loadX509(new File(dir, "missing.crt").getPath()));
	}

	/** Both DN forms, and a certificate's subjectAltNames. */
	@Test
	public void dnProcessorReadsBothFormsAndAltNames() throws Exception
	{
		KeyStoreHelper.DNProcessor jdk = new KeyStoreHelper.DNProcessor("CN=Jan Jansen, OU=Dev, O=\"Acme, Inc\", L=Delft, ST=ZH, C=NL, EMAILADDRESS=jan@example.org");
		KeyStoreHelper.DNProcessor bc = new KeyStoreHelper.DNProcessor("E=jan@example.org,C=NL,ST=ZH,L=Delft,O=Acme\\, Inc,OU=Dev,CN=Jan Jansen");
		for (KeyStoreHelper.DNProcessor dn : new KeyStoreHelper.DNProcessor[] { jdk, bc })
		{
			assertEquals("Jan Jansen", dn.getCommonName());
			assertEquals("Dev", dn.getOrganizationalUnit());
			assertEquals("Acme, Inc", dn.getOrganization());
			assertEquals("Delft", dn.getLocality());
			assertEquals("ZH", dn.getStateOrProvince());
			assertEquals("NL", dn.getCountry());
			assertEquals("jan@example.org", dn.getEmailAddress());
			assertEquals("", dn.getUID());
		}

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
		X500Principal name = new X500Principal("CN=host, UID=u1");
		certificateGenerator.setSerialNumber(BigInteger.ONE);
		certificateGenerator.setIssuerDN(name);
		certificateGenerator.setSubjectDN(name);
		certificateGenerator.setNotBefore(new Date());
		certificateGenerator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		certificateGenerator.setPublicKey(keyPair.getPublic());
		certificateGenerator.setSignatureAlgorithm("SHA256WithRSAEncryption");
		certificateGenerator.addExtension(X509Extensions.SubjectAlternativeName, false, new GeneralNames(new DERSequence(new GeneralName[] {
				new GeneralName(GeneralName.rfc822Name, "host@example.org"),
				new GeneralName(GeneralName.uniformResourceIdentifier, "https://host.example.org/"),
				new GeneralName(GeneralName.iPAddress, "127.0.0.1") })));
		KeyStoreHelper.DNProcessor alt = new KeyStoreHelper.DNProcessor(certificateGenerator.generate(keyPair.getPrivate(), "BC"));
		assertEquals("host", alt.getCommonName());
		assertEquals("u1", alt.getUID());
		assertEquals("host@example.org", alt.getEmailAddress());
		assertEquals("https://host.example.org/", alt.getURI());
		assertEquals("127.0.0.1", alt.getIPAddress());
	}
}
