/*
 * Runs FTP commands against a real server started through FTPTestSupport and checks the reply
 * codes and the files under root. Before each test a.txt is written with two LF-ended lines. Tests
 * that change settings call editSettings before the server starts; login then starts the server
 * and logs in as alice, storing server and client in the inherited fields that the tests use.
 */
package nl.ixvanex.ftp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;

import nl.ixvanex.tcpconns.keys.KeyStoreHelper;
import nl.ixvanex.tcpconns.utils.Utils;

/**
 * The FTP commands as a client uses them against the running server.
 */
public class FTPProtocolTest extends FTPTestSupport
{
	@Before
	public void setUp() throws Exception
	{
		// The content is 12 bytes, 5 + 1 + 5 + 1, which is the size SIZE and MLST are expected to
		// report.
		Files.write(new File(root, "a.txt").toPath(), "line1\nline2\n".getBytes("UTF-8"));
	}

	Client login() throws Exception
	{
		server = FTPTestSupport.startServer();
		client = new Client(server);
		assertTrue(client.login("alice", "secret").startsWith("230"));
		return client;
	}

	@Test
	public void directoriesAndListings() throws Exception
	{
		new File(root, "sub").mkdir();
		login();
		assertTrue(client.send("CWD sub").startsWith("2"));
		assertTrue(client.send("PWD").contains("sub"));
		assertTrue(client.send("CDUP").startsWith("2"));
		assertFalse(client.send("PWD").contains("sub"));
		// A "/" path is answered with 550, while the relative moves above succeed.
		assertTrue(client.send("CWD /").startsWith("550"));
		// Element 1 of the result is the data that was read; element 0 holds a reply line, which
		// the rights test checks for 550.
		String[] nlst = client.transfer("NLST", null, false);
		assertTrue(nlst[1], nlst[1].contains("a.txt") && nlst[1].contains("sub"));
		String[] mlsd = client.transfer("MLSD", null, false);
		assertTrue(mlsd[1], mlsd[1].toLowerCase().contains("type=dir") && mlsd[1].contains("a.txt"));
		String mlst = client.send("MLST a.txt");
		// MLST gives a multi-line reply that opens with "250-" and closes with "250 End"; size=12
		// is the length of a.txt.
		assertTrue(mlst, mlst.startsWith("250-") && mlst.toLowerCase().contains("size=12") && mlst.endsWith("250 End"));
	}

	@Test
	public void transfersInBothTypesOverPassiveAndActive() throws Exception
	{
		login();
		client.send("TYPE A");
		// In ASCII type each LF goes out as CRLF, so the 12 bytes arrive as 14.
		assertEquals("line1\r\nline2\r\n", client.transfer("RETR a.txt", null, false)[1]);
		client.send("TYPE I");
		// APPE in binary type appends the bytes unchanged, so no newline follows line3.
		client.transfer("APPE a.txt", "line3".getBytes("UTF-8"), false);
		assertEquals("line1\nline2\nline3", new String(Files.readAllBytes(new File(root, "a.txt").toPath()), "UTF-8"));

		ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = listener.getLocalPort();
		// PORT gives the port as two bytes; for example, port 50000 is sent as 195,80, since 195 *
		// 256 + 80 = 50000.
		assertTrue(client.send("PORT 127,0,0,1," + (port >> 8) + "," + (port & 0xFF)).startsWith("200"));
		assertTrue(client.send("RETR a.txt").startsWith("150"));
		Socket data = listener.accept();
		assertEquals("line1\nline2\nline3", new String(FTPTestSupport.readAll(data.getInputStream()), "UTF-8"));
		data.close();
		listener.close();
		// The 226 reply follows only after the server has sent the file on the connection it
		// opened to listener.
		assertTrue(client.reply().startsWith("226"));

		// ABOR while an upload waits for its data
		Socket idle = client.pasv();
		assertTrue(client.send("STOR waiting.bin").startsWith("150"));
		Thread.sleep(300);
		String reply = client.send("ABOR");
		// Other replies from the aborted transfer may come before the ABOR answer, so up to two
		// more lines are read until one mentions Abort.
		for (int i = 0; i < 2 && !reply.contains("Abort"); i++)
		{
			reply = client.reply();
		}
		assertTrue(reply, reply.startsWith("257 Abort"));
		idle.close();
	}

