package nl.ixvanex.tcpconns.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Window;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The selection dialogs as a caller uses them: shown modally, the first entry picked, OK pressed.
 */
public class SelectionDialogsTest
{
	/** Runs the dialog call, picks the first entry of its list and presses OK. */
	static <T> T pickFirst(Class<? extends Window> dialogClass, Callable<T> dialogCall) throws Exception
	{
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<T> result = executor.submit(dialogCall);
		Window dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++)
		{
			Thread.sleep(50);
			for (Window window : Window.getWindows())
			{
				if (dialogClass.isInstance(window) && window.isShowing())
				{
					dialog = window;
				}
			}
		}
		final List<Component> all = new ArrayList<Component>();
		MessageDigestDialogTest.collect(dialog, all);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for (Component component : all)
				{
					if (component instanceof JTree && ((JTree) component).getRowCount() > 1)
					{
						((JTree) component).setSelectionRow(1);
					}
				}
				for (Component component : all)
				{
					if (component instanceof JButton && ((JButton) component).getText().trim().equals("OK"))
					{
						((JButton) component).doClick();
					}
				}
			}
		});
		T value = result.get();
		executor.shutdown();
		return value;
	}

	@Test
	public void firstCertificateAndFirstKeyArePicked() throws Exception
	{
		SecureRandom random = new SecureRandom();
		final KeyStore.PrivateKeyEntry root = CreateSelfSignedRootCACertificateDialog.createRootCA(
				CreateCertificateDialog.subject("Pick Me", null, null, null, null, null, null), 1024, 5, random);
		final X509Certificate[] certificates = (X509Certificate[]) root.getCertificateChain();
		X509Certificate[] picked = pickFirst(X509SelectionDialog.class, new Callable<X509Certificate[]>()
		{
			public X509Certificate[] call()
			{
				return X509SelectionDialog.showDialog(null, certificates);
			}
		});
		assertArrayEquals(certificates, picked);

		final KeyStore keyStore = KeyStoreHelper.newEmptyKeyStore();
		final char[] passphrase = "p".toCharArray();
		keyStore.setKeyEntry("ca", root.getPrivateKey(), passphrase, certificates);
		KeyStore.PrivateKeyEntry[] keys = pickFirst(KeySelectionDialog.class, new Callable<KeyStore.PrivateKeyEntry[]>()
		{
			public KeyStore.PrivateKeyEntry[] call()
			{
				return KeySelectionDialog.showDialog(null, keyStore, passphrase);
			}
		});
		assertEquals(1, keys.length);
		assertEquals(root.getPrivateKey(), keys[0].getPrivateKey());
	}
}
