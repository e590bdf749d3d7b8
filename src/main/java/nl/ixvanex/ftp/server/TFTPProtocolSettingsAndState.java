package nl.ixvanex.ftp.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import nl.ixvanex.tcpconns.client.TTCPConnection;
import nl.ixvanex.tcpconns.keys.KeyStoreHelper;
import nl.ixvanex.tcpconns.server.TTCPServer;
import nl.ixvanex.tcpconns.tls.TTLSProvider;
import nl.ixvanex.tcpconns.utils.Utils;
import nl.ixvanex.tcpconns.utils.XMLFileStore;

public class TFTPProtocolSettingsAndState extends TFTPProtocolStatics
{
	public TFTPProtocolSettingsAndState(final TTCPConnection aTTCPConnection, final TTCPServer aTTCPServer)
	{
		super(aTTCPConnection, aTTCPServer);
	}

	//
	// Persistent settings classes and methods.
	//

	public static class FTPProtocolData
	{
		//
		// Persistent data.
		//

		//
		// Max Clients
		// Maximum number of simultaneous clients this server should accept.
		//

		private int fMaxClients = 256;

		public synchronized int getMaxClients()
		{
			return fMaxClients;
		}

		public synchronized void setMaxClients(final int maxClients)
		{
			fMaxClients = maxClients;
		}

		//
		// Server Port
		// TCP/IP Port that this server should listen at.
		//

		private int fServerPort = 2100;

		public synchronized int getServerPort()
		{
			return fServerPort;
		}

		public synchronized void setServerPort(final int serverPort)
		{
			fServerPort = serverPort;
		}

		//
		// Bind IP Address
		// Specific IP Address that this server should bind to (0.0.0.0 = Any)
		//

		private String fBindIPAddress = "0.0.0.0";

		public synchronized String getBindIPAddress()
		{
			return fBindIPAddress;
		}

		public synchronized void setBindIPAddress(final String bindIPAddress)
		{
			fBindIPAddress = bindIPAddress;
		}

		//
		// External IP of this Server
		// The FTP server will instruct the client to connect to this IP address
		// for PASV data transfers.
		//

		private String fExternalIPOfThisServer = "0.0.0.0";

		public synchronized String getExternalIPOfThisServer()
		{
			return fExternalIPOfThisServer;
		}

		public synchronized void setExternalIPOfThisServer(final String externalIPOfThisServer)
		{
			fExternalIPOfThisServer = externalIPOfThisServer;
		}

		//
		// Track Changes
		// If set to true, track configuration file changes when saving data to file.
		//

		private boolean fTrackChanges = false;

		public synchronized boolean getTrackChanges()
		{
			return fTrackChanges;
		}

		public synchronized void setTrackChanges(final boolean trackChanges)
		{
			fTrackChanges = trackChanges;
		}

		//
		// Log Directory
		// If set, use this directory for logging.
		//

		private String fLogDirectory = "";

		public synchronized String getLogDirectory()
		{
			return fLogDirectory;
		}

		public synchronized void setLogDirectory(final String logDirectory)
		{
			fLogDirectory = logDirectory;
		}

		//
		// Main Log File Name
		// Name of the main log file.
		//

		private String fMainLogFileName = "";

		public synchronized String getMainLogFileName()
		{
			return fMainLogFileName;
		}

		public synchronized void setMainLogFileName(final String mainLogFileName)
		{
			fMainLogFileName = mainLogFileName;
		}

		//
		// Log Events
		// If set to true, log events for further inspection.
		//

		private boolean fLogEvents = false;

		public synchronized boolean getLogEvents()
		{
			return fLogEvents;
		}

		public synchronized void setLogEvents(final boolean setLogEvents)
		{
			this.fLogEvents = setLogEvents;
		}

		//
		// Log Append
		// If set to true, don't overwrite an existing log, but append to it instead.
		//

		private boolean fLogAppend = false;

		public synchronized boolean getLogAppend()
		{
			return fLogAppend;
		}

		public synchronized void setLogAppend(final boolean logAppend)
		{
			this.fLogAppend = logAppend;
		}

		//
		// Allow TLS
		// If set to true, allows TLS.
		//

		private boolean fAllowTLS = false;

		public synchronized boolean getAllowTLS()
		{
			return fAllowTLS;
		}

		public synchronized void setAllowTLS(final boolean allowTLS)
		{
			fAllowTLS = allowTLS;
		}

		//
		// Implicit TLS
		// If set to true, use implicit TLS mode (an SSL socket is setup instead of a
		// regular TCP socket).
		//

		private boolean fImplicitTLS = false;

		public synchronized boolean getImplicitTLS()
		{
			return fImplicitTLS;
		}

		public synchronized void setImplicitTLS(final boolean implicitTLS)
		{
			fImplicitTLS = implicitTLS;
		}

		//
		// EnforceExplicitTLSWhenNotImplicit
		// If set to true, enforce explicit TLS mode, which means that no plain
		// authentication will take place and that the client must first upgrade to
		// the SSL socket in order to use plain username, passphrase authentication.
		//
		// This feature only works when "Implicit TLS" mode has been disabled.
		//

		private boolean fEnforceExplicitTLSWhenNotImplicit = false;

		public synchronized boolean getEnforceExplicitTLSWhenNotImplicit()
		{
			return fEnforceExplicitTLSWhenNotImplicit;
		}

		public synchronized void setEnforceExplicitTLSWhenNotImplicit(
				 final boolean enforceExplicitTLSWhenNotImplicit)
		{
			fEnforceExplicitTLSWhenNotImplicit = enforceExplicitTLSWhenNotImplicit;
		}

		//
		// Enforce PROTP When Explicit
		// Enforces that the client issues PROTP before LIST, RETR or STOR
		// commands etc. work.
		//

		private boolean fEnforcePROTPWhenExplicit = false;

		public synchronized boolean getEnforcePROTPWhenExplicit()
		{
			return fEnforcePROTPWhenExplicit;
		}

		public synchronized void setEnforcePROTPWhenExplicit(final boolean enforcePROTPWhenExplicit)
		{
			fEnforcePROTPWhenExplicit = enforcePROTPWhenExplicit;
		}

		//
		// Require Client Authentication
		// If set (ONLY VALID WHEN TLS HAS BEEN FIRED UP using setAUTHTLS(true)), then
		// also perform client authentication in the form of the client sending its
		// client certificate.
		//

		private boolean fRequireClientAuthentication = false;

		public synchronized boolean getRequireClientAuthentication()
		{
			return fRequireClientAuthentication;
		}

		public synchronized void setRequireClientAuthentication(
				 final boolean requireClientAuthentication)
		{
			fRequireClientAuthentication = requireClientAuthentication;
		}

		//
		// PEM Encoded Server Cert and Key Filename
		// Filename of the PEM encoded server cert and key.
		//

		private String fPEMEncodedServerCertAndKeyFileName = "";

		public synchronized String getPEMEncodedServerCertAndKeyFileName()
		{
			return fPEMEncodedServerCertAndKeyFileName;
		}

		public synchronized void setPEMEncodedServerCertAndKeyFileName(
				 final String pemEncodedServerCertAndKeyFileName)
		{
			fPEMEncodedServerCertAndKeyFileName = pemEncodedServerCertAndKeyFileName;
		}

