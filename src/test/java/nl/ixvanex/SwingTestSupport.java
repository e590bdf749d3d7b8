package nl.ixvanex;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Test support: runs an action of a window on the event thread and answers the dialogs it opens,
 * as a person would.
 */
public class SwingTestSupport
{
	public static <T> T find(Container container, Class<T> type)
	{
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component))
			{
				return type.cast(component);
			}
			if (component instanceof Container)
			{
				T found = find((Container) component, type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the action on the event thread and answers its dialogs in turn: a String is typed into
	 * an input or passphrase dialog, a File is chosen in a file chooser, an Integer answers a
	 * confirmation; messages are acknowledged. The windows in skip are not dialogs of the action.
	 */
	public static void answer(final Runnable action, Object... answers) throws Exception
	{
		final LinkedList<Object> queue = new LinkedList<Object>(Arrays.asList(answers));
		final AtomicBoolean done = new AtomicBoolean(false);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					action.run();
				}
				finally
				{
					done.set(true);
				}
			}
		});
		long start = System.currentTimeMillis();
		while (!done.get() && System.currentTimeMillis() - start < 30000)
		{
			Thread.sleep(50);
			for (final Window dialog : Window.getWindows())
			{
				final JOptionPane pane = dialog.isShowing() ? find(dialog, JOptionPane.class) : null;
				final JFileChooser chooser = dialog.isShowing() ? find(dialog, JFileChooser.class) : null;
				if (pane == null && chooser == null)
				{
					continue;
				}
				final Object answer = (pane != null && (pane.getWantsInput() || pane.getOptionType() != JOptionPane.DEFAULT_OPTION)) || chooser != null ? queue.poll() : null;
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						if (chooser != null)
						{
							chooser.setSelectedFile((File) answer);
							chooser.approveSelection();
						}
						else if (pane.getWantsInput())
						{
							pane.setInputValue(answer);
							pane.setValue(JOptionPane.OK_OPTION);
						}
						else if (answer instanceof String)
						{
							find(pane, JPasswordField.class).setText((String) answer);
							pane.setValue(JOptionPane.OK_OPTION);
						}
						else
						{
							pane.setValue(answer != null ? answer : JOptionPane.OK_OPTION);
						}
					}
				});
			}
		}
		assertTrue("the action did not finish", done.get());
		assertTrue("unused answers " + queue, queue.isEmpty());
	}
}
