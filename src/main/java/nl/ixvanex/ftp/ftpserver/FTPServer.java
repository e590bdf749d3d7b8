/*
 * A Swing window edits the settings of an FTP server and starts or stops that server on a
 * background thread. All widgets mirror one FTPProtocolData object. loadSettings fills it from the
 * XML configuration file named by TFTPServer and copies it into the widgets while the fUpdating
 * flag is set. Each event handler compares its widget with the model, writes the new value into
 * data in place and calls thereAreChanges, which enables Save and Reload; saveSettings writes the
 * whole model back to the same file. Selection cascades in one direction: the chosen user sets the
 * group-membership and group combos, the group fills the two folder combos, and the selected
 * folder fills the twenty-four rights checkboxes. ServerThread builds its own TFTPServer from the
 * configuration file on disk, so it runs only what was last saved.
 */
package nl.ixvanex.ftp.ftpserver;

import com.nilo.plaf.nimrod.NimRODLookAndFeel;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvanex.ftp.server.StartFTPServer;
import nl.ixvanex.ftp.server.TFTPProtocolSettingsAndState.FTPProtocolData;
import nl.ixvanex.ftp.server.TFTPProtocolSettingsAndState.FTPProtocolData.Folder;
import nl.ixvanex.ftp.server.TFTPProtocolSettingsAndState.FTPProtocolData.Group;
import nl.ixvanex.ftp.server.TFTPProtocolSettingsAndState.FTPProtocolData.User;
import nl.ixvanex.ftp.server.TFTPProtocolStatics;
import nl.ixvanex.ftp.server.TFTPServer;
import nl.ixvanex.tcpconns.utils.Utils;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The frame owns both the model and every widget. Because main creates it with
 * EventQueue.invokeLater and all handlers are Swing listeners, the model is read and written only
 * on the event dispatch thread. The one exception is the server thread, which reads only the file.
 */
public class FTPServer extends JFrame {

    /**
     * Guard flag against feedback from programmatic updates. While it is true, every guarded
     * handler returns at once and thereAreChanges does nothing. This matters because JComboBox
     * fires ActionEvents on addItem, removeAllItems and setSelectedItem, and JSpinner fires a
     * ChangeEvent on setValue. Without the guard, filling the widgets would write values back into
     * data. The flag is a plain boolean, not a counter, so an inner startUpdate/endUpdate pair
     * clears it for an outer caller too.
     */
    private boolean fUpdating = false;
    
    /**
     * Sets the guard. It must be paired with endUpdate, or every guarded handler and the
     * Save/Reload enabling stay dead.
     */
    public void startUpdate() {
        
        this.fUpdating = true;
        
    }
    
    /**
     * Clears the guard unconditionally, even if an outer caller had set it before a nested pair.
     */
    public void endUpdate() {
        
        this.fUpdating = false;
        
    }
    
    /**
     * Called after every real model change to enable Save and Reload. It has no effect while
     * fUpdating is true, so a method that changes data inside a guarded block has to call it after
     * endUpdate. Only the Save and Reload handlers disable the two buttons again.
     */
    public void thereAreChanges() {
        
        if (!this.fUpdating) {
            
            this.btnSaveChanges.setEnabled(true);
            this.btnReload.setEnabled(true);
            
        }
        
    }

    /**
     * The single in-memory settings model. Group, User and Folder objects taken from it are
     * mutated in place by the handlers, so those edits are what saveSettings writes. loadSettings
     * refills this object from the file and does not replace it.
     */
    public FTPProtocolData data = new FTPProtocolData();
    
    /**
     * Unticks all twenty-four rights checkboxes; it is used when no existing folder is selected.
     * JCheckBox.setSelected fires no ActionEvent, so the folder flags in data are left untouched.
     */
    public void clearUserRights() {
        
        this.cbIsAllowedToSeeFiles.setSelected(false);
        
        this.cbIsAllowedToReadFiles.setSelected(false);
        
        this.cbIsAllowedToRenameFiles.setSelected(false);
        
        this.cbIsAllowedToAppendToFiles.setSelected(false);
        
        this.cbIsAllowedToCreateNewFiles.setSelected(false);
        
        this.cbIsAllowedToOverwriteFiles.setSelected(false);
        
        this.cbIsAllowedToDeleteFiles.setSelected(false);
        
        this.cbIsAllowedToSeeSubDirectories.setSelected(false);
        
        this.cbIsAllowedToTraverseSubDirectories.setSelected(false);
        
        this.cbIsAllowedToRenameSubDirectories.setSelected(false);
        
        this.cbIsAllowedToMakeSubDirectories.setSelected(false);
        
        this.cbIsAllowedToRemoveSubDirectories.setSelected(false);
        
        this.cbIsAllowedToSeeHiddenFiles.setSelected(false);
        
        this.cbIsAllowedToReadHiddenFiles.setSelected(false);
        
        this.cbIsAllowedToRenameHiddenFiles.setSelected(false);
        
        this.cbIsAllowedToAppendToHiddenFiles.setSelected(false);
        
        this.cbIsAllowedToCreateNewHiddenFiles.setSelected(false);
        
        this.cbIsAllowedToOverwriteHiddenFiles.setSelected(false);
        
        this.cbIsAllowedToDeleteHiddenFiles.setSelected(false);
        
        this.cbIsAllowedToSeeHiddenSubDirectories.setSelected(false);
        
        this.cbIsAllowedToTraverseHiddenSubDirectories.setSelected(false);
        
        this.cbIsAllowedToRenameHiddenSubDirectories.setSelected(false);
        
        this.cbIsAllowedToMakeHiddenSubDirectories.setSelected(false);
        
        this.cbIsAllowedToRemoveHiddenSubDirectories.setSelected(false);
        
    }

    /**
     * Resets the two group combos to the one-entry placeholder list. comboGroups and
     * comboGroupMembership always get the same names in the same order from populateGroups, so
     * both start with the placeholder at index 0. The removals and additions fire the combos'
     * ActionEvents, so callers run this under the update guard.
     */
    public void clearGroups() {
        
        this.comboGroups.removeAllItems();
        // The placeholder is added first, so index 0 of each group combo is always the "no group"
        // entry. It also matches a user's group name when that name is TFTPProtocolStatics.EMPTY.
        this.comboGroups.addItem(TFTPProtocolStatics.EMPTY);
        this.comboGroups.setSelectedItem(TFTPProtocolStatics.EMPTY);
        
        this.comboGroupMembership.removeAllItems();
        this.comboGroupMembership.addItem(TFTPProtocolStatics.EMPTY);
        this.comboGroupMembership.setSelectedItem(TFTPProtocolStatics.EMPTY);
        
    }

    /**
     * Refills both group combos from data's group list in list order after the placeholder. Combo
     * index is therefore list index plus one: groups [staff, guests] give the items [EMPTY, staff,
     * guests] in both combos.
     */
    public void populateGroups() {
        
        this.clearGroups();
        if (this.data.getGroupsList().size() > 0) {
            
            // Counts from 0 to size - 1 inclusive, the same range as i < size. The size > 0 test
            // above only skips an empty loop.
            for (int i = 0; i <= this.data.getGroupsList().size() - 1; i++) {
                
                this.comboGroups.addItem(this.data.getGroupsList().get(i).getGroupName());
                this.comboGroupMembership.addItem(this.data.getGroupsList().get(i).getGroupName());
                
            }
            
        }
        
    }

    /**
     * Shows the group selected in comboGroups. It refills the folder combos for that group,
     * selects the group's opening directory in both folder combos and loads that folder's rights
     * into the checkboxes. An unknown group, or the placeholder, clears both folder combos and the
     * rights instead. The guard keeps the folder-combo selections from running their handlers,
     * which would otherwise write the opening directory or rights back into data.
     */
    public void onGroupSelected() {
        
        String groupName;
        
        this.startUpdate();
        
        groupName = (String) this.comboGroups.getSelectedItem();
        
        if (data.groupExists(groupName)) {
            
            // populateFolders calls clearFolders first, so the rights checkboxes are unticked
            // until a matching opening folder is found below.
            this.populateFolders(groupName);

            Group aGroup = data.getGroup(groupName);
            // The opening directory is matched by string against the opening-folder combo's items.
            // If it names no listed folder, the loop finds nothing and both combos stay on the
            // placeholder with all rights cleared.
            String openingDir = aGroup.getOpeningDirectory();
            
            // If the opening directory equals the placeholder value, index 0 matches here and in
            // the folder combo below. The rights are then loaded only if data.folderExists reports
            // a folder of that name in the group.
            for (int i = 0; i <= this.comboOpeningFolder.getItemCount() - 1; i++) {
                
                if (openingDir.equals(this.comboOpeningFolder.getItemAt(i))) {
                    
                    this.comboOpeningFolder.setSelectedIndex(i);
                    
                    // populateFolders fills both folder combos in the same order, so the match
                    // usually lies at the same index. The code still searches comboFolders by name
                    // rather than reusing i.
                    for (int j = 0; j <= this.comboFolders.getItemCount() - 1; j++) {
                        
                        if (openingDir.equals(this.comboFolders.getItemAt(j))) {
                            
                            this.comboFolders.setSelectedIndex(j);
                            
                            // getFolder is only reached when folderExists confirms the pair.
                            // setUserRights also accepts null, in which case it clears the
                            // checkboxes.
                            if (data.folderExists(groupName, openingDir)) {
                                
                                this.setUserRights(data.getFolder(groupName, openingDir));
                                
                            }
                            
                            // The first folder combo entry with that name wins. The outer break
                            // then stops after the first opening-folder match as well.
                            break;
                            
                        }
                        
                    }
                    
                    break;
                    
                }
                
            }
            
        } else {
            
            this.clearFolders();

        }
        
        this.endUpdate();
        
    }

    /**
     * Loads the rights of the selected folder of the selected group into the checkboxes. If that
     * pair is not found, for example when the placeholder is selected, it unticks them all. It
     * runs under the guard so the checkbox state is not treated as an edit.
     */
    public void onFolderSelected() {
        
        String groupName, folderName;
        
        this.startUpdate();
        
        // getSelectedItem returns Object. The cast holds because every item these combos ever
        // receive is a String.
        groupName = (String) this.comboGroups.getSelectedItem();
        folderName = (String) this.comboFolders.getSelectedItem();
        
        if (data.folderExists(groupName, folderName)) {
            
            Folder folder = data.getFolder(groupName, folderName);
            this.setUserRights(folder);
            
        } else {
            
            this.clearUserRights();
        
        }
        
        this.endUpdate();
        
    }

    /**
     * Same pattern as clearGroups for the single user combo: a placeholder at index 0, selected.
     */
    public void clearUsers() {
        
        this.comboUsers.removeAllItems();
        this.comboUsers.addItem(TFTPProtocolStatics.EMPTY);
        this.comboUsers.setSelectedItem(TFTPProtocolStatics.EMPTY);
        
    }

    /**
     * Appends each user name in list order, so combo index equals list index plus one.
     * loadSettings relies on this when it selects index 1 as the first real user.
     */
    public void populateUsers() {
        
        this.clearUsers();
        if (this.data.getUsersList().size() > 0) {
            
            for (int i = 0; i <= this.data.getUsersList().size() - 1; i++) {
                
                this.comboUsers.addItem(this.data.getUsersList().get(i).getUserName());
                
            }
            
        }
        
    }

    /**
     * Resets both folder combos to the placeholder and clears the rights. The folder list and the
     * rights shown therefore always change together.
     */
    public void clearFolders() {
        
        this.comboFolders.removeAllItems();
        this.comboFolders.addItem(TFTPProtocolStatics.EMPTY);
        this.comboFolders.setSelectedItem(TFTPProtocolStatics.EMPTY);
        
        this.comboOpeningFolder.removeAllItems();
        this.comboOpeningFolder.addItem(TFTPProtocolStatics.EMPTY);
        this.comboOpeningFolder.setSelectedItem(TFTPProtocolStatics.EMPTY);
        
        this.clearUserRights();
        
    }

    /**
     * Fills comboFolders and comboOpeningFolder with the same folder names in the group's list
     * order after the placeholder. For a group with folders [/a/, /b/], both combos become [EMPTY,
     * /a/, /b/]. An unknown group leaves only the placeholders.
     */
    public void populateFolders(String groupName) {
        
        this.clearFolders();
        if (data.groupExists(groupName)) {
            
            Group group = data.getGroup(groupName);
            if (group.getFoldersList().size() > 0) {
                
                for (int i = 0; i <= group.getFoldersList().size() - 1; i++) {
                    
                    this.comboFolders.addItem(group.getFoldersList().get(i).getFolderName());
                    this.comboOpeningFolder.addItem(group.getFoldersList().get(i).getFolderName());
                    
                }
                
            }
            
        }
        
    }

    /**
     * Builds the five TLS choices. Their indices 0 to 4 are the contract shared with the
     * flag-to-index mapping in loadSettings and with the switch in comboTLSLevelActionPerformed,
     * so all three must change together.
     */
    public void clearAndPopulateTLSLevels() {
        
        this.comboTLSLevel.removeAllItems();
        this.comboTLSLevel.removeAllItems();
        this.comboTLSLevel.addItem("Disallow the use of SSL/TLS");
        this.comboTLSLevel.addItem("Explicit (connection OPTIONAL TLS, data channel OPTIONAL TLS)");
        this.comboTLSLevel.addItem("Explicit (connection ENFORCE TLS, data channel OPTIONAL TLS)");
        this.comboTLSLevel.addItem("Explicit (connection ENFORCE TLS, data channel ENFORCE TLS");
        this.comboTLSLevel.addItem("Implicit (connection MANDATORY TLS, data channel MANDATORY TLS");
        
    }

    /**
     * Copies the selected user's active flag into its checkbox. A null selection leaves the
     * checkbox as it is, and a name that data does not know unticks it.
     */
    public void setAccountIsActive() {
        
        String userName;
        
        userName = (String) this.comboUsers.getSelectedItem();
        if (userName != null) {
        
            if (this.data.userExists(userName)) {
                
                this.cbAccountIsActive.setSelected(this.data.getUser(userName).getAccountIsActive());
                
            } else {
                
                this.cbAccountIsActive.setSelected(false);
                
            }
            
        }
        
    }

    /**
     * Same pattern as setAccountIsActive for the require-correct-passphrase flag.
     */
    public void setRequirePassphraseToBeCorrect() {
        
        String userName;
        
        userName = (String) this.comboUsers.getSelectedItem();
        if (userName != null) {
        
            if (this.data.userExists(userName)) {
                
                this.cbRequirePassphraseToBeCorrect.setSelected(this.data.getUser(userName).getRequirePassphraseToBeCorrect());
                
            } else {
                
                this.cbRequirePassphraseToBeCorrect.setSelected(false);
                
            }
            
        }
        
    }

    /**
     * Copies each of the folder's twenty-four permission getters into the checkbox of the same
     * name; null delegates to clearUserRights. setSelected fires no ActionEvent, so no rights
     * handler runs and nothing is written back into the folder.
     */
    public void setUserRights(Folder folder) {
        
        if (folder == null) {
            this.clearUserRights();
            return;
        }
        
        this.cbIsAllowedToSeeFiles.setSelected(folder.getIsAllowedToSeeFiles());
        
        this.cbIsAllowedToReadFiles.setSelected(folder.getIsAllowedToReadFiles());
        
        this.cbIsAllowedToRenameFiles.setSelected(folder.getIsAllowedToRenameFiles());
        
        this.cbIsAllowedToAppendToFiles.setSelected(folder.getIsAllowedToAppendToFiles());
        
        this.cbIsAllowedToCreateNewFiles.setSelected(folder.getIsAllowedToCreateNewFiles());
        
        this.cbIsAllowedToOverwriteFiles.setSelected(folder.getIsAllowedToOverwriteFiles());
        
        this.cbIsAllowedToDeleteFiles.setSelected(folder.getIsAllowedToDeleteFiles());
        
        this.cbIsAllowedToSeeSubDirectories.setSelected(folder.getIsAllowedToSeeSubDirectories());
        
        this.cbIsAllowedToTraverseSubDirectories.setSelected(folder.getIsAllowedToTraverseSubDirectories());
        
        this.cbIsAllowedToRenameSubDirectories.setSelected(folder.getIsAllowedToRenameSubDirectories());
        
        this.cbIsAllowedToMakeSubDirectories.setSelected(folder.getIsAllowedToMakeSubDirectories());
        
        this.cbIsAllowedToRemoveSubDirectories.setSelected(folder.getIsAllowedToRemoveSubDirectories());
        
        this.cbIsAllowedToSeeHiddenFiles.setSelected(folder.getIsAllowedToSeeHiddenFiles());
        
        this.cbIsAllowedToReadHiddenFiles.setSelected(folder.getIsAllowedToReadHiddenFiles());
        
        this.cbIsAllowedToRenameHiddenFiles.setSelected(folder.getIsAllowedToRenameHiddenFiles());
        
        this.cbIsAllowedToAppendToHiddenFiles.setSelected(folder.getIsAllowedToAppendToHiddenFiles());
        
        this.cbIsAllowedToCreateNewHiddenFiles.setSelected(folder.getIsAllowedToCreateNewHiddenFiles());
        
        this.cbIsAllowedToOverwriteHiddenFiles.setSelected(folder.getIsAllowedToOverwriteHiddenFiles());
        
        this.cbIsAllowedToDeleteHiddenFiles.setSelected(folder.getIsAllowedToDeleteHiddenFiles());
        
        this.cbIsAllowedToSeeHiddenSubDirectories.setSelected(folder.getIsAllowedToSeeHiddenSubDirectories());
        
        this.cbIsAllowedToTraverseHiddenSubDirectories.setSelected(folder.getIsAllowedToTraverseHiddenSubDirectories());
        
        this.cbIsAllowedToRenameHiddenSubDirectories.setSelected(folder.getIsAllowedToRenameHiddenSubDirectories());
        
        this.cbIsAllowedToMakeHiddenSubDirectories.setSelected(folder.getIsAllowedToMakeHiddenSubDirectories());
        
        this.cbIsAllowedToRemoveHiddenSubDirectories.setSelected(folder.getIsAllowedToRemoveHiddenSubDirectories());
        
    }

