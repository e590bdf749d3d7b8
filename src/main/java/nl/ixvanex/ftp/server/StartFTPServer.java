package nl.ixvanex.ftp.server;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import nl.ixvanex.tcpconns.keys.CreateCertificateDialog;
import nl.ixvanex.tcpconns.keys.CreateSelfSignedRootCACertificateDialog;

import org.bouncycastle.openssl.PEMWriter;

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
		try
		{
			SecureRandom random = new SecureRandom();
			KeyStore.PrivateKeyEntry ca = CreateSelfSignedRootCACertificateDialog.createRootCA(
					CreateCertificateDialog.subject("Sample FTP Server CA", null, "tcpconns", null, null, null, null), 2048, 3650, random);
			KeyStore.PrivateKeyEntry server = CreateCertificateDialog.createSignedKeyEntry(
					CreateCertificateDialog.subject("localhost", null, "tcpconns", null, null, null, null), 2048, 3650,
					(X509Certificate[]) ca.getCertificateChain(), ca.getPrivateKey(), random);

			new File(TFTPServer.getAppdir() + SAMPLE_CA_FILE).getParentFile().mkdirs();
			PEMWriter pemWriter = new PEMWriter(new FileWriter(TFTPServer.getAppdir() + SAMPLE_CA_FILE));
			pemWriter.writeObject(ca.getCertificateChain()[0]);
			pemWriter.close();

			pemWriter = new PEMWriter(new FileWriter(TFTPServer.getAppdir() + SAMPLE_SERVER_PEM_FILE));
			pemWriter.writeObject(server.getCertificateChain()[0]);
			pemWriter.writeObject(server.getCertificateChain()[1]);
			pemWriter.writeObject(server.getPrivateKey(), "AES-256-CBC", SAMPLE_PASSPHRASE.toCharArray(), random);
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
