/*
 * Creates one throwaway root CA per class and uses it to test the code behind the CA dialogs. The
 * tests cover issuing a certificate from a PKCS#10 request read back from a file, refusing a
 * request whose signature bytes were altered, and creating a signed key entry in one step. They
 * also make and check OpenPGP detached signatures with an issued key. The root entry and temporary
 * directory are static and filled in @BeforeClass, so every test shares them. Tests only read the
 * root, and they write their request and signature files into that directory.
 */
package nl.ixvanex.tcpconns.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openssl.PEMWriter;
import org.junit.BeforeClass;
import org.junit.Test;

import nl.ixvanex.tcpconns.pgp.PGPHelper;

/**
 * The certificate authority dialogs' generating and signing code, and the OpenPGP signature the
 * key manager's menus chain to it.
 */
public class CertificateAuthorityTest
{
	/**
	 * One generator serves both key generation and signing in every test.
	 */
	static SecureRandom random = new SecureRandom();
	/**
	 * The root's private key and chain; rootChain()[0] is the self-signed root certificate, used
	 * both as signer and as issuer to compare against.
	 */
	static KeyStore.PrivateKeyEntry root;
	static File dir;

	@BeforeClass
	public static void setUpRoot() throws Exception
	{
		dir = Files.createTempDirectory("ca").toFile();
		root = CreateSelfSignedRootCACertificateDialog.createRootCA(
				CreateCertificateDialog.subject("Test Root", "Unit", "Org, Inc", "Delft", "ZH", "NL", null), 1024, 30, random);
	}

	/**
	 * The cast succeeds only when the entry's stored chain array really has the runtime type
	 * X509Certificate[], otherwise it throws ClassCastException.
	 */
	static X509Certificate[] rootChain()
	{
		return (X509Certificate[]) root.getCertificateChain();
	}

	/**
	 * Writes the request as PEM into the shared directory and returns its path, so loadRequest is
	 * tested against a file, as the dialog reads it.
	 */
	String writeRequest(PKCS10CertificationRequest request) throws Exception
	{
		File file = File.createTempFile("request", ".csr", dir);
		PEMWriter pemWriter = new PEMWriter(new FileWriter(file));
		pemWriter.writeObject(request);
		pemWriter.close();
		return file.getPath();
	}

	@Test
	public void rootSignsRequest() throws Exception
	{
		X509Certificate ca = rootChain()[0];
		assertTrue(KeyStoreHelper.isSelfSigned(ca));
		// X509Certificate.getBasicConstraints returns Integer.MAX_VALUE for a CA with no path
		// length limit; the issued certificate below must give -1, meaning not a CA.
		assertEquals(Integer.MAX_VALUE, ca.getBasicConstraints());
		// In X.509 key usage order, index 5 is keyCertSign and index 6 is cRLSign, both needed for
		// a certificate that signs others.
		assertTrue(ca.getKeyUsage()[5] && ca.getKeyUsage()[6]);

		X500Principal subject = CreateCertificateDialog.subject("Jan", null, "Org", null, null, "NL", "jan@example.org");
		KeyPair keyPair = CreateCertificateDialog.generateKeyPair(1024, random);
		// The request round-trips through a PEM file, so a non-null result shows the writer's
		// output is readable by loadRequest.
		PKCS10CertificationRequest request = SignCertificationRequestDialog.loadRequest(
				writeRequest(CreateCertificationRequestDialog.createRequest(subject, keyPair)));
		assertNotNull(request);
		X509Certificate issued = SignCertificationRequestDialog.signRequest(request, 10, rootChain(), root.getPrivateKey(), random);
		// verify throws if the issued certificate was not signed with the root's key, so this line
		// alone fails the test on a wrong signer.
		issued.verify(ca.getPublicKey());
		assertEquals(subject, issued.getSubjectX500Principal());
		assertEquals(ca.getSubjectX500Principal(), issued.getIssuerX500Principal());
		assertTrue(KeyStoreHelper.samePublicKey(keyPair.getPublic(), issued.getPublicKey()));
		assertEquals(-1, issued.getBasicConstraints());
		// The e-mail address given in the subject must survive signing and be readable back
		// through DNProcessor.
		assertEquals("jan@example.org", new KeyStoreHelper.DNProcessor(issued).getEmailAddress());
	}

