/*
 * Starts the key manager through its main, with user.home pointed at a fresh temporary directory,
 * and finds the KeyManagerGUI window that main shows. Tests drive the window's menu methods and
 * answer the dialogs they open through SwingTestSupport.answer, giving the answers in order. They
 * then check the window's fKeyStore and fPassphrase fields and its trees, which are read through
 * reflection. Each test gets its own window and a newly generated root CA entry. @After disposes
 * the window.
 */
package nl.ixvanex.tcpconns.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import nl.ixvanex.SwingTestSupport;

/**
 * The key manager as started by its main, driven through its own menu actions.
 */
public class KeyManagerWindowTest
{
	File dir;
	KeyManagerGUI window;
	KeyStore.PrivateKeyEntry root;
	/**
	 * Everything main printed to standard output while starting.
	 */
	String output;

	@Before
	public void start() throws Exception
	{
		dir = Files.createTempDirectory("keymanager").toFile();
		System.setProperty("user.home", dir.getAbsolutePath());
		// Standard output is swapped only around main and restored in finally, so a throwing main
		// does not leave later output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try
		{
			main.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		output = captured.toString();
		// If more than one KeyManagerGUI is showing, the last one in getWindows order is kept; if
		// none is, window stays null and close() throws NullPointerException.
		for (Window shown : Window.getWindows())
		{
			if (shown instanceof KeyManagerGUI && shown.isShowing())
			{
				window = (KeyManagerGUI) shown;
			}
		}
		root = CreateSelfSignedRootCACertificateDialog.createRootCA(
				CreateCertificateDialog.subject("Window Root", null, null, null, null, null, null), 1024, 5, new SecureRandom());
	}

	@After
	public void close()
	{
		window.dispose();
	}

	/**
	 * Reads a private tree field by its name; renaming the field makes getDeclaredField throw
	 * NoSuchFieldException.
	 */
	JTree tree(String name) throws Exception
	{
		Field field = KeyManagerGUI.class.getDeclaredField(name);
		field.setAccessible(true);
		return (JTree) field.get(window);
	}

	void run(final Runnable action, Object... answers) throws Exception
	{
		SwingTestSupport.answer(action, answers);
	}

	void selectFirstEntry() throws Exception
	{
		final JTree keyStoreTree = tree("keyStoreTree");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Row 0 is the tree's root node, so row 1 is the first keystore entry below it.
				// invokeAndWait makes the selection take effect before the next action runs.
				keyStoreTree.setSelectionRow(1);
			}
		});
	}

	void addRootAndSelect() throws Exception
	{
		// The entry goes straight into the window's keystore under the window's own passphrase.
		// refresh runs on the event thread so the tree shows the entry before it is selected.
		window.fKeyStore.setKeyEntry("root", root.getPrivateKey(), window.fPassphrase, root.getCertificateChain());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				window.refresh();
			}
		});
		selectFirstEntry();
	}

	/**
	 * Flattens the properties tree two levels deep, one node per line with children indented by
	 * two spaces, so tests can search it with contains.
	 */
	String propertiesText() throws Exception
	{
		TreeModel model = tree("x509PropertiesTree").getModel();
		StringBuilder text = new StringBuilder(model.getRoot().toString());
		for (int i = 0; i < model.getChildCount(model.getRoot()); i++)
		{
			Object child = model.getChild(model.getRoot(), i);
			text.append("\n").append(child);
			for (int j = 0; j < model.getChildCount(child); j++)
			{
				text.append("\n  ").append(model.getChild(child, j));
			}
		}
		return text.toString();
	}

	@Test
	public void startShowsTheLicenceAndAnEmptyKeystore() throws Exception
	{
		assertTrue(output, output.contains("BSD-LICENSE"));
		assertNotNull(Security.getProvider("BC"));
		assertNotNull(window);
		assertEquals(0, window.fKeyStore.size());
		assertEquals(0, tree("keyStoreTree").getModel().getChildCount(tree("keyStoreTree").getModel().getRoot()));
	}

	@Test
	public void saveAsNewAndOpen() throws Exception
	{
		addRootAndSelect();
		final File file = new File(dir, "store.jceks");
		run(new Runnable()
		{
			public void run()
			{
				window.saveAs(window.fKeyStore, window.fPassphrase);
			}
		}, "JCEKS formatted keystore (.jceks)", "pw", file);
		run(new Runnable()
		{
			public void run()
			{
				window.newKeyStore();
			}
		});
		assertEquals(0, window.fKeyStore.size());
		run(new Runnable()
		{
			public void run()
			{
				window.openKeyStore();
			}
		}, file, "pw");
		assertTrue(window.fKeyStore.isKeyEntry("root"));
		// Reading the key with fPassphrase after opening with "pw" shows that the loaded entries
		// are reachable under the window's passphrase.
		assertEquals(root.getPrivateKey(), window.fKeyStore.getKey("root", window.fPassphrase));
	}

	@Test
	public void importCertificateAndKeystore() throws Exception
	{
		final File crt = new File(dir, "root.crt");
		KeyStoreHelper.saveAsCRT((X509Certificate) root.getCertificate(), crt.getPath());
		run(new Runnable()
		{
			public void run()
			{
				window.importCertificate();
			}
		}, crt);
		// The imported certificate becomes a certificate entry under the alias getAlias derives
		// from it.
		assertTrue(window.fKeyStore.isCertificateEntry(KeyStoreHelper.getAlias((X509Certificate) root.getCertificate())));

		KeyStore other = KeyStoreHelper.newEmptyKeyStore();
		other.setKeyEntry("other", root.getPrivateKey(), "o".toCharArray(), root.getCertificateChain());
		final File bks = new File(dir, "other.bks");
		KeyStoreHelper.saveAsBKS(other, "o".toCharArray(), bks.getPath(), "o".toCharArray());
		run(new Runnable()
		{
			public void run()
			{
				window.importKeyStore();
			}
		}, bks, "o");
		// The key was protected with "o" in the imported store but reads back with the window's
		// passphrase. The tree then holds two entries, the certificate and the key entry.
		assertEquals(root.getPrivateKey(), window.fKeyStore.getKey("other", window.fPassphrase));
		assertEquals(2, tree("keyStoreTree").getModel().getChildCount(tree("keyStoreTree").getModel().getRoot()));
	}

	@Test
	public void selectedEntryShowsItsPropertiesAndItsKeyIsExportedDetachedAndImported() throws Exception
	{
		addRootAndSelect();
		String properties = propertiesText();
		assertTrue(properties, properties.contains("X.509") && properties.contains("Private Key:  present")
				&& properties.contains("Common Name:  Window Root") && properties.contains("SHA1:  "));

		final File keyFile = new File(dir, "root.key");
		run(new Runnable()
		{
			public void run()
			{
				// removePrivateKeys runs only when storing the key returned true. The answers give
				// the cipher, the key file passphrase, the file, and the confirmation for removal.
				// Afterwards root is left as a certificate entry only.
				if (window.storePrivateKey())
				{
					window.removePrivateKeys();
				}
			}
		}, "AES-128-CBC", "kp", keyFile, JOptionPane.YES_OPTION);
		assertTrue(keyFile.isFile());
		assertTrue(window.fKeyStore.isCertificateEntry("root"));

		// The selection is set again before each action that works on the selected entry.
		selectFirstEntry();
		run(new Runnable()
		{
			public void run()
			{
				window.importPrivateKey();
			}
		}, keyFile, "kp");
		// Importing from the key file with its passphrase must restore the very same private key
		// under the root alias.
		assertEquals(root.getPrivateKey(), window.fKeyStore.getKey("root", window.fPassphrase));

		selectFirstEntry();
		run(new Runnable()
		{
			public void run()
			{
				// Deletion is confirmed with YES; afterwards the alias must be gone from the
				// keystore.
				window.delete();
			}
		}, JOptionPane.YES_OPTION);
		assertFalse(window.fKeyStore.containsAlias("root"));
	}
}
