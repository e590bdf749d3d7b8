package nl.ixvanex.tcpconns.keys;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

public class MessageDigestDialogTest
{
	static void collect(Container container, List<Component> all)
	{
		for (Component component : container.getComponents())
		{
			all.add(component);
			if (component instanceof Container)
			{
				collect((Container) component, all);
			}
		}
	}

	/** The dialog's text digest of "abc" is the standard one. */
	@Test
	public void textDigestOfAbcIsTheStandardOne() throws Exception
	{
		MessageDigestDialog dialog = new MessageDigestDialog(null, false);
		List<Component> all = new ArrayList<Component>();
		collect(dialog.getContentPane(), all);
		JTextArea result = null;
		for (Component component : all)
		{
			if (component instanceof JComboBox)
			{
				((JComboBox<?>) component).setSelectedIndex(1);
			}
			else if (component instanceof JTextField)
			{
				((JTextField) component).setText("abc");
			}
			else if (component instanceof JTextArea)
			{
				result = (JTextArea) component;
			}
		}
		for (Component component : all)
		{
			if (component instanceof JButton && ((JButton) component).getText().equals("Calculate"))
			{
				((JButton) component).doClick();
			}
		}
		String text = result.getText().replace(":", "").toLowerCase();
		assertTrue(text, text.contains("a9993e364706816aba3e25717850c26c9cd0d89d"));
		assertTrue(text, text.contains("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"));
		dialog.dispose();
	}
}