    /**
     * Reloads everything from disk. If the configuration file is missing, it first makes the
     * StartFTPServer helpers write sample certificates and an empty settings file. It then parses
     * the XML into data and pushes each value into its widget under the update guard. Finally it
     * selects the first user so the group, folder and rights widgets show real content. Any
     * unsaved edits in data are overwritten.
     */
    public void loadSettings() {
        
        //if config file doesn't exist, create it:
        File configFile = new File(TFTPServer.getConfigurationFileName());
        if (!configFile.exists()) {
            
            //write sample certificates to disk:
            StartFTPServer.writeSampleCerts();
            
            //write empty settings file to disk:
            StartFTPServer.createEmptySettingsFile();
            
        }

        // Both this read and the bootstrap test above use TFTPServer.getConfigurationFileName(),
        // so the window and ServerThread use the same file.
        this.data.loadFromXML(TFTPServer.getConfigurationFileName());
        
        // The guard starts only after the file is read. Everything below fires widget events that
        // must not write back into data or enable Save and Reload.
        this.startUpdate();
        
        this.cbLogEvents.setSelected(this.data.getLogEvents());
        
        this.cbAppendLogs.setSelected(this.data.getLogAppend());
        
        this.edtExternalIP.setText(this.data.getExternalIPOfThisServer());
        
        // JSpinner.setValue fires a ChangeEvent. Without the guard, edtPortStateChanged would
        // compare and rewrite the port.
        this.edtPort.setValue(this.data.getServerPort());
        
        this.cbTrackChanges.setSelected(this.data.getTrackChanges());
        
        this.clearAndPopulateTLSLevels();
        // Maps the four TLS flags to a combo index, with implicit TLS checked before the enforce
        // flags. Example: allow=true, implicit=false, enforceExplicit=true, enforcePROTP=false
        // gives index 2. With allow=true and implicit=true the result is 4 whatever the enforce
        // flags hold. With allow=false it is 0 even if other flags are set.
        if (this.data.getAllowTLS()) {
            
            if (this.data.getImplicitTLS()) {
                
                this.comboTLSLevel.setSelectedIndex(4);
                
            } else if (this.data.getEnforceExplicitTLSWhenNotImplicit()) {
                
                if (this.data.getEnforcePROTPWhenExplicit()) {
                    this.comboTLSLevel.setSelectedIndex(3);
                } else {
                    this.comboTLSLevel.setSelectedIndex(2);
                }
            
            } else {
                
                this.comboTLSLevel.setSelectedIndex(1);
                
            }
            
        } else {
            
            this.comboTLSLevel.setSelectedIndex(0);
            
        }
        
        this.edtServerCertAndKey.setText(this.data.getPEMEncodedServerCertAndKeyFileName());
        
        // The stored key passphrase is written into the password field as plain text.
        // edtKeyPassphraseKeyReleased compares against this same value.
        this.edtKeyPassphrase.setText(this.data.getKeyPassphrase());
        
        this.cbRequireClientAuthentication.setSelected(this.data.getRequireClientAuthentication());
        
        this.edtTrustedCAsFolder.setText(this.data.getTrustedCACertsDirectory());
        
        // Groups are filled before users, so the membership combo already holds every group name
        // when onUserSelected looks one up.
        this.populateGroups();
        
        this.populateUsers();
        
        // Folders stay empty here. They are filled only when a group becomes selected through
        // onUserSelected.
        this.clearFolders();
        
        // The guard is lifted before the user is selected, so the selection below behaves like a
        // user's choice.
        this.endUpdate();
        
        // Index 1 is the first real user because index 0 is the placeholder. Since the guard is
        // already off, this selection also runs comboUsersActionPerformed, and through it
        // onUserSelected.
        if (this.comboUsers.getItemCount() > 1) this.comboUsers.setSelectedIndex(1);
        // The explicit call covers the case with no users, where the selection does not change and
        // no combo event calls onUserSelected.
        this.onUserSelected();
        
    }
    
    /**
     * Writes the whole model back to the file it was loaded from. The Save button handler disables
     * Save and Reload afterwards; this method leaves the buttons alone.
     */
    public void saveSettings() {
        
        this.data.saveToXML(TFTPServer.getConfigurationFileName());
        
    }
    
    /**
     * Creates new form FTPServer
     */
    public FTPServer() {
        
        // The widgets are created with sample contents. The caller must run loadSettings, as main
        // does, before the window shows real settings.
        initComponents();
        
    }

    /**
     * Lets the user pick the PEM file for the server certificate and key through
     * Dialogs.openDialog, which is given the text field. Afterwards the field's text is compared
     * with the model and copied in only if it differs. Closing the dialog without a new choice
     * therefore records no change.
     */
    private void btnBrowseForServerCertAndKeyActionPerformed(ActionEvent evt) {                                                             

        // Ignored during programmatic updates, like every guarded handler in this class.
        if (this.fUpdating) {
            return;
        }
        
        Dialogs.openDialog(this.edtServerCertAndKey, "Please select the .pem encoded server cert and key");
        
        if (!this.data.getPEMEncodedServerCertAndKeyFileName().equals(this.edtServerCertAndKey.getText())) {
            
            this.data.setPEMEncodedServerCertAndKeyFileName(this.edtServerCertAndKey.getText());
            this.thereAreChanges();
            
        }
        
    }                                                            

    /**
     * Same pattern as the certificate browse handler, for the directory of trusted CA certificates
     * used for client authentication.
     */
    private void btnBrowseForTrustedCAsFolderActionPerformed(ActionEvent evt) {                                                             

        if (this.fUpdating) {
            return;
        }
        
        Dialogs.openDialog(this.edtTrustedCAsFolder, true, "Please select the trusted CAs certs directory");
        
        if (!this.data.getTrustedCACertsDirectory().equals(this.edtTrustedCAsFolder.getText())) {
            
            this.data.setTrustedCACertsDirectory(this.edtTrustedCAsFolder.getText());
            this.thereAreChanges();
            
        }
        
    }                                                            

    /**
     * A user's choice in the user combo refreshes the membership, group, folder and account
     * widgets through onUserSelected.
     */
    private void comboUsersActionPerformed(ActionEvent evt) {                                           

        if (this.fUpdating) {
            return;
        }
        
        this.onUserSelected();
        
    }                                          