		//
		// Key Passphrase
		// Passphrase for the PEM encoded server cert and key.
		//
		// NOTE: Storage of this passphrase to file happens in clear text.
		//

		private String fKeyPassphrase = "";

		public synchronized String getKeyPassphrase()
		{
			return fKeyPassphrase;
		}

		public synchronized void setKeyPassphrase(final String keyPassphrase)
		{
			fKeyPassphrase = keyPassphrase;
		}

		//
		// Trusted CA Certificates Directory
		// Specifies the directory that contains all the trusted CA chain(s) and
		// certificates.
		//
		// This directory is only used if the optional client authentication is on
		// (requireClientAuth = true)
		//

		private String fTrustedCACertsDirectory = "";

		public synchronized String getTrustedCACertsDirectory()
		{
			return fTrustedCACertsDirectory;
		}

		public synchronized void setTrustedCACertsDirectory(final String trustedCACertsDirectory)
		{
			fTrustedCACertsDirectory = trustedCACertsDirectory;
		}

		//
		// List of Users.
		//

		private List<User> fUsersList = Collections.synchronizedList(new LinkedList<User>());

		public synchronized List<User> getUsersList()
		{
			return fUsersList;
		}

		public synchronized void setUser(final List<User> synchronizedUsersList)
		{
			fUsersList = synchronizedUsersList;
		}

		//
		// List of Groups.
		//

		private List<Group> fGroupsList = Collections.synchronizedList(new LinkedList<Group>());

		public synchronized List<Group> getGroupsList()
		{
			return fGroupsList;
		}

		public synchronized void setGroupsList(final List<Group> synchronizedGroupsList)
		{
			fGroupsList = synchronizedGroupsList;
		}

		//
		// Types
		//

		public static class User
		{

			//
			// User Name
			//

			private String fUserName = "";

			public synchronized String getUserName()
			{
				return fUserName;
			}

			public synchronized void setUserName(final String userName)
			{
				fUserName = userName;
			}

			//
			// Passphrase
			//

			private String fPassphrase = "";

			public synchronized String getPassphrase()
			{
				return fPassphrase;
			}

			public synchronized void setPassphrase(final String passphrase)
			{
				fPassphrase = passphrase;
			}

			//
			// Require Passphrase To Be Correct
			//

			private boolean fRequirePassphraseToBeCorrect = true;

			public synchronized boolean getRequirePassphraseToBeCorrect()
			{
				return fRequirePassphraseToBeCorrect;
			}

			public synchronized void setRequirePassphraseToBeCorrect(
					 final boolean requirePassphraseToBeCorrect)
			{
				fRequirePassphraseToBeCorrect = requirePassphraseToBeCorrect;
			}

			//
			// Account Is Active
			// Set to false if this user's account has been 'expired'
			//

			private boolean fAccountIsActive = true;

			public synchronized boolean getAccountIsActive()
			{
				return fAccountIsActive;
			}

			public synchronized void setAccountIsActive(final boolean accountIsActive)
			{
				fAccountIsActive = accountIsActive;
			}

			//
			// Group Name
			//

			String fGroupName = "";

			public synchronized String getGroupName()
			{
				return fGroupName;
			}

			public synchronized void setGroupName(final String groupName)
			{
				fGroupName = groupName;
			}
		};

		public static class Group
		{

			//
			// Group Name
			//

			private String fGroupName = "";

			public synchronized String getGroupName()
			{
				return fGroupName;
			}

			public synchronized void setGroupName(final String groupName)
			{
				fGroupName = groupName;
			}

			//
			// Opening Directory
			// The opening directory is the virtual root directory of any user of this
			// group.
			//

			private String fOpeningDirectory = "";

			public synchronized String getOpeningDirectory()
			{
				return fOpeningDirectory;
			}

			public synchronized void setOpeningDirectory(final String openingDirectory)
			{
				fOpeningDirectory = openingDirectory;
			}

			//
			// List of Folders in this Group
			//

			private List<Folder> fFoldersList = Collections.synchronizedList(new LinkedList<Folder>());

			public synchronized List<Folder> getFoldersList()
			{
				return fFoldersList;
			}

			public synchronized void setFoldersList(final List<Folder> synchronizedFoldersList)
			{
				fFoldersList = synchronizedFoldersList;
			}
		};

		public static class Folder
		{

			//
			// Folder Name
			//

			private String fFolderName = "";

			public synchronized String getFolderName()
			{
				return fFolderName;
			}

			public synchronized void setFolderName(final String folderName)
			{
				fFolderName = folderName;
			}

			//
			// Is Allowed to See (display) Files in the Folder
			//

			private boolean fIsAllowedToSeeFiles = false;

			public synchronized boolean getIsAllowedToSeeFiles()
			{
				return fIsAllowedToSeeFiles;
			}

			public synchronized void setIsAllowedToSeeFiles(final boolean isAllowedToSeeFiles)
			{
				fIsAllowedToSeeFiles = isAllowedToSeeFiles;
			}

			//
			// Is Allowed to Read Files in the Folder
			//

			private boolean fIsAllowedToReadFiles = false;

			public synchronized boolean getIsAllowedToReadFiles()
			{
				return fIsAllowedToReadFiles;
			}

			public synchronized void setIsAllowedToReadFiles(final boolean isAllowedToReadFiles)
			{
				fIsAllowedToReadFiles = isAllowedToReadFiles;
			}

			//
			// Is Allowed to Rename Files in the Folder
			//

			private boolean fIsAllowedToRenameFiles = false;

			public synchronized boolean getIsAllowedToRenameFiles()
			{
				return fIsAllowedToRenameFiles;
			}

			public synchronized void setIsAllowedToRenameFiles(final boolean isAllowedToRenameFiles)
			{
				fIsAllowedToRenameFiles = isAllowedToRenameFiles;
			}

			//
			// Is Allowed to Append to Files in the Folder
			//

			private boolean fIsAllowedToAppendToFiles = false;

			public synchronized boolean getIsAllowedToAppendToFiles()
			{
				return fIsAllowedToAppendToFiles;
			}

			public synchronized void setIsAllowedToAppendToFiles(
					 final boolean isAllowedToAppendToFiles)
			{
				fIsAllowedToAppendToFiles = isAllowedToAppendToFiles;
			}

			//
			// Is Allowed to Create new Files
			//

			private boolean fIsAllowedToCreateNewFiles = false;

			public synchronized boolean getIsAllowedToCreateNewFiles()
			{
				return fIsAllowedToCreateNewFiles;
			}

			public synchronized void setIsAllowedToCreateNewFiles(
					 final boolean isAllowedToCreateNewFiles)
			{
				fIsAllowedToCreateNewFiles = isAllowedToCreateNewFiles;
			}

			//
			// Is Allowed to Overwrite Files
			//

			private boolean fIsAllowedToOverwriteFiles = false;

			public synchronized boolean getIsAllowedToOverwriteFiles()
			{
				return fIsAllowedToOverwriteFiles;
			}

			public synchronized void setIsAllowedToOverwriteFiles(
					 final boolean isAllowedToOverwriteFiles)
			{
				fIsAllowedToOverwriteFiles = isAllowedToOverwriteFiles;
			}

			//
			// Is Allowed to Delete Files
			//

