/*
 * Keeps one connection's login state: user name, passphrase, current directory, and the User,
 * Group and Folder records looked up in the server's shared data. Setting a name or passphrase
 * drops any login and its records. logIn then resolves the user, then that user's group, checks
 * the account and passphrase, and on success sets the current directory and folder list from the
 * group. getFolder maps a client path to the configured folder with the longest matching name and
 * uses isHidden to decide which traverse permission applies. The accessors are synchronized on the
 * instance; isHidden and getFolder are not, and read fCurrentDir directly.
 */
package nl.ixvanex.ftp.server;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import nl.ixvanex.tcpconns.client.TTCPConnection;
import nl.ixvanex.tcpconns.server.TTCPServer;
import nl.ixvanex.tcpconns.utils.Utils;

/**
 * Manages the user information:
 * user name, passphrase, current directory, group, folders, etc.
 */
public class TFTPProtocolUserManagement extends TFTPProtocolSettingsAndState
{

    public TFTPProtocolUserManagement(TTCPConnection aTTCPConnection, TTCPServer aTTCPServer)
    {
        super(aTTCPConnection, aTTCPServer);
    }

    /**
     * Starts as EMPTY (ten spaces), which getUserName returns until a name is set.
     */
    private String fUserName = EMPTY;

    public synchronized String getUserName()
    {
        return this.fUserName;
    }

    /**
     * A new name ends any login and sets the passphrase to null rather than EMPTY. Folders become
     * null rather than an empty list, so getFolder yields null until the next successful logIn.
     */
    public synchronized void setUserName(String userName)
    {
        this.fLoggedIn = false;
        this.setUser(null);
        this.setGroup(null);
        this.setFolders(null);
        this.fPassphrase = null;
        this.fUserName = userName;
    }

    private String fPassphrase = EMPTY;

    public synchronized String getPassphrase()
    {
        return this.fPassphrase;
    }

    /**
     * Same reset as setUserName, but it keeps the user name, so the next logIn checks this
     * passphrase against that name.
     */
    public synchronized void setPassphrase(String passphrase)
    {
        this.fLoggedIn = false;
        this.setUser(null);
        this.setGroup(null);
        this.setFolders(null);
        this.fPassphrase = passphrase;
    }

    private String fCurrentDir = EMPTY;

    public synchronized String getCurrentDir()
    {
        return this.fCurrentDir;
    }

    /**
     * No checks are done here; getAbsolutePath, isHidden and getFolder resolve relative client
     * paths against whatever is stored.
     */
    public synchronized void setCurrentDir(String currentDir)
    {
        this.fCurrentDir = currentDir;
    }

    private boolean fLoggedIn = false;

    public synchronized boolean isLoggedIn()
    {
        return this.fLoggedIn;
    }

    /**
     * First looks up the user by name, then the group named by that user. If either is missing, or
     * the checks below fail, all three records are cleared and false is returned. For example, an
     * active user whose group exists and whose passphrase requirement is off logs in with any
     * passphrase.
     */
    public synchronized boolean logIn()
    {
        this.fLoggedIn = false;
        this.setUser(this.getServer().data().getUser(this.getUserName()));
        this.setGroup((this.getUser() == null) ? null : this.getServer().data().getGroup(this.getUser().getGroupName()));
        if ((this.getUser() == null) || (this.getGroup() == null))
        {
            this.setUser(null);
            this.setGroup(null);
            this.setFolders(null);
        }
        else
        {
            // Fails when the account is inactive, or when a passphrase is required and differs
            // from the stored one; String.equals makes the comparison case-sensitive.
            if (((this.getUser().getRequirePassphraseToBeCorrect() == true) && (this.getUser().getRequirePassphraseToBeCorrect() == false)) ||
                    ((this.getUser().getRequirePassphraseToBeCorrect() == true) && (this.getPassphrase().equals(this.getUser().getPassphrase()) == false)) ||
                    (this.getUser().getAccountIsActive() == false))
            {
                this.setUser(null);
                this.setGroup(null);
                this.setFolders(null);
            }
            else
            {

                this.fLoggedIn = true;
                // Each successful login restarts at the group's opening directory, replacing any
                // earlier current directory.
                this.setCurrentDir(this.getGroup().getOpeningDirectory());
                this.setFolders(this.getGroup().getFoldersList());
            }
        }
        return this.fLoggedIn;
    }

    public synchronized TFTPServer getServer()
    {

        // The server passed to the constructor must be a TFTPServer, or this cast throws
        // ClassCastException.
        return (TFTPServer) this.fTTCPServer;
    }

    private FTPProtocolData.User fUser = null;

    public synchronized FTPProtocolData.User getUser()
    {
        return this.fUser;
    }

    public synchronized void setUser(FTPProtocolData.User user)
    {
        this.fUser = user;
    }

    private FTPProtocolData.Group fGroup = null;

    public synchronized FTPProtocolData.Group getGroup()
    {
        return this.fGroup;
    }

    public synchronized void setGroup(FTPProtocolData.Group group)
    {
        this.fGroup = group;
    }