    /**
     * Assigns the selected user to the group chosen in the membership combo. It first selects the
     * same name in comboGroups. Because the guard is off, that also runs
     * comboGroupsActionPerformed, so the folder and rights widgets follow the new group. It then
     * writes the name into the matching user record.
     */
    private void comboGroupMembershipActionPerformed(ActionEvent evt) {                                                     

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroupMembership.getItemCount() > 0) && (this.comboGroups.getItemCount() > 0)) {
            
            for (int i = 0; i <= this.comboGroups.getItemCount() - 1; i++) {
                
                // Finds the chosen group by name in comboGroups. Both combos hold the same names,
                // so the placeholder maps to the placeholder at index 0.
                if (this.comboGroupMembership.getSelectedItem().equals(this.comboGroups.getItemAt(i))) {
                    
                    this.comboGroups.setSelectedIndex(i);
                    break;
                    
                }
                
            }
            
            if (this.data.getUsersList().size() > 0) {
                for (int i = 0; i <= this.data.getUsersList().size() - 1; i++) {

                    // The first user whose name equals the user combo's selection is the one
                    // updated. If the user combo shows the placeholder and no user has that name,
                    // no record changes.
                    if (this.comboUsers.getSelectedItem().equals(this.data.getUsersList().get(i).getUserName())) {

                        // The change flag is raised only when the group really changes, so
                        // re-selecting the current group does not enable Save.
                        if (!this.data.getUsersList().get(i).getGroupName().equals(this.comboGroupMembership.getSelectedItem())) {

                            // Choosing the placeholder stores TFTPProtocolStatics.EMPTY as the
                            // group name. New users also get this value, meaning no group.
                            this.data.getUsersList().get(i).setGroupName((String) this.comboGroupMembership.getSelectedItem());
                            this.thereAreChanges();

                        }

                        break;

                    }

                }
            }
            
        }
        
    }                                                    

    /**
     * A user's choice of group shows that group's folders and the rights of its opening folder.
     */
    private void comboGroupsActionPerformed(ActionEvent evt) {                                            

        if (this.fUpdating) {
            return;
        }
        
        this.onGroupSelected();
        
    }                                           

    /**
     * A user's choice of folder shows that folder's rights.
     */
    private void comboFoldersActionPerformed(ActionEvent evt) {                                             

        if (this.fUpdating) {
            return;
        }
        
        this.onFolderSelected();
        
    }                                            

    /**
     * Runs on every key release in the passphrase field and stores the current text only when it
     * differs from the model. Arrow and shift keys therefore do not mark changes.
     */
    private void edtKeyPassphraseKeyReleased(KeyEvent evt) {                                             

        if (this.fUpdating) {
            return;
        }
        
        // getPassword returns a char array, which is turned into a String for comparison with the
        // stored value.
        if (!this.data.getKeyPassphrase().equals(new String(this.edtKeyPassphrase.getPassword()))) {
            
            this.data.setKeyPassphrase(new String(this.edtKeyPassphrase.getPassword()));
            this.thereAreChanges();
            
        }
        
    }                                            

    /**
     * Typing a certificate path is handled like the browse button: the field text is copied into
     * the model only when it differs.
     */
    private void edtServerCertAndKeyKeyReleased(KeyEvent evt) {                                                
        
        if (this.fUpdating) {
            return;
        }
        
        if (!this.data.getPEMEncodedServerCertAndKeyFileName().equals((this.edtServerCertAndKey.getText()))) {
            
            this.data.setPEMEncodedServerCertAndKeyFileName(this.edtServerCertAndKey.getText());
            this.thereAreChanges();
            
        }
        
    }                                               

    /**
     * Same compare-then-store rule for the trusted CA directory typed by hand.
     */
    private void edtTrustedCAsFolderKeyReleased(KeyEvent evt) {                                                
        
        if (this.fUpdating) {
            return;
        }
        
        if (!this.data.getTrustedCACertsDirectory().equals((this.edtTrustedCAsFolder.getText()))) {
            
            this.data.setTrustedCACertsDirectory(this.edtTrustedCAsFolder.getText());
            this.thereAreChanges();
            
        }
        
    }                                               

    /**
     * Toggling client authentication writes the flag only if it differs from the model, so the
     * change flag reflects real edits.
     */
    private void cbRequireClientAuthenticationActionPerformed(ActionEvent evt) {                                                              

        if (this.fUpdating) {
            return;
        }
        
        if (this.data.getRequireClientAuthentication() != this.cbRequireClientAuthentication.isSelected()) {
            
            this.data.setRequireClientAuthentication(this.cbRequireClientAuthentication.isSelected());
            this.thereAreChanges();
            
        }
        
    }                                                             

    /**
     * Turns the chosen TLS level into the four model flags (allow, implicit, enforce explicit,
     * enforce PROT P). Each flag is written only when it differs, and each changed flag calls
     * thereAreChanges; repeated calls are harmless. The settings per index are: 0 = all off; 1 =
     * allow only; 2 = allow and enforce explicit; 3 = allow, enforce explicit and PROT P; 4 =
     * allow and implicit. loadSettings maps them back to the same index. For example, index 3
     * stores (true, false, true, true), which reloads as 3.
     */
    private void comboTLSLevelActionPerformed(ActionEvent evt) {                                              

        if (this.fUpdating) {
            return;
        }
        
        switch (this.comboTLSLevel.getSelectedIndex()) {
            
            // "Disallow" clears all four flags. Leftover enforce flags would still not change the
            // reloaded index, because allow is checked first.
            case 0:
                if (this.data.getAllowTLS()) {
                    this.data.setAllowTLS(false);
                    this.thereAreChanges();
                }
                if (this.data.getImplicitTLS()) {
                    this.data.setImplicitTLS(false);
                    this.thereAreChanges();
                }
                if (this.data.getEnforceExplicitTLSWhenNotImplicit()) {
                    this.data.setEnforceExplicitTLSWhenNotImplicit(false);
                    this.thereAreChanges();
                }
                if (this.data.getEnforcePROTPWhenExplicit()) {
                    this.data.setEnforcePROTPWhenExplicit(false);
                    this.thereAreChanges();
                }
                break;
                
            // Explicit TLS, optional on both channels: only allow stays set.
            case 1:
                if (!this.data.getAllowTLS()) {
                    this.data.setAllowTLS(true);
                    this.thereAreChanges();
                }
                if (this.data.getImplicitTLS()) {
                    this.data.setImplicitTLS(false);
                    this.thereAreChanges();
                }
                if (this.data.getEnforceExplicitTLSWhenNotImplicit()) {
                    this.data.setEnforceExplicitTLSWhenNotImplicit(false);
                    this.thereAreChanges();
                }
                if (this.data.getEnforcePROTPWhenExplicit()) {
                    this.data.setEnforcePROTPWhenExplicit(false);
                    this.thereAreChanges();
                }
                break;
                
            // Explicit TLS enforced on the control connection: PROT P enforcement is cleared so
            // that reload maps to index 2, not 3.
            case 2:
                if (!this.data.getAllowTLS()) {
                    this.data.setAllowTLS(true);
                    this.thereAreChanges();
                }
                if (this.data.getImplicitTLS()) {
                    this.data.setImplicitTLS(false);
                    this.thereAreChanges();
                }
                if (!this.data.getEnforceExplicitTLSWhenNotImplicit()) {
                    this.data.setEnforceExplicitTLSWhenNotImplicit(true);
                    this.thereAreChanges();
                }
                if (this.data.getEnforcePROTPWhenExplicit()) {
                    this.data.setEnforcePROTPWhenExplicit(false);
                    this.thereAreChanges();
                }
                break;
                
            // Explicit TLS enforced on both the control and the data channel.
            case 3:
                if (!this.data.getAllowTLS()) {
                    this.data.setAllowTLS(true);
                    this.thereAreChanges();
                }
                if (this.data.getImplicitTLS()) {
                    this.data.setImplicitTLS(false);
                    this.thereAreChanges();
                }
                if (!this.data.getEnforceExplicitTLSWhenNotImplicit()) {
                    this.data.setEnforceExplicitTLSWhenNotImplicit(true);
                    this.thereAreChanges();
                }
                if (!this.data.getEnforcePROTPWhenExplicit()) {
                    this.data.setEnforcePROTPWhenExplicit(true);
                    this.thereAreChanges();
                }
                break;
                
            // Implicit TLS: both enforce flags are cleared. Reload would map implicit to index 4
            // anyway, but this keeps the stored flags consistent.
            case 4:
                if (!this.data.getAllowTLS()) {
                    this.data.setAllowTLS(true);
                    this.thereAreChanges();
                }
                if (!this.data.getImplicitTLS()) {
                    this.data.setImplicitTLS(true);
                    this.thereAreChanges();
                }
                if (this.data.getEnforceExplicitTLSWhenNotImplicit()) {
                    this.data.setEnforceExplicitTLSWhenNotImplicit(false);
                    this.thereAreChanges();
                }
                if (this.data.getEnforcePROTPWhenExplicit()) {
                    this.data.setEnforcePROTPWhenExplicit(false);
                    this.thereAreChanges();
                }
                break;
            
        }
        
    }                                             

    /**
     * The external IP field is stored on each key release, only when its text differs from the
     * model.
     */
    private void edtExternalIPKeyReleased(KeyEvent evt) {                                          

        if (this.fUpdating) {
            return;
        }
        
        if (!this.data.getExternalIPOfThisServer().equals(this.edtExternalIP.getText())) {
            
            this.data.setExternalIPOfThisServer(this.edtExternalIP.getText());
            this.thereAreChanges();
            
        }
        
    }                                         

    /**
     * Runs for each spinner value change, from the arrows or a committed edit. The spinner is
     * created with setValue(2100), so its model holds Integer values, which makes the cast hold.
     * Example: stepping from 2100 to 2101 stores port 2101 and enables Save.
     */
    private void edtPortStateChanged(ChangeEvent evt) {                                    

        if (this.fUpdating) {
            return;
        }
        
        if (this.data.getServerPort() != ((Integer) this.edtPort.getValue()).intValue()) {
            
            this.data.setServerPort(((Integer) this.edtPort.getValue()).intValue());
            this.thereAreChanges();
            
        }
        
    }                                   

    /**
     * Reacts to input-method text changes with the same comparison as the change listener. The
     * inequality check stops an event that reaches both listeners from being recorded twice.
     */
    private void edtPortInputMethodTextChanged(InputMethodEvent evt) {                                               

        if (this.fUpdating) {
            return;
        }
        
        if (this.data.getServerPort() != ((Integer) this.edtPort.getValue()).intValue()) {
            
            this.data.setServerPort(((Integer) this.edtPort.getValue()).intValue());
            this.thereAreChanges();
            
        }
        
    }                                              

    /**
     * Writes the log-events flag only when it differs from the model. ServerThread reads the saved
     * flag to decide whether to start logging.
     */
    private void cbLogEventsActionPerformed(ActionEvent evt) {                                            

        if (this.fUpdating) {
            return;
        }
        
        if (this.data.getLogEvents() != this.cbLogEvents.isSelected()) {
            
            this.data.setLogEvents(this.cbLogEvents.isSelected());
            this.thereAreChanges();
            
        }
        
    }                                           

    /**
     * Same compare-then-store rule for the append-to-log-files flag.
     */
    private void cbAppendLogsActionPerformed(ActionEvent evt) {                                             

        if (this.fUpdating) {
            return;
        }
        
        if (this.data.getLogAppend() != this.cbAppendLogs.isSelected()) {
            
            this.data.setLogAppend(this.cbAppendLogs.isSelected());
            this.thereAreChanges();
            
        }
        
    }                                            

    /**
     * Writes the active flag into the selected user's record. When the user combo shows the
     * placeholder or an unknown name, userExists fails and nothing is stored, although the
     * checkbox keeps its new state.
     */
    private void cbAccountIsActiveActionPerformed(ActionEvent evt) {                                             

        if (this.fUpdating) {
            return;
        }
        
        String userName = (String) this.comboUsers.getSelectedItem();
        if (this.data.userExists(userName)) {
            
            // The User object is fetched once and changed in place, so the edit stays in
            // data.getUsersList().
            User user = this.data.getUser(userName);
            if (user.getAccountIsActive() != this.cbAccountIsActive.isSelected()) {
                
                user.setAccountIsActive(this.cbAccountIsActive.isSelected());
                this.thereAreChanges();
                
            }
            
        }
        
    }                                            

    /**
     * Same pattern as the account-active handler, for the rule that the passphrase must be
     * correct.
     */
    private void cbRequirePassphraseToBeCorrectActionPerformed(ActionEvent evt) {                                                               

        if (this.fUpdating) {
            return;
        }
        
        String userName = (String) this.comboUsers.getSelectedItem();
        if (this.data.userExists(userName)) {
            
            User user = this.data.getUser(userName);
            if (user.getRequirePassphraseToBeCorrect() != this.cbRequirePassphraseToBeCorrect.isSelected()) {
                
                user.setRequirePassphraseToBeCorrect(this.cbRequirePassphraseToBeCorrect.isSelected());
                this.thereAreChanges();
                
            }
            
        }
        
    }                                                              

    /**
     * Stores the opening folder chosen in its combo as the opening directory of the group selected
     * in comboGroups. Choosing the placeholder stores TFTPProtocolStatics.EMPTY, the same value
     * new groups start with.
     */
    private void comboOpeningFolderActionPerformed(ActionEvent evt) {                                                   

        if (this.fUpdating) {
            return;
        }
        
        if (this.data.getGroupsList().size() > 0) {
            
            for (int i = 0; i <= this.data.getGroupsList().size() - 1; i++) {
                
                // Only the first group whose name equals the selection is updated, and the loop
                // stops there.
                if (this.comboGroups.getSelectedItem().equals(this.data.getGroupsList().get(i).getGroupName())) {
                
                    if (!this.comboOpeningFolder.getSelectedItem().equals(this.data.getGroupsList().get(i).getOpeningDirectory())) {
                        
                        this.data.getGroupsList().get(i).setOpeningDirectory((String) this.comboOpeningFolder.getSelectedItem());
                        this.thereAreChanges();
                        
                    }
                    break;
                    
                }
                
            }
            
        }
        
    }                                                  

    /**
     * Adds a user after two prompts: first the name, then the passphrase. Cancelling either prompt
     * returns null and nothing changes; an existing name is rejected with a message. A new user
     * starts active, with the passphrase required to be correct and with group
     * TFTPProtocolStatics.EMPTY. The account checkboxes are ticked to match.
     */
    private void btnAddUserActionPerformed(ActionEvent evt) {                                           

        String newUserName, passphrase;
        
        newUserName = JOptionPane.showInputDialog(this, "Enter new username", "Add new user", JOptionPane.QUESTION_MESSAGE);
        if (newUserName != null) {
            
            if (this.data.userExists(newUserName)) {
                
                JOptionPane.showMessageDialog(this, "Username \"" + newUserName + "\"" + " already exists!", "Duplicate name error", JOptionPane.ERROR_MESSAGE);
                
            } else {
                
                passphrase = JOptionPane.showInputDialog(this, "Enter passphrase for \"" + newUserName + "\"", "Please enter passphrase for new user", JOptionPane.QUESTION_MESSAGE);
                if (passphrase != null) {
                    
                    // The additions to the user combo fire ActionEvents. The guard keeps
                    // comboUsersActionPerformed from running before the record is complete.
                    this.startUpdate();
                    
                    User newUser = new User();
                    newUser.setUserName(newUserName);
                    newUser.setPassphrase(passphrase);
                    newUser.setAccountIsActive(true); this.cbAccountIsActive.setSelected(true);
                    newUser.setRequirePassphraseToBeCorrect(true); this.cbRequirePassphraseToBeCorrect.setSelected(true);
                    newUser.setGroupName(TFTPProtocolStatics.EMPTY);
                    
                    // The new record is appended to the model list and to the end of the combo, so
                    // list index plus one still equals combo index.
                    this.data.getUsersList().add(newUser);
                    this.comboUsers.addItem(newUser.getUserName());
                    this.comboUsers.setSelectedItem(newUser.getUserName());
                    
                    this.endUpdate();
                    // thereAreChanges comes after endUpdate because it does nothing while the
                    // guard is set. onUserSelected then resets the membership and group widgets
                    // for a user without a group.
                    this.thereAreChanges();
                    this.onUserSelected();
                    
                    JOptionPane.showMessageDialog(this, "User \"" + newUser.getUserName() + "\"" + " was added. Don't forget to select group membership.", "New user added successfully", JOptionPane.INFORMATION_MESSAGE);
                
                }
                
            }
            
        }
        
    }                                          

    /**
     * Renames the selected user in place: the same User object keeps its passphrase, flags and
     * group. It refuses the placeholder or unknown names, an unchanged name and a name another
     * user already has. Cancelling the prompt returns silently. The renamed entry moves to the end
     * of the user combo, so combo order no longer matches list order until the next load.
     */
    private void btnRenameUserActionPerformed(ActionEvent evt) {                                              

        String newUserName;
        String oldUserName;
        
        oldUserName = (String) this.comboUsers.getSelectedItem();
        
        if ((oldUserName.equals(TFTPProtocolStatics.EMPTY)) || (!this.data.userExists(oldUserName))) {

            JOptionPane.showMessageDialog(this, "No user selected! Cannot rename unnamed user.", "Cannot rename unnamed user", JOptionPane.ERROR_MESSAGE);
            return;
            
        }
        
        User user = this.data.getUser(oldUserName);
        // The old name is taken from the record itself, so the later removeItem and the success
        // message use the name stored in the model.
        oldUserName = user.getUserName();
        newUserName = JOptionPane.showInputDialog(this, "Enter new username for \"" + this.comboUsers.getSelectedItem() + "\"", "Rename user", JOptionPane.QUESTION_MESSAGE);
        if (newUserName == null) {
            return;
        } else if (newUserName.equals(oldUserName)) {
            
            JOptionPane.showMessageDialog(this, "An identical username was given! User \"" + newUserName + "\" was left unchanged.", "New username identical to old username", JOptionPane.ERROR_MESSAGE);
            return;
            
        } else if (this.data.userExists(newUserName)) {
            
            JOptionPane.showMessageDialog(this, "Username \"" + newUserName + "\"" + " already exists!", "Duplicate name error", JOptionPane.ERROR_MESSAGE);
            return;
            
        }
        
        this.startUpdate();
        
        // Moving the selection to the placeholder first means removeItem never removes the
        // selected entry. The combo model therefore does not pick a neighbouring user as the new
        // selection.
        this.comboUsers.setSelectedItem(TFTPProtocolStatics.EMPTY);
        this.comboUsers.removeItem(oldUserName);
        
        // Only the name changes. Group membership and passphrase stay on the same record.
        user.setUserName(newUserName);
        this.comboUsers.addItem(user.getUserName());
        this.comboUsers.setSelectedItem(user.getUserName());
        
        this.endUpdate();
        this.thereAreChanges();
        
        JOptionPane.showMessageDialog(this, "Name of user \"" + oldUserName + "\"" + " was changed to \"" + newUserName + "\".", "Username was changed successfully", JOptionPane.INFORMATION_MESSAGE);
        
    }                                             

    /**
     * Deletes the selected user after a YES/NO/CANCEL confirmation; only YES deletes. The
     * placeholder and unknown names are refused before the dialog appears.
     */
    private void btnDeleteUserActionPerformed(ActionEvent evt) {                                              

        String userName;
        
        userName = (String) this.comboUsers.getSelectedItem();

        if ((userName.equals(TFTPProtocolStatics.EMPTY)) || (!this.data.userExists(userName))) {
            
            JOptionPane.showMessageDialog(this, "No user selected! Cannot delete unnamed user.", "Cannot delete unnamed user", JOptionPane.ERROR_MESSAGE);
            return;
            
        }
        
        if (JOptionPane.showConfirmDialog(this, "Are you absolutely sure you want to delete user \"" + userName + "\"??" 
                                                                                   + "\r\n" + "Warning: if you press yes, user \"" + userName + "\" will be deleted permanently!", "Confirm user delete", JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
            
            this.startUpdate();
            
            // The record is fetched before the combo changes, so both the combo entry and the list
            // element are removed by the same identity.
            User oldUser = this.data.getUser(userName);

            this.comboUsers.setSelectedItem(TFTPProtocolStatics.EMPTY);
            this.comboUsers.removeItem(oldUser.getUserName());
            this.data.getUsersList().remove(oldUser);
            
            // With the placeholder now selected, onUserSelected resets the group widgets and ticks
            // both account checkboxes. Its own startUpdate/endUpdate pair leaves fUpdating false
            // on return, so the endUpdate after it has nothing left to clear.
            this.onUserSelected();
            
            this.endUpdate();
            this.thereAreChanges();
            
            JOptionPane.showMessageDialog(this, "User \"" + userName + "\"" + " was deleted!", "Username was deleted successfully", JOptionPane.INFORMATION_MESSAGE);
            
        }
        
    }                                             

    /**
     * Replaces the selected user's passphrase. The input dialog is prefilled with the current one.
     * The placeholder is refused, and Cancel or an unchanged passphrase each show a message and
     * leave data untouched; only a different value is stored and flagged as a change.
     */
    private void btnResetPassphraseActionPerformed(ActionEvent evt) {                                                   

        String userName, passphrase;
        String oldPassphrase;
        
        userName = (String) this.comboUsers.getSelectedItem();
        // Stays null if no user matches the selection. The dialog then opens empty, and the second
        // loop finds no record and stores nothing.
        oldPassphrase = null;
        
        if (userName.equals(TFTPProtocolStatics.EMPTY)) {
            
            JOptionPane.showMessageDialog(this, "No user selected! Cannot change passphrase of an unnamed user.", "Cannot change passphrase of an unnamed user", JOptionPane.ERROR_MESSAGE);
            return;
            
        }
        
        if (this.data.getUsersList().size() > 0) {
            
            for (int i = 0; i <= this.data.getUsersList().size() - 1; i++) {
                
                if (userName.equals(this.data.getUsersList().get(i).getUserName())) {
                    
                    oldPassphrase = this.data.getUsersList().get(i).getPassphrase();
                    break;
                    
                }
                
            }
            
        }
        
        // This JOptionPane overload returns Object. With null selection values it shows a text
        // field preset to the initial value, here the old passphrase.
        passphrase = (String) JOptionPane.showInputDialog(this, "Enter new passphrase for \"" + userName + "\"", "Please enter passphrase", JOptionPane.QUESTION_MESSAGE, null, null, oldPassphrase);
        if (passphrase == null) {

            JOptionPane.showMessageDialog(this, "User abort. Passphrase of \"" + userName + "\"" + " was left unchanged.", "Unchanged passphrase for user", JOptionPane.INFORMATION_MESSAGE);
            return;
            
        }
        
        if (this.data.getUsersList().size() > 0) {
            
            for (int i = 0; i <= this.data.getUsersList().size() - 1; i++) {
                
                if (userName.equals(this.data.getUsersList().get(i).getUserName())) {
                    
                    // Equality with the old passphrase is reported as unchanged, so Save is not
                    // enabled for a no-op.
                    if (this.data.getUsersList().get(i).getPassphrase().equals(passphrase)) {
                        
                        JOptionPane.showMessageDialog(this, "Passphrase of \"" + userName + "\"" + " was left unchanged.", "Unchanged passphrase for user", JOptionPane.INFORMATION_MESSAGE);
                        return;
                        
                    }
                    
                    this.data.getUsersList().get(i).setPassphrase(passphrase);
                    this.thereAreChanges();
                    
                    JOptionPane.showMessageDialog(this, "Changed passphrase of \"" + userName + "\"" , "Passphrase of user was changed successfully", JOptionPane.INFORMATION_MESSAGE);
                    return;
                        
                }
                
            }
            
        }
        
    }                                                  

    /**
     * Adds an empty group after prompting for a unique name. Every path through the loop body ends
     * with newGroupName null, so one prompt is shown per click. The name is either rejected as a
     * duplicate, cancelled or added. A new group has no folders and the placeholder as opening
     * directory.
     */
    private void btnAddGroupActionPerformed(ActionEvent evt) {                                            

        String newGroupName = "";
        
        while (newGroupName != null) {
            
            newGroupName = JOptionPane.showInputDialog(this, "Enter new groupname", "Add new group", JOptionPane.QUESTION_MESSAGE);
            if (newGroupName != null) {

                if (this.data.getGroupsList().size() >= 0) {

                    // Compares against every existing group name by exact String.equals, so names
                    // that differ only in case are accepted as distinct.
                    for (int i = 0; i <= this.data.getGroupsList().size() - 1; i++) {

                        if (this.data.getGroupsList().get(i).getGroupName().equals(newGroupName)) {

                            JOptionPane.showMessageDialog(this, "Groupname \"" + newGroupName + "\"" + " already exists!", "Duplicate name error", JOptionPane.ERROR_MESSAGE);
                            newGroupName = null;
                            break;

                        }

                    }

                }
                
            }
            
            if (newGroupName != null) {

                this.startUpdate();
                
                // The folder combos and rights are reset under the guard, because the new group
                // has no folders to show.
                this.clearFolders();
                this.clearUserRights();
            
                Group newGroup = new Group();
                newGroup.setGroupName(newGroupName);
                newGroup.setOpeningDirectory(TFTPProtocolStatics.EMPTY);

                // The name is appended to the model list and to both group combos, keeping the two
                // combos in step.
                this.data.getGroupsList().add(newGroup);
                this.comboGroups.addItem(newGroup.getGroupName());
                this.comboGroupMembership.addItem(newGroup.getGroupName());
                
                this.endUpdate();
                this.thereAreChanges();
                
                // This runs after endUpdate on purpose: the selection fires
                // comboGroupsActionPerformed, and so onGroupSelected, which shows the new group's
                // empty folder list.
                this.comboGroups.setSelectedItem(newGroup.getGroupName());
                
                JOptionPane.showMessageDialog(this, "Group \"" + newGroup.getGroupName() + "\"" + " was added.", "New group added successfully", JOptionPane.INFORMATION_MESSAGE);
                newGroupName = null;
                
            }
            
        }
        
    }                                           

    /**
     * Renames the selected group in place and moves every member user to the new name, so folders
     * and membership survive. The placeholder, an unchanged name and a name another group has are
     * refused with a message; Cancel ends the loop. A successful rename also sets the loop
     * variable to null, so each click handles one prompt.
     */
    private void btnRenameGroupActionPerformed(ActionEvent evt) {                                               

        String newGroupName = "";
        
        if (this.comboGroups.getSelectedItem().equals(TFTPProtocolStatics.EMPTY)) {

            JOptionPane.showMessageDialog(this, "No group selected! Cannot rename unnamed group.", "Cannot rename unnamed group", JOptionPane.ERROR_MESSAGE);
            return;
            
        }
        
        while (newGroupName != null) {
            
            newGroupName = JOptionPane.showInputDialog(this, "Enter new groupname for \"" + this.comboGroups.getSelectedItem() + "\"", "Rename group", JOptionPane.QUESTION_MESSAGE);
            if (newGroupName != null) {
                
                // An unchanged name sets the variable to null and continues. The loop condition
                // then fails, so nothing is renamed.
                if (this.comboGroups.getSelectedItem().equals(newGroupName)) {
                                                          
                    JOptionPane.showMessageDialog(this, "An identical groupname was given! Group \"" + newGroupName + "\" was left unchanged.", "New groupname identical to old groupname", JOptionPane.ERROR_MESSAGE);
                    newGroupName = null;
                    continue;

                }

                if (this.data.getGroupsList().size() > 0) {
                
                    for (int i = 0; i <= this.data.getGroupsList().size() - 1; i++) {

                        if (this.data.getGroupsList().get(i).getGroupName().equals(newGroupName)) {

                            JOptionPane.showMessageDialog(this, "Groupname \"" + newGroupName + "\"" + " already exists!", "Duplicate name error", JOptionPane.ERROR_MESSAGE);
                            newGroupName = null;
                            break;

                        }

                    }
                    
                }
                
            }
            
            // Reached with a non-null name only when the prompt was not cancelled and both checks
            // passed.
            if (newGroupName != null) {
            
                for (int i = 0; i <= this.data.getGroupsList().size() - 1; i++) {

                    if (this.data.getGroupsList().get(i).getGroupName().equals(this.comboGroups.getSelectedItem())) {

                        this.startUpdate();
                        
                        // The old name is saved before setGroupName, because member users are
                        // found by it further down.
                        String oldGroupName = this.data.getGroupsList().get(i).getGroupName();
                        
                        // Selecting the placeholder before removeItem keeps the combo model from
                        // choosing a neighbouring group while the entry is removed.
                        this.comboGroups.setSelectedItem(TFTPProtocolStatics.EMPTY);
                        this.comboGroups.removeItem(this.data.getGroupsList().get(i).getGroupName());
                        
                        // The same name is removed from the membership combo, selecting its
                        // placeholder first if needed, so both group combos keep identical
                        // contents.
                        for (int j = 0; j <= this.comboGroupMembership.getItemCount() - 1; j++) {
                            
                            if (this.comboGroupMembership.getItemAt(j).equals(this.data.getGroupsList().get(i).getGroupName())) {
                                
                                this.comboGroupMembership.setSelectedItem(TFTPProtocolStatics.EMPTY);
                                this.comboGroupMembership.removeItem(this.data.getGroupsList().get(i).getGroupName());
                                break;
                                
                            }
                            
                        }
                        
                        // The Group object keeps its folders and opening directory; only its name
                        // changes.
                        this.data.getGroupsList().get(i).setGroupName(newGroupName);

                        // The new name is appended at the end of both combos. Combo order then
                        // differs from list order until the next load, and the matching code
                        // searches by name rather than by index.
                        this.comboGroups.addItem(this.data.getGroupsList().get(i).getGroupName());
                        this.comboGroups.setSelectedItem(this.data.getGroupsList().get(i).getGroupName());
                        
                        this.comboGroupMembership.addItem(this.data.getGroupsList().get(i).getGroupName());
                        this.comboGroupMembership.setSelectedItem(this.data.getGroupsList().get(i).getGroupName());
                        
                        // Example: users alice and bob in "staff" and carol in "guests"; renaming
                        // staff to team changes only alice and bob to "team".
                        for (int j = 0; j <= this.data.getUsersList().size() - 1; j++) {
                            
                            if (this.data.getUsersList().get(j).getGroupName().equals(oldGroupName)) {
                                
                                this.data.getUsersList().get(j).setGroupName(newGroupName);
                                
                            }
                            
                        }
                        
                        // The combo selections were made under the guard, so no handler
                        // re-populated the folders. The group object is unchanged, so the folders
                        // already shown stay correct.
                        this.endUpdate();
                        this.thereAreChanges();

                        JOptionPane.showMessageDialog(this, "Name of group \"" + oldGroupName + "\"" + " was changed to \"" + newGroupName + "\".", "Groupname was changed successfully", JOptionPane.INFORMATION_MESSAGE);
                        newGroupName = null;
                        break;

                    }

                }
                
            }
            
        }
        
    }                                              

    /**
     * Deletes the selected group after a YES/NO/CANCEL confirmation. A non-blocking warning comes
     * first if any user belongs to it. On YES, members are moved to TFTPProtocolStatics.EMPTY, and
     * the group leaves both combos and the model.
     */
    private void btnDeleteGroupActionPerformed(ActionEvent evt) {                                               

        String groupName;
        
        groupName = (String) this.comboGroups.getSelectedItem();
        
        if (groupName.equals(TFTPProtocolStatics.EMPTY)) {

            JOptionPane.showMessageDialog(this, "No group selected! Cannot delete unnamed group.", "Cannot delete unnamed group", JOptionPane.ERROR_MESSAGE);
            return;
            
        }
        
        // Only the first member found triggers the warning; the break stops the scan.
        if (this.data.getUsersList().size() > 0) {

            for (int i = 0; i <= this.data.getUsersList().size() - 1; i++) {

                if (this.data.getUsersList().get(i).getGroupName().equals(groupName)) {

                    JOptionPane.showMessageDialog(this, "One or more users are part of group \"" + groupName + "\"!", "Advance warning", JOptionPane.WARNING_MESSAGE);
                    break;

                }

            }
            
        }
        
        if (groupName != null) {
            
            if (JOptionPane.showConfirmDialog(this, "Are you absolutely sure you want to delete group \"" + groupName + "\"??" 
                                                                                       + "\r\n" + "Warning: if you press yes, group \"" + groupName + "\" will be deleted permanently!", "Confirm group delete", JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {

                if (this.data.getUsersList().size() > 0) {

                    for (int i = 0; i <= this.data.getUsersList().size() - 1; i++) {

                        if (groupName.equals(this.data.getUsersList().get(i).getGroupName())) {

                            // Members are detached rather than deleted, so their accounts survive
                            // with no group.
                            this.data.getUsersList().get(i).setGroupName(TFTPProtocolStatics.EMPTY);

                        }

                    }

                }

                if (this.data.getGroupsList().size() > 0) {

                    for (int i = 0; i <= this.data.getGroupsList().size() - 1; i++) {

                        if (groupName.equals(this.data.getGroupsList().get(i).getGroupName())) {

                            // This runs without the update guard. Moving the membership combo to
                            // the placeholder fires comboGroupMembershipActionPerformed, which
                            // also selects the placeholder group and writes EMPTY into the
                            // selected user's record if it differs.
                            if (this.comboGroupMembership.getSelectedItem().equals(groupName)) {
                                
                                this.comboGroupMembership.setSelectedItem(TFTPProtocolStatics.EMPTY);
                                
                            }
                            
                            this.comboGroupMembership.removeItem(this.data.getGroupsList().get(i).getGroupName());
                            
                            // Also unguarded: selecting the placeholder group runs
                            // onGroupSelected, which clears the folder combos and rights before
                            // the group entry is removed.
                            this.comboGroups.setSelectedItem(TFTPProtocolStatics.EMPTY);
                            this.comboGroups.removeItem(this.data.getGroupsList().get(i).getGroupName());
                            
                            // The group is removed from the model only after both combos no longer
                            // list it. The break then ends the scan, because indices would shift
                            // after the removal.
                            this.data.getGroupsList().remove(this.data.getGroupsList().get(i));

                            this.thereAreChanges();

                            JOptionPane.showMessageDialog(this, "Group \"" + groupName + "\"" + " was deleted!", "Group was deleted successfully", JOptionPane.INFORMATION_MESSAGE);
                            break;

                        }

                    }

                }

            }
            
        }
        
    }                                              

    /**
     * Adds a directory to the selected group. The user picks it with Dialogs.openDialog into a
     * throwaway text field. A path that does not exist on this machine is rejected. The rest is
     * passed through Utils.validateDirectory, and that result is what is stored and compared. A
     * duplicate is refused and the existing entry is selected instead. Otherwise the new Folder is
     * appended to the group and to both folder combos.
     */
    private void btnAddFolderActionPerformed(ActionEvent evt) {                                             

        String directory;
        JTextField aTextField = new JTextField();
        
        Dialogs.openDialog(aTextField, true, "Select the folder you want to add for \"" + this.comboGroups.getSelectedItem() + "\"");
        directory = aTextField.getText();
        if (!(new File(directory)).exists()) {
            
            JOptionPane.showMessageDialog(this, "Selected folder \"" + directory + "\" does not exist!!", "Selected folder does not exist", JOptionPane.ERROR_MESSAGE);
            return;

        }
        // Validation happens after the existence check, so the existence test uses the text
        // exactly as the dialog returned it.
        directory = Utils.validateDirectory(directory);
        
        Folder folder = new Folder();
        folder.setFolderName(directory);
        
        // The group is found by the name selected in comboGroups. If no group has that name, the
        // loop matches nothing and the folder is dropped without a message.
        if (this.data.getGroupsList().size() > 0) {
        
            for (int i = 0; i <= this.data.getGroupsList().size() - 1; i++) {
                
                if (this.data.getGroupsList().get(i).getGroupName().equals(this.comboGroups.getSelectedItem())) {
                    
                    //check for duplicate directory
                    if (this.data.getGroupsList().get(i).getFoldersList().size() >= 0) {
                        
                        for (int j = 0; j <= this.data.getGroupsList().get(i).getFoldersList().size() - 1; j++) {
                            
                            // Existing names are validated again before comparing, so two
                            // spellings that validateDirectory turns into the same string count as
                            // duplicates.
                            if (directory.equals(Utils.validateDirectory(this.data.getGroupsList().get(i).getFoldersList().get(j).getFolderName()))) {
                                
                                JOptionPane.showMessageDialog(this, "Selected folder \"" + directory + "\" already in list!", "Selected folder already in list", JOptionPane.ERROR_MESSAGE);

                                //select existing folder in list:
                                for (int k = 0; k <= this.comboFolders.getItemCount() - 1; k++) {
                                    
                                    // Combo items are validated the same way, so the existing
                                    // entry is found even if it was stored in another spelling.
                                    if (directory.equals(Utils.validateDirectory((String) this.comboFolders.getItemAt(k)))) {
                                        
                                        this.comboFolders.setSelectedIndex(k);
                                        // setSelectedIndex already fires
                                        // comboFoldersActionPerformed while unguarded. The
                                        // explicit call makes sure the rights of the existing
                                        // folder are shown even if the index was already selected.
                                        this.onFolderSelected();
                                        break;
                                        
                                    }
                                    
                                }
                                
                                // Setting directory to null marks the duplicate case, so the add
                                // block below is skipped.
                                directory = null;
                                break;
                                
                            }
                            
                        }
                        
                    }
                    
                    //add new directory
                    if (directory != null) {
                        
                        // The folder is appended to the model and to both folder combos. Selecting
                        // it unguarded then runs onFolderSelected, which shows the new folder's
                        // rights as the Folder constructor left them.
                        this.data.getGroupsList().get(i).getFoldersList().add(folder);
                        this.comboFolders.addItem(folder.getFolderName());
                        this.comboOpeningFolder.addItem(folder.getFolderName());
                        this.comboFolders.setSelectedItem(folder.getFolderName());
                        
                        this.thereAreChanges();
                        
                        JOptionPane.showMessageDialog(this, "Folder \"" + directory + "\"" + " was added to the list!", "Folder was added successfully", JOptionPane.INFORMATION_MESSAGE);
                        
                    }
                    
                    // The break stops after the first group with the selected name, whether or not
                    // a folder was added.
                    break;
                    
                }
                
            }
            
        }
        
    }                                            

    /**
     * Removes the selected folder from the selected group after a YES/NO/CANCEL confirmation. If
     * the folder was the group's opening directory, that is reset to TFTPProtocolStatics.EMPTY.
     * The placeholder is refused before the dialog appears.
     */
    private void btnDeleteFolderActionPerformed(ActionEvent evt) {                                                

        String folderName;
        
        folderName = (String) this.comboFolders.getSelectedItem();
        
        if (folderName.equals(TFTPProtocolStatics.EMPTY)) {

            JOptionPane.showMessageDialog(this, "No folder selected! Cannot delete unnamed folder.", "Cannot delete unnamed folder", JOptionPane.ERROR_MESSAGE);
            return;
            
        }
        
        if (this.data.getGroupsList().size() > 0) {

            for (int i = 0; i <= this.data.getGroupsList().size() - 1; i++) {

                if (this.data.getGroupsList().get(i).getGroupName().equals(this.comboGroups.getSelectedItem())) {
                    
                    if (this.data.getGroupsList().get(i).getFoldersList().size() > 0) {

                        for (int j = 0; j <= this.data.getGroupsList().get(i).getFoldersList().size() - 1; j++) {

                            if (this.data.getGroupsList().get(i).getFoldersList().get(j).getFolderName().equals(folderName)) {

                                if (JOptionPane.showConfirmDialog(this, "Are you absolutely sure you want to remove folder \"" + folderName + "\"??" 
                                                                                                    + "\r\n" + "Warning: if you press yes, folder \"" + folderName + "\" will be removed from the list!", "Confirm folder removal", JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {

                                    // Selecting the folder placeholder unguarded runs
                                    // onFolderSelected, which unticks the rights because no folder
                                    // has the placeholder's name in this group.
                                    this.comboFolders.setSelectedItem(TFTPProtocolStatics.EMPTY);
                                    this.comboFolders.removeItem(this.data.getGroupsList().get(i).getFoldersList().get(j).getFolderName());
                                    // If the opening-folder combo shows this folder, it moves to
                                    // the placeholder before the item goes. That unguarded change
                                    // runs comboOpeningFolderActionPerformed, which stores EMPTY
                                    // as the group's opening directory.
                                    if (this.comboOpeningFolder.getSelectedItem().equals(this.data.getGroupsList().get(i).getFoldersList().get(j).getFolderName())) {
                                        this.comboOpeningFolder.setSelectedItem(TFTPProtocolStatics.EMPTY);
                                    }
                                    this.comboOpeningFolder.removeItem(this.data.getGroupsList().get(i).getFoldersList().get(j).getFolderName());
                                    
                                    // This check also covers the case where the group's opening
                                    // directory is this folder but the combo was showing something
                                    // else.
                                    if (this.data.getGroupsList().get(i).getOpeningDirectory().equals(this.data.getGroupsList().get(i).getFoldersList().get(j).getFolderName())) {
                                        this.data.getGroupsList().get(i).setOpeningDirectory(TFTPProtocolStatics.EMPTY);
                                    }
                                    // The folder is removed by element after the combos are
                                    // updated. The breaks that follow stop at once, so the shifted
                                    // indices are never used.
                                    this.data.getGroupsList().get(i).getFoldersList().remove(this.data.getGroupsList().get(i).getFoldersList().get(j));
                                    
                                    this.thereAreChanges();

                                    JOptionPane.showMessageDialog(this, "Folder \"" + folderName + "\"" + " was removed from the list!", "Folder was removed successfully", JOptionPane.INFORMATION_MESSAGE);

                                }
                                break;

                            }

                        }

                    }
                    break;
                    
                }
                
            }
            
        }
        
    }                                               

    /**
     * Persists the model and disables both Save and Reload. They come back on at the next real
     * change, through thereAreChanges.
     */
    private void btnSaveChangesActionPerformed(ActionEvent evt) {                                               
        
        this.saveSettings();
        
        this.btnSaveChanges.setEnabled(false);
        
        this.btnReload.setEnabled(false);
        
    }                                              

    /**
     * Runs the protocol server off the Swing event thread. It starts the server only if a
     * configuration file exists. After starting, the thread stays in a sleep loop until
     * interrupted, also while it sleeps, then stops logging.
     */
    public static class ServerThread extends Thread {
        
        /**
         * Public so the Stop handler can reach the running server to deactivate it, and can null
         * the field afterwards. Each ServerThread creates its own TFTPServer, separate from the
         * editor's data object.
         */
        public TFTPServer fTFTPServer = new TFTPServer();
        
        /**
         * The server loads its settings from the file, not from the window, so edits must be saved
         * before Start to take effect. Without a configuration file the thread never activates a
         * server; it still idles until it is interrupted.
         */
        @Override
        public void run() {
            
            // Stop drops the field while this thread ends, so its server is kept here
            TFTPServer myTFTPServer = fTFTPServer;
            
            try {
                
                File configurationFile = new File(TFTPServer.getConfigurationFileName());
                if (configurationFile.exists()) {
                    
                    // Reads the saved configuration into the server's own settings object. The
                    // logging choice and port below come from that copy.
                    fTFTPServer.loadSettings();
                    
                    if (fTFTPServer.data().getLogEvents()) {
                        
                        fTFTPServer.startLogging();
                        
                    }
                    
                    fTFTPServer.activate("0.0.0.0", fTFTPServer.data().getServerPort());
                    
                }
                
            } catch(Exception e) {
                
                // Any failure while loading or activating is only printed. The thread then enters
                // the idle loop anyway, so Stop still ends it normally.
                System.out.println("ERROR " + e);
                
            }
            
            // The thread does no work here. It only waits, in 2-second sleeps, until Stop
            // interrupts it.
            while (!this.isInterrupted()) {
                
                try {
                    
                    Thread.sleep(2000);
                    
                } catch (Exception e) {
                    
                    // sleep cleared the interrupt that Stop sent; set it again so the loop ends
                    this.interrupt();
                    
                }
                
            }
            
            // Uses the local reference because Stop sets fTFTPServer to null right after
            // interrupting. stopLogging is called on the local copy even when logging was never
            // started or activation failed.
            myTFTPServer.stopLogging();
            
        }
        
    }
    
    /**
     * Holds the current server thread, or null while stopped. A Java Thread can be started only
     * once, so Stop drops this reference and Start creates a fresh thread each time.
     */
    private ServerThread fServerThread = null;
    
    /**
     * Starts the server on a new ServerThread and swaps which of Start and Stop is enabled.
     * Disabling Start keeps start() from being called twice on the same thread.
     */
    private void btnStartServerActionPerformed(ActionEvent evt) {                                               

        if (fServerThread == null) {
            
            fServerThread = new ServerThread();
        
        }
        
        // A thread created just above always has a server. The check mirrors the Stop handler's
        // condition.
        if ((fServerThread != null) && (fServerThread.fTFTPServer != null)) {
            
            fServerThread.start();
            this.btnStartServer.setEnabled(false);
            this.btnStopServer.setEnabled(true);
            
        }
        
    }                                              

    /**
     * Stops the server: deactivateNow, a 2-second pause, deactivateNow again, then interrupt the
     * thread so its idle loop ends and it stops logging. Every failure is ignored, so the buttons
     * are always reset. The pause runs on the event thread, so the window does not respond for
     * about two seconds. Dropping both references lets the next Start build a new thread and
     * server.
     */
    private void btnStopServerActionPerformed(ActionEvent evt) {                                              

        if ((fServerThread != null) && (fServerThread.fTFTPServer != null)) {
            
            try {
                
                fServerThread.fTFTPServer.deactivateNow();
                
            } catch (Exception e) {}

            try {
                
                Thread.sleep(2000);
                
            } catch (Exception e) {}

            try {
                
                fServerThread.fTFTPServer.deactivateNow();
                
            } catch (Exception e) {}
            
            fServerThread.interrupt();
            // Clearing the field is safe for the thread, because run keeps its own reference for
            // the final stopLogging call.
            fServerThread.fTFTPServer = null;
            fServerThread = null;

            this.btnStartServer.setEnabled(true);
            this.btnStopServer.setEnabled(false);
            
        }
        
    }                                             

    /**
     * The track-changes setting is written only when it differs from the model, like the other
     * general checkboxes.
     */
    private void cbTrackChangesActionPerformed(ActionEvent evt) {                                               

        if (this.fUpdating) {
            return;
        }
        
        if (this.data.getTrackChanges() != this.cbTrackChanges.isSelected()) {
            
            this.data.setTrackChanges(this.cbTrackChanges.isSelected());
            this.thereAreChanges();
            
        }
        
    }                                              

    /**
     * Writes the see-files flag of the folder selected under the selected group. It needs both
     * combos to hold items and data.folderExists to confirm the pair, so the placeholder folder
     * stores nothing. The files "all" and "none" boxes call it directly, because their setSelected
     * calls fire no ActionEvent.
     */
    private void cbIsAllowedToSeeFilesActionPerformed(ActionEvent evt) {                                                      

        if (this.fUpdating) {
            return;
        }
        
        // The item-count test protects against the moment between removeAllItems and adding the
        // placeholder, when getSelectedItem would return null.
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                // The value is stored, and the change flagged, only when the checkbox now differs
                // from the folder. Bulk updates that set a box to its current value mark nothing.
                if (folder.getIsAllowedToSeeFiles() != this.cbIsAllowedToSeeFiles.isSelected()) {
                    
                    folder.setIsAllowedToSeeFiles(this.cbIsAllowedToSeeFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                     

    /**
     * Same pattern as the see-files handler, for the read-files flag. It is also called by the
     * files "all" and "none" boxes.
     */
    private void cbIsAllowedToReadFilesActionPerformed(ActionEvent evt) {                                                       

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToReadFiles() != this.cbIsAllowedToReadFiles.isSelected()) {
                    
                    folder.setIsAllowedToReadFiles(this.cbIsAllowedToReadFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                      

    /**
     * Same pattern for the rename-files flag of the selected group's selected folder, and also
     * reached from the files "all" and "none" boxes.
     */
    private void cbIsAllowedToRenameFilesActionPerformed(ActionEvent evt) {                                                         

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToRenameFiles() != this.cbIsAllowedToRenameFiles.isSelected()) {
                    
                    folder.setIsAllowedToRenameFiles(this.cbIsAllowedToRenameFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                        

    /**
     * Same pattern for the append-to-files flag. An unknown or placeholder folder leaves data
     * unchanged.
     */
    private void cbIsAllowedToAppendToFilesActionPerformed(ActionEvent evt) {                                                           

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToAppendToFiles() != this.cbIsAllowedToAppendToFiles.isSelected()) {
                    
                    folder.setIsAllowedToAppendToFiles(this.cbIsAllowedToAppendToFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                          

    /**
     * Same pattern for the create-new-files flag, and also reached from the files "all" and "none"
     * boxes.
     */
    private void cbIsAllowedToCreateNewFilesActionPerformed(ActionEvent evt) {                                                            

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToCreateNewFiles() != this.cbIsAllowedToCreateNewFiles.isSelected()) {
                    
                    folder.setIsAllowedToCreateNewFiles(this.cbIsAllowedToCreateNewFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                           

    /**
     * Same pattern for the overwrite-files flag. The change flag is raised only on a real
     * difference.
     */
    private void cbIsAllowedToOverwriteFilesActionPerformed(ActionEvent evt) {                                                            

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToOverwriteFiles() != this.cbIsAllowedToOverwriteFiles.isSelected()) {
                    
                    folder.setIsAllowedToOverwriteFiles(this.cbIsAllowedToOverwriteFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                           

    /**
     * Same pattern for the delete-files flag, the last of the seven flags the files "all" and
     * "none" boxes update.
     */
    private void cbIsAllowedToDeleteFilesActionPerformed(ActionEvent evt) {                                                         

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToDeleteFiles() != this.cbIsAllowedToDeleteFiles.isSelected()) {
                    
                    folder.setIsAllowedToDeleteFiles(this.cbIsAllowedToDeleteFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                        

    /**
     * Same pattern for the see-subdirectories flag. The subdirectories "all" and "none" boxes call
     * it directly.
     */
    private void cbIsAllowedToSeeSubDirectoriesActionPerformed(ActionEvent evt) {                                                               

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToSeeSubDirectories() != this.cbIsAllowedToSeeSubDirectories.isSelected()) {
                    
                    folder.setIsAllowedToSeeSubDirectories(this.cbIsAllowedToSeeSubDirectories.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                              

    /**
     * Same pattern for the rename-subdirectories flag, and also reached from the subdirectories
     * bulk boxes.
     */
    private void cbIsAllowedToRenameSubDirectoriesActionPerformed(ActionEvent evt) {                                                                  

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToRenameSubDirectories() != this.cbIsAllowedToRenameSubDirectories.isSelected()) {
                    
                    folder.setIsAllowedToRenameSubDirectories(this.cbIsAllowedToRenameSubDirectories.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                                 

    /**
     * Same pattern for the make-subdirectories flag. Nothing is stored unless the group/folder
     * pair exists in data.
     */
    private void cbIsAllowedToMakeSubDirectoriesActionPerformed(ActionEvent evt) {                                                                

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToMakeSubDirectories() != this.cbIsAllowedToMakeSubDirectories.isSelected()) {
                    
                    folder.setIsAllowedToMakeSubDirectories(this.cbIsAllowedToMakeSubDirectories.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                               

    /**
     * Same pattern for the remove-subdirectories flag, and also reached from the subdirectories
     * bulk boxes.
     */
    private void cbIsAllowedToRemoveSubDirectoriesActionPerformed(ActionEvent evt) {                                                                  

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToRemoveSubDirectories() != this.cbIsAllowedToRemoveSubDirectories.isSelected()) {
                    
                    folder.setIsAllowedToRemoveSubDirectories(this.cbIsAllowedToRemoveSubDirectories.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                                 

    /**
     * Same pattern for the see-hidden-files flag. The hidden-files "all" and "none" boxes call it
     * directly.
     */
    private void cbIsAllowedToSeeHiddenFilesActionPerformed(ActionEvent evt) {                                                            

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToSeeHiddenFiles() != this.cbIsAllowedToSeeHiddenFiles.isSelected()) {
                    
                    folder.setIsAllowedToSeeHiddenFiles(this.cbIsAllowedToSeeHiddenFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                           

    /**
     * Same pattern for the read-hidden-files flag, and also reached from the hidden-files bulk
     * boxes.
     */
    private void cbIsAllowedToReadHiddenFilesActionPerformed(ActionEvent evt) {                                                             

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToReadHiddenFiles() != this.cbIsAllowedToReadHiddenFiles.isSelected()) {
                    
                    folder.setIsAllowedToReadHiddenFiles(this.cbIsAllowedToReadHiddenFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                            

    /**
     * Same pattern for the rename-hidden-files flag. It is written only when it differs from the
     * selected folder.
     */
    private void cbIsAllowedToRenameHiddenFilesActionPerformed(ActionEvent evt) {                                                               

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToRenameHiddenFiles() != this.cbIsAllowedToRenameHiddenFiles.isSelected()) {
                    
                    folder.setIsAllowedToRenameHiddenFiles(this.cbIsAllowedToRenameHiddenFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                              

    /**
     * Same pattern for the append-to-hidden-files flag, and also reached from the hidden-files
     * bulk boxes.
     */
    private void cbIsAllowedToAppendToHiddenFilesActionPerformed(ActionEvent evt) {                                                                 

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToAppendToHiddenFiles() != this.cbIsAllowedToAppendToHiddenFiles.isSelected()) {
                    
                    folder.setIsAllowedToAppendToHiddenFiles(this.cbIsAllowedToAppendToHiddenFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                                

    /**
     * Same pattern for the create-new-hidden-files flag. The placeholder folder stores nothing.
     */
    private void cbIsAllowedToCreateNewHiddenFilesActionPerformed(ActionEvent evt) {                                                                  

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToCreateNewHiddenFiles() != this.cbIsAllowedToCreateNewHiddenFiles.isSelected()) {
                    
                    folder.setIsAllowedToCreateNewHiddenFiles(this.cbIsAllowedToCreateNewHiddenFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                                 

    /**
     * Same pattern for the overwrite-hidden-files flag, and also reached from the hidden-files
     * bulk boxes.
     */
    private void cbIsAllowedToOverwriteHiddenFilesActionPerformed(ActionEvent evt) {                                                                  

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToOverwriteHiddenFiles() != this.cbIsAllowedToOverwriteHiddenFiles.isSelected()) {
                    
                    folder.setIsAllowedToOverwriteHiddenFiles(this.cbIsAllowedToOverwriteHiddenFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                                 

    /**
     * Same pattern for the delete-hidden-files flag, the last of the seven the hidden-files bulk
     * boxes update.
     */
    private void cbIsAllowedToDeleteHiddenFilesActionPerformed(ActionEvent evt) {                                                               

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToDeleteHiddenFiles() != this.cbIsAllowedToDeleteHiddenFiles.isSelected()) {
                    
                    folder.setIsAllowedToDeleteHiddenFiles(this.cbIsAllowedToDeleteHiddenFiles.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                              

    /**
     * Same pattern for the see-hidden-subdirectories flag. The hidden-subdirectories "all" and
     * "none" boxes call it directly.
     */
    private void cbIsAllowedToSeeHiddenSubDirectoriesActionPerformed(ActionEvent evt) {                                                                     

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToSeeHiddenSubDirectories() != this.cbIsAllowedToSeeHiddenSubDirectories.isSelected()) {
                    
                    folder.setIsAllowedToSeeHiddenSubDirectories(this.cbIsAllowedToSeeHiddenSubDirectories.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                                    

    /**
     * Same pattern for the rename-hidden-subdirectories flag, and also reached from the
     * hidden-subdirectories bulk boxes.
     */
    private void cbIsAllowedToRenameHiddenSubDirectoriesActionPerformed(ActionEvent evt) {                                                                        

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToRenameHiddenSubDirectories() != this.cbIsAllowedToRenameHiddenSubDirectories.isSelected()) {
                    
                    folder.setIsAllowedToRenameHiddenSubDirectories(this.cbIsAllowedToRenameHiddenSubDirectories.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                                       

    /**
     * Same pattern for the make-hidden-subdirectories flag. It is written only for an existing
     * group/folder pair.
     */
    private void cbIsAllowedToMakeHiddenSubDirectoriesActionPerformed(ActionEvent evt) {                                                                      

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToMakeHiddenSubDirectories() != this.cbIsAllowedToMakeHiddenSubDirectories.isSelected()) {
                    
                    folder.setIsAllowedToMakeHiddenSubDirectories(this.cbIsAllowedToMakeHiddenSubDirectories.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                                     

    /**
     * Same pattern for the remove-hidden-subdirectories flag, and also reached from the
     * hidden-subdirectories bulk boxes.
     */
    private void cbIsAllowedToRemoveHiddenSubDirectoriesActionPerformed(ActionEvent evt) {                                                                        

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToRemoveHiddenSubDirectories() != this.cbIsAllowedToRemoveHiddenSubDirectories.isSelected()) {
                    
                    folder.setIsAllowedToRemoveHiddenSubDirectories(this.cbIsAllowedToRemoveHiddenSubDirectories.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                                       

    /**
     * Same pattern for the traverse-subdirectories flag, which the subdirectories "all" and "none"
     * boxes include.
     */
    private void cbIsAllowedToTraverseSubDirectoriesActionPerformed(ActionEvent evt) {                                                                    

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToTraverseSubDirectories() != this.cbIsAllowedToTraverseSubDirectories.isSelected()) {
                    
                    folder.setIsAllowedToTraverseSubDirectories(this.cbIsAllowedToTraverseSubDirectories.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                                   

    /**
     * Same pattern for the traverse-hidden-subdirectories flag, which the hidden-subdirectories
     * "all" and "none" boxes include.
     */
    private void cbIsAllowedToTraverseHiddenSubDirectoriesActionPerformed(ActionEvent evt) {                                                                          

        if (this.fUpdating) {
            return;
        }
        
        if ((this.comboGroups.getItemCount() > 0) && (this.comboFolders.getItemCount() > 0)) {
            
            String groupName = (String) this.comboGroups.getSelectedItem();
            String folderName = (String) this.comboFolders.getSelectedItem();
            
            if (this.data.folderExists(groupName, folderName)) {
                
                Folder folder = this.data.getFolder(groupName, folderName);
                if (folder.getIsAllowedToTraverseHiddenSubDirectories() != this.cbIsAllowedToTraverseHiddenSubDirectories.isSelected()) {
                    
                    folder.setIsAllowedToTraverseHiddenSubDirectories(this.cbIsAllowedToTraverseHiddenSubDirectories.isSelected());
                    this.thereAreChanges();
                    
                }
                
            }
            
        }
        
    }                                                                         

    /**
     * The files "all" box works as a one-shot button. It unticks itself, ticks the seven
     * file-rights checkboxes and then calls each one's handler so the selected folder's flags
     * follow. Example: a folder with only see and read set ends with all seven set, and one change
     * flag for the five that differed.
     */
    private void cbUserRightsFilesSelectAllActionPerformed(ActionEvent evt) {                                                           

        if (this.fUpdating) {
            return;
        }
        
        this.startUpdate();
        
        // The box is unticked at once, so it never stays checked; the guard wraps only this step.
        this.cbUserRightsFilesSelectAll.setSelected(false);
        
        // endUpdate must come before the handler calls below, because each of them returns at once
        // while fUpdating is true.
        this.endUpdate();

        this.cbIsAllowedToSeeFiles.setSelected(true);
        this.cbIsAllowedToReadFiles.setSelected(true);
        this.cbIsAllowedToRenameFiles.setSelected(true);
        this.cbIsAllowedToAppendToFiles.setSelected(true);
        this.cbIsAllowedToCreateNewFiles.setSelected(true);
        this.cbIsAllowedToOverwriteFiles.setSelected(true);
        this.cbIsAllowedToDeleteFiles.setSelected(true);
        
        // The individual handlers are called directly because JCheckBox.setSelected fires no
        // ActionEvent. The bulk box's own event is passed on; the handlers do not read it.
        this.cbIsAllowedToSeeFilesActionPerformed(evt);
        this.cbIsAllowedToReadFilesActionPerformed(evt);
        this.cbIsAllowedToRenameFilesActionPerformed(evt);
        this.cbIsAllowedToAppendToFilesActionPerformed(evt);
        this.cbIsAllowedToCreateNewFilesActionPerformed(evt);
        this.cbIsAllowedToOverwriteFilesActionPerformed(evt);
        this.cbIsAllowedToDeleteFilesActionPerformed(evt);
        
    }                                                          

    /**
     * The files "none" box mirrors the "all" box. It unticks itself, clears the seven file-rights
     * checkboxes and lets each handler store false into the selected folder.
     */
    private void cbUserRightsFilesDeselectAllActionPerformed(ActionEvent evt) {                                                             

        if (this.fUpdating) {
            return;
        }
        
        this.startUpdate();
        
        this.cbUserRightsFilesDeselectAll.setSelected(false);
        
        this.endUpdate();

        this.cbIsAllowedToSeeFiles.setSelected(false);
        this.cbIsAllowedToReadFiles.setSelected(false);
        this.cbIsAllowedToRenameFiles.setSelected(false);
        this.cbIsAllowedToAppendToFiles.setSelected(false);
        this.cbIsAllowedToCreateNewFiles.setSelected(false);
        this.cbIsAllowedToOverwriteFiles.setSelected(false);
        this.cbIsAllowedToDeleteFiles.setSelected(false);
        
        this.cbIsAllowedToSeeFilesActionPerformed(evt);
        this.cbIsAllowedToReadFilesActionPerformed(evt);
        this.cbIsAllowedToRenameFilesActionPerformed(evt);
        this.cbIsAllowedToAppendToFilesActionPerformed(evt);
        this.cbIsAllowedToCreateNewFilesActionPerformed(evt);
        this.cbIsAllowedToOverwriteFilesActionPerformed(evt);
        this.cbIsAllowedToDeleteFilesActionPerformed(evt);
        
    }                                                            

    /**
     * Same one-shot "all" pattern for the seven hidden-file rights. The guard is lifted before the
     * per-flag handlers run.
     */
    private void cbUserRightsHiddenFilesSelectAllActionPerformed(ActionEvent evt) {                                                                 

        if (this.fUpdating) {
            return;
        }
        
        this.startUpdate();
        
        this.cbUserRightsHiddenFilesSelectAll.setSelected(false);
        
        this.endUpdate();

        this.cbIsAllowedToSeeHiddenFiles.setSelected(true);
        this.cbIsAllowedToReadHiddenFiles.setSelected(true);
        this.cbIsAllowedToRenameHiddenFiles.setSelected(true);
        this.cbIsAllowedToAppendToHiddenFiles.setSelected(true);
        this.cbIsAllowedToCreateNewHiddenFiles.setSelected(true);
        this.cbIsAllowedToOverwriteHiddenFiles.setSelected(true);
        this.cbIsAllowedToDeleteHiddenFiles.setSelected(true);
        
        this.cbIsAllowedToSeeHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToReadHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToRenameHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToAppendToHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToCreateNewHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToOverwriteHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToDeleteHiddenFilesActionPerformed(evt);
        
    }                                                                

    /**
     * Same one-shot "none" pattern, clearing the seven hidden-file rights and storing each into
     * the selected folder.
     */
    private void cbUserRightsHiddenFilesDeselectAllActionPerformed(ActionEvent evt) {                                                                   

        if (this.fUpdating) {
            return;
        }
        
        this.startUpdate();
        
        this.cbUserRightsHiddenFilesDeselectAll.setSelected(false);
        
        this.endUpdate();

        this.cbIsAllowedToSeeHiddenFiles.setSelected(false);
        this.cbIsAllowedToReadHiddenFiles.setSelected(false);
        this.cbIsAllowedToRenameHiddenFiles.setSelected(false);
        this.cbIsAllowedToAppendToHiddenFiles.setSelected(false);
        this.cbIsAllowedToCreateNewHiddenFiles.setSelected(false);
        this.cbIsAllowedToOverwriteHiddenFiles.setSelected(false);
        this.cbIsAllowedToDeleteHiddenFiles.setSelected(false);
        
        this.cbIsAllowedToSeeHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToReadHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToRenameHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToAppendToHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToCreateNewHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToOverwriteHiddenFilesActionPerformed(evt);
        this.cbIsAllowedToDeleteHiddenFilesActionPerformed(evt);
        
    }                                                                

    /**
     * Same one-shot "all" pattern for the five subdirectory rights: see, traverse, rename, make
     * and remove.
     */
    private void cbUserRightsSubDirectoriesSelectAllActionPerformed(ActionEvent evt) {                                                                    

        if (this.fUpdating) {
            return;
        }
        
        this.startUpdate();
        
        this.cbUserRightsSubDirectoriesSelectAll.setSelected(false);
        
        this.endUpdate();

        this.cbIsAllowedToSeeSubDirectories.setSelected(true);
        this.cbIsAllowedToTraverseSubDirectories.setSelected(true);
        this.cbIsAllowedToRenameSubDirectories.setSelected(true);
        this.cbIsAllowedToMakeSubDirectories.setSelected(true);
        this.cbIsAllowedToRemoveSubDirectories.setSelected(true);
        
        this.cbIsAllowedToSeeSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToTraverseSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToRenameSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToMakeSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToRemoveSubDirectoriesActionPerformed(evt);
        
    }                                                                   

    /**
     * Same one-shot "none" pattern for the five subdirectory rights.
     */
    private void cbUserRightsSubDirectoriesDeselectAllActionPerformed(ActionEvent evt) {                                                                      

        if (this.fUpdating) {
            return;
        }
        
        this.startUpdate();
        
        this.cbUserRightsSubDirectoriesDeselectAll.setSelected(false);
        
        this.endUpdate();

        this.cbIsAllowedToSeeSubDirectories.setSelected(false);
        this.cbIsAllowedToTraverseSubDirectories.setSelected(false);
        this.cbIsAllowedToRenameSubDirectories.setSelected(false);
        this.cbIsAllowedToMakeSubDirectories.setSelected(false);
        this.cbIsAllowedToRemoveSubDirectories.setSelected(false);
        
        this.cbIsAllowedToSeeSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToTraverseSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToRenameSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToMakeSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToRemoveSubDirectoriesActionPerformed(evt);
        
    }                                                                     

    /**
     * Same one-shot "all" pattern for the five hidden-subdirectory rights.
     */
    private void cbUserRightsHiddenSubDirectoriesSelectAllActionPerformed(ActionEvent evt) {                                                                         

        if (this.fUpdating) {
            return;
        }
        
        this.startUpdate();
        
        this.cbUserRightsHiddenSubDirectoriesSelectAll.setSelected(false);
        
        this.endUpdate();

        this.cbIsAllowedToSeeHiddenSubDirectories.setSelected(true);
        this.cbIsAllowedToTraverseHiddenSubDirectories.setSelected(true);
        this.cbIsAllowedToRenameHiddenSubDirectories.setSelected(true);
        this.cbIsAllowedToMakeHiddenSubDirectories.setSelected(true);
        this.cbIsAllowedToRemoveHiddenSubDirectories.setSelected(true);
        
        this.cbIsAllowedToSeeHiddenSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToTraverseHiddenSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToRenameHiddenSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToMakeHiddenSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToRemoveHiddenSubDirectoriesActionPerformed(evt);
        
    }                                                                        

    /**
     * Same one-shot "none" pattern for the five hidden-subdirectory rights.
     */
    private void cbUserRightsHiddenSubDirectoriesDeselectAllActionPerformed(ActionEvent evt) {                                                                           

        if (this.fUpdating) {
            return;
        }
        
        this.startUpdate();
        
        this.cbUserRightsHiddenSubDirectoriesDeselectAll.setSelected(false);
        
        this.endUpdate();

        this.cbIsAllowedToSeeHiddenSubDirectories.setSelected(false);
        this.cbIsAllowedToTraverseHiddenSubDirectories.setSelected(false);
        this.cbIsAllowedToRenameHiddenSubDirectories.setSelected(false);
        this.cbIsAllowedToMakeHiddenSubDirectories.setSelected(false);
        this.cbIsAllowedToRemoveHiddenSubDirectories.setSelected(false);
        
        this.cbIsAllowedToSeeHiddenSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToTraverseHiddenSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToRenameHiddenSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToMakeHiddenSubDirectoriesActionPerformed(evt);
        this.cbIsAllowedToRemoveHiddenSubDirectoriesActionPerformed(evt);
        
    }                                                                         

    /**
     * Throws away unsaved edits by rereading the file into data, then disables Save and Reload.
     * The changes loadSettings makes are guarded, so the buttons are off again after the reload.
     */
    private void btnReloadActionPerformed(ActionEvent evt) {                                          
        
        this.loadSettings();
        this.btnReload.setEnabled(false);
        this.btnSaveChanges.setEnabled(false);
        JOptionPane.showMessageDialog(this, "Settings were reread from disk.", "Settings reload", JOptionPane.INFORMATION_MESSAGE);
        
    }                                         

    /**
     * Creates a new group with a chosen name that copies the selected group's opening directory
     * and every folder with all twenty-four flags. Users are not copied. A missing group, a
     * cancelled prompt or an existing name each stop it before anything changes.
     */
    private void btnCopyGroupActionPerformed(ActionEvent evt) {                                             
        
        String oldGroupName;
        String newGroupName;
        Group oldGroup = this.data.getGroup((String) this.comboGroups.getSelectedItem());
        Group newGroup;
        Folder oldFolder;
        Folder newFolder;
        
        // A null from getGroup, for example with the placeholder selected, is reported as a group
        // that does not exist.
        if (oldGroup == null) {
            
            JOptionPane.showMessageDialog(this, "Group \"" + this.comboGroups.getSelectedItem() + "\"" + " does not exist!", "Invalid groupname", JOptionPane.ERROR_MESSAGE);
            return;
            
        }
        
        oldGroupName = oldGroup.getGroupName();
        
        newGroupName = JOptionPane.showInputDialog(this, "Enter new groupname", "Copy existing group", JOptionPane.QUESTION_MESSAGE);
        if (newGroupName == null) {
            return;
        }

        if (this.data.groupExists(newGroupName)) {
            
            JOptionPane.showMessageDialog(this, "Group \"" + newGroupName + "\"" + " already exists!", "Duplicate name error", JOptionPane.ERROR_MESSAGE);
            return;
            
        }

        newGroup = new Group();
        
        this.startUpdate();
        
        newGroup.setGroupName(newGroupName);
        newGroup.setOpeningDirectory(oldGroup.getOpeningDirectory());

        // New Folder objects are built instead of sharing the old ones, so later rights edits in
        // either group do not affect the other. Only the name and the twenty-four flags listed
        // below are carried over.
        for (int i = 0; i <= oldGroup.getFoldersList().size() -1; i++) {
            
            oldFolder = oldGroup.getFoldersList().get(i);
            newFolder = new Folder();
            
            newFolder.setFolderName(oldFolder.getFolderName());
            newFolder.setIsAllowedToSeeFiles(oldFolder.getIsAllowedToSeeFiles());
            newFolder.setIsAllowedToReadFiles(oldFolder.getIsAllowedToReadFiles());
            newFolder.setIsAllowedToRenameFiles(oldFolder.getIsAllowedToRenameFiles());
            newFolder.setIsAllowedToAppendToFiles(oldFolder.getIsAllowedToAppendToFiles());
            newFolder.setIsAllowedToCreateNewFiles(oldFolder.getIsAllowedToCreateNewFiles());
            newFolder.setIsAllowedToOverwriteFiles(oldFolder.getIsAllowedToOverwriteFiles());
            newFolder.setIsAllowedToDeleteFiles(oldFolder.getIsAllowedToDeleteFiles());
            newFolder.setIsAllowedToSeeSubDirectories(oldFolder.getIsAllowedToSeeSubDirectories());
            newFolder.setIsAllowedToTraverseSubDirectories(oldFolder.getIsAllowedToTraverseSubDirectories());
            newFolder.setIsAllowedToRenameSubDirectories(oldFolder.getIsAllowedToRenameSubDirectories());
            newFolder.setIsAllowedToMakeSubDirectories(oldFolder.getIsAllowedToMakeSubDirectories());
            newFolder.setIsAllowedToRemoveSubDirectories(oldFolder.getIsAllowedToRemoveSubDirectories());
            newFolder.setIsAllowedToSeeHiddenFiles(oldFolder.getIsAllowedToSeeHiddenFiles());
            newFolder.setIsAllowedToReadHiddenFiles(oldFolder.getIsAllowedToReadHiddenFiles());
            newFolder.setIsAllowedToRenameHiddenFiles(oldFolder.getIsAllowedToRenameHiddenFiles());
            newFolder.setIsAllowedToAppendToHiddenFiles(oldFolder.getIsAllowedToAppendToHiddenFiles());
            newFolder.setIsAllowedToCreateNewHiddenFiles(oldFolder.getIsAllowedToCreateNewHiddenFiles());
            newFolder.setIsAllowedToOverwriteHiddenFiles(oldFolder.getIsAllowedToOverwriteHiddenFiles());
            newFolder.setIsAllowedToDeleteHiddenFiles(oldFolder.getIsAllowedToDeleteHiddenFiles());
            newFolder.setIsAllowedToSeeHiddenSubDirectories(oldFolder.getIsAllowedToSeeHiddenSubDirectories());
            newFolder.setIsAllowedToTraverseHiddenSubDirectories(oldFolder.getIsAllowedToTraverseHiddenSubDirectories());
            newFolder.setIsAllowedToRenameHiddenSubDirectories(oldFolder.getIsAllowedToRenameHiddenSubDirectories());
            newFolder.setIsAllowedToMakeHiddenSubDirectories(oldFolder.getIsAllowedToMakeHiddenSubDirectories());
            newFolder.setIsAllowedToRemoveHiddenSubDirectories(oldFolder.getIsAllowedToRemoveHiddenSubDirectories());
            
            newGroup.getFoldersList().add(newFolder);
            
        }
        
        // The copy is appended to the model and to both group combos under the guard, keeping the
        // combos in step.
        this.data.getGroupsList().add(newGroup);
        this.comboGroups.addItem(newGroup.getGroupName());
        this.comboGroupMembership.addItem(newGroup.getGroupName());

        this.endUpdate();
        this.thereAreChanges();

        // Selected after endUpdate, so onGroupSelected runs and shows the copied folders with the
        // copied opening directory selected.
        this.comboGroups.setSelectedItem(newGroup.getGroupName());
        
        JOptionPane.showMessageDialog(this, "Group \"" + newGroup.getGroupName() + "\"" + " was added (copy of \"" + oldGroupName + "\").", "New group added successfully", JOptionPane.INFORMATION_MESSAGE);
        
    }                                            

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the NimROD look and feel; stay with the default one if that fails */
        try {
            // The look and feel is set before any component exists, so every widget of the frame
            // uses it.
            UIManager.setLookAndFeel(new NimRODLookAndFeel());
        } catch (Exception ex) {}

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            public void run() {

                FTPServer aFTPServer = new FTPServer();
                // loadSettings ends the update itself before it selects the first user, so this
                // outer start/end pair only covers the initial widget events.
                aFTPServer.startUpdate();
                aFTPServer.loadSettings();
                aFTPServer.endUpdate();
                
                // The window becomes visible only after the settings are loaded, so the sample
                // combo items from initComponents are never shown.
                aFTPServer.setVisible(true);
                
            }
        });
        
    }

    /**
     * Syncs every user-dependent widget with the user selected in comboUsers. For a known user it
     * selects the user's group in both group combos, lets onGroupSelected show that group's
     * folders, and sets both account checkboxes from the record. For the placeholder or an unknown
     * name it selects the group placeholders and ticks both checkboxes, matching the defaults
     * btnAddUser gives a new user.
     */
    private void onUserSelected() {

        String userName = (String) this.comboUsers.getSelectedItem();
        if (this.data.userExists(userName)) {
            User user = this.data.getUser(userName);
            
            //set combogroups and combogroupmembership:
            boolean groupNameSet = false;
            for (int i = 0; i <= this.comboGroupMembership.getItemCount() - 1; i++) {

                // A user whose group name is TFTPProtocolStatics.EMPTY matches the placeholder at
                // index 0. That still counts as found, and it leads to the empty folder lists.
                if (user.getGroupName().equals(this.comboGroupMembership.getItemAt(i))) {

                    groupNameSet = true;
                    // Each combo selection is guarded so the membership handler does not write the
                    // group back into the user record while it is only being shown.
                    this.startUpdate();
                    this.comboGroupMembership.setSelectedIndex(i);
                    this.endUpdate();

                    for (int j = 0; j <= this.comboGroups.getItemCount() - 1; j++) {
                        
                        if (user.getGroupName().equals(this.comboGroups.getItemAt(j))) {

                            this.startUpdate();
                            this.comboGroups.setSelectedIndex(j);
                            this.endUpdate();
                            // onGroupSelected is called explicitly because the comboGroups
                            // selection above was guarded and ran no handler.
                            this.onGroupSelected();
                            break;

                        }

                    }

                    break;

                }

            }

            // A group name that no combo entry matches, such as a group absent from the model,
            // falls back to the placeholders.
            if (!groupNameSet) {

                this.startUpdate();
                this.comboGroupMembership.setSelectedItem(TFTPProtocolStatics.EMPTY);
                this.comboGroups.setSelectedItem(TFTPProtocolStatics.EMPTY);
                this.endUpdate();
                this.onGroupSelected();

            }
            
            this.cbAccountIsActive.setSelected(user.getAccountIsActive());
            
            this.cbRequirePassphraseToBeCorrect.setSelected(user.getRequirePassphraseToBeCorrect());
            
        } else {
            
            //clear combogroups and combogroupmembership: 
            this.startUpdate();
            this.comboGroupMembership.setSelectedItem(TFTPProtocolStatics.EMPTY);
            this.comboGroups.setSelectedItem(TFTPProtocolStatics.EMPTY);
            // Both boxes are ticked for the placeholder. The checkbox handlers store nothing while
            // no existing user is selected.
            this.cbAccountIsActive.setSelected(true);
            this.cbRequirePassphraseToBeCorrect.setSelected(true);
            this.endUpdate();
            this.onGroupSelected();
            
        }
        
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        TabbedPane = new JTabbedPane();
        tabGeneral = new JPanel();
        panelGeneralSettings = new JPanel();
        lblExternalIP = new JLabel();
        lblPort = new JLabel();
        cbLogEvents = new JCheckBox();
        cbAppendLogs = new JCheckBox();
        edtExternalIP = new JTextField();
        edtPort = new JSpinner();
        cbTrackChanges = new JCheckBox();
        tabGroupsUsersAndUserRights = new JPanel();
        panelUsersAndGroupMembership = new JPanel();
        lblUser = new JLabel();
        comboUsers = new JComboBox<>();
        lblMemberOfGroup = new JLabel();
        btnAddUser = new JButton();
        btnRenameUser = new JButton();
        btnDeleteUser = new JButton();
        btnResetPassphrase = new JButton();
        cbAccountIsActive = new JCheckBox();
        comboGroupMembership = new JComboBox<>();
        cbRequirePassphraseToBeCorrect = new JCheckBox();
        panelGroupsAndUserRights = new JPanel();
        lblGroups = new JLabel();
        comboGroups = new JComboBox<>();
        btnAddGroup = new JButton();
        btnRenameGroup = new JButton();
        btnDeleteGroup = new JButton();
        lblFolders = new JLabel();
        comboFolders = new JComboBox<>();
        btnAddFolder = new JButton();
        btnDeleteFolder = new JButton();
        lblOpeningFolder = new JLabel();
        comboOpeningFolder = new JComboBox<>();
        lblFiles = new JLabel();
        lblSubDirectories = new JLabel();
        lblHiddenFiles = new JLabel();
        lblHiddenSubDirectories = new JLabel();
        cbIsAllowedToSeeFiles = new JCheckBox();
        cbIsAllowedToReadFiles = new JCheckBox();
        cbIsAllowedToRenameFiles = new JCheckBox();
        cbIsAllowedToAppendToFiles = new JCheckBox();
        cbIsAllowedToCreateNewFiles = new JCheckBox();
        cbIsAllowedToOverwriteFiles = new JCheckBox();
        cbIsAllowedToDeleteFiles = new JCheckBox();
        cbIsAllowedToSeeSubDirectories = new JCheckBox();
        cbIsAllowedToRenameSubDirectories = new JCheckBox();
        cbIsAllowedToSeeHiddenFiles = new JCheckBox();
        cbIsAllowedToSeeHiddenSubDirectories = new JCheckBox();
        cbIsAllowedToReadHiddenFiles = new JCheckBox();
        cbIsAllowedToRenameHiddenSubDirectories = new JCheckBox();
        cbIsAllowedToRenameHiddenFiles = new JCheckBox();
        cbIsAllowedToAppendToHiddenFiles = new JCheckBox();
        cbIsAllowedToMakeSubDirectories = new JCheckBox();
        cbIsAllowedToCreateNewHiddenFiles = new JCheckBox();
        cbIsAllowedToMakeHiddenSubDirectories = new JCheckBox();
        cbIsAllowedToOverwriteHiddenFiles = new JCheckBox();
        cbIsAllowedToRemoveSubDirectories = new JCheckBox();
        cbIsAllowedToDeleteHiddenFiles = new JCheckBox();
        cbIsAllowedToRemoveHiddenSubDirectories = new JCheckBox();
        cbIsAllowedToTraverseSubDirectories = new JCheckBox();
        cbIsAllowedToTraverseHiddenSubDirectories = new JCheckBox();
        cbUserRightsSubDirectoriesSelectAll = new JCheckBox();
        cbUserRightsSubDirectoriesDeselectAll = new JCheckBox();
        cbUserRightsFilesSelectAll = new JCheckBox();
        cbUserRightsFilesDeselectAll = new JCheckBox();
        cbUserRightsHiddenFilesSelectAll = new JCheckBox();
        cbUserRightsHiddenFilesDeselectAll = new JCheckBox();
        cbUserRightsHiddenSubDirectoriesSelectAll = new JCheckBox();
        cbUserRightsHiddenSubDirectoriesDeselectAll = new JCheckBox();
        btnCopyGroup = new JButton();
        tabTLS = new JPanel();
        panelTLSLevel = new JPanel();
        comboTLSLevel = new JComboBox<>();
        panelServerCertificateAndKey = new JPanel();
        lblServerCertAndKey = new JLabel();
        lblKeyPassphrase = new JLabel();
        btnBrowseForServerCertAndKey = new JButton();
        edtServerCertAndKey = new JTextField();
        edtKeyPassphrase = new JPasswordField();
        panelClientAuthentication = new JPanel();
        cbRequireClientAuthentication = new JCheckBox();
        lblTrustedCAsFolder = new JLabel();
        btnBrowseForTrustedCAsFolder = new JButton();
        edtTrustedCAsFolder = new JTextField();
        btnSaveChanges = new JButton();
        btnStartServer = new JButton();
        btnStopServer = new JButton();
        btnDaemonServer = new JButton();
        btnReload = new JButton();

        // Closing the window exits the JVM through System.exit. That also ends a running
        // ServerThread without the Stop handler's deactivation steps.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setTitle("Tcpconns FTPServer");
        setLocationByPlatform(true);

        panelGeneralSettings.setBorder(BorderFactory.createTitledBorder("General Settings "));

        lblExternalIP.setText("External IP Address (if behind router)");

        lblPort.setText("Bind Port (e.g. 21)");

        // The preset check states are overwritten with the model's values by loadSettings.
        cbLogEvents.setSelected(true);
        cbLogEvents.setText("log events");
        cbLogEvents.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbLogEventsActionPerformed(evt);
            }
        });

        cbAppendLogs.setSelected(true);
        cbAppendLogs.setText("append log files");
        cbAppendLogs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbAppendLogsActionPerformed(evt);
            }
        });

        // Placeholder text that loadSettings replaces with the saved external IP.
        edtExternalIP.setText("jTextField3");
        edtExternalIP.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                edtExternalIPKeyReleased(evt);
            }
        });

        // Sets an Integer value, which fixes the spinner model type that the port handlers cast
        // to. loadSettings then replaces it with the saved port.
        edtPort.setValue(2100);
        edtPort.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                edtPortStateChanged(evt);
            }
        });
        // A second listener on the spinner's input-method events. It uses the same
        // compare-then-store logic as the change listener, so one edit seen by both is recorded
        // once.
        edtPort.addInputMethodListener(new InputMethodListener() {
            public void caretPositionChanged(InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(InputMethodEvent evt) {
                edtPortInputMethodTextChanged(evt);
            }
        });

        cbTrackChanges.setText("\"track changes\"");
        cbTrackChanges.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbTrackChangesActionPerformed(evt);
            }
        });

        GroupLayout panelGeneralSettingsLayout = new GroupLayout(panelGeneralSettings);
        panelGeneralSettings.setLayout(panelGeneralSettingsLayout);
        panelGeneralSettingsLayout.setHorizontalGroup(
            panelGeneralSettingsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelGeneralSettingsLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelGeneralSettingsLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(cbTrackChanges)
                    .add(cbAppendLogs)
                    .add(panelGeneralSettingsLayout.createSequentialGroup()
                        .add(panelGeneralSettingsLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(lblExternalIP)
                            .add(lblPort)
                            .add(cbLogEvents))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelGeneralSettingsLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(edtPort, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE)
                            .add(edtExternalIP, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE))))
                .addContainerGap())
        );
        panelGeneralSettingsLayout.setVerticalGroup(
            panelGeneralSettingsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelGeneralSettingsLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelGeneralSettingsLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblExternalIP)
                    .add(edtExternalIP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelGeneralSettingsLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblPort)
                    .add(edtPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cbLogEvents)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cbAppendLogs)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cbTrackChanges)
                .addContainerGap(67, Short.MAX_VALUE))
        );

        GroupLayout tabGeneralLayout = new GroupLayout(tabGeneral);
        tabGeneral.setLayout(tabGeneralLayout);
        tabGeneralLayout.setHorizontalGroup(
            tabGeneralLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tabGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelGeneralSettings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        tabGeneralLayout.setVerticalGroup(
            tabGeneralLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tabGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelGeneralSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(288, Short.MAX_VALUE))
        );

        TabbedPane.addTab("General", tabGeneral);

        panelUsersAndGroupMembership.setBorder(BorderFactory.createTitledBorder("Users and group membership "));

        lblUser.setText("user");

        // Sample items only; clearUsers removes them before real names are added.
        comboUsers.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        comboUsers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboUsersActionPerformed(evt);
            }
        });

        lblMemberOfGroup.setText("member of");

        btnAddUser.setText("add user");
        btnAddUser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAddUserActionPerformed(evt);
            }
        });

        btnRenameUser.setText("rename user");
        btnRenameUser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRenameUserActionPerformed(evt);
            }
        });

        btnDeleteUser.setText("delete user");
        btnDeleteUser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDeleteUserActionPerformed(evt);
            }
        });

        btnResetPassphrase.setText("reset passphrase");
        btnResetPassphrase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnResetPassphraseActionPerformed(evt);
            }
        });

        cbAccountIsActive.setSelected(true);
        cbAccountIsActive.setText("account is active");
        cbAccountIsActive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbAccountIsActiveActionPerformed(evt);
            }
        });

        // Sample items replaced by clearGroups. This combo then holds the same entries as
        // comboGroups.
        comboGroupMembership.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        comboGroupMembership.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboGroupMembershipActionPerformed(evt);
            }
        });

        cbRequirePassphraseToBeCorrect.setSelected(true);
        cbRequirePassphraseToBeCorrect.setText("require password to be correct");
        cbRequirePassphraseToBeCorrect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbRequirePassphraseToBeCorrectActionPerformed(evt);
            }
        });

        GroupLayout panelUsersAndGroupMembershipLayout = new GroupLayout(panelUsersAndGroupMembership);
        panelUsersAndGroupMembership.setLayout(panelUsersAndGroupMembershipLayout);
        panelUsersAndGroupMembershipLayout.setHorizontalGroup(
            panelUsersAndGroupMembershipLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelUsersAndGroupMembershipLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelUsersAndGroupMembershipLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, lblUser)
                    .add(GroupLayout.TRAILING, lblMemberOfGroup))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelUsersAndGroupMembershipLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(panelUsersAndGroupMembershipLayout.createSequentialGroup()
                        .add(cbAccountIsActive)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(cbRequirePassphraseToBeCorrect))
                    .add(comboUsers, 0, 754, Short.MAX_VALUE)
                    .add(comboGroupMembership, 0, 754, Short.MAX_VALUE)
                    .add(panelUsersAndGroupMembershipLayout.createSequentialGroup()
                        .add(btnAddUser)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnRenameUser)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnDeleteUser)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnResetPassphrase)))
                .addContainerGap())
        );
        panelUsersAndGroupMembershipLayout.setVerticalGroup(
            panelUsersAndGroupMembershipLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelUsersAndGroupMembershipLayout.createSequentialGroup()
                .add(panelUsersAndGroupMembershipLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblUser)
                    .add(comboUsers, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelUsersAndGroupMembershipLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnAddUser)
                    .add(btnRenameUser)
                    .add(btnDeleteUser)
                    .add(btnResetPassphrase))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelUsersAndGroupMembershipLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cbAccountIsActive)
                    .add(cbRequirePassphraseToBeCorrect))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelUsersAndGroupMembershipLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblMemberOfGroup)
                    .add(comboGroupMembership, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        panelGroupsAndUserRights.setBorder(BorderFactory.createTitledBorder("Groups and user rights "));

        lblGroups.setText("group");

        // Sample group items, replaced during loadSettings by clearGroups and populateGroups.
        comboGroups.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        comboGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboGroupsActionPerformed(evt);
            }
        });

        btnAddGroup.setText("add group");
        btnAddGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAddGroupActionPerformed(evt);
            }
        });

        btnRenameGroup.setText("rename group");
        btnRenameGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRenameGroupActionPerformed(evt);
            }
        });

        btnDeleteGroup.setText("delete group");
        btnDeleteGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDeleteGroupActionPerformed(evt);
            }
        });

        lblFolders.setText("folders");

        // Sample folder items, replaced by clearFolders when loadSettings runs.
        comboFolders.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        comboFolders.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboFoldersActionPerformed(evt);
            }
        });

        btnAddFolder.setText("add folder");
        btnAddFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAddFolderActionPerformed(evt);
            }
        });

        btnDeleteFolder.setText("delete folder");
        btnDeleteFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDeleteFolderActionPerformed(evt);
            }
        });

        lblOpeningFolder.setText("opening folder");

        // Sample opening-folder items, replaced by clearFolders together with the folder combo.
        comboOpeningFolder.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        comboOpeningFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboOpeningFolderActionPerformed(evt);
            }
        });

        lblFiles.setText("files");

        lblSubDirectories.setText("subdirectories");

        lblHiddenFiles.setText("hidden files");

        lblHiddenSubDirectories.setText("hidden subdirectories");

        cbIsAllowedToSeeFiles.setText("see");
        cbIsAllowedToSeeFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToSeeFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToReadFiles.setText("read");
        cbIsAllowedToReadFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToReadFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToRenameFiles.setText("rename");
        cbIsAllowedToRenameFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToRenameFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToAppendToFiles.setText("append to");
        cbIsAllowedToAppendToFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToAppendToFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToCreateNewFiles.setText("create new");
        cbIsAllowedToCreateNewFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToCreateNewFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToOverwriteFiles.setText("overwrite");
        cbIsAllowedToOverwriteFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToOverwriteFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToDeleteFiles.setText("delete");
        cbIsAllowedToDeleteFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToDeleteFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToSeeSubDirectories.setText("see");
        cbIsAllowedToSeeSubDirectories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToSeeSubDirectoriesActionPerformed(evt);
            }
        });

        cbIsAllowedToRenameSubDirectories.setText("rename");
        cbIsAllowedToRenameSubDirectories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToRenameSubDirectoriesActionPerformed(evt);
            }
        });

        cbIsAllowedToSeeHiddenFiles.setText("see");
        cbIsAllowedToSeeHiddenFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToSeeHiddenFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToSeeHiddenSubDirectories.setText("see");
        cbIsAllowedToSeeHiddenSubDirectories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToSeeHiddenSubDirectoriesActionPerformed(evt);
            }
        });

        cbIsAllowedToReadHiddenFiles.setText("read");
        cbIsAllowedToReadHiddenFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToReadHiddenFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToRenameHiddenSubDirectories.setText("rename");
        cbIsAllowedToRenameHiddenSubDirectories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToRenameHiddenSubDirectoriesActionPerformed(evt);
            }
        });

        cbIsAllowedToRenameHiddenFiles.setText("rename");
        cbIsAllowedToRenameHiddenFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToRenameHiddenFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToAppendToHiddenFiles.setText("append to");
        cbIsAllowedToAppendToHiddenFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToAppendToHiddenFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToMakeSubDirectories.setText("make");
        cbIsAllowedToMakeSubDirectories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToMakeSubDirectoriesActionPerformed(evt);
            }
        });

        cbIsAllowedToCreateNewHiddenFiles.setText("create new");
        cbIsAllowedToCreateNewHiddenFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToCreateNewHiddenFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToMakeHiddenSubDirectories.setText("make");
        cbIsAllowedToMakeHiddenSubDirectories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToMakeHiddenSubDirectoriesActionPerformed(evt);
            }
        });

        cbIsAllowedToOverwriteHiddenFiles.setText("overwrite");
        cbIsAllowedToOverwriteHiddenFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToOverwriteHiddenFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToRemoveSubDirectories.setText("remove");
        cbIsAllowedToRemoveSubDirectories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToRemoveSubDirectoriesActionPerformed(evt);
            }
        });

        cbIsAllowedToDeleteHiddenFiles.setText("delete");
        cbIsAllowedToDeleteHiddenFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToDeleteHiddenFilesActionPerformed(evt);
            }
        });

        cbIsAllowedToRemoveHiddenSubDirectories.setText("remove");
        cbIsAllowedToRemoveHiddenSubDirectories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToRemoveHiddenSubDirectoriesActionPerformed(evt);
            }
        });

        cbIsAllowedToTraverseSubDirectories.setText("traverse");
        cbIsAllowedToTraverseSubDirectories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToTraverseSubDirectoriesActionPerformed(evt);
            }
        });

        cbIsAllowedToTraverseHiddenSubDirectories.setText("traverse");
        cbIsAllowedToTraverseHiddenSubDirectories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbIsAllowedToTraverseHiddenSubDirectoriesActionPerformed(evt);
            }
        });

        cbUserRightsSubDirectoriesSelectAll.setText("all");
        cbUserRightsSubDirectoriesSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbUserRightsSubDirectoriesSelectAllActionPerformed(evt);
            }
        });

        cbUserRightsSubDirectoriesDeselectAll.setText("none");
        cbUserRightsSubDirectoriesDeselectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbUserRightsSubDirectoriesDeselectAllActionPerformed(evt);
            }
        });

        cbUserRightsFilesSelectAll.setText("all");
        cbUserRightsFilesSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbUserRightsFilesSelectAllActionPerformed(evt);
            }
        });

        cbUserRightsFilesDeselectAll.setText("none");
        cbUserRightsFilesDeselectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbUserRightsFilesDeselectAllActionPerformed(evt);
            }
        });

        cbUserRightsHiddenFilesSelectAll.setText("all");
        cbUserRightsHiddenFilesSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbUserRightsHiddenFilesSelectAllActionPerformed(evt);
            }
        });

        cbUserRightsHiddenFilesDeselectAll.setText("none");
        cbUserRightsHiddenFilesDeselectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbUserRightsHiddenFilesDeselectAllActionPerformed(evt);
            }
        });

        cbUserRightsHiddenSubDirectoriesSelectAll.setText("all");
        cbUserRightsHiddenSubDirectoriesSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbUserRightsHiddenSubDirectoriesSelectAllActionPerformed(evt);
            }
        });

        cbUserRightsHiddenSubDirectoriesDeselectAll.setText("none");
        cbUserRightsHiddenSubDirectoriesDeselectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbUserRightsHiddenSubDirectoriesDeselectAllActionPerformed(evt);
            }
        });

        btnCopyGroup.setText("copy group");
        btnCopyGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCopyGroupActionPerformed(evt);
            }
        });

        // Horizontal layout of the groups panel. Labels sit in a right-aligned column and the
        // combos stretch from a preferred width of 653. The rights checkboxes form columns (see,
        // read or traverse, rename, append, create, overwrite, remove or delete) with the all/none
        // pair at the end of each row.
        GroupLayout panelGroupsAndUserRightsLayout = new GroupLayout(panelGroupsAndUserRights);
        panelGroupsAndUserRights.setLayout(panelGroupsAndUserRightsLayout);
        panelGroupsAndUserRightsLayout.setHorizontalGroup(
            panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                .add(45, 45, 45)
                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, lblOpeningFolder)
                    .add(GroupLayout.TRAILING, lblHiddenSubDirectories)
                    .add(GroupLayout.TRAILING, lblHiddenFiles)
                    .add(GroupLayout.TRAILING, lblSubDirectories)
                    .add(GroupLayout.TRAILING, lblFiles)
                    .add(GroupLayout.TRAILING, lblFolders)
                    .add(GroupLayout.TRAILING, lblGroups))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                        .add(btnAddFolder)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnDeleteFolder))
                    .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                        .add(btnAddGroup)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnRenameGroup)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnDeleteGroup)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCopyGroup))
                    .add(comboGroups, 0, 653, Short.MAX_VALUE)
                    .add(comboFolders, 0, 653, Short.MAX_VALUE)
                    .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                        .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(cbIsAllowedToSeeFiles)
                                    .add(cbIsAllowedToSeeHiddenFiles))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(cbIsAllowedToReadFiles)
                                    .add(cbIsAllowedToReadHiddenFiles)))
                            .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                .add(cbIsAllowedToSeeHiddenSubDirectories)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(cbIsAllowedToTraverseHiddenSubDirectories))
                            .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                .add(cbIsAllowedToSeeSubDirectories)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(cbIsAllowedToTraverseSubDirectories)))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                        .add(cbIsAllowedToRenameFiles)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(cbIsAllowedToAppendToFiles))
                                    .add(cbIsAllowedToRenameSubDirectories))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                        .add(cbIsAllowedToCreateNewFiles)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(cbIsAllowedToOverwriteFiles))
                                    .add(cbIsAllowedToMakeSubDirectories))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(cbIsAllowedToRemoveSubDirectories)
                                    .add(cbIsAllowedToDeleteFiles)))
                            .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                        .add(cbIsAllowedToRenameHiddenFiles)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(cbIsAllowedToAppendToHiddenFiles))
                                    .add(cbIsAllowedToRenameHiddenSubDirectories))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                        .add(cbIsAllowedToCreateNewHiddenFiles)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(cbIsAllowedToOverwriteHiddenFiles))
                                    .add(cbIsAllowedToMakeHiddenSubDirectories))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(cbIsAllowedToRemoveHiddenSubDirectories)
                                    .add(cbIsAllowedToDeleteHiddenFiles))))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                .add(cbUserRightsHiddenSubDirectoriesSelectAll)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(cbUserRightsHiddenSubDirectoriesDeselectAll))
                            .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                .add(cbUserRightsHiddenFilesSelectAll)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(cbUserRightsHiddenFilesDeselectAll))
                            .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                .add(cbUserRightsSubDirectoriesSelectAll)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(cbUserRightsSubDirectoriesDeselectAll))
                            .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                                .add(cbUserRightsFilesSelectAll)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(cbUserRightsFilesDeselectAll))))
                    .add(comboOpeningFolder, 0, 653, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertical layout: the group and folder rows, then four checkbox rows (files,
        // subdirectories, hidden files, hidden subdirectories) on shared baselines, then the
        // opening-folder row.
        panelGroupsAndUserRightsLayout.setVerticalGroup(
            panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblGroups)
                    .add(comboGroups, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnAddGroup)
                    .add(btnRenameGroup)
                    .add(btnDeleteGroup)
                    .add(btnCopyGroup))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblFolders)
                    .add(comboFolders, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnAddFolder)
                    .add(btnDeleteFolder))
                .add(8, 8, 8)
                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                        .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(cbIsAllowedToAppendToFiles)
                            .add(cbIsAllowedToCreateNewFiles)
                            .add(cbIsAllowedToOverwriteFiles)
                            .add(cbIsAllowedToDeleteFiles)
                            .add(cbIsAllowedToRenameFiles)
                            .add(cbUserRightsFilesSelectAll)
                            .add(cbUserRightsFilesDeselectAll))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(cbIsAllowedToRenameSubDirectories)
                            .add(cbIsAllowedToMakeSubDirectories)
                            .add(cbIsAllowedToRemoveSubDirectories)
                            .add(cbUserRightsSubDirectoriesSelectAll)
                            .add(cbUserRightsSubDirectoriesDeselectAll))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(cbIsAllowedToRenameHiddenFiles)
                            .add(cbIsAllowedToAppendToHiddenFiles)
                            .add(cbIsAllowedToCreateNewHiddenFiles)
                            .add(cbIsAllowedToOverwriteHiddenFiles)
                            .add(cbIsAllowedToDeleteHiddenFiles)
                            .add(cbUserRightsHiddenFilesSelectAll)
                            .add(cbUserRightsHiddenFilesDeselectAll))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(cbIsAllowedToRenameHiddenSubDirectories)
                            .add(cbIsAllowedToMakeHiddenSubDirectories)
                            .add(cbIsAllowedToRemoveHiddenSubDirectories)
                            .add(cbUserRightsHiddenSubDirectoriesSelectAll)
                            .add(cbUserRightsHiddenSubDirectoriesDeselectAll)))
                    .add(panelGroupsAndUserRightsLayout.createSequentialGroup()
                        .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(cbIsAllowedToSeeFiles)
                            .add(cbIsAllowedToReadFiles)
                            .add(lblFiles))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(cbIsAllowedToSeeSubDirectories)
                            .add(cbIsAllowedToTraverseSubDirectories)
                            .add(lblSubDirectories))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(cbIsAllowedToSeeHiddenFiles)
                            .add(cbIsAllowedToReadHiddenFiles)
                            .add(lblHiddenFiles))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(cbIsAllowedToSeeHiddenSubDirectories)
                            .add(cbIsAllowedToTraverseHiddenSubDirectories)
                            .add(lblHiddenSubDirectories))))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelGroupsAndUserRightsLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblOpeningFolder)
                    .add(comboOpeningFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(81, Short.MAX_VALUE))
        );

        GroupLayout tabGroupsUsersAndUserRightsLayout = new GroupLayout(tabGroupsUsersAndUserRights);
        tabGroupsUsersAndUserRights.setLayout(tabGroupsUsersAndUserRightsLayout);
        tabGroupsUsersAndUserRightsLayout.setHorizontalGroup(
            tabGroupsUsersAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, tabGroupsUsersAndUserRightsLayout.createSequentialGroup()
                .addContainerGap()
                .add(tabGroupsUsersAndUserRightsLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, panelGroupsAndUserRights, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, panelUsersAndGroupMembership, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        tabGroupsUsersAndUserRightsLayout.setVerticalGroup(
            tabGroupsUsersAndUserRightsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tabGroupsUsersAndUserRightsLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelUsersAndGroupMembership, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelGroupsAndUserRights, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        TabbedPane.addTab("Groups/Users", tabGroupsUsersAndUserRights);

        panelTLSLevel.setBorder(BorderFactory.createTitledBorder("TLS Level "));

        // Sample items that clearAndPopulateTLSLevels replaces with the five levels whose indices
        // the handlers depend on.
        comboTLSLevel.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        comboTLSLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboTLSLevelActionPerformed(evt);
            }
        });

        GroupLayout panelTLSLevelLayout = new GroupLayout(panelTLSLevel);
        panelTLSLevel.setLayout(panelTLSLevelLayout);
        panelTLSLevelLayout.setHorizontalGroup(
            panelTLSLevelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelTLSLevelLayout.createSequentialGroup()
                .addContainerGap()
                .add(comboTLSLevel, 0, 834, Short.MAX_VALUE)
                .addContainerGap())
        );
        panelTLSLevelLayout.setVerticalGroup(
            panelTLSLevelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelTLSLevelLayout.createSequentialGroup()
                .add(comboTLSLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(19, Short.MAX_VALUE))
        );

        panelServerCertificateAndKey.setBorder(BorderFactory.createTitledBorder("Server Certificate and Key "));

        lblServerCertAndKey.setText("Server Certificate and Key File (.pem)");

        lblKeyPassphrase.setText("Key Passphrase");

        btnBrowseForServerCertAndKey.setText("...");
        btnBrowseForServerCertAndKey.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnBrowseForServerCertAndKeyActionPerformed(evt);
            }
        });

        edtServerCertAndKey.setText("jTextField2");
        edtServerCertAndKey.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                edtServerCertAndKeyKeyReleased(evt);
            }
        });

        // Placeholder password text, replaced by the stored key passphrase in loadSettings.
        edtKeyPassphrase.setText("jPasswordField1");
        edtKeyPassphrase.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                edtKeyPassphraseKeyReleased(evt);
            }
        });

        GroupLayout panelServerCertificateAndKeyLayout = new GroupLayout(panelServerCertificateAndKey);
        panelServerCertificateAndKey.setLayout(panelServerCertificateAndKeyLayout);
        panelServerCertificateAndKeyLayout.setHorizontalGroup(
            panelServerCertificateAndKeyLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelServerCertificateAndKeyLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelServerCertificateAndKeyLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblServerCertAndKey)
                    .add(lblKeyPassphrase))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelServerCertificateAndKeyLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(edtKeyPassphrase, GroupLayout.DEFAULT_SIZE, 539, Short.MAX_VALUE)
                    .add(edtServerCertAndKey, GroupLayout.DEFAULT_SIZE, 539, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(btnBrowseForServerCertAndKey)
                .addContainerGap())
        );
        panelServerCertificateAndKeyLayout.setVerticalGroup(
            panelServerCertificateAndKeyLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelServerCertificateAndKeyLayout.createSequentialGroup()
                .add(panelServerCertificateAndKeyLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblServerCertAndKey)
                    .add(btnBrowseForServerCertAndKey)
                    .add(edtServerCertAndKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelServerCertificateAndKeyLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblKeyPassphrase)
                    .add(edtKeyPassphrase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(82, Short.MAX_VALUE))
        );

        panelClientAuthentication.setBorder(BorderFactory.createTitledBorder("Client authentication "));

        cbRequireClientAuthentication.setText("Require Client Authentication");
        cbRequireClientAuthentication.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbRequireClientAuthenticationActionPerformed(evt);
            }
        });

        lblTrustedCAsFolder.setText("Trusted Certificate Authorities Certificates Folder");

        btnBrowseForTrustedCAsFolder.setText("...");
        btnBrowseForTrustedCAsFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnBrowseForTrustedCAsFolderActionPerformed(evt);
            }
        });

        edtTrustedCAsFolder.setText("jTextField1");
        edtTrustedCAsFolder.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                edtTrustedCAsFolderKeyReleased(evt);
            }
        });

        GroupLayout panelClientAuthenticationLayout = new GroupLayout(panelClientAuthentication);
        panelClientAuthentication.setLayout(panelClientAuthenticationLayout);
        panelClientAuthenticationLayout.setHorizontalGroup(
            panelClientAuthenticationLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelClientAuthenticationLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelClientAuthenticationLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(cbRequireClientAuthentication)
                    .add(panelClientAuthenticationLayout.createSequentialGroup()
                        .add(lblTrustedCAsFolder)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(edtTrustedCAsFolder, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(btnBrowseForTrustedCAsFolder)))
                .addContainerGap())
        );
        panelClientAuthenticationLayout.setVerticalGroup(
            panelClientAuthenticationLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelClientAuthenticationLayout.createSequentialGroup()
                .add(cbRequireClientAuthentication)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelClientAuthenticationLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblTrustedCAsFolder)
                    .add(btnBrowseForTrustedCAsFolder)
                    .add(edtTrustedCAsFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(81, Short.MAX_VALUE))
        );

        GroupLayout tabTLSLayout = new GroupLayout(tabTLS);
        tabTLS.setLayout(tabTLSLayout);
        tabTLSLayout.setHorizontalGroup(
            tabTLSLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tabTLSLayout.createSequentialGroup()
                .addContainerGap()
                .add(tabTLSLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(panelTLSLevel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, panelServerCertificateAndKey, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(panelClientAuthentication, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        tabTLSLayout.setVerticalGroup(
            tabTLSLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tabTLSLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelTLSLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(panelServerCertificateAndKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(panelClientAuthentication, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(105, Short.MAX_VALUE))
        );

        TabbedPane.addTab("SSL/TLS", tabTLS);

        btnSaveChanges.setText("Save changes");
        // Save starts disabled and is enabled only through thereAreChanges.
        btnSaveChanges.setEnabled(false);
        btnSaveChanges.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSaveChangesActionPerformed(evt);
            }
        });

        btnStartServer.setText("Start Server");
        btnStartServer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnStartServerActionPerformed(evt);
            }
        });

        btnStopServer.setText("Stop Server");
        // Stop starts disabled because no server thread exists yet. Start and Stop always swap
        // their enabled states together.
        btnStopServer.setEnabled(false);
        btnStopServer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnStopServerActionPerformed(evt);
            }
        });

        btnDaemonServer.setText("Daemon Server");
        btnDaemonServer.setEnabled(false);

        btnReload.setText("Reload");
        // Reload also starts disabled. It is enabled by thereAreChanges together with Save.
        btnReload.setEnabled(false);
        btnReload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnReloadActionPerformed(evt);
            }
        });

        // The frame layout places the tabbed pane above a row with Start, Stop and Daemon Server
        // on the left, and Reload and Save pushed to the right by a stretchable gap.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, TabbedPane, GroupLayout.DEFAULT_SIZE, 897, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(btnStartServer)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnStopServer)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnDaemonServer)
                        .addPreferredGap(LayoutStyle.RELATED, 349, Short.MAX_VALUE)
                        .add(btnReload)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnSaveChanges)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(TabbedPane, GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSaveChanges)
                    .add(btnReload)
                    .add(btnDaemonServer)
                    .add(btnStopServer)
                    .add(btnStartServer))
                .addContainerGap())
        );

        // pack sizes the frame to the layouts' preferred sizes, such as the 897 by 546 tabbed
        // pane, before main makes it visible.
        pack();
    }

    // Variables declaration
    private JTabbedPane TabbedPane;
    private JButton btnAddFolder;
    private JButton btnAddGroup;
    private JButton btnAddUser;
    private JButton btnBrowseForServerCertAndKey;
    private JButton btnBrowseForTrustedCAsFolder;
    private JButton btnCopyGroup;
    private JButton btnDaemonServer;
    private JButton btnDeleteFolder;
    private JButton btnDeleteGroup;
    private JButton btnDeleteUser;
    private JButton btnReload;
    private JButton btnRenameGroup;
    private JButton btnRenameUser;
    private JButton btnResetPassphrase;
    private JButton btnSaveChanges;
    private JButton btnStartServer;
    private JButton btnStopServer;
    private JCheckBox cbAccountIsActive;
    private JCheckBox cbAppendLogs;
    private JCheckBox cbIsAllowedToAppendToFiles;
    private JCheckBox cbIsAllowedToAppendToHiddenFiles;
    private JCheckBox cbIsAllowedToCreateNewFiles;
    private JCheckBox cbIsAllowedToCreateNewHiddenFiles;
    private JCheckBox cbIsAllowedToDeleteFiles;
    private JCheckBox cbIsAllowedToDeleteHiddenFiles;
    private JCheckBox cbIsAllowedToMakeHiddenSubDirectories;
    private JCheckBox cbIsAllowedToMakeSubDirectories;
    private JCheckBox cbIsAllowedToOverwriteFiles;
    private JCheckBox cbIsAllowedToOverwriteHiddenFiles;
    private JCheckBox cbIsAllowedToReadFiles;
    private JCheckBox cbIsAllowedToReadHiddenFiles;
    private JCheckBox cbIsAllowedToRemoveHiddenSubDirectories;
    private JCheckBox cbIsAllowedToRemoveSubDirectories;
    private JCheckBox cbIsAllowedToRenameFiles;
    private JCheckBox cbIsAllowedToRenameHiddenFiles;
    private JCheckBox cbIsAllowedToRenameHiddenSubDirectories;
    private JCheckBox cbIsAllowedToRenameSubDirectories;
    private JCheckBox cbIsAllowedToSeeFiles;
    private JCheckBox cbIsAllowedToSeeHiddenFiles;
    private JCheckBox cbIsAllowedToSeeHiddenSubDirectories;
    private JCheckBox cbIsAllowedToSeeSubDirectories;
    private JCheckBox cbIsAllowedToTraverseHiddenSubDirectories;
    private JCheckBox cbIsAllowedToTraverseSubDirectories;
    private JCheckBox cbLogEvents;
    private JCheckBox cbRequireClientAuthentication;
    private JCheckBox cbRequirePassphraseToBeCorrect;
    private JCheckBox cbTrackChanges;
    private JCheckBox cbUserRightsFilesDeselectAll;
    private JCheckBox cbUserRightsFilesSelectAll;
    private JCheckBox cbUserRightsHiddenFilesDeselectAll;
    private JCheckBox cbUserRightsHiddenFilesSelectAll;
    private JCheckBox cbUserRightsHiddenSubDirectoriesDeselectAll;
    private JCheckBox cbUserRightsHiddenSubDirectoriesSelectAll;
    private JCheckBox cbUserRightsSubDirectoriesDeselectAll;
    private JCheckBox cbUserRightsSubDirectoriesSelectAll;
    /**
     * The combos are raw JComboBox fields. Every item ever added is a String (names, the
     * placeholder or TLS labels), which the (String) casts on getSelectedItem rely on.
     */
    private JComboBox comboFolders;
    private JComboBox comboGroupMembership;
    private JComboBox comboGroups;
    private JComboBox comboOpeningFolder;
    /**
     * Its selected index, not its text, carries the TLS setting, so the order of its five items is
     * significant.
     */
    private JComboBox comboTLSLevel;
    private JComboBox comboUsers;
    private JTextField edtExternalIP;
    /**
     * The passphrase is read through getPassword and converted to a String for comparison with the
     * model.
     */
    private JPasswordField edtKeyPassphrase;
    /**
     * Must hold an Integer value; both port handlers cast getValue() to Integer.
     */
    private JSpinner edtPort;
    private JTextField edtServerCertAndKey;
    private JTextField edtTrustedCAsFolder;
    private JLabel lblExternalIP;
    private JLabel lblFiles;
    private JLabel lblFolders;
    private JLabel lblGroups;
    private JLabel lblHiddenFiles;
    private JLabel lblHiddenSubDirectories;
    private JLabel lblKeyPassphrase;
    private JLabel lblMemberOfGroup;
    private JLabel lblOpeningFolder;
    private JLabel lblPort;
    private JLabel lblSubDirectories;
    private JLabel lblTrustedCAsFolder;
    private JLabel lblUser;
    private JLabel lblServerCertAndKey;
    private JPanel panelClientAuthentication;
    private JPanel panelGeneralSettings;
    private JPanel panelGroupsAndUserRights;
    private JPanel panelServerCertificateAndKey;
    private JPanel panelTLSLevel;
    private JPanel panelUsersAndGroupMembership;
    private JPanel tabGeneral;
    private JPanel tabGroupsUsersAndUserRights;
    private JPanel tabTLS;
    // End of variables declaration
}