			private boolean fIsAllowedToDeleteFiles = false;

			public synchronized boolean getIsAllowedToDeleteFiles()
			{
				return fIsAllowedToDeleteFiles;
			}

			public synchronized void setIsAllowedToDeleteFiles(final boolean isAllowedToDeleteFiles)
			{
				fIsAllowedToDeleteFiles = isAllowedToDeleteFiles;
			}

			//
			// Is Allowed to See (display) Sub-Directories in the Folder
			//

			private boolean fIsAllowedToSeeSubDirectories = false;

			public synchronized boolean getIsAllowedToSeeSubDirectories()
			{
				return fIsAllowedToSeeSubDirectories;
			}

			public synchronized void setIsAllowedToSeeSubDirectories(
					 final boolean isAllowedToSeeSubDirectories)
			{
				fIsAllowedToSeeSubDirectories = isAllowedToSeeSubDirectories;
			}

			//
			// Is Allowed to Traverse (change to or down into) Sub-Directories in the
			// Folder
			//

			private boolean fIsAllowedToTraverseSubDirectories = false;

			public synchronized boolean getIsAllowedToTraverseSubDirectories()
			{
				return fIsAllowedToTraverseSubDirectories;
			}

			public synchronized void setIsAllowedToTraverseSubDirectories(
					 final boolean isAllowedToTraverseSubDirectories)
			{
				fIsAllowedToTraverseSubDirectories = isAllowedToTraverseSubDirectories;
			}

			//
			// Is Allowed to Rename Sub-Directories in the Folder
			//

			private boolean fIsAllowedToRenameSubDirectories = false;

			public synchronized boolean getIsAllowedToRenameSubDirectories()
			{
				return fIsAllowedToRenameSubDirectories;
			}

			public synchronized void setIsAllowedToRenameSubDirectories(
					 final boolean isAllowedToRenameSubDirectories)
			{
				fIsAllowedToRenameSubDirectories = isAllowedToRenameSubDirectories;
			}

			//
			// Is Allowed to Make (create) Sub-Directories in the Folder
			//

			private boolean fIsAllowedToMakeSubDirectories = false;

			public synchronized boolean getIsAllowedToMakeSubDirectories()
			{
				return fIsAllowedToMakeSubDirectories;
			}

			public synchronized void setIsAllowedToMakeSubDirectories(
					 final boolean isAllowedToMakeSubDirectories)
			{
				fIsAllowedToMakeSubDirectories = isAllowedToMakeSubDirectories;
			}

			//
			// Is Allowed to Remove (delete) Sub-Directories in the Folder
			//

			private boolean fIsAllowedToRemoveSubDirectories = false;

			public synchronized boolean getIsAllowedToRemoveSubDirectories()
			{
				return fIsAllowedToRemoveSubDirectories;
			}

			public synchronized void setIsAllowedToRemoveSubDirectories(
					 final boolean isAllowedToRemoveSubDirectories)
			{
				fIsAllowedToRemoveSubDirectories = isAllowedToRemoveSubDirectories;
			}

			//
			// Is Allowed to See Hidden Files in the Folder
			//

			private boolean fIsAllowedToSeeHiddenFiles = false;

			public synchronized boolean getIsAllowedToSeeHiddenFiles()
			{
				return fIsAllowedToSeeHiddenFiles;
			}

			public synchronized void setIsAllowedToSeeHiddenFiles(
					 final boolean isAllowedToSeeHiddenFiles)
			{
				fIsAllowedToSeeHiddenFiles = isAllowedToSeeHiddenFiles;
			}

			//
			// Is Allowed to Read Hidden Files in the Folder
			//

			private boolean fIsAllowedToReadHiddenFiles = false;

			public synchronized boolean getIsAllowedToReadHiddenFiles()
			{
				return fIsAllowedToReadHiddenFiles;
			}

			public synchronized void setIsAllowedToReadHiddenFiles(
					 final boolean isAllowedToReadHiddenFiles)
			{
				fIsAllowedToReadHiddenFiles = isAllowedToReadHiddenFiles;
			}

			//
			// Is Allowed to Rename Hidden Files in the Folder
			//

			private boolean fIsAllowedToRenameHiddenFiles = false;

			public synchronized boolean getIsAllowedToRenameHiddenFiles()
			{
				return fIsAllowedToRenameHiddenFiles;
			}

			public synchronized void setIsAllowedToRenameHiddenFiles(
					 final boolean isAllowedToRenameHiddenFiles)
			{
				fIsAllowedToRenameHiddenFiles = isAllowedToRenameHiddenFiles;
			}

			//
			// Is Allowed to Append to Hidden Files in the Folder
			//

			private boolean fIsAllowedToAppendToHiddenFiles = false;

			public synchronized boolean getIsAllowedToAppendToHiddenFiles()
			{
				return fIsAllowedToAppendToHiddenFiles;
			}

			public synchronized void setIsAllowedToAppendToHiddenFiles(
					 final boolean isAllowedToAppendToHiddenFiles)
			{
				fIsAllowedToAppendToHiddenFiles = isAllowedToAppendToHiddenFiles;
			}

			//
			// Is Allowed to Create new Hidden Files
			//

			private boolean fIsAllowedToCreateNewHiddenFiles = false;

			public synchronized boolean getIsAllowedToCreateNewHiddenFiles()
			{
				return fIsAllowedToCreateNewHiddenFiles;
			}

			public synchronized void setIsAllowedToCreateNewHiddenFiles(
					 final boolean isAllowedToCreateNewHiddenFiles)
			{
				fIsAllowedToCreateNewHiddenFiles = isAllowedToCreateNewHiddenFiles;
			}

			//
			// Is Allowed to Overwrite Hidden Files
			//

			private boolean fIsAllowedToOverwriteHiddenFiles = false;

			public synchronized boolean getIsAllowedToOverwriteHiddenFiles()
			{
				return fIsAllowedToOverwriteHiddenFiles;
			}

			public synchronized void setIsAllowedToOverwriteHiddenFiles(
					 final boolean isAllowedToOverwriteHiddenFiles)
			{
				fIsAllowedToOverwriteHiddenFiles = isAllowedToOverwriteHiddenFiles;
			}

			//
			// Is Allowed to Delete Hidden Files
			//

			private boolean fIsAllowedToDeleteHiddenFiles = false;

			public synchronized boolean getIsAllowedToDeleteHiddenFiles()
			{
				return fIsAllowedToDeleteHiddenFiles;
			}

			public synchronized void setIsAllowedToDeleteHiddenFiles(
					 final boolean isAllowedToDeleteHiddenFiles)
			{
				fIsAllowedToDeleteHiddenFiles = isAllowedToDeleteHiddenFiles;
			}

			//
			// Is Allowed to See (display) Hidden Sub-Directories in the Folder
			//

			private boolean fIsAllowedToSeeHiddenSubDirectories = false;

			public synchronized boolean getIsAllowedToSeeHiddenSubDirectories()
			{
				return fIsAllowedToSeeHiddenSubDirectories;
			}

			public synchronized void setIsAllowedToSeeHiddenSubDirectories(
					 final boolean isAllowedToSeeHiddenSubDirectories)
			{
				fIsAllowedToSeeHiddenSubDirectories = isAllowedToSeeHiddenSubDirectories;
			}

