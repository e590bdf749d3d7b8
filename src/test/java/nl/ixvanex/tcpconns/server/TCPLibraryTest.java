package nl.ixvanex.tcpconns.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import nl.ixvanex.ftp.server.StartFTPServer;
import nl.ixvanex.ftp.server.TFTPServer;
import nl.ixvanex.tcpconns.client.TTCPConnection;
import nl.ixvanex.tcpconns.keys.KeyStoreHelper;
import nl.ixvanex.tcpconns.tls.TTLSHelper;
import nl.ixvanex.tcpconns.tls.TTLSProvider;

/**
 * The tcpconns library on its own: the README's echo server, and a TLS upgrade in each of the
 * three authentication modes, with key managers that TTLSHelper reads from a PKCS#12 file.
 */
public class TCPLibraryTest
{
	static KeyManager[] keyManagers;
	static TrustManager[] trustManagers;
	static X509Certificate caCertificate;
	TTCPServer server;

	/** Echoes each string; "TLS 0", "TLS 1" and "TLS 2" upgrade the connection first. */
	static class Echo extends TServerSideProtocol
	{
		Echo(TTCPConnection connection, TTCPServer server)
		{
			super(connection, server);
		}

		@Override
		public void processRequest() throws IOException
		{
			String line = conn().in().readUTF();
			String reply = "echo: " + line;
			if (line.startsWith("TLS"))
			{
				// the client starts its handshake once it has read this, so that no handshake
				// bytes are read ahead by the plain stream
				conn().out().writeUTF("go");
				conn().out().flush();
			}
			try
			{
				SSLSocketFactory factory = TTLSProvider.createSSLSocketFactory(keyManagers, trustManagers, null);
				if (line.equals("TLS 0"))
				{
					conn().makeSecureWithoutAuthentication();
				}
				else if (line.equals("TLS 1"))
				{
					conn().makeSecureWithServerCertAuthByClient(factory);
				}
				else if (line.equals("TLS 2"))
				{
					conn().makeSecureWithClientCertAuthByServer(factory);
					X509Certificate peer = (X509Certificate) conn().getPeerCertificateChain()[0];
					reply += " from " + new KeyStoreHelper.DNProcessor(peer).getCommonName()
							+ (TTLSHelper.isValid(peer, caCertificate) ? " (trusted)" : "");
				}
			}
			catch (Exception e)
			{
				throw new IOException(e);
			}
			conn().out().writeUTF(reply + " over " + conn().getProtocol());
			conn().out().flush();
		}
	}

	@BeforeClass
	public static void setUpKeys() throws Exception
	{
		File home = Files.createTempDirectory("tcp").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		StartFTPServer.writeSampleCerts();
		char[] passphrase = StartFTPServer.SAMPLE_PASSPHRASE.toCharArray();
		KeyStore pem = KeyStoreHelper.openKeyStore(TFTPServer.getAppdir() + StartFTPServer.SAMPLE_SERVER_PEM_FILE, passphrase);
		String p12 = new File(home, "server.p12").getPath();
		KeyStoreHelper.saveAsPFXNewType(pem, passphrase, p12, passphrase);
		keyManagers = TTLSHelper.createKeyManagers(p12, passphrase);
		caCertificate = TTLSHelper.loadX509Certificate(TFTPServer.getAppdir() + StartFTPServer.SAMPLE_CA_FILE);
		KeyStore trusted = KeyStoreHelper.newEmptyKeyStore();
		trusted.setCertificateEntry("ca", caCertificate);
		TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX");
		factory.init(trusted);
		trustManagers = factory.getTrustManagers();
	}

	@After
	public void tearDown()
	{
		server.deactivate();
	}

	TTCPConnection connect() throws Exception
	{
		if (server != null)
		{
			server.deactivate();
		}
		server = new TTCPServer()
		{
			@Override
			public TServerSideProtocol newServerSideProtocol(TTCPConnection connection, TTCPServer server)
			{
				return new Echo(connection, server);
			}
		};
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		server.activate("127.0.0.1", port);
		TTCPConnection client = new TTCPConnection();
		client.connect("127.0.0.1", port);
		return client;
	}

	static void upgradeRequest(TTCPConnection client, String line) throws Exception
	{
		assertEquals("go", ask(client, line));
	}

	static String ask(TTCPConnection client, String line) throws Exception
	{
		client.out().writeUTF(line);
		client.out().flush();
		return client.in().readUTF();
	}

	@Test
	public void echoServerServesItsClient() throws Exception
	{
		TTCPConnection client = connect();
		assertTrue(ask(client, "hello").startsWith("echo: hello"));
		assertEquals(1, server.getClientCount());
		client.disconnect();

		// what the client leaves unflushed is sent at disconnect
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		client.connect("127.0.0.1", listener.getLocalPort());
		Socket accepted = listener.accept();
		client.out().writeUTF("last words");
		client.disconnect();
		assertEquals("last words", new DataInputStream(accepted.getInputStream()).readUTF());
		listener.close();
	}

	/** Activating an active server again ends the listener of its first activation. */
	@Test
	public void activatingAgainEndsTheOldListener() throws Exception
	{
		TTCPConnection client = connect();
		ask(client, "first"); // the first listener runs
		client.disconnect();
		ExecutorService first = server.fmyThreadPool;
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		server.activate("127.0.0.1", port);
		assertTrue(first.awaitTermination(5, TimeUnit.SECONDS));
		client = new TTCPConnection();
		client.connect("127.0.0.1", port);
		assertTrue(ask(client, "again").startsWith("echo: again"));
		client.disconnect();
	}

	/** Without authentication, server authenticated, and both authenticated. */
	@Test
	public void tlsUpgradeInEachMode() throws Exception
	{
		TTCPConnection client = connect();
		upgradeRequest(client, "TLS 0");
		client.makeSecureWithoutAuthentication();
		assertTrue(client.in().readUTF(), client.isSecure() && client.getCipherSuite().contains("anon"));
		client.disconnect();

		client = connect();
		upgradeRequest(client, "TLS 1");
		client.makeSecureWithServerCertAuthByClient(null, null, null, trustManagers, false);
		assertEquals("localhost", new KeyStoreHelper.DNProcessor((X509Certificate) client.getPeerCertificateChain()[0]).getCommonName());
		assertEquals("echo: TLS 1 over TLSv1.2", client.in().readUTF());
		client.disconnect();

		client = connect();
		upgradeRequest(client, "TLS 2");
		client.makeSecureWithClientCertAuthByServer(null, null, keyManagers, trustManagers, false);
		assertEquals("echo: TLS 2 from localhost (trusted) over TLSv1.2", client.in().readUTF());
		client.disconnect();
	}

	/** A server that authenticates itself is refused by a client that does not trust its CA, and goes no anonymous way. */
	@Test
	public void serverCertificateAuthenticationIsNotSkipped() throws Exception
	{
		for (String anonymous : new String[] { null, "TLS_DH_anon_WITH_AES_256_CBC_SHA" })
		{
			TTCPConnection client = connect();
			upgradeRequest(client, "TLS 1");
			try
			{
				if (anonymous == null)
				{
					client.makeSecureWithServerCertAuthByClient(null, null, null, null, false);
				}
				else
				{
					client.makeSecureWithoutAuthentication(null, new String[] { anonymous }, false);
				}
				fail("secured with " + client.getCipherSuite());
			}
			catch (SSLHandshakeException expected)
			{
			}
			client.disconnect();
		}
	}
}
