package nl.ixvanex.ftp.server;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import nl.ixvanex.tcpconns.keys.KeyStoreHelper;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * The first start of the FTP server: writes sample certificates and a settings file under
 * TFTPServer.getAppdir(), so that the settings window has a file to load.
 */
public class StartFTPServer
{
	public static final String SAMPLE_CA_FILE = "trustedcas" + File.separator + "sample-ca.crt";

	public static final String SAMPLE_SERVER_PEM_FILE = "sample-server.pem";

	public static final String SAMPLE_PASSPHRASE = "sample";

	/**
	 * Writes a sample root CA certificate into the trusted-CA folder, and one PEM file with a
	 * server certificate signed by that CA, the CA certificate and the server's private key,
	 * encrypted under SAMPLE_PASSPHRASE. Both are generated anew.
	 */
	public static void writeSampleCerts()
	{
		KeyStoreHelper.assertProviders();
		try
		{
			SecureRandom random = new SecureRandom();
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			keyPairGenerator.initialize(2048, random);
			KeyPair caKeyPair = keyPairGenerator.generateKeyPair();
			KeyPair serverKeyPair = keyPairGenerator.generateKeyPair();
			X500Principal caName = new X500Principal("CN=Sample FTP Server CA, O=tcpconns");
			Date notBefore = new Date(System.currentTimeMillis() - 86400000L);
			Date notAfter = new Date(System.currentTimeMillis() + 3650L * 86400000L);

			X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
			generator.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
			generator.setIssuerDN(caName);
			generator.setSubjectDN(caName);
			generator.setNotBefore(notBefore);
			generator.setNotAfter(notAfter);
			generator.setPublicKey(caKeyPair.getPublic());
			generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
			generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
			X509Certificate ca = generator.generate(caKeyPair.getPrivate(), "BC", random);

			generator.reset();
			generator.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis() + 1));
			generator.setIssuerDN(caName);
			generator.setSubjectDN(new X500Principal("CN=localhost, O=tcpconns"));
			generator.setNotBefore(notBefore);
			generator.setNotAfter(notAfter);
			generator.setPublicKey(serverKeyPair.getPublic());
			generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
			X509Certificate server = generator.generate(caKeyPair.getPrivate(), "BC", random);

			new File(TFTPServer.getAppdir() + SAMPLE_CA_FILE).getParentFile().mkdirs();
			PEMWriter pemWriter = new PEMWriter(new FileWriter(TFTPServer.getAppdir() + SAMPLE_CA_FILE));
			pemWriter.writeObject(ca);
			pemWriter.close();

			pemWriter = new PEMWriter(new FileWriter(TFTPServer.getAppdir() + SAMPLE_SERVER_PEM_FILE));
			pemWriter.writeObject(server);
			pemWriter.writeObject(ca);
			pemWriter.writeObject(serverKeyPair.getPrivate(), "AES-256-CBC", SAMPLE_PASSPHRASE.toCharArray(), random);
			pemWriter.close();
		}
		catch (Exception e)
		{
			System.out.println("ERROR " + e);
		}
	}

	/**
	 * Writes a settings file with no users or groups and TLS off, pointing at the sample files.
	 */
	public static void createEmptySettingsFile()
	{
		TFTPProtocolSettingsAndState.FTPProtocolData data = new TFTPProtocolSettingsAndState.FTPProtocolData();
		String logDirectory = TFTPServer.getAppdir() + "logs" + File.separator;
		new File(logDirectory).mkdirs();
		data.setLogDirectory(logDirectory);
		data.setMainLogFileName(logDirectory + "ftpserver.log");
		data.setPEMEncodedServerCertAndKeyFileName(TFTPServer.getAppdir() + SAMPLE_SERVER_PEM_FILE);
		data.setKeyPassphrase(SAMPLE_PASSPHRASE);
		data.setTrustedCACertsDirectory(new File(TFTPServer.getAppdir() + SAMPLE_CA_FILE).getParent() + File.separator);
		data.saveToXML(TFTPServer.getConfigurationFileName());
	}
}
