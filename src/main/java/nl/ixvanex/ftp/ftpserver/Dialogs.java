/*
 * Lets a user pick a file, or only a directory, in a Swing chooser and writes the chosen canonical
 * path into a text field. Each openDialog overload forwards to Dialog with the open dialog type,
 * using false and null for an omitted flag or title. The field changes only on approval.
 */
package nl.ixvanex.ftp.ftpserver;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class Dialogs {
    static void openDialog(JTextField aTextField) { Dialog(aTextField,false,JFileChooser.OPEN_DIALOG, null); };
    static void openDialog(JTextField aTextField, boolean directoriesOnly) { Dialog(aTextField,directoriesOnly,JFileChooser.OPEN_DIALOG, null); };
    static void openDialog(JTextField aTextField, String title) { Dialog(aTextField,false,JFileChooser.OPEN_DIALOG, title); };
    static void openDialog(JTextField aTextField, boolean directoriesOnly, String title) { Dialog(aTextField,directoriesOnly,JFileChooser.OPEN_DIALOG, title); };

    static void Dialog(JTextField aTextField, boolean directoriesOnly, int dialogType, String title) {
        final javax.swing.JFileChooser aJFileChooser = new javax.swing.JFileChooser();
        aJFileChooser.setDialogType(dialogType);
        if (title!=null)
            aJFileChooser.setDialogTitle(title);
        if (directoriesOnly) {
            aJFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        // Set the initial location in the file dialog to the text field's current path
        File aDir = null;
        // A failure here leaves aDir null, so the chooser keeps its default starting directory.
        try { aDir = new File(aTextField.getText()); } catch (Exception e) { }
        if (aDir!=null) {
            aJFileChooser.setCurrentDirectory(aDir);
        }

        int returnValue = aJFileChooser.showOpenDialog(null);;
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            try {
                // If resolving the canonical path fails, the error is dropped and the field keeps
                // its old text.
                aTextField.setText(aJFileChooser.getSelectedFile().getCanonicalPath());
            } catch (Exception e) {
            }
        }
    }
}