			//
			// Is Allowed to Traverse (change to or down into) Hidden Sub-Directories in
			// the Folder
			//

			private boolean fIsAllowedToTraverseHiddenSubDirectories = false;

			public synchronized boolean getIsAllowedToTraverseHiddenSubDirectories()
			{
				return fIsAllowedToTraverseHiddenSubDirectories;
			}

			public synchronized void setIsAllowedToTraverseHiddenSubDirectories(
					 final boolean isAllowedToTraverseHiddenSubDirectories)
			{
				fIsAllowedToTraverseHiddenSubDirectories = isAllowedToTraverseHiddenSubDirectories;
			}

			//
			// Is Allowed to Rename Hidden Sub-Directories in the Folder
			//

			private boolean fIsAllowedToRenameHiddenSubDirectories = false;

			public synchronized boolean getIsAllowedToRenameHiddenSubDirectories()
			{
				return fIsAllowedToRenameHiddenSubDirectories;
			}

			public synchronized void setIsAllowedToRenameHiddenSubDirectories(
					 final boolean isAllowedToRenameHiddenSubDirectories)
			{
				fIsAllowedToRenameHiddenSubDirectories = isAllowedToRenameHiddenSubDirectories;
			}

			//
			// Is Allowed to Make (create) Hidden Sub-Directories in the Folder
			//

			private boolean fIsAllowedToMakeHiddenSubDirectories = false;

			public synchronized boolean getIsAllowedToMakeHiddenSubDirectories()
			{
				return fIsAllowedToMakeHiddenSubDirectories;
			}

			public synchronized void setIsAllowedToMakeHiddenSubDirectories(
					 final boolean isAllowedToMakeHiddenSubDirectories)
			{
				fIsAllowedToMakeHiddenSubDirectories = isAllowedToMakeHiddenSubDirectories;
			}

			//
			// Is Allowed to Remove (delete) Hidden Sub-Directories in the Folder
			//

			private boolean fIsAllowedToRemoveHiddenSubDirectories = false;

			public synchronized boolean getIsAllowedToRemoveHiddenSubDirectories()
			{
				return fIsAllowedToRemoveHiddenSubDirectories;
			}

			public synchronized void setIsAllowedToRemoveHiddenSubDirectories(
					 final boolean isAllowedToRemoveHiddenSubDirectories)
			{
				fIsAllowedToRemoveHiddenSubDirectories = isAllowedToRemoveHiddenSubDirectories;
			}
		};

		/**
		 * Retrieve a user profile.
		 * 
		 * @param userName
		 *          The user name for which the user profile should be retrieved.
		 * @return The user profile, or null if it does not exist.
		 */
		public synchronized User getUser(final String userName)
		{
			if (getUsersList().size() <= 0)
				return null;

			for (int n = getUsersList().size(), i = 0; i <= n - 1; i++)
			{
				if (userName.equals(getUsersList().get(i).getUserName()) == true)
				{
					return getUsersList().get(i);
				}
			}

			return null;
		}

		/**
		 * Checks whether a particular user profile exists.
		 * 
		 * @param userName
		 *          The user name for which is checked whether a user profile
		 *          exists.
		 * @return true if the user profile exists, or otherwise false.
		 */
		public synchronized boolean userExists(final String userName)
		{
			if (getUser(userName) == null)
				return false;
			else
				return true;
		}

		/**
		 * Retrieve a group profile.
		 * 
		 * @param groupName
		 *          The group name for which the group profile should be retrieved.
		 * @return The group profile, or null if it does not exist.
		 */
		public synchronized Group getGroup(final String groupName)
		{
			if (getGroupsList().size() <= 0)
				return null;

			for (int n = getGroupsList().size(), i = 0; i <= n - 1; i++)
			{
				if (groupName.equals(getGroupsList().get(i).getGroupName()) == true)
				{
					return getGroupsList().get(i);
				}
			}

			return null;
		}

		/**
		 * Checks whether a particular group profile exists.
		 * 
		 * @param groupName
		 *          The group name for which is checked whether a group profile
		 *          exists.
		 * @return true if the group profile exists, or otherwise false.
		 */
		public synchronized boolean groupExists(final String groupName)
		{
			if (getGroup(groupName) == null)
				return false;
			else
				return true;
		}

		/**
		 * Retrieve a folder profile.
		 * 
		 * @param groupName
		 *          The name of the group that contains the folder.
		 * @param folderName
		 *          The folder name for which the folder profile should be retrieved.
		 * @return The folder profile, or null if it does not exist.
		 */
		public synchronized Folder getFolder(final String groupName, final String folderName)
		{
			final Group aGroup = getGroup(groupName);

			if ((aGroup != null) && (aGroup.getFoldersList().size() > 0))
			{
				for (int n = aGroup.getFoldersList().size(), i = 0; i <= n - 1; i++)
				{
					if (folderName.equals(aGroup.getFoldersList().get(i).getFolderName()) == true)
					{
						return aGroup.getFoldersList().get(i);
					}
				}
			}

			return null;
		}

		/**
		 * Retrieve a list of all users linked to a specific group.
		 * 
		 * @param groupName
		 *          The group name for which the user list should be retrieved.
		 * @return An array with user profiles that are a member of the group.
		 */
		public synchronized User[] usersOfGroup(final String groupName)
		{
			User[] usersOfGroup = new User[0];

			if ((getUsersList().size() > 0) && (groupExists(groupName) == true))
			{
				final List<User> users = new LinkedList<User>();

				for (int n = getUsersList().size(), i = 0; i <= n - 1; i++)
				{
					if (groupName.equals(getUsersList().get(i).getGroupName()) == true)
					{
						users.add(getUsersList().get(i));
					}
				}

				usersOfGroup = users.toArray(new User[users.size()]);
			}

			return usersOfGroup;
		}

		public synchronized boolean folderExists(final String groupName, final String folderName)
		{
			if (getFolder(groupName, folderName) == null)
				return false;
			else
				return true;
		}