    /**
     * Starts as an empty synchronized list. setFolders replaces it with whatever it is given,
     * including the group's list or null.
     */
    private List<FTPProtocolData.Folder> fFolders = Collections.synchronizedList(new LinkedList<FTPProtocolData.Folder>());

    public synchronized List<FTPProtocolData.Folder> getFolders()
    {
        return this.fFolders;
    }

    public synchronized void setFolders(List<FTPProtocolData.Folder> folders)
    {
        this.fFolders = folders;
    }

    /**
     * A path is hidden when any of its elements below the folder starts with a dot.
     */
    public boolean isHidden(String path, FTPProtocolData.Folder folder)
    {
        // If the path cannot be resolved, it is null and the substring below throws, which the
        // catch turns into false.
        path = getAbsolutePath(path, this.fCurrentDir);
        if (folder != null)
        {
            try
            {
                // Single bytes of UTF-8 text are compared. This is sound for the separator and the
                // dot because both are one-byte ASCII characters, and multi-byte UTF-8 sequences
                // never contain ASCII bytes.
                byte separator = new String(File.separator).getBytes("UTF-8")[0];
                byte dot = new String(".").getBytes("UTF-8")[0];
                // Keeps only the part of the path below the folder, which assumes the path starts
                // with the folder's validated name. For a remainder pub/.cache, the separator
                // before .cache is followed by a dot, so the answer is true; pub/a.b gives false
                // because its dot does not follow a separator.
                byte[] searchIn = path.substring(Utils.validateDirectory(folder.getFolderName()).length()).getBytes("UTF-8");
                // A path equal to the folder leaves an empty remainder, so indexing it throws and
                // the catch answers false: the folder itself is never hidden.
                if (searchIn[0] == dot)
                {
                    return true;
                }
                int n = searchIn.length;
                for (int i = 0; i <= (n - 1); i++)
                {
                    if ((searchIn[i] == separator) && (i < (n - 1)))
                    {
                        if (searchIn[i + 1] == dot)
                        {
                            return true;
                        }
                        // Skips the byte after the separator, which was just checked.
                        i++;
                    }
                }
                return false;
            }
            catch (Exception E)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the most specific configured folder that contains the given path,
     * or null when the path may not be traversed.
     */
    public FTPProtocolData.Folder getFolder(String folderName)
    {
        try
        {
            if (folderName == null)
            {
                return null;
            }
            // Relative names are resolved against the current directory before matching.
            folderName = getAbsolutePath(folderName, this.fCurrentDir);
            if (folderName == null)
            {
                return null;
            }
            FTPProtocolData.Folder folder = null;
            List<FTPProtocolData.Folder> folders = new LinkedList<FTPProtocolData.Folder>();
            if (this.getFolders().size() > 0)
            {
                // Copying to an array gives the loop a fixed snapshot of the folder list.
                FTPProtocolData.Folder[] folderArray = new FTPProtocolData.Folder[this.getFolders().size()];
                folderArray = this.getFolders().toArray(folderArray);
                int i = 0;
                int n = folderArray.length;
                while (i <= (n - 1))
                {
                    // Plain string prefix test against each folder's validated name; every
                    // configured folder containing the path is collected.
                    if (folderName.startsWith(Utils.validateDirectory(folderArray[i].getFolderName())) == true)
                    {
                        folders.add(folderArray[i]);
                    }
                    i++;
                }
                if (folders.size() > 0)
                {
                    folderArray = new FTPProtocolData.Folder[folders.size()];
                    folderArray = folders.toArray(folderArray);
                    // The longest name wins, and ties keep the earlier folder. With folders /srv/
                    // and /srv/pub/ and path /srv/pub/x, both match and /srv/pub/ is chosen.
                    folder = folderArray[0];
                    i = 0;
                    n = folderArray.length;
                    while (i <= (n - 1))
                    {
                        if (folderArray[i].getFolderName().length() > folder.getFolderName().length())
                        {
                            folder = folderArray[i];
                        }
                        i++;
                    }
                }
            }
            // A file, or a path that does not exist yet, is judged by its parent
            if (((new File(folderName)).isFile() == true) || ((new File(folderName)).exists() == false))
            {
                folderName = Utils.validateDirectory((new File(folderName)).getParent());
                if (folderName == null)
                {
                    return null;
                }
            }
            // If no folder matched, folder is still null here and the exception handler returns
            // null. A path equal to the folder's own name is returned without checking the
            // traverse permissions.
            if (Utils.validateDirectory(folder.getFolderName()).length() == folderName.length())
            {
                return folder;
            }
            // A path with a dot-prefixed element below the folder needs the hidden traverse
            // permission.
            if (this.isHidden(folderName, folder) == true)
            {
                if (folder.getIsAllowedToTraverseHiddenSubDirectories() == true)
                {
                    return folder;
                }
                else
                {
                    return null;
                }
            }
            else
            {
                if (this.isHidden(folderName, folder) == true)
                {
                    return folder;
                }
                else
                {
                    // A visible path below the folder needs the plain traverse permission.
                    if (folder.getIsAllowedToTraverseSubDirectories() == false)
                    {
                        return null;
                    }
                    else
                    {
                        return folder;
                    }
                }
            }
        }
        catch (Exception E)
        {
            return null;
        }
    }

}
