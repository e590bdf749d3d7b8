/*
 * Drives the FTP server settings window through its own widgets on the event thread. Private
 * fields are reached by reflection, and every dialog a click opens is answered through
 * SwingTestSupport.answer. Before each test, user.home points at a new temporary directory and the
 * window is built and loaded the way main does it. Changes are checked by clicking Save changes
 * and reading the configuration file back into a fresh FTPProtocolData, so the assertions see what
 * was written to disk rather than what the widgets show. After each test a running server is
 * stopped and the window is disposed.
 */
package nl.ixvanex.ftp.ftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import nl.ixvanex.SwingTestSupport;
import nl.ixvanex.ftp.server.StartFTPServer;
import nl.ixvanex.ftp.server.TFTPProtocolSettingsAndState.FTPProtocolData;
import nl.ixvanex.ftp.server.TFTPServer;

/**
 * The settings window as a person uses it: its own buttons, boxes and lists, its dialogs answered,
 * and what Save changes writes read back.
 */
public class FTPServerWindowTest
{
	/**
	 * Temporary directory that serves both as user.home and as the parent of the folders and files
	 * the tests create.
	 */
	File home;
	FTPServer window;

	@Before
	public void openWindow() throws Exception
	{
		home = Files.createTempDirectory("window").toFile();
		// Set before the window is built; the property applies to the whole JVM, so each test
		// overwrites the value the previous one left.
		System.setProperty("user.home", home.getAbsolutePath());
		// as FTPServer.main does
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				window = new FTPServer();
				window.startUpdate();
				window.loadSettings();
				window.endUpdate();
			}
		});
	}

	@After
	public void closeWindow() throws Exception
	{
		// The server is stopped only while Stop is enabled, so a test that started it does not
		// leave the port listening for the next test.
		if (((AbstractButton) widget("btnStopServer")).isEnabled())
		{
			act("btnStopServer");
		}
		window.dispose();
	}

	Object widget(String name) throws Exception
	{
		// getDeclaredField sees only fields declared on FTPServer itself; a misspelt name throws
		// NoSuchFieldException and fails the test.
		Field field = FTPServer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(window);
	}

	/** Clicks a widget of the window and answers its dialogs (see SwingTestSupport.answer). */
	void act(final String name, Object... answers) throws Exception
	{
		// Buttons and check boxes are both AbstractButtons; doClick on a check box flips its
		// state.
		final AbstractButton widget = (AbstractButton) widget(name);
		SwingTestSupport.answer(new Runnable()
		{
			public void run()
			{
				// doClick runs inside answer's event-thread task, so any modal dialog it opens
				// blocks here while answer's polling loop responds to that dialog.
				widget.doClick();
			}
		}, answers);
	}

	void select(final String comboName, final Object item) throws Exception
	{
		final JComboBox<?> combo = (JComboBox<?>) widget(comboName);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// A combo box that is not editable ignores an item that is not in its model,
				// leaving the selection unchanged.
				combo.setSelectedItem(item);
			}
		});
	}

	FTPProtocolData saved() throws Exception
	{
		act("btnSaveChanges");
		FTPProtocolData data = new FTPProtocolData();
		data.loadFromXML(TFTPServer.getConfigurationFileName());
		return data;
	}

	File folder(String name)
	{
		// mkdirs returning false for a folder that already exists is ignored, so calling this
		// twice with one name is harmless.
		File folder = new File(home, name);
		folder.mkdirs();
		return folder;
	}

	/** A group with one folder that is its opening folder. */
	void groupWithFolder(String group, File folder) throws Exception
	{
		act("btnAddGroup", group);
		act("btnAddFolder", folder);
		// The opening-folder list shows canonical paths with a trailing separator, such as
		// home/share/, so the item must be given in exactly that form.
		select("comboOpeningFolder", folder.getCanonicalPath() + File.separator);
	}

	@Test
	public void firstStartWritesAndLoadsTheSamples() throws Exception
	{
		assertTrue(new File(TFTPServer.getAppdir() + StartFTPServer.SAMPLE_CA_FILE).isFile());
		assertTrue(new File(TFTPServer.getConfigurationFileName()).isFile());
		assertEquals(TFTPServer.getAppdir() + StartFTPServer.SAMPLE_SERVER_PEM_FILE, ((JTextField) widget("edtServerCertAndKey")).getText());
		// Index 0 of the TLS level list and port 2100 are the values the sample configuration is
		// expected to load.
		assertEquals(0, ((JComboBox<?>) widget("comboTLSLevel")).getSelectedIndex());
		assertEquals(2100, ((JSpinner) widget("edtPort")).getValue());
	}

	@Test
	public void usersAreAddedRenamedResetAndDeleted() throws Exception
	{
		act("btnAddGroup", "staff");
		// The two answers are used in order: "carol" in the first input dialog, then "pw" in the
		// second.
		act("btnAddUser", "carol", "pw");
		select("comboGroupMembership", "staff");
		// Each click flips a check box, and the saved values are false, so both boxes start
		// checked for a new user.
		act("cbAccountIsActive");
		act("cbRequirePassphraseToBeCorrect");
		FTPProtocolData data = saved();
		assertEquals("staff", data.getUser("carol").getGroupName());
		assertFalse(data.getUser("carol").getAccountIsActive());
		assertFalse(data.getUser("carol").getRequirePassphraseToBeCorrect());

		act("btnRenameUser", "dave");
		act("btnResetPassphrase", "pw2");
		data = saved();
		assertNull(data.getUser("carol"));
		assertEquals("pw2", data.getUser("dave").getPassphrase());

		// The Integer answers the confirmation dialog, so YES_OPTION becomes the pane's value.
		act("btnDeleteUser", JOptionPane.YES_OPTION);
		assertEquals(0, saved().getUsersList().size());
	}

	@Test
	public void groupsAreAddedRenamedCopiedAndDeleted() throws Exception
	{
		File share = folder("share");
		groupWithFolder("first", share);
		act("btnRenameGroup", "second");
		act("btnCopyGroup", "third");
		FTPProtocolData data = saved();
		assertNull(data.getGroup("first"));
		assertEquals(share.getCanonicalPath() + File.separator, data.getGroup("second").getOpeningDirectory());
		// The copy keeps the folder list of the group it was made from.
		assertEquals(1, data.getGroup("third").getFoldersList().size());

		act("btnDeleteGroup", JOptionPane.YES_OPTION);
		// Deleting one group leaves one of the two that remained.
		assertEquals(1, saved().getGroupsList().size());
	}

	@Test
	public void folderRightsAreSetAndFoldersDeleted() throws Exception
	{
		groupWithFolder("staff", folder("share"));
		// The file-rights select-all evidently leaves the subdirectory rights off, because the
		// later click turns see-subdirectories on while traverse stays false; hidden-file rights
		// are switched all on and then all off.
		act("cbUserRightsFilesSelectAll");
		act("cbIsAllowedToSeeSubDirectories");
		act("cbUserRightsHiddenFilesSelectAll");
		act("cbUserRightsHiddenFilesDeselectAll");
		FTPProtocolData.Folder rights = saved().getGroup("staff").getFoldersList().get(0);
		assertTrue(rights.getIsAllowedToReadFiles() && rights.getIsAllowedToDeleteFiles() && rights.getIsAllowedToSeeSubDirectories());
		assertFalse(rights.getIsAllowedToTraverseSubDirectories() || rights.getIsAllowedToReadHiddenFiles());

		act("btnDeleteFolder", JOptionPane.YES_OPTION);
		assertEquals(0, saved().getGroup("staff").getFoldersList().size());
	}

	@Test
	public void serverSettingsAreSaved() throws Exception
	{
		// Item 3 of the TLS list is expected to save as TLS allowed, explicit TLS and PROT P
		// enforced, and implicit TLS off.
		select("comboTLSLevel", ((JComboBox<?>) widget("comboTLSLevel")).getItemAt(3));
		final JSpinner port = (JSpinner) widget("edtPort");
		final JTextField externalIP = (JTextField) widget("edtExternalIP");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				port.setValue(2121);
				externalIP.setText("127.0.0.1");
				// setText fires no key events, so each key listener is called directly with a key
				// release, as if the last character had been typed.
				for (java.awt.event.KeyListener listener : externalIP.getKeyListeners())
				{
					listener.keyReleased(new KeyEvent(externalIP, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_1, '1'));
				}
			}
		});
		act("cbLogEvents");
		act("cbAppendLogs");
		act("cbTrackChanges");
		act("cbRequireClientAuthentication");
		File pem = new File(home, "other.pem");
		// Only the canonical path of this empty file is checked afterwards, not its content.
		pem.createNewFile();
		act("btnBrowseForServerCertAndKey", pem);
		FTPProtocolData data = saved();
		assertTrue(data.getAllowTLS() && data.getEnforceExplicitTLSWhenNotImplicit() && data.getEnforcePROTPWhenExplicit());
		assertFalse(data.getImplicitTLS());
		assertEquals(2121, data.getServerPort());
		assertEquals("127.0.0.1", data.getExternalIPOfThisServer());
		assertTrue(data.getLogEvents() && data.getLogAppend() && data.getTrackChanges() && data.getRequireClientAuthentication());
		assertEquals(pem.getCanonicalPath(), data.getPEMEncodedServerCertAndKeyFileName());
	}

	@Test
	public void reloadDropsUnsavedChanges() throws Exception
	{
		act("btnAddGroup", "unsaved");
		assertTrue(((AbstractButton) widget("btnSaveChanges")).isEnabled());
		act("btnReload");
		// getIndexOf gives -1 for an item that is not in the model.
		assertEquals(-1, ((javax.swing.DefaultComboBoxModel<?>) ((JComboBox<?>) widget("comboGroups")).getModel()).getIndexOf("unsaved"));
		// Save changes being disabled again shows that the reload left no pending changes.
		assertFalse(((AbstractButton) widget("btnSaveChanges")).isEnabled());
	}

	@Test
	public void startAndStopServeTheSavedSettings() throws Exception
	{
		// Port 0 makes the system pick a free port, which is closed again at once; another process
		// could still take it before the server binds.
		ServerSocket probe = new ServerSocket(0);
		final int free = probe.getLocalPort();
		probe.close();
		final JSpinner port = (JSpinner) widget("edtPort");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				port.setValue(free);
			}
		});
		// Saved first, because the server is started from the saved settings.
		act("btnSaveChanges");
		act("btnStartServer");
		Socket client = null;
		// Up to 100 attempts 50 ms apart, about five seconds, while the server binds on its own
		// thread; if none succeeds, client stays null and the read below fails.
		for (int i = 0; i < 100 && client == null; i++)
		{
			try
			{
				client = new Socket("127.0.0.1", free);
			}
			catch (ConnectException notYet)
			{
				Thread.sleep(50);
			}
		}
		assertTrue(new BufferedReader(new InputStreamReader(client.getInputStream())).readLine().startsWith("220"));
		client.close();
		// The thread is read before Stop is clicked so it can be joined afterwards.
		Thread serverThread = (Thread) widget("fServerThread");
		act("btnStopServer");
		serverThread.join(5000);
		assertFalse("server thread still runs", serverThread.isAlive());
		try
		{
			// A refused connection is the expected result; a successful one reaches the failing
			// assertion.
			new Socket("127.0.0.1", free).close();
			assertTrue("still listening", false);
		}
		catch (ConnectException stopped)
		{
		}
	}
}