		/**
		 * Read persistent data from an XML file, used to automatically restore
		 * operational settings when the program loads.
		 * 
		 * @param xmlFileName
		 *          The file name to read the XML settings from.
		 */
		public synchronized void loadFromXML(final String xmlFileName)
		{
			Group aGroup = null;
			Folder aFolder = null;
			User aUser = null;

			XMLFileStore.Element group = null;

			XMLFileStore.Element[] folderElements = null;
			XMLFileStore.Element folderElement = null;

			XMLFileStore.Element userElement = null;

			final XMLFileStore xml = new XMLFileStore();

			xml.loadFromFile(xmlFileName);

			setMaxClients(xml.getSection(SERVER_SETTINGS).getElement(MAX_CLIENTS).getValueAsInteger());
			setBindIPAddress(xml.getSection(SERVER_SETTINGS).getElement(BIND_IP_ADDRESS).getValue());
			setServerPort(xml.getSection(SERVER_SETTINGS).getElement(SERVER_PORT).getValueAsInteger());
			setExternalIPOfThisServer(xml.getSection(SERVER_SETTINGS)
					.getElement(EXTERNAL_IP_OF_THIS_SERVER).getValue());
			setTrackChanges(xml.getSection(SERVER_SETTINGS).getElement(TRACK_CHANGES).getValueAsBoolean());
			setLogDirectory(xml.getSection(SERVER_SETTINGS).getSection(LOG_SETTINGS)
					.getElement(LOG_DIRECTORY).getValue());
			setMainLogFileName(xml.getSection(SERVER_SETTINGS).getSection(LOG_SETTINGS)
					.getElement(MAIN_LOG_FILE_NAME).getValue());
			setLogEvents(xml.getSection(SERVER_SETTINGS).getSection(LOG_SETTINGS).getElement(
					LOG_EVENTS).getValueAsBoolean());
			setLogAppend(xml.getSection(SERVER_SETTINGS).getSection(LOG_SETTINGS).getElement(
					LOG_APPEND).getValueAsBoolean());
			setAllowTLS(xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).getElement(
					ALLOW_TLS).getValueAsBoolean());
			setImplicitTLS(xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).getElement(
					IMPLICIT_TLS).getValueAsBoolean());
			setEnforceExplicitTLSWhenNotImplicit(xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).getElement(
					ENFORCE_EXPLICIT_TLS_WHEN_NOT_IMPLICIT).getValueAsBoolean());
			setEnforcePROTPWhenExplicit(xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).getElement(
					ENFORCE_PROTP_WHEN_EXPLICIT).getValueAsBoolean());
			setRequireClientAuthentication(xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).getElement(
					REQUIRE_CLIENT_AUTHENTICATION).getValueAsBoolean());
			setPEMEncodedServerCertAndKeyFileName(xml.getSection(SERVER_SETTINGS).getSection(
					TLS_SETTINGS).getElement(PEM_ENCODED_SERVER_CERT_AND_KEY_FILE_NAME).getValue());
			setKeyPassphrase(xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).getElement(
					PEM_ENCODED_SERVER_CERT_AND_KEY_FILE_NAME).getAttribute(KEY_PASSPHRASE_ATTRIBUTE).getValue());
			setTrustedCACertsDirectory(xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).getElement(
					TRUSTEDCA_CERTS_DIRECTORY).getValue());

			getGroupsList().clear();
			final XMLFileStore.Element[] groups = xml.getSection(GROUPS).getElements(GROUP);
			if (groups != null)
			{
				for (int n = groups.length, i = 0; i <= n - 1; i++)
				{
					aGroup = new Group();
					group = groups[i];

					aGroup.setGroupName(group.getAttribute(GROUP_NAME_ATTRIBUTE).getValue());
					aGroup.setOpeningDirectory(group.getAttribute(GROUP_OPENINGDIR_ATTRIBUTE).getValue());

					folderElements = group.getElement(FOLDERS).getElements(FOLDER);

					if (folderElements != null)
					{
						for (int m = folderElements.length, j = 0; j <= m - 1; j++)
						{
							folderElement = folderElements[j];

							aFolder = new Folder();

							aFolder.setFolderName(folderElement.getAttribute(FOLDER_NAME_ATTRIBUTE).getValue());
							aFolder.setIsAllowedToSeeFiles(folderElement.getElement(
									IS_ALLOWED_TO_SEE_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToReadFiles(folderElement.getElement(
									IS_ALLOWED_TO_READ_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToRenameFiles(folderElement.getElement(
									IS_ALLOWED_TO_RENAME_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToAppendToFiles(folderElement.getElement(
									IS_ALLOWED_TO_APPEND_TO_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToCreateNewFiles(folderElement.getElement(
									IS_ALLOWED_TO_CREATE_NEW_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToOverwriteFiles(folderElement.getElement(
									IS_ALLOWED_TO_OVERWRITE_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToDeleteFiles(folderElement.getElement(
									IS_ALLOWED_TO_DELETE_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToSeeSubDirectories(folderElement.getElement(
									IS_ALLOWED_TO_SEE_SUB_DIRECTORIES).getValueAsBoolean());
							aFolder.setIsAllowedToTraverseSubDirectories(folderElement.getElement(
									IS_ALLOWED_TO_TRAVERSE_SUB_DIRECTORIES).getValueAsBoolean());
							aFolder.setIsAllowedToRenameSubDirectories(folderElement.getElement(
									IS_ALLOWED_TO_RENAME_SUB_DIRECTORIES).getValueAsBoolean());
							aFolder.setIsAllowedToMakeSubDirectories(folderElement.getElement(
									IS_ALLOWED_TO_MAKE_SUB_DIRECTORIES).getValueAsBoolean());
							aFolder.setIsAllowedToRemoveSubDirectories(folderElement.getElement(
									IS_ALLOWED_TO_REMOVE_SUB_DIRECTORIES).getValueAsBoolean());
							aFolder.setIsAllowedToSeeHiddenFiles(folderElement.getElement(
									IS_ALLOWED_TO_SEE_HIDDEN_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToReadHiddenFiles(folderElement.getElement(
									IS_ALLOWED_TO_READ_HIDDEN_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToRenameHiddenFiles(folderElement.getElement(
									IS_ALLOWED_TO_RENAME_HIDDEN_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToAppendToHiddenFiles(folderElement.getElement(
									IS_ALLOWED_TO_APPEND_TO_HIDDEN_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToCreateNewHiddenFiles(folderElement.getElement(
									IS_ALLOWED_TO_CREATE_NEW_HIDDEN_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToOverwriteHiddenFiles(folderElement.getElement(
									IS_ALLOWED_TO_OVERWRITE_HIDDEN_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToDeleteHiddenFiles(folderElement.getElement(
									IS_ALLOWED_TO_DELETE_HIDDEN_FILES).getValueAsBoolean());
							aFolder.setIsAllowedToSeeHiddenSubDirectories(folderElement.getElement(
									IS_ALLOWED_TO_SEE_HIDDEN_SUB_DIRECTORIES).getValueAsBoolean());
							aFolder.setIsAllowedToTraverseHiddenSubDirectories(folderElement.getElement(
									IS_ALLOWED_TO_TRAVERSE_HIDDEN_SUB_DIRECTORIES).getValueAsBoolean());
							aFolder.setIsAllowedToRenameHiddenSubDirectories(folderElement.getElement(
									IS_ALLOWED_TO_RENAME_HIDDEN_SUB_DIRECTORIES).getValueAsBoolean());
							aFolder.setIsAllowedToMakeHiddenSubDirectories(folderElement.getElement(
									IS_ALLOWED_TO_MAKE_HIDDEN_SUB_DIRECTORIES).getValueAsBoolean());
							aFolder.setIsAllowedToRemoveHiddenSubDirectories(folderElement.getElement(
									IS_ALLOWED_TO_REMOVE_HIDDEN_SUB_DIRECTORIES).getValueAsBoolean());

							aGroup.getFoldersList().add(aFolder);
						}
					}

					getGroupsList().add(aGroup);
				}
			}

			getUsersList().clear();
			final XMLFileStore.Element[] users = xml.getSection(USERS).getElements(USER);
			if (users != null)
			{
				for (int n = users.length, i = 0; i <= n - 1; i++)
				{
					aUser = new User();
					userElement = users[i];

					aUser.setUserName(userElement.getAttribute(USER_NAME_ATTRIBUTE).getValue());
					aUser.setPassphrase(userElement.getAttribute(USER_PASSPHRASE_ATTRIBUTE).getValue());
					aUser.setRequirePassphraseToBeCorrect(userElement.getElement(
							USER_REQUIRE_PASSPHRASE_TO_BE_CORRECT).getValueAsBoolean());
					aUser.setGroupName(userElement.getElement(USER_GROUP_MEMBERSHIP).getValue());
					aUser.setAccountIsActive(userElement.getElement(USER_ACCOUNT_IS_ACTIVE).getValueAsBoolean());

					getUsersList().add(aUser);
				}
			}

			xml.clear();
		}

		/**
		 * Save persistent data to an XML file, used to automatically restore
		 * operational settings when the program loads.
		 * 
		 * @param xmlFileName
		 *          The file name to store the XML settings to.
		 */
		public synchronized void saveToXML(final String xmlFileName)
		{
			XMLFileStore xml = new XMLFileStore(ROOT_ELEMENT_NAME,
					ROOT_COMMENT);

			xml.addSection(SERVER_SETTINGS).addElement(MAX_CLIENTS).setValueAsInteger(
					getMaxClients());
			xml.getSection(SERVER_SETTINGS).addElement(SERVER_PORT).setValueAsInteger(
					getServerPort());
			xml.getSection(SERVER_SETTINGS).addElement(BIND_IP_ADDRESS).setValue(getBindIPAddress());
			xml.getSection(SERVER_SETTINGS).addElement(EXTERNAL_IP_OF_THIS_SERVER).setValue(
					getExternalIPOfThisServer());
			xml.getSection(SERVER_SETTINGS).addElement(TRACK_CHANGES).setValueAsBoolean(
					getTrackChanges());
			xml.getSection(SERVER_SETTINGS).addSection(LOG_SETTINGS).addElement(LOG_DIRECTORY)
					.setValue(getLogDirectory());
			xml.getSection(SERVER_SETTINGS).getSection(LOG_SETTINGS).addElement(MAIN_LOG_FILE_NAME)
					.setValue(getMainLogFileName());
			xml.getSection(SERVER_SETTINGS).getSection(LOG_SETTINGS).addElement(LOG_EVENTS)
					.setValueAsBoolean(getLogEvents());
			xml.getSection(SERVER_SETTINGS).getSection(LOG_SETTINGS).addElement(LOG_APPEND)
					.setValueAsBoolean(getLogAppend());
			xml.getSection(SERVER_SETTINGS).addSection(TLS_SETTINGS).addElement(ALLOW_TLS)
					.setValueAsBoolean(getAllowTLS());
			xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).addElement(IMPLICIT_TLS)
					.setValueAsBoolean(getImplicitTLS());
			xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).addElement(
					ENFORCE_EXPLICIT_TLS_WHEN_NOT_IMPLICIT).setValueAsBoolean(
					getEnforceExplicitTLSWhenNotImplicit());
			xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).addElement(
					ENFORCE_PROTP_WHEN_EXPLICIT).setValueAsBoolean(getEnforcePROTPWhenExplicit());
			xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).addElement(
					REQUIRE_CLIENT_AUTHENTICATION).setValueAsBoolean(getRequireClientAuthentication());
			xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).addElement(
					PEM_ENCODED_SERVER_CERT_AND_KEY_FILE_NAME).setValue(
					getPEMEncodedServerCertAndKeyFileName());
			xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).getElement(
					PEM_ENCODED_SERVER_CERT_AND_KEY_FILE_NAME).addAttribute(KEY_PASSPHRASE_ATTRIBUTE,
					getKeyPassphrase());
			xml.getSection(SERVER_SETTINGS).getSection(TLS_SETTINGS).addElement(
					TRUSTEDCA_CERTS_DIRECTORY).setValue(Utils.validateDirectory(getTrustedCACertsDirectory()));

			xml.addSection(GROUPS);

			if (getGroupsList().size() > 0)
			{
				for (int n = getGroupsList().size(), i = 0; i <= n - 1; i++)
				{
					final XMLFileStore.Element group = xml.getSection(GROUPS).addSection(GROUP);

					group.addAttribute(GROUP_NAME_ATTRIBUTE, getGroupsList().get(i).getGroupName());
					group.addAttribute(GROUP_OPENINGDIR_ATTRIBUTE, Utils
							.validateDirectory(getGroupsList().get(i).getOpeningDirectory()));

					group.addSection(FOLDERS);

					if (getGroupsList().get(i).getFoldersList().size() > 0)
					{

						for (int m = getGroupsList().get(i).getFoldersList().size(), j = 0; j <= m - 1; j++)
						{
							final XMLFileStore.Element folders = group.getSection(FOLDERS);
							final XMLFileStore.Element folder = folders.addSection(FOLDER);

							folder.addAttribute(FOLDER_NAME_ATTRIBUTE, Utils
									.validateDirectory(getGroupsList().get(i)
											.getFoldersList().get(j).getFolderName()));
							folder.addElement(IS_ALLOWED_TO_SEE_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToSeeFiles());
							folder.addElement(IS_ALLOWED_TO_READ_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToReadFiles());
							folder.addElement(IS_ALLOWED_TO_RENAME_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToRenameFiles());
							folder.addElement(IS_ALLOWED_TO_APPEND_TO_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToAppendToFiles());
							folder.addElement(IS_ALLOWED_TO_CREATE_NEW_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToCreateNewFiles());
							folder.addElement(IS_ALLOWED_TO_OVERWRITE_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToOverwriteFiles());
							folder.addElement(IS_ALLOWED_TO_DELETE_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToDeleteFiles());
							folder.addElement(IS_ALLOWED_TO_SEE_SUB_DIRECTORIES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToSeeSubDirectories());
							folder.addElement(IS_ALLOWED_TO_TRAVERSE_SUB_DIRECTORIES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToTraverseSubDirectories());
							folder.addElement(IS_ALLOWED_TO_RENAME_SUB_DIRECTORIES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToRenameSubDirectories());
							folder.addElement(IS_ALLOWED_TO_MAKE_SUB_DIRECTORIES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToMakeSubDirectories());
							folder.addElement(IS_ALLOWED_TO_REMOVE_SUB_DIRECTORIES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToRemoveSubDirectories());
							folder.addElement(IS_ALLOWED_TO_SEE_HIDDEN_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToSeeHiddenFiles());
							folder.addElement(IS_ALLOWED_TO_READ_HIDDEN_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToReadHiddenFiles());
							folder.addElement(IS_ALLOWED_TO_RENAME_HIDDEN_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToRenameHiddenFiles());
							folder.addElement(IS_ALLOWED_TO_APPEND_TO_HIDDEN_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToAppendToHiddenFiles());
							folder.addElement(IS_ALLOWED_TO_CREATE_NEW_HIDDEN_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToCreateNewHiddenFiles());
							folder.addElement(IS_ALLOWED_TO_OVERWRITE_HIDDEN_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToOverwriteHiddenFiles());
							folder.addElement(IS_ALLOWED_TO_DELETE_HIDDEN_FILES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToDeleteHiddenFiles());
							folder.addElement(IS_ALLOWED_TO_SEE_HIDDEN_SUB_DIRECTORIES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToSeeHiddenSubDirectories());
							folder.addElement(IS_ALLOWED_TO_TRAVERSE_HIDDEN_SUB_DIRECTORIES)
									.setValueAsBoolean(
											getGroupsList().get(i).getFoldersList().get(j)
													.getIsAllowedToTraverseHiddenSubDirectories());
							folder.addElement(IS_ALLOWED_TO_RENAME_HIDDEN_SUB_DIRECTORIES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToRenameHiddenSubDirectories());
							folder.addElement(IS_ALLOWED_TO_MAKE_HIDDEN_SUB_DIRECTORIES).setValueAsBoolean(
									getGroupsList().get(i).getFoldersList().get(j)
											.getIsAllowedToMakeHiddenSubDirectories());
							folder.addElement(IS_ALLOWED_TO_REMOVE_HIDDEN_SUB_DIRECTORIES)
									.setValueAsBoolean(
											getGroupsList().get(i).getFoldersList().get(j)
													.getIsAllowedToRemoveHiddenSubDirectories());
						}
					}
				}
			}

			xml.addSection(USERS);

			if (getUsersList().size() > 0)
			{
				for (int n = getUsersList().size(), i = 0; i <= n - 1; i++)
				{
					final XMLFileStore.Element user = xml.getSection(USERS).addSection(USER);

					user.addAttribute(USER_NAME_ATTRIBUTE, getUsersList().get(i).getUserName());
					user.addAttribute(USER_PASSPHRASE_ATTRIBUTE, getUsersList().get(i).getPassphrase());
					user.addElement(USER_REQUIRE_PASSPHRASE_TO_BE_CORRECT).setValueAsBoolean(
							getUsersList().get(i).getRequirePassphraseToBeCorrect());
					user.addElement(USER_ACCOUNT_IS_ACTIVE).setValueAsBoolean(
							getUsersList().get(i).getAccountIsActive());
					user.addElement(USER_GROUP_MEMBERSHIP).setValue(getUsersList().get(i).getGroupName());
				}
			}

			xml.saveToFile(xmlFileName);
			xml.clear();
			xml = null;
		}
	}

	//
	// Persistent settings.
	//

	//
	// Max Clients
	// Maximum number of simultaneous clients this server should accept.
	//

	private int fMaxClients = 256;

	public synchronized int getMaxClients()
	{
		return fMaxClients;
	}

	public synchronized void setMaxClients(final int maxClients)
	{
		fMaxClients = maxClients;
	}

	//
	// Server Port
	// TCP/IP Port that this server should listen at.
	//

	private int fServerPort = 2100;

	public synchronized int getServerPort()
	{
		return fServerPort;
	}

	public synchronized void setServerPort(final int serverPort)
	{
		fServerPort = serverPort;
	}

	//
	// Bind IP Address
	// Specific IP Address that this server should bind to (0.0.0.0 = Any)
	//

	private String fBindIPAddress = "0.0.0.0";

	public synchronized String getBindIPAddress()
	{
		return fBindIPAddress;
	}

	public synchronized void setBindIPAddress(final String bindIPAddress)
	{
		fBindIPAddress = bindIPAddress;
	}

	//
	// External IP of this Server
	// The FTP server will instruct the client to connect to this IP address for
	// PASV data transfers.
	//

	private String fExternalIPOfThisServer = "0.0.0.0";

	public synchronized String getExternalIPOfThisServer()
	{
		return fExternalIPOfThisServer;
	}

	public synchronized void setExternalIPOfThisServer(final String externalIPOfThisServer)
	{
		fExternalIPOfThisServer = externalIPOfThisServer;
	}

	//
	// Track Changes
	// If set to true, track configuration file changes when saving data to file.
	//

	private boolean fTrackChanges = false;

	public synchronized boolean getTrackChanges()
	{
		return fTrackChanges;
	}

	public synchronized void setTrackChanges(final boolean trackChanges)
	{
		fTrackChanges = trackChanges;
	}

	//
	// Log Directory
	// If set, use this directory for logging.
	//

	private String fLogDirectory = "";

	public synchronized String getLogDirectory()
	{
		return fLogDirectory;
	}

	public synchronized void setLogDirectory(final String logDirectory)
	{
		fLogDirectory = logDirectory;
	}

	//
	// Main Log File Name
	// Name of the main log file.
	//

	private String fMainLogFileName = "";

	public synchronized String getMainLogFileName()
	{
		return fMainLogFileName;
	}

	public synchronized void setMainLogFileName(final String mainLogFileName)
	{
		fMainLogFileName = mainLogFileName;
	}

	//
	// Log Events
	// If set to true, log events for further inspection.
	//

	private boolean fLogEvents = false;

	public synchronized boolean getLogEvents()
	{
		return fLogEvents;
	}

	public synchronized void setLogEvents(final boolean setLogEvents)
	{
		this.fLogEvents = setLogEvents;
	}

	//
	// Log Append
	// If set to true, don't overwrite an existing log, but append to it instead.
	//

	private boolean fLogAppend = false;

	public synchronized boolean getLogAppend()
	{
		return fLogAppend;
	}

	public synchronized void setLogAppend(final boolean logAppend)
	{
		this.fLogAppend = logAppend;
	}

	//
	// Allow TLS
	// If set to true, allows TLS.
	//

	private boolean fAllowTLS = false;

	public synchronized boolean getAllowTLS()
	{
		return fAllowTLS;
	}

	public synchronized void setAllowTLS(final boolean allowTLS)
	{
		fAllowTLS = allowTLS;
	}

	//
	// Implicit TLS
	// If set to true, use implicit TLS mode (an SSL socket is setup instead of a
	// regular TCP socket).
	//

	private boolean fImplicitTLS = false;

	public synchronized boolean getImplicitTLS()
	{
		return fImplicitTLS;
	}

	public synchronized void setImplicitTLS(final boolean implicitTLS)
	{
		fImplicitTLS = implicitTLS;
	}

	//
	// EnforceExplicitTLSWhenNotImplicit
	// If set to true, enforce explicit TLS mode, which means that no plain
	// authentication will take place and that the client must first upgrade to the
	// SSL socket in order to use plain username, passphrase authentication.
	//
	// This feature only works when "Implicit TLS" mode has been disabled.
	//

	private boolean fEnforceExplicitTLSWhenNotImplicit = false;

	public synchronized boolean getEnforceExplicitTLSWhenNotImplicit()
	{
		return fEnforceExplicitTLSWhenNotImplicit;
	}

	public synchronized void setEnforceExplicitTLSWhenNotImplicit(
			 final boolean enforceExplicitTLSWhenNotImplicit)
	{
		fEnforceExplicitTLSWhenNotImplicit = enforceExplicitTLSWhenNotImplicit;
	}

	//
	// Enforce PROTP When Explicit
	// Enforces that the client issues PROTP before LIST, RETR or STOR commands etc.
	// work.
	//

	private boolean fEnforcePROTPWhenExplicit = false;

	public synchronized boolean getEnforcePROTPWhenExplicit()
	{
		return fEnforcePROTPWhenExplicit;
	}

	public synchronized void setEnforcePROTPWhenExplicit(final boolean enforcePROTPWhenExplicit)
	{
		fEnforcePROTPWhenExplicit = enforcePROTPWhenExplicit;
	}

	//
	// Require Client Authentication
	// If set (ONLY VALID WHEN TLS HAS BEEN FIRED UP using setAUTHTLS(true)), then
	// also perform client authentication in the form of the client sending its
	// client certificate.
	//

	private boolean fRequireClientAuthentication = false;

	public synchronized boolean getRequireClientAuthentication()
	{
		return fRequireClientAuthentication;
	}

	public synchronized void setRequireClientAuthentication(final boolean requireClientAuthentication)
	{
		fRequireClientAuthentication = requireClientAuthentication;
	}

	//
	// PEM Encoded Server Cert and Key Filename
	// Filename of the PEM encoded server cert and key.
	//

	private String fPEMEncodedServerCertAndKeyFileName = "";

	public synchronized String getPEMEncodedServerCertAndKeyFileName()
	{
		return fPEMEncodedServerCertAndKeyFileName;
	}

	public synchronized void setPEMEncodedServerCertAndKeyFileName(
			 final String pemEncodedServerCertAndKeyFileName)
	{
		fPEMEncodedServerCertAndKeyFileName = pemEncodedServerCertAndKeyFileName;
	}

	//
	// Key Passphrase
	// Passphrase for the PEM encoded server cert and key.
	//

	private String fKeyPassphrase = "";

	public synchronized String getKeyPassphrase()
	{
		return fKeyPassphrase;
	}

	public synchronized void setKeyPassphrase(final String keyPassphrase)
	{
		fKeyPassphrase = keyPassphrase;
	}

	//
	// Trusted CA Certificates Directory
	// Specifies the directory that contains all the trusted CA chain(s) and
	// certificates.
	//
	// This directory is only used if the optional client authentication is on
	// (requireClientAuth = true)
	//

	private String fTrustedCACertsDirectory = "";

	public synchronized String getTrustedCACertsDirectory()
	{
		return fTrustedCACertsDirectory;
	}

	public synchronized void setTrustedCACertsDirectory(final String trustedCACertsDirectory)
	{
		fTrustedCACertsDirectory = trustedCACertsDirectory;
	}

	//
	// Transient state.
	//

	//
	// InStream.
	//

	protected BufferedReader fInStream = null;

	public BufferedReader in()
	{
		if (fInStream == null)
		{
			invalidate();
		}
		return fInStream;
	}

	//
	// OutStream.
	//

	protected PrintWriter fOutStream = null;

	public PrintWriter out()
	{
		if (fOutStream == null)
		{
			invalidate();
		}
		return fOutStream;
	}

	//
	// Protected methods.
	//

	protected void invalidate()
	{
		try
		{
			fInStream = new BufferedReader(new InputStreamReader(conn().mySocket().getInputStream()));
			fOutStream = new PrintWriter(new OutputStreamWriter(conn().mySocket().getOutputStream()));
		}
		catch (final Exception anException)
		{
			try
			{
				conn().disconnect();
			}
			catch (final Exception anotherException)
			{
			}
		}
	}

	//
	// TLSSecurityEventHandler.
	//

	/**
	 * Revocation check for a client certificate; accepts every certificate.
	 */
	public boolean onCheckRevocationStatus(final X509Certificate anX509)
	{
		return true;
	}

	public boolean isValid(final String trustedCACertsDirectory,
			 final X509Certificate clientX509Certificate)
	{
		X509Certificate trustedCA = null;

		if ((trustedCACertsDirectory != null) && (clientX509Certificate != null)
				 && (new File(trustedCACertsDirectory).exists() == true)
				 && (new File(trustedCACertsDirectory).list() != null) && (new File(trustedCACertsDirectory).list().length > 0))
		{
			final String[] trustedCAsList = new File(trustedCACertsDirectory).list();

			for (int n = trustedCAsList.length, i = 0; i <= n - 1; i++)
			{
				try
				{
					trustedCA = KeyStoreHelper.loadX509(new File(trustedCACertsDirectory, trustedCAsList[i]).getPath());

					if (KeyStoreHelper.isValid(clientX509Certificate, trustedCA) == true)
					{
						return onCheckRevocationStatus(clientX509Certificate);
					}
				}
				catch (final Exception anException)
				{
				}
			}
		}

		return false;
	}

	/**
	 * SSLSocketFactory used to secure the connection.
	 */
	protected SSLSocketFactory fSSLSocketFactory = null;

	public synchronized SSLSocketFactory getSSLSocketFactory()
	{
		return fSSLSocketFactory;
	}

	public synchronized void setSSLSocketFactory(final SSLSocketFactory sslSocketFactory)
	{
		fSSLSocketFactory = sslSocketFactory;
	}

	protected void establishTLS() throws IOException
	{
		if (fSSLSocketFactory == null)
		{
			try
			{
				fSSLSocketFactory = TTLSProvider.createSSLSocketFactory(KeyStoreHelper.createKeyManagers(
						getPEMEncodedServerCertAndKeyFileName(), getKeyPassphrase().toCharArray()),
						new TrustManager[] { new TTLSProvider.TDummyCATrustManager() }, null); // client certificates are checked in isValid
			}
			catch (final Exception anException)
			{
				conn().disconnect();
			}
		}

		if (getRequireClientAuthentication() == true)
		{
			try
			{
				conn().makeSecureWithClientCertAuthByServer(getSSLSocketFactory());
			}
			catch (final Exception anException)
			{
				conn().disconnect();
			}

			final Certificate[] peerCertChain = conn().getPeerCertificateChain();

			if (peerCertChain == null)
			{
				conn().disconnect();
				throw new IOException();
			}
			else if (peerCertChain.length == 0)
			{
				conn().disconnect();
				throw new IOException();
			}
			else if (!(peerCertChain[0] instanceof X509Certificate))
			{
				conn().disconnect();
				throw new IOException();
			}

			final X509Certificate anX509 = (X509Certificate) peerCertChain[0];

			if (isValid(getTrustedCACertsDirectory(), anX509) == false)
			{
				conn().disconnect();
				throw new IOException();
			}
		}
		else
		{
			try
			{
				conn().makeSecureWithServerCertAuthByClient(getSSLSocketFactory());
			}
			catch (final Exception anException)
			{
				conn().disconnect();
				throw new IOException();
			}
		}

		// Update our InStream and OutStream so that they start working with the new
		// TLS socket.
		invalidate();
	}

	//
	// Command state.
	//

	// The command input line associated with the current command.
	protected String fRequest = null;

	// The command associated with the current command.
	protected String fCommand = null;

	// The argument associated with the current command.
	protected String fArgument = null;

	// Is AUTHTLS active; true or false?
	private boolean fAUTHTLS = false;

	public synchronized boolean getAUTHTLS()
	{
		return fAUTHTLS;
	}

	public synchronized void setAUTHTLS(final boolean authTLS)
	{
		fAUTHTLS = authTLS;

		if (fAUTHTLS == true)
		{
			// Start AUTHTLS...

			try
			{
				establishTLS();
			}
			catch (final Exception anException)
			{
				try
				{
					conn().disconnect();
				}
				catch (final Exception anotherException)
				{
				}
			}
		}
	}

	// Is PROTP active; true or false?
	private boolean fPROTP = false;

	public synchronized boolean getPROTP()
	{
		return fPROTP;
	}

	public synchronized void setPROTP(final boolean protP)
	{
		fPROTP = protP;
	}
}
