package nl.ixvanex.ftp.server;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import nl.ixvanex.tcpconns.keys.CreateCertificateDialog;
import nl.ixvanex.tcpconns.keys.CreateSelfSignedRootCACertificateDialog;
import nl.ixvanex.tcpconns.keys.KeyStoreHelper;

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
			KeyStoreHelper.saveAsCRT((X509Certificate) ca.getCertificate(), TFTPServer.getAppdir() + SAMPLE_CA_FILE);

			// the server certificate, the CA certificate and the encrypted private key
			KeyStore keyStore = KeyStoreHelper.newEmptyKeyStore();
			keyStore.setKeyEntry("server", server.getPrivateKey(), SAMPLE_PASSPHRASE.toCharArray(), server.getCertificateChain());
			KeyStoreHelper.saveAsPEM("AES-256-CBC", keyStore, SAMPLE_PASSPHRASE.toCharArray(), TFTPServer.getAppdir() + SAMPLE_SERVER_PEM_FILE,
					SAMPLE_PASSPHRASE.toCharArray(), random);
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