	@Test
	public void fileAndDirectoryCommands() throws Exception
	{
		login();
		assertTrue(client.send("MKD made").startsWith("257"));
		assertTrue(new File(root, "made").isDirectory());
		assertTrue(client.send("RMD made").startsWith("2"));
		assertFalse(new File(root, "made").exists());
		assertTrue(client.send("SIZE a.txt").equals("213 12"));
		// MDTM answers with 14 digits, a timestamp in the form YYYYMMDDHHMMSS.
		assertTrue(client.send("MDTM a.txt").matches("213 \\d{14}"));
		assertTrue(client.send("RNFR a.txt").startsWith("350"));
		assertTrue(client.send("RNTO b.txt").startsWith("2"));
		assertTrue(new File(root, "b.txt").isFile());
		assertTrue(client.send("DELE b.txt").startsWith("2"));
		assertFalse(new File(root, "b.txt").exists());
		assertTrue(client.send("SIZE b.txt").startsWith("550"));
	}

	@Test
	public void digestCommandsGiveTheStandardDigests() throws Exception
	{
		login();
		KeyStoreHelper.assertProviders();
		byte[] content = Files.readAllBytes(new File(root, "a.txt").toPath());
		String[][] digests = { { "XMD5", "MD5" }, { "XSHA1", "SHA1" }, { "XSHA256", "SHA-256" }, { "XRIPEMD160", "RIPEMD160" } };
		for (String[] digest : digests)
		{
			String expected = Utils.toHex(MessageDigest.getInstance(digest[1]).digest(content), false);
			// Both sides are upper-cased so hex digits in either case compare equal; the first
			// argument names the command if the check fails.
			assertEquals(digest[0], "213 " + expected.toUpperCase(), client.send(digest[0] + " a.txt").toUpperCase());
		}
	}

	@Test
	public void rightsPerFolder() throws Exception
	{
		Files.write(new File(root, ".hidden").toPath(), "h".getBytes("UTF-8"));
		// The first folder of the staff group loses its read, delete and hidden-file rights; the
		// edit happens before login starts the server.
		FTPTestSupport.editSettings(data -> {
			TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = data.getGroup("staff").getFoldersList().get(0);
			folder.setIsAllowedToReadFiles(false);
			folder.setIsAllowedToDeleteFiles(false);
			folder.setIsAllowedToSeeHiddenFiles(false);
		});
		login();
		String[] list = client.transfer("LIST", null, false);
		// Without the read right a.txt still appears in the listing, but without the hidden-file
		// right .hidden does not.
		assertTrue(list[1], list[1].contains("a.txt") && !list[1].contains(".hidden"));
		assertTrue(client.transfer("RETR a.txt", null, false)[0].startsWith("550"));
		assertTrue(client.send("DELE a.txt").startsWith("550"));
		assertTrue(new File(root, "a.txt").exists());
		// Only the first step of a rename is checked here; it is still accepted with 350.
		assertTrue(client.send("RNFR a.txt").startsWith("350"));
	}

	@Test
	public void mandatoryTLSLevels() throws Exception
	{
		FTPTestSupport.editSettings(data -> {
			data.setAllowTLS(true);
			data.setEnforceExplicitTLSWhenNotImplicit(true);
			data.setEnforcePROTPWhenExplicit(true);
		});
		server = FTPTestSupport.startServer();
		client = new Client(server);
		// With explicit TLS enforced, USER is refused with 550 before AUTH TLS.
		assertTrue(client.send("USER alice").startsWith("550"));
		client.authTLS(FTPTestSupport.clientContext(null));
		assertTrue(client.login("alice", "secret").startsWith("230"));
		// PROT C is refused because PROT P is required, and CCC, which would drop TLS on the
		// control channel, gets 534.
		assertTrue(client.send("PROT C").contains("PROT P IS MANDATORY"));
		assertTrue(client.send("CCC").startsWith("534"));
		String[] list = client.transfer("LIST", null, true);
		assertTrue(list[1], list[1].contains("a.txt"));
	}

	@Test
	public void eventLogIsWrittenAndAppended() throws Exception
	{
		FTPTestSupport.editSettings(data -> data.setLogEvents(true));
		login();
		client.send("NOOP");
		client.close();
		server.deactivateNow();
		File log = new File(server.data().getMainLogFileName());
		String first = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// The log line holds the user name between semicolons and the command text.
		assertTrue(first, first.contains(";alice;") && first.contains("NOOP"));

		FTPTestSupport.editSettings(data -> data.setLogAppend(true));
		login();
		client.send("SYST");
		client.close();
		server.deactivateNow();
		String second = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// With appending switched on, the second run's log must start with the whole text of the
		// first run.
		assertTrue(second, second.startsWith(first) && second.contains("SYST"));
	}
}
