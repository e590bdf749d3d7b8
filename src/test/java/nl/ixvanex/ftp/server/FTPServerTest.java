/*
 * Runs a TFTPServer end to end over real sockets on 127.0.0.1. Each test edits the settings file
 * that FTPTestSupport wrote into a fresh temporary home, starts a server from it, and drives it
 * with the line-based Client. Replies are checked only by their leading code. Settings edits come
 * before startServer, which reads the file through loadSettings. Tests keep the server and client
 * in the inherited fields so that the inherited @After closes both.
 */
package nl.ixvanex.ftp.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;


/**
 * The FTP server as FTPServer.ServerThread runs it: first start's files, a saved settings file,
 * TFTPServer.loadSettings and activate, and a client on 127.0.0.1.
 */
public class FTPServerTest extends FTPTestSupport
{

	@Test
	public void loginAndWrongPassphrase() throws Exception
	{
		// Bob differs from alice only in being inactive, so refusing bob/secret checks the account
		// flag rather than the passphrase.
		FTPTestSupport.editSettings(data -> {
			TFTPProtocolSettingsAndState.FTPProtocolData.User bob = new TFTPProtocolSettingsAndState.FTPProtocolData.User();
			bob.setUserName("bob");
			bob.setPassphrase("secret");
			bob.setRequirePassphraseToBeCorrect(true);
			bob.setAccountIsActive(false);
			bob.setGroupName("staff");
			data.getUsersList().add(bob);
		});
		server = FTPTestSupport.startServer();
		client = new Client(server);
		assertTrue(client.greeting, client.greeting.startsWith("220"));
		assertTrue(client.login("alice", "wrong").startsWith("530"));
		assertTrue(client.login("bob", "secret").startsWith("530"));
		// Neither refused login may leave the session logged in, so PWD must still get 530 here.
		assertTrue(client.send("PWD").startsWith("530"));
		assertTrue(client.login("alice", "secret").startsWith("230"));
		// The staff group's opening directory is root, so the path shown after login is root's
		// absolute path.
		assertTrue(client.send("PWD").contains(FTPTestSupport.root.getAbsolutePath()));
		assertTrue(client.send("NOOP").startsWith("200"));
		assertTrue(client.send("SYST").startsWith("215"));
		assertTrue(client.send("FEAT").contains("AUTH TLS"));
		assertTrue(client.send("QUIT").startsWith("221"));
		// After the 221 the server has closed the control connection, so reply() hits end of
		// stream and returns null.
		assertNull(client.reply());
	}

	@Test
	public void listRetrieveAndStoreOverPassive() throws Exception
	{
		// The file is placed straight into root before the server starts; alice's group owns root
		// with every right.
		Files.write(new File(FTPTestSupport.root, "hello.txt").toPath(), "hello world".getBytes("UTF-8"));
		server = FTPTestSupport.startServer();
		client = new Client(server);
		client.login("alice", "secret");
		// transfer returns the preliminary reply, the text read from the data socket, and the
		// final reply, in that order.
		String[] list = client.transfer("LIST", null, false);
		assertTrue(list[0], list[0].startsWith("150"));
		assertTrue(list[1], list[1].contains("hello.txt"));
		assertTrue(list[2], list[2].startsWith("226"));

		client.send("TYPE I");
		String[] retr = client.transfer("RETR hello.txt", null, false);
		assertEquals("hello world", retr[1]);
		assertTrue(retr[2], retr[2].startsWith("226"));

		byte[] upload = new byte[10000];
		// Random seeded with 1 gives the same 10000 bytes on every run. transfer closes the data
		// socket after writing, which ends the upload before the 226 is read.
		new java.util.Random(1).nextBytes(upload);
		String[] stor = client.transfer("STOR upload.bin", upload, false);
		assertTrue(stor[2], stor[2].startsWith("226"));
		assertArrayEquals(upload, Files.readAllBytes(new File(FTPTestSupport.root, "upload.bin").toPath()));
	}

	@Test
	public void explicitTLSWithProtP() throws Exception
	{
		FTPTestSupport.editSettings(data -> data.setAllowTLS(true));
		Files.write(new File(FTPTestSupport.root, "secret.txt").toPath(), "x".getBytes("UTF-8"));
		server = FTPTestSupport.startServer();
		client = new Client(server);
		// AUTH TLS is answered with 234 before the client handshakes. clientContext(null) offers
		// no client certificate. PBSZ 0 and PROT P make transfer(..., true) handshake the data
		// socket as well.
		assertTrue(client.authTLS(FTPTestSupport.clientContext(null)).startsWith("234"));
		assertTrue(client.send("PBSZ 0").startsWith("200"));
		assertTrue(client.send("PROT P").startsWith("200"));
		assertTrue(client.login("alice", "secret").startsWith("230"));
		String[] list = client.transfer("LIST", null, true);
		assertTrue(list[1], list[1].contains("secret.txt"));
		assertTrue(list[2], list[2].startsWith("226"));

		// a key that cannot be read stops the start
		FTPTestSupport.editSettings(data -> data.setKeyPassphrase("wrong"));
		try
		{
			// deactivateNow is reached only if the start wrongly succeeds, so that server does not
			// stay listening after fail.
			FTPTestSupport.startServer().deactivateNow();
			fail("started without its key");
		}
		catch (IllegalStateException expected)
		{
		}
	}

	@Test
	public void implicitTLSGreeting() throws Exception
	{
		FTPTestSupport.editSettings(data -> {
			data.setAllowTLS(true);
			data.setImplicitTLS(true);
		});
		server = FTPTestSupport.startServer();
		// Passing an SSL context makes the Client handshake right after connecting, so even the
		// 220 greeting arrives over TLS.
		client = new Client(server, FTPTestSupport.clientContext(null));
		assertTrue(client.greeting, client.greeting.startsWith("220"));
		assertTrue(client.login("alice", "secret").startsWith("230"));
	}
}