	@Test
	public void tamperedRequestIsRefused() throws Exception
	{
		PKCS10CertificationRequest request = CreateCertificationRequestDialog.createRequest(
				CreateCertificateDialog.subject("Mallory", null, null, null, null, null, null), CreateCertificateDialog.generateKeyPair(1024, random));
		byte[] der = request.getEncoded();
		der[der.length - 5] ^= 1; // a bit of the signature
		File file = File.createTempFile("tampered", ".der", dir);
		// The altered bytes are written raw, not as PEM; the test requires loadRequest to report
		// the broken request by returning null, not by throwing.
		Files.write(file.toPath(), der);
		assertNull(SignCertificationRequestDialog.loadRequest(file.getPath()));
	}

	@Test
	public void createdCertificateHasTheCAAsIssuer() throws Exception
	{
		KeyStore.PrivateKeyEntry entry = CreateCertificateDialog.createSignedKeyEntry(
				CreateCertificateDialog.subject("Piet", null, null, null, null, null, null), 1024, 10, rootChain(), root.getPrivateKey(), random);
		// createSignedKeyEntry generates the key pair and the certificate together; the chain is
		// the new certificate followed by the root.
		X509Certificate[] chain = (X509Certificate[]) entry.getCertificateChain();
		assertEquals(2, chain.length);
		assertEquals(rootChain()[0], chain[1]);
		assertEquals(rootChain()[0].getSubjectX500Principal(), chain[0].getIssuerX500Principal());
		chain[0].verify(rootChain()[0].getPublicKey());
	}

	/** New certificate, then Create and Verify OpenPGP detached signature against the keystore. */
	@Test
	public void openPGPSignatureWithCreatedKeyVerifies() throws Exception
	{
		KeyStore.PrivateKeyEntry entry = CreateCertificateDialog.createSignedKeyEntry(
				CreateCertificateDialog.subject("Signer", null, null, null, null, null, null), 1024, 10, rootChain(), root.getPrivateKey(), random);
		X509Certificate x509 = (X509Certificate) entry.getCertificateChain()[0];
		char[] passphrase = "keystore".toCharArray();
		// The key entry is stored under the alias getAlias derives from the certificate, so
		// fetchKey must find it by the PGP key ID read from the signature, not by the alias.
		KeyStore keyStore = KeyStoreHelper.newEmptyKeyStore();
		keyStore.setKeyEntry(KeyStoreHelper.getAlias(x509), entry.getPrivateKey(), passphrase, entry.getCertificateChain());

		File data = new File(dir, "data.txt");
		Files.write(data.toPath(), "signed content".getBytes("UTF-8"));
		String signature = data.getPath() + ".sig";
		assertTrue(PGPHelper.createPGPDetachedSignature(x509, entry.getPrivateKey(), data.getPath(), signature));
		String[] keyIDs = PGPHelper.getPGPDetachedSignatureKeyIDs(signature);
		// One signer gives exactly one key ID in the detached signature.
		assertEquals(1, keyIDs.length);
		X509Certificate fetched = PGPHelper.fetchKey(keyStore, passphrase, keyIDs[0]);
		assertEquals(x509, fetched);
		assertTrue(PGPHelper.verifyPGPDetachedSignature(fetched, data.getPath(), signature));

		// a bundle whose first signature is another key's still verifies with the signer's
		File other = new File(dir, "other.sig");
		assertTrue(PGPHelper.createPGPDetachedSignature(rootChain()[0], root.getPrivateKey(), data.getPath(), other.getPath()));
		// Passing both files through PGPUtil.getDecoderStream before concatenating yields one
		// stream of signature packets, with the root's signature first. The check after it
		// therefore needs verify to skip the signature that does not belong to the fetched key.
		ByteArrayOutputStream bundle = new ByteArrayOutputStream();
		bundle.write(PGPUtil.getDecoderStream(new FileInputStream(other)).readAllBytes());
		bundle.write(PGPUtil.getDecoderStream(new FileInputStream(signature)).readAllBytes());
		Files.write(other.toPath(), bundle.toByteArray());
		assertTrue(PGPHelper.verifyPGPDetachedSignature(fetched, data.getPath(), other.getPath()));

		Files.write(data.toPath(), "changed content".getBytes("UTF-8"));
		// Changing the signed file must make verification fail while the signature file, and so
		// its key IDs, stays untouched.
		assertTrue(!PGPHelper.verifyPGPDetachedSignature(fetched, data.getPath(), signature));
		assertArrayEquals(new String[] { keyIDs[0] }, PGPHelper.getPGPDetachedSignatureKeyIDs(signature));
	}
}
