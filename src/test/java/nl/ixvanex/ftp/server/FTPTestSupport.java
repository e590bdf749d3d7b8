package nl.ixvanex.ftp.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.function.Consumer;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import nl.ixvanex.tcpconns.tls.TTLSProvider;

import org.junit.After;
import org.junit.Before;

/**
 * Test support: a temporary home with the first start's files, a settings file with one user
 * (alice/secret) in group "staff" that owns the folder root/ with every right, a TFTPServer on
 * 127.0.0.1 and a plain socket FTP client.
 */
public class FTPTestSupport
{
	public static File home;
	public static File root;

	/** The server and client of the test that extends this class; closed after each test. */
	protected TFTPServer server;
	protected Client client;

	@Before
	public void prepare() throws Exception
	{
		prepareHome();
	}

	@After
	public void stop()
	{
		if (client != null)
		{
			client.close();
		}
		if (server != null)
		{
			server.deactivateNow();
		}
	}

	/** A new temporary home with the first start's files, the user, the group and its folder. */
	public static synchronized void prepareHome() throws Exception
	{
		home = Files.createTempDirectory("ftphome").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		StartFTPServer.writeSampleCerts();
		StartFTPServer.createEmptySettingsFile();
		root = new File(home, "root");
		root.mkdirs();
		final TFTPProtocolSettingsAndState.FTPProtocolData.Folder all = folder(root, true);
		editSettings(data -> {
			TFTPProtocolSettingsAndState.FTPProtocolData.Group group = new TFTPProtocolSettingsAndState.FTPProtocolData.Group();
			group.setGroupName("staff");
			group.setOpeningDirectory(root.getAbsolutePath() + File.separator);
			group.getFoldersList().add(all);
			data.getGroupsList().add(group);
			TFTPProtocolSettingsAndState.FTPProtocolData.User user = new TFTPProtocolSettingsAndState.FTPProtocolData.User();
			user.setUserName("alice");
			user.setPassphrase("secret");
			user.setRequirePassphraseToBeCorrect(true);
			user.setAccountIsActive(true);
			user.setGroupName("staff");
			data.getUsersList().add(user);
		});
	}

	/** A folder with every right set to the given value. */
	public static TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder(File dir, boolean rights) throws Exception
	{
		TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = new TFTPProtocolSettingsAndState.FTPProtocolData.Folder();
		folder.setFolderName(dir.getAbsolutePath() + File.separator);
		for (java.lang.reflect.Method m : folder.getClass().getMethods())
		{
			if (m.getName().startsWith("setIsAllowedTo"))
			{
				m.invoke(folder, rights);
			}
		}
		return folder;
	}

	/** Loads the settings file, lets the caller change it, and saves it again. */
	public static void editSettings(Consumer<TFTPProtocolSettingsAndState.FTPProtocolData> change)
	{
		TFTPProtocolSettingsAndState.FTPProtocolData data = new TFTPProtocolSettingsAndState.FTPProtocolData();
		data.loadFromXML(TFTPServer.getConfigurationFileName());
		change.accept(data);
		data.saveToXML(TFTPServer.getConfigurationFileName());
	}

	/** Starts a server from the settings file, as FTPServer.ServerThread does, on 127.0.0.1. */
	public static TFTPServer startServer() throws Exception
	{
		TFTPServer server = new TFTPServer();
		server.loadSettings();
		if (server.data().getLogEvents())
		{
			server.startLogging();
		}
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		server.activate("127.0.0.1", port);
		return server;
	}

	public static SSLContext clientContext(KeyManager[] keyManagers) throws Exception
	{
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers, new TrustManager[] { new TTLSProvider.TDummyCATrustManager() }, null);
		return context;
	}

	/** A line-oriented FTP client over a plain socket, upgraded to TLS on request. */
	public static class Client
	{
		public Socket socket;
		Socket plain;
		BufferedReader in;
		PrintWriter out;
		SSLContext tls;
		public String greeting;

		public Client(TFTPServer server) throws Exception
		{
			this(server, null);
		}

		/** With an SSL context, the connection starts in TLS (implicit TLS). */
		public Client(TFTPServer server, SSLContext implicit) throws Exception
		{
			socket = new Socket("127.0.0.1", server.getBindingPort());
			socket.setSoTimeout(20000);
			plain = socket;
			if (implicit != null)
			{
				tls = implicit;
				socket = handshake(socket);
			}
			streams();
			greeting = reply();
		}

		void streams() throws Exception
		{
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
		}

		Socket handshake(Socket under) throws Exception
		{
			SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(under, "127.0.0.1", under.getPort(), under != plain);
			ssl.setEnabledProtocols(new String[] { "TLSv1.2" });
			ssl.setEnabledCipherSuites(new String[] { "TLS_RSA_WITH_AES_256_CBC_SHA" });
			ssl.setUseClientMode(true);
			ssl.startHandshake();
			return ssl;
		}

		/** Reads one (possibly multi-line) reply. */
		public String reply() throws Exception
		{
			StringBuilder all = new StringBuilder();
			String line = in.readLine();
			if (line == null)
			{
				return null;
			}
			all.append(line);
			if (line != null && line.length() > 3 && line.charAt(3) == '-')
			{
				String end = line.substring(0, 3) + " ";
				while (!(line = in.readLine()).startsWith(end))
				{
					all.append("\n").append(line);
				}
				all.append("\n").append(line);
			}
			return all.toString();
		}

		public String send(String command) throws Exception
		{
			out.print(command + "\r\n");
			out.flush();
			return reply();
		}

		public String login(String user, String passphrase) throws Exception
		{
			send("USER " + user);
			return send("PASS " + passphrase);
		}

		/** AUTH TLS, then the control connection continues in TLS. */
		public String authTLS(SSLContext context) throws Exception
		{
			String reply = send("AUTH TLS");
			tls = context;
			socket = handshake(socket);
			streams();
			return reply;
		}

		/** After the server left TLS: reads its close_notify, then goes on over the plain socket. */
		public void dropTLS() throws Exception
		{
			while (socket.getInputStream().read() != -1)
			{
			}
			socket = plain;
			streams();
		}

		/** PASV, connected to 127.0.0.1 at the port that the reply gives. */
		public Socket pasv() throws Exception
		{
			String reply = send("PASV");
			String[] n = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
			Socket data = new Socket("127.0.0.1", Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim()));
			data.setSoTimeout(20000);
			return data;
		}

		/** Sends a command that uses a PASV data connection, reading all that it sends. */
		public String[] transfer(String command, byte[] upload, boolean secure) throws Exception
		{
			Socket data = pasv();
			out.print(command + "\r\n");
			out.flush();
			if (secure)
			{
				data = handshake(data);
			}
			String first = reply();
			if (!first.startsWith("1"))
			{
				data.close();
				return new String[] { first, null, null };
			}
			String received;
			if (upload != null)
			{
				data.getOutputStream().write(upload);
				data.getOutputStream().flush();
				data.close();
				received = null;
			}
			else
			{
				received = new String(readAll(data.getInputStream()), "UTF-8");
				data.close();
			}
			return new String[] { first, received, reply() };
		}

		public void close()
		{
			try
			{
				socket.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	public static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer))
		{
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	public static X509Certificate[] none()
	{
		return new X509Certificate[0];
	}
}
