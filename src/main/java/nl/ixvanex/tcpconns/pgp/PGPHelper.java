package nl.ixvanex.tcpconns.pgp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import nl.ixvanex.tcpconns.keys.KeyStoreHelper;
import nl.ixvanex.tcpconns.utils.Utils;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * <p>A class supporting some tasks related to PGP using the Bouncy Castle library.</p>
 */
public class PGPHelper {

	// when generating a detached PGP signature the following hash algorithm is used by default (SHA512):
	public static final int HASH_ALGORITHM_SHA512   = 10;

	public static final int HASH_ALGORITHM_SHA384   =  9;

	public static final int HASH_ALGORITHM_SHA256   =  8;

	public static final int HASH_ALGORITHM_SHA224   = 11;

	public static final int HASH_ALGORITHM_SHA1     =  2;

	public static final int HASH_ALGORITHM_RIPEMD160 = 3;

	public static final int HASH_ALGORITHM_TIGER_192 = 6;

	public static final int HASH_ALGORITHM_HAVAL_5_160 = 7;

	/**
	 * Get the PGP key pair (as an RSA key) from the public key of the certificate and the given
	 * private key. The certificate's "not before" date is used as the key creation time.
	 */
	public static PGPKeyPair getKeyPair(X509Certificate cert, PrivateKey privateKey) {

		KeyStoreHelper.assertProviders();
 
		PGPKeyPair pgpKeyPair = null;
		try {
			// The key is always tagged RSA_GENERAL, so the certificate must carry an RSA public
			// key; any other type fails here and null is returned.
			pgpKeyPair = new PGPKeyPair(PGPPublicKey.RSA_GENERAL, cert.getPublicKey(), privateKey, cert.getNotBefore());

		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
		return pgpKeyPair;
	}

	public static PGPPublicKey getPGPPublicKey(X509Certificate cert) {

		KeyStoreHelper.assertProviders();

		PGPPublicKey pgpPublicKey = null;
		try {
			// The creation time comes from the certificate's "not before" date, which makes the
			// key id and fingerprint stable for the same certificate.
			pgpPublicKey = new PGPPublicKey(PGPPublicKey.RSA_GENERAL, cert.getPublicKey(), cert.getNotBefore());
		} catch (Exception e) {
			System.out.println();
			return null;
		}
		return pgpPublicKey;
	}

	/**
	 * Get a C-style coded hex string of the key id (a 8-byte long).
	 */
	public static String getCStyleHexID(long keyID) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(baos);
			// writeLong emits the id big-endian as exactly 8 bytes, so the result is always "0x"
			// plus 16 hex digits, e.g. 0x00000000000000FF for 255.
			daos.writeLong(keyID);
			daos.flush();
			baos.flush();

			String cKeyID = "0x" + Utils.toHex(baos.toByteArray(), false);
			return cKeyID;
		} catch (Exception e) {
			// On failure a descriptive string is returned instead of null, so it never matches a
			// real key id in the comparisons elsewhere.
			return new String("ERROR \""+e+"\" (KeyID: " + keyID +")");
		}
	}

	/**
	 * Get the PGP key id (8-byte long) as a C-style coded hex string.
	 */
	public static String getPGPKeyID(X509Certificate cert) {

		KeyStoreHelper.assertProviders();

		PGPPublicKey pgpPubKey = getPGPPublicKey(cert);
		if (pgpPubKey == null)
			return null;

		long keyID = pgpPubKey.getKeyID();
		return getCStyleHexID(keyID);
	}

	/**
	 * Get the PGP key fingerprint as a byte array.
	 * 
	 * @see #getPGPFingerprintAsHexEncodedString(X509Certificate, boolean)
	 */
	public static byte[] getPGPFingerprint(X509Certificate cert) {

		KeyStoreHelper.assertProviders();

		PGPPublicKey pgpPubKey = getPGPPublicKey(cert);
		if (pgpPubKey == null)
			return null;

		return pgpPubKey.getFingerprint();
	}

	/**
	 * Get the PGP key fingerprint as a hex string, optionally delimited by colons.
	 * 
	 * @see {@link #getPGPFingerprint(X509Certificate)}
	 */
	public static String getPGPFingerprintAsHexEncodedString(X509Certificate cert, boolean colonSeparated) {

		byte[] pgpFingerprint = getPGPFingerprint(cert);
		if (pgpFingerprint == null) {
			return null;
		}

		String pgpFingerprintAsHexEncodedString = Utils.toHex(pgpFingerprint, colonSeparated);
		return pgpFingerprintAsHexEncodedString;
	}

	/**
	 * Create a detached PGP signature using the bouncy castle crypto from a byte stream.
	 * <p>The signature is written ASCII armored.</p>
	 * <p>Hash algorithm is set to SHA512 by default.</p>
	 */
	public static boolean createPGPDetachedSignature(X509Certificate cert, PrivateKey prikey, InputStream istr, OutputStream ostr) {

		return createPGPDetachedSignature(cert, prikey, istr, ostr, PGPHelper.HASH_ALGORITHM_SHA512);
	}

	/**
	 * Create a detached PGP signature using the bouncy castle crypto from a byte stream.
	 * <p>The signature is written ASCII armored.</p>
	 * <p>Hash algorithm is set to SHA512 by default.</p>
	 */
	public static boolean createPGPDetachedSignature(X509Certificate cert, PrivateKey prikey, InputStream istr, OutputStream ostr, SecureRandom rand) {

		return createPGPDetachedSignature(cert, prikey, istr, ostr, PGPHelper.HASH_ALGORITHM_SHA512, rand);
	}

	/**
	 * Create a detached PGP signature using the bouncy castle crypto from a byte stream,
	 * with the given hash algorithm and a new SecureRandom.
	 * <p>The signature is written ASCII armored.</p>
	 */
	public static boolean createPGPDetachedSignature(X509Certificate cert, PrivateKey prikey, InputStream istr, OutputStream ostr, int hashAlgoritm) {

		return createPGPDetachedSignature(cert, prikey, istr, ostr, hashAlgoritm, new SecureRandom());
	}

	/**
	 * Create a detached PGP signature using the bouncy castle crypto from a byte stream.
	 * <p>The signature is written ASCII armored.</p>
	 */
	public static boolean createPGPDetachedSignature(X509Certificate cert, PrivateKey privateKey, InputStream inputStream, OutputStream outputStream, int hashAlgoritm,
			SecureRandom secureRandom) {

		KeyStoreHelper.assertProviders();
 
		PGPKeyPair pgpKeyPair = getKeyPair(cert, privateKey);
		if (pgpKeyPair == null)
			return false;

		try {
			// create detached signature
			int signPublicKeyEncryptionAlgorithm = pgpKeyPair.getPublicKey().getAlgorithm(); 
			PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(
				signPublicKeyEncryptionAlgorithm,
				hashAlgoritm /* integer code of the hashing algorithm */,
				"BC" /* provider, Bouncy Castle*/
			);

			// BINARY_DOCUMENT signs the bytes exactly as read, without line-ending normalisation.
			signatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, pgpKeyPair.getPrivateKey(), secureRandom);

			int bufferSize = 1024 * 4;
			byte[] buffer = new byte[bufferSize];
			// A read of 0 or -1 ends the loop; an empty input still yields a signature over zero
			// bytes.
			int lencopy = inputStream.read(buffer);
			while (lencopy > 0) {
				signatureGenerator.update(buffer, 0, lencopy);
				lencopy = inputStream.read(buffer);
			}
			PGPSignature signature = signatureGenerator.generate();

			ArmoredOutputStream aos = new ArmoredOutputStream(outputStream);
			// The armor header value includes the OpenPGP signature packet version, so it changes
			// if the library emits a different packet version.
			aos.setHeader("Signature type","X509 OpenPGP/" + signature.getVersion() + " tcpconns");
			if (signature.getHashAlgorithm() == HASH_ALGORITHM_HAVAL_5_160) {
				aos.setHeader("Hash Algorithm","HAVAL_5_160");
			} else if (signature.getHashAlgorithm() == HASH_ALGORITHM_RIPEMD160) {
				aos.setHeader("Hash Algorithm","RIPEMD160");
			} else if (signature.getHashAlgorithm() == HASH_ALGORITHM_SHA1) {
				aos.setHeader("Hash Algorithm","SHA1");
			} else if (signature.getHashAlgorithm() == HASH_ALGORITHM_SHA224) {
				aos.setHeader("Hash Algorithm","SHA224");
			} else if (signature.getHashAlgorithm() == HASH_ALGORITHM_SHA256) {
				aos.setHeader("Hash Algorithm","SHA256");
			} else if (signature.getHashAlgorithm() == HASH_ALGORITHM_SHA384) {
				aos.setHeader("Hash Algorithm","SHA384");
			} else if (signature.getHashAlgorithm() == HASH_ALGORITHM_SHA512) {
				aos.setHeader("Hash Algorithm","SHA512");
			} else if (signature.getHashAlgorithm() == HASH_ALGORITHM_TIGER_192) {
				aos.setHeader("Hash Algorithm","TIGER192");
			} else {
				aos.setHeader("Hash Algorithm","Other (" + signature.getHashAlgorithm() + ")");
			}
			// The key id header is computed again from the certificate; it matches the signing key
			// because both use the same public key and creation time.
			aos.setHeader("PGP KeyID", getPGPKeyID(cert));
			BCPGOutputStream bos = new BCPGOutputStream(aos);
			signature.encode(bos);
			// finish closes the packet stream so the armored block gets its trailer before the
			// caller's stream is flushed and the armor is closed.
			bos.finish();
			bos.flush();
			aos.flush();
			outputStream.flush();
			try {
				// Closing the armored stream writes the end line; without it the signature is incomplete.
				aos.close();
			} catch (Exception e) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * The file variant always signs with SHA512 and a new SecureRandom.
	 */
	public static boolean createPGPDetachedSignature(X509Certificate cert, PrivateKey prikey, String messageFile, String signatureFile) {
		InputStream istr = null;
		OutputStream ostr = null;
		try {
			istr = new FileInputStream(messageFile);
			ostr = new FileOutputStream(signatureFile);
			return createPGPDetachedSignature(cert, prikey, istr, ostr);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				// Either stream may still be null when opening failed; the resulting exception is
				// swallowed.
				istr.close();
			} catch (Exception ignored) {}
			try {
				ostr.close();
			} catch (Exception ignored) {}
		}
	}

	public static PGPSignature getPGPSignature(String PGPSignatureFile, String keyID) {
		InputStream istr = null;
		try {
			istr = new FileInputStream(PGPSignatureFile);
			return getPGPSignature(istr, keyID);
		} catch (Exception ignored) {
			return null;
		} finally {
			try {
				istr.close();
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Get a parsed signature from a stream.
	 * 
	 * @param keyID key id (in the same format as returned by getPGPKeyID, 8-byte long) for which the signature should be
	 * @return signature with the correct key ID
	 */
	public static PGPSignature getPGPSignature(InputStream istrs, String keyID) {

		KeyStoreHelper.assertProviders();

		try {
			InputStream s = PGPUtil.getDecoderStream(istrs);
			PGPObjectFactory pf = new PGPObjectFactory(s);

			PGPSignatureList p = null;
			// Each top-level object is assumed to be a signature list or compressed data holding
			// one; any other packet type makes the cast fail and the method return null.
			Object o = pf.nextObject();
			while (o != null) {
				if (o instanceof PGPCompressedData) {
					PGPCompressedData c = (PGPCompressedData) o;
					PGPObjectFactory pco = new PGPObjectFactory(c.getDataStream());
					p = (PGPSignatureList) pco.nextObject();
				} else {
					p = (PGPSignatureList) o;
				}
				int cc = p.size();
				for (int cl = 0; cl <= cc - 1; cl++) {
					try {
						PGPSignature sig = p.get(cl);
						// Key ids are compared as strings, so the given id must use the same form
						// as getCStyleHexID: "0x" followed by the hex of all 8 bytes, leading
						// zeros included.
						String sigkid = getCStyleHexID(sig.getKeyID());
						if (sigkid.equals(keyID))
							return sig;
					} catch (Exception ignored) {}
				}
				o = pf.nextObject();
			}
			return null;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Get the list of key IDs (hex encoded C-style, 8-byte long) of the signatures
	 * in a PGP detached signature.
	 */
	public static String[] getPGPDetachedSignatureKeyIDs(String PGPSignatureFile) {
		InputStream istr = null;
		try {
			istr = new FileInputStream(PGPSignatureFile);
			return getPGPDetachedSignatureKeyIDs(istr);
		} catch (Exception ignored) {
			return null;
		} finally {
			try {
				istr.close();
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Get the list of key IDs (hex encoded C-style, 8-byte long) of the signatures
	 * in a PGP detached signature.
	 */
	public static String[] getPGPDetachedSignatureKeyIDs(InputStream istrs) {

		KeyStoreHelper.assertProviders();

		List<String> kid = new LinkedList<String>();
		String[] kids = new String[] {};

		try {
			InputStream s = PGPUtil.getDecoderStream(istrs);
			PGPObjectFactory pf = new PGPObjectFactory(s);

			PGPSignatureList p = null;
			Object o = pf.nextObject();
			while (o != null) {
				if (o instanceof PGPCompressedData) {
					PGPCompressedData c = (PGPCompressedData) o;
					PGPObjectFactory pco = new PGPObjectFactory(c.getDataStream());
					p = (PGPSignatureList) pco.nextObject();
				} else {
					p = (PGPSignatureList) o;
				}
				int cc = p.size();
				for (int cl = 0; cl <= cc - 1; cl++) {
					try {
						PGPSignature sig = p.get(cl);
						String sigkid = getCStyleHexID(sig.getKeyID());
						kid.add(sigkid);
					} catch (Exception ignored) {}
				}
				o = pf.nextObject();
			}
			// The empty array only supplies the element type; toArray allocates one of the right
			// size. An input with no signatures gives an empty array, a parse failure gives null.
			kids = kid.toArray(kids);
			return kids;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Verify the detached PGP signature against the public key of the certificate. Returns true
	 * as soon as one signature in the bundle verifies.
	 */
	public static boolean verifyPGPDetachedSignature(X509Certificate cert, InputStream inputStream, InputStream signatureInputStream) {

		KeyStoreHelper.assertProviders();

		try {
			PGPPublicKey pgpPublicKey = getPGPPublicKey(cert);
			if (pgpPublicKey == null)
				return false;

			InputStream istr = PGPUtil.getDecoderStream(signatureInputStream);
			PGPObjectFactory pf = new PGPObjectFactory(istr);
			// each signature tried reads the message again from its start
			inputStream = new BufferedInputStream(inputStream);
			inputStream.mark(Integer.MAX_VALUE);

			PGPSignatureList p = null;
			Object o = pf.nextObject();
			while (o != null) {
				if (o instanceof PGPCompressedData) {
					PGPCompressedData c = (PGPCompressedData) o;
					PGPObjectFactory pco = new PGPObjectFactory(c.getDataStream());
					
					// Only the first object inside compressed data is taken and cast; anything
					// other than a signature list throws and ends the whole verification with
					// false.
					p = (PGPSignatureList) pco.nextObject();
				} else {
					p = (PGPSignatureList) o;
				}

				int cc = p.size();
				for (int cl = 0; cl <= cc - 1; cl++) {
					try {
						PGPSignature sig = p.get(cl);
						sig.initVerify(pgpPublicKey, "BC");
						int bufferSize = 1024 * 4;
						byte[] buffer = new byte[bufferSize];
						inputStream.reset();
						int lencopy = inputStream.read(buffer);
						while (lencopy > 0) {
							sig.update(buffer, 0, lencopy);
							lencopy = inputStream.read(buffer);
						}
						// Returns on the first signature that verifies; false means none verified
						// or the input could not be parsed.
						if (sig.verify())
							return true;
					} catch (Exception e) {
					}
				}

				o = pf.nextObject();
			}
			return false;
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean verifyPGPDetachedSignature(X509Certificate cert, String messageFile, String PGPSignatureFile) {
		InputStream mstr = null;
		InputStream sstr = null;
		try {
			mstr = new FileInputStream(messageFile);
			sstr = new FileInputStream(PGPSignatureFile);
			return verifyPGPDetachedSignature(cert, mstr, sstr);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				mstr.close();
			} catch (Exception ignored) {}
			try {
				sstr.close();
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Find the certificate of a private key entry or trusted certificate entry in the key store
	 * whose PGP key id (C-style hex string) equals the given key id.
	 */
	public static X509Certificate fetchKey(KeyStore keyStore, char[] keyStorePassphrase, String keyID) {
		try {
			Enumeration<String> aliases = keyStore.aliases();
			String alias = null;
			while (aliases.hasMoreElements()) {
				alias = aliases.nextElement();
				// Private key entries are read with the keystore passphrase; only the first
				// certificate of the chain, the end-entity one, is matched.
				if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
					try {
						KeyStore.PrivateKeyEntry pke = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias,
								new KeyStore.PasswordProtection(keyStorePassphrase));
						if (pke.getCertificateChain() instanceof X509Certificate[]) {
							X509Certificate[] chain = (X509Certificate[]) pke.getCertificateChain();
							// If the public key cannot be built, the null key throws and the entry
							// is skipped.
							if (getCStyleHexID(getPGPPublicKey(chain[0]).getKeyID()).equals(keyID))
								return chain[0];
						}
					} catch (Exception ignored) {}
				} else if (keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)) {
					try {
						// Trusted certificate entries need no password, so null protection is
						// passed.
						KeyStore.TrustedCertificateEntry tce = (KeyStore.TrustedCertificateEntry) keyStore.getEntry(alias, null);
						if (tce.getTrustedCertificate() instanceof X509Certificate) {
							X509Certificate cert = (X509Certificate) tce.getTrustedCertificate();
							if (getCStyleHexID(getPGPPublicKey(cert).getKeyID()).equals(keyID))
								return cert;
						}
					} catch (Exception ignored) {}
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Find the certificate of a trusted certificate entry in the key store whose PGP key id
	 * (C-style hex string) equals the given key id.
	 */
	public static X509Certificate fetchKey(KeyStore keyStore, String keyID) {
		try {
			Enumeration<String> aliases = keyStore.aliases();
			String alias = null;
			while (aliases.hasMoreElements()) {
				alias = aliases.nextElement();
				// Unlike the variant with a passphrase, private key entries are not searched here.
				if (keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)) {
					try {
						KeyStore.TrustedCertificateEntry tce = (KeyStore.TrustedCertificateEntry) keyStore.getEntry(alias, null);
						if (tce.getTrustedCertificate() instanceof X509Certificate) {
							X509Certificate cert = (X509Certificate) tce.getTrustedCertificate();
							if (getCStyleHexID(getPGPPublicKey(cert).getKeyID()).equals(keyID))
								return cert;
						}
					} catch (Exception ignored) {}
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public static X509Certificate fetchKey(X509Certificate[] certificates, String keyID) {
		try {
			// Certificates are copied into a fresh keystore so the trusted-entry search can be
			// reused; certificates with the same alias overwrite each other.
			KeyStore keyStore = KeyStoreHelper.newEmptyKeyStore();
			int cc = certificates.length;
			for (int cl = 0; cl <= cc - 1; cl++) {
				keyStore.setCertificateEntry(KeyStoreHelper.getAlias(certificates[cl]), certificates[cl]);
			}
			return fetchKey(keyStore, keyID);
		} catch (Exception e) {
			return null;
		}
	}

	public static X509Certificate fetchKey(Collection<X509Certificate> certificates, String keyID) {
		try {
			// A null collection throws and yields null.
			X509Certificate[] certs = new X509Certificate[] {};
			certs = certificates.toArray(certs);
			return fetchKey(certs, keyID);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the end of the validity period: the creation time plus the number of valid days.
	 */
	public static Date getValidTo(PGPPublicKey pgpPublicKey) {
		// The date returned by getValidFrom is changed in place by setTime below, so it must not
		// be shared with a caller that expects the creation time to stay unchanged.
		Date date = getValidFrom(pgpPublicKey);
		// Valid days are widened to milliseconds with a long factor; 86400000 is one day in ms, so
		// a key valid 365 days ends 31,536,000,000 ms after creation. A key with zero valid days
		// yields its creation time.
		long time = date.getTime() + pgpPublicKey.getValidDays() * 86400000L;
		date.setTime(time);
		return date;
	}

	public static Date getValidTo(PGPKeyPair pgpKeyPair) {
		return getValidTo(pgpKeyPair.getPublicKey());
	}

	public static Date getValidFrom(PGPPublicKey pgpPublicKey) {
		return pgpPublicKey.getCreationTime();
	}

	public static Date getValidFrom(PGPKeyPair pgpKeyPair) {
		return getValidFrom(pgpKeyPair.getPublicKey());
	}

	/**
	 * Convert a PGP key pair into a JCA key pair.
	 */
	public static KeyPair getKeyPair(PGPKeyPair pgpKeyPair) {
		try {
			PrivateKey privateKey = pgpKeyPair.getPrivateKey().getKey();
			// The public key is rebuilt with the Bouncy Castle provider; a missing half yields
			// null rather than a partial pair.
			PublicKey publicKey = pgpKeyPair.getPublicKey().getKey("BC");
			if (privateKey == null || publicKey == null)
				return null;
			KeyPair keyPair = new KeyPair(publicKey, privateKey);
			return keyPair;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Load the master public key from the public key file and the matching private key
	 * from the secret key file.
	 */
	public static PGPKeyPair loadPGPKeyPair(String publicKeyFile, String secretKeyFile, char[] passphrase) {
		try {
			PGPPublicKey pgpPublicKey = null;
			PGPPrivateKey pgpPrivateKey = null;
			pgpPublicKey = loadPGPPublicKey(publicKeyFile);
			if (pgpPublicKey == null)
				return null;
			// The secret key is looked up by the master public key's id, so both files must belong
			// to the same key.
			pgpPrivateKey = loadPGPPrivateKey(secretKeyFile, pgpPublicKey.getKeyID(), passphrase);
			if (pgpPrivateKey == null)
				return null;
			PGPKeyPair pgpKeyPair = new PGPKeyPair(pgpPublicKey, pgpPrivateKey);
			return pgpKeyPair;
		} catch (Exception e) {
			return null;
		}
	}

	public static PGPPrivateKey loadPGPPrivateKey(String fileName, long keyID, char[] passphrase) {
		InputStream istr = null;
		try {
			istr = new FileInputStream(fileName);
			return loadPGPPrivateKey(istr, keyID, passphrase);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				istr.close();
			} catch (Exception ignored) {}
		}
	}

	public static PGPPrivateKey loadPGPPrivateKey(InputStream istrs, long keyID, char[] passphrase) {
		try {
			InputStream s = PGPUtil.getDecoderStream(istrs);
			PGPSecretKeyRingCollection secretKeyRings = new PGPSecretKeyRingCollection(s);
			PGPSecretKey pgpSecretKey = null;
			try {
				pgpSecretKey = secretKeyRings.getSecretKey(keyID);
			} catch (Exception ignored) {}
			if (pgpSecretKey == null)
				return null;
			PGPPrivateKey pgpPrivateKey = null;
			try {
				// A wrong passphrase or unreadable key makes extraction fail and null is returned.
				pgpPrivateKey = pgpSecretKey.extractPrivateKey(passphrase, "BC");
			} catch (Exception ignored) {}
			return pgpPrivateKey;
		} catch (Exception e) {
			return null;
		}
	}

	public static PGPPublicKey loadPGPPublicKey(String fileName) {
		InputStream istr = null;
		try {
			istr = new FileInputStream(fileName);
			return loadPGPPublicKey(istr);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				istr.close();
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Load the first master public key found in the key rings of the stream.
	 */
	public static PGPPublicKey loadPGPPublicKey(InputStream istrs) {
		try {
			InputStream s = PGPUtil.getDecoderStream(istrs);
			PGPPublicKeyRingCollection publicKeyRings = new PGPPublicKeyRingCollection(s);
			Iterator rings = publicKeyRings.getKeyRings();
			while (rings.hasNext()) {
				PGPPublicKeyRing ring = (PGPPublicKeyRing) rings.next();
				Iterator keys = ring.getPublicKeys();
				while (keys.hasNext()) {
					PGPPublicKey pgpPublicKey = (PGPPublicKey) keys.next();
					// Subkeys are skipped; only the first master key found across the rings is
					// returned.
					if (pgpPublicKey.isMasterKey())
						return pgpPublicKey;
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
