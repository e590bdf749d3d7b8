package nl.ixvanex.tcpconns.pgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;

import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.junit.Test;

import nl.ixvanex.tcpconns.keys.CreateCertificateDialog;
import nl.ixvanex.tcpconns.keys.CreateSelfSignedRootCACertificateDialog;

public class PGPHelperTest
{
	/** Key id and fingerprint of a certificate, its key rings loaded back, and fetchKey by id. */
	@Test
	public void keyIdsFingerprintsKeyRingsAndFetch() throws Exception
	{
		SecureRandom random = new SecureRandom();
		KeyStore.PrivateKeyEntry entry = CreateSelfSignedRootCACertificateDialog.createRootCA(
				CreateCertificateDialog.subject("PGP User", null, null, null, null, null, null), 1024, 5, random);
		X509Certificate x509 = (X509Certificate) entry.getCertificate();

		String keyID = PGPHelper.getPGPKeyID(x509);
		assertTrue(keyID, keyID.matches("0x[0-9A-F]{16}"));
		String fingerprint = PGPHelper.getPGPFingerprintAsHexEncodedString(x509, false);
		assertTrue(fingerprint + " " + keyID, fingerprint.replace(":", "").toUpperCase().endsWith(keyID.substring(2)));

		File dir = Files.createTempDirectory("pgp").toFile();
		PGPKeyPair pgpKeyPair = PGPHelper.getKeyPair(x509, entry.getPrivateKey());
		PGPSecretKey secretKey = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, pgpKeyPair, "PGP User", PGPEncryptedData.CAST5,
				"ring".toCharArray(), null, null, random, "BC");
		File publicRing = new File(dir, "pub.pgp");
		File secretRing = new File(dir, "sec.pgp");
		OutputStream out = new FileOutputStream(publicRing);
		secretKey.getPublicKey().encode(out);
		out.close();
		out = new FileOutputStream(secretRing);
		secretKey.encode(out);
		out.close();

		PGPKeyPair loaded = PGPHelper.loadPGPKeyPair(publicRing.getPath(), secretRing.getPath(), "ring".toCharArray());
		assertEquals(keyID, PGPHelper.getCStyleHexID(loaded.getKeyID()));
		KeyPair keyPair = PGPHelper.getKeyPair(loaded);
		assertEquals(((RSAPrivateKey) entry.getPrivateKey()).getPrivateExponent(), ((RSAPrivateKey) keyPair.getPrivate()).getPrivateExponent());
		assertArrayEquals(x509.getPublicKey().getEncoded(), keyPair.getPublic().getEncoded());
		assertNull(PGPHelper.loadPGPKeyPair(publicRing.getPath(), secretRing.getPath(), "wrong".toCharArray()));

		assertEquals(x509, PGPHelper.fetchKey(new X509Certificate[] { x509 }, keyID));
		assertNull(PGPHelper.fetchKey(new X509Certificate[] { x509 }, "0x0000000000000000"));
	}
}
