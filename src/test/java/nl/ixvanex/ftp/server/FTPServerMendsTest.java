package nl.ixvanex.ftp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;

import org.junit.Test;

import nl.ixvanex.tcpconns.keys.KeyStoreHelper;

/**
 * The FTP server's parts that did not meet, each through the running server.
 */
public class FTPServerMendsTest extends FTPTestSupport
{

	String serverPEM()
	{
		return TFTPServer.getAppdir() + StartFTPServer.SAMPLE_SERVER_PEM_FILE;
	}

	/** Key managers for a certificate signed by a CA that the server does not trust. */
	KeyManager[] otherCAsCertificate() throws Exception
	{
		String home = System.getProperty("user.home");
		try
		{
			System.setProperty("user.home", Files.createTempDirectory("otherca").toString());
			StartFTPServer.writeSampleCerts();
			return KeyStoreHelper.createKeyManagers(serverPEM(), StartFTPServer.SAMPLE_PASSPHRASE.toCharArray());
		}
		finally
		{
			System.setProperty("user.home", home);
		}
	}

	Client clientCertificateLogin(KeyManager[] keyManagers) throws Exception
	{
		FTPTestSupport.editSettings(data -> {
			data.setAllowTLS(true);
			data.setRequireClientAuthentication(true);
		});
		server = FTPTestSupport.startServer();
		Client c = new Client(server);
		c.authTLS(FTPTestSupport.clientContext(keyManagers));
		return c;
	}

	/** a, b: a certificate from the trusted CA folder's CA logs in and lists over PROT P. */
	@Test
	public void clientCertificateOfTrustedCALogsInAndListsOverProtP() throws Exception
	{
		// the sample server certificate is signed by the sample CA
		client = clientCertificateLogin(KeyStoreHelper.createKeyManagers(serverPEM(), StartFTPServer.SAMPLE_PASSPHRASE.toCharArray()));
		assertTrue(client.send("PBSZ 0").startsWith("200"));
		assertTrue(client.send("PROT P").startsWith("200"));
		assertTrue(client.login("alice", "secret").startsWith("230"));
		String[] list = client.transfer("LIST", null, true);
		assertTrue(list[2], list[2].startsWith("226"));
	}

	/** a: a certificate from another CA is refused. */
	@Test
	public void clientCertificateOfOtherCAIsRefused() throws Exception
	{
		try
		{
			client = clientCertificateLogin(otherCAsCertificate());
			assertNull(client.send("PBSZ 0"));
		}
		catch (java.io.IOException refused)
		{
		}
	}

	/** c: a group saved without folders loads back, with the users. */
	@Test
	public void groupWithoutFoldersSavesAndLoads() throws Exception
	{
		FTPTestSupport.editSettings(data -> {
			TFTPProtocolSettingsAndState.FTPProtocolData.Group group = new TFTPProtocolSettingsAndState.FTPProtocolData.Group();
			group.setGroupName("new");
			group.setOpeningDirectory(FTPTestSupport.root.getAbsolutePath());
			data.getGroupsList().add(group);
		});
		server = FTPTestSupport.startServer();
		assertTrue(server.data().groupExists("new"));
		client = new Client(server);
		assertTrue(client.login("alice", "secret").startsWith("230"));
	}

	/** d: PASV advertises the external IP when one is set. */
	@Test
	public void passiveModeAdvertisesExternalIP() throws Exception
	{
		FTPTestSupport.editSettings(data -> data.setExternalIPOfThisServer("127.0.0.2"));
		server = FTPTestSupport.startServer();
		client = new Client(server);
		client.login("alice", "secret");
		assertTrue(client.send("PASV").contains("(127,0,0,2,"));
	}

	/** PASV ports found taken leave no socket open behind. */
	@Test
	public void passivePortsInUseLeaveNoSocketOpen() throws Exception
	{
		Field next = TFTPProtocolStatics.class.getDeclaredField("fPort");
		next.setAccessible(true);
		List<ServerSocket> taken = new ArrayList<ServerSocket>();
		for (int port = next.getInt(null) + 1; port <= next.getInt(null) + 20; port++)
		{
			try
			{
				taken.add(new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")));
			}
			catch (IOException inUseAlready)
			{
			}
		}
		int before = new File("/proc/self/fd").list().length;
		ServerSocket passive = TFTPProtocolStatics.getServerSocket("127.0.0.1");
		int opened = new File("/proc/self/fd").list().length - before;
		passive.close();
		for (ServerSocket socket : taken)
		{
			socket.close();
		}
		assertTrue(opened + " descriptors opened", opened <= 2);
	}

	/** e: after a failed RETR, the next PASV and LIST are served on a fresh listener. */
	@Test
	public void failedRetrieveLeavesNoStaleDataConnection() throws Exception
	{
		server = FTPTestSupport.startServer();
		client = new Client(server);
		client.login("alice", "secret");
		Socket stale = client.pasv();
		assertTrue(client.send("RETR missing.txt").startsWith("550"));
		String[] list = client.transfer("LIST", null, false);
		assertTrue(list[2], list[2].startsWith("226"));
		stale.close();
	}

	/** f: REIN replies and, after AUTH TLS, the session goes on in the clear. */
	@Test
	public void reinitializeRepliesAndLeavesTLS() throws Exception
	{
		FTPTestSupport.editSettings(data -> data.setAllowTLS(true));
		server = FTPTestSupport.startServer();
		client = new Client(server);
		client.authTLS(FTPTestSupport.clientContext(null));
		assertTrue(client.login("alice", "secret").startsWith("230"));
		assertTrue(client.send("REIN").startsWith("220"));
		client.dropTLS();
		assertTrue(client.send("PWD").startsWith("530"));
		assertTrue(client.login("alice", "secret").startsWith("230"));
	}

	/** g: files and directories are made at a folder's top level without the traverse right. */
	@Test
	public void createAtTopLevelNeedsNoTraverseRight() throws Exception
	{
		FTPTestSupport.editSettings(data -> {
			data.getGroup("staff").getFoldersList().get(0).setIsAllowedToTraverseSubDirectories(false);
			data.getGroup("staff").getFoldersList().get(0).setIsAllowedToTraverseHiddenSubDirectories(false);
		});
		server = FTPTestSupport.startServer();
		client = new Client(server);
		client.login("alice", "secret");
		client.send("TYPE I");
		String[] stor = client.transfer("STOR new.txt", "new".getBytes("UTF-8"), false);
		assertTrue(stor[0], stor[0].startsWith("150"));
		assertTrue(client.send("MKD newdir").startsWith("257"));
		assertTrue(new File(FTPTestSupport.root, "newdir").isDirectory());
		assertEquals("new", new String(Files.readAllBytes(new File(FTPTestSupport.root, "new.txt").toPath()), "UTF-8"));
	}

	/** h: MAX_CLIENTS from the settings limits the listener. */
	@Test
	public void maxClientsLimitsConnections() throws Exception
	{
		FTPTestSupport.editSettings(data -> data.setMaxClients(1));
		server = FTPTestSupport.startServer();
		client = new Client(server);
		Socket second = new Socket("127.0.0.1", server.getBindingPort());
		second.setSoTimeout(20000);
		assertEquals(-1, second.getInputStream().read());
		second.close();
	}
}
