/*
 * Runs one FTP control session. processRequest reads command lines, splits each into a verb and an
 * argument, applies the login, TLS and PROT P gates, waits for a busy data channel, and then
 * dispatches to an on* handler. Most file handlers resolve the argument against the current
 * directory with getAbsolutePath, look up the governing folder with getFolder, and use isHidden to
 * choose between the hidden and the normal permission flags before touching the file system.
 * Transfers are announced on the control connection first and then carried over a channel from
 * openDataChannel. A pending rename lives in two fields between RNFR and RNTO, and TLS state is
 * changed through setAUTHTLS and setPROTP.
 */
package nl.ixvanex.ftp.server;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import nl.ixvanex.tcpconns.client.TTCPConnection;
import nl.ixvanex.tcpconns.server.TTCPServer;
import nl.ixvanex.tcpconns.utils.Utils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Adds command parsing and the per-command handlers on top of the inherited connection, settings,
 * TLS and data-channel management used through conn(), in(), out() and the get/set methods.
 */
public class TFTPProtocolCommandHandler extends TFTPProtocolCommsManagement {
	
	/**
	 * Passes the accepted control connection and its server straight to the superclass; no other
	 * setup happens here.
	 */
	public TFTPProtocolCommandHandler(TTCPConnection aTTCPConnection,
                                      TTCPServer aServer) {
		super(aTTCPConnection, aServer);
	}
	
	/**
	 * True only between a successful RNFR and the next command. The dispatch loop clears it when
	 * that next command is not RNTO, so RNFR must be followed directly by RNTO.
	 */
	protected boolean fRenameFromInvoked = false;
	/**
	 * Canonical path of the RNFR source. It is set and cleared together with fRenameFromInvoked,
	 * and onRNTO reads it as the rename source.
	 */
	protected String fRenameFromPath = null;
	
	/**
	 * Loops until the connection drops or the thread is interrupted. A closed input stream, or a
	 * read timeout while no data channel is open, disconnects and then ends the session with an
	 * IOException.
	 */
	public void processRequest() throws IOException {
		
		// With implicit TLS the handshake runs before the greeting is sent, so even the welcome
		// reply travels encrypted.
		if (getAllowTLS() && getImplicitTLS()) {
			
			establishTLS();
			
		}
		
		sendResponse(FTP_SERVICE_READY, "Welcome (tcpconns/danoFTP Server)");
		
		while (conn().isConnected() && !Thread.currentThread().isInterrupted()) {
			
			// Cleared on each pass so that a failed read cannot leave the previous request in
			// place.
			fRequest = null;
			
			try {
				
				fRequest = in().readLine(); // CLIENT INPUT
				
			} catch (InterruptedIOException iioe) {

				// A read timeout is tolerated while a data transfer runs, because the control line
				// is quiet then; the loop just reads again. After login the timeout is 600000 ms,
				// set in onPASS. With no open channel the session is dropped and the timeout is
				// rethrown.
				if (!isDataChannelOpen()) {

					try {

						conn().disconnect();

					} catch (Exception e) {
					}

					throw iioe;
					
				} else {
					
					continue;
					
				}

			}
			
            // readLine returns null at end of stream, which means the client closed the control
            // connection. The bare IOException ends processRequest after the disconnect is logged.
            if (fRequest == null) {

				try {
					
				    conn().disconnect();

				} catch (Exception e) {
				}
				
				log("\"" + getUserName() + "\" disconnected from server");

				throw new IOException();

			}
			
			// Splits at the first space only. "STOR my file.txt" gives the command "STOR" and the
			// argument "my file.txt". Only the verb is upper-cased; the argument keeps its case
			// and any later spaces.
			if (fRequest.indexOf(" ") > -1) {
				
				fCommand = fRequest.substring(0, fRequest.indexOf(" ")).toUpperCase();
				
				fArgument = fRequest.substring(fRequest.indexOf(" ") + 1, fRequest.length());
				
			} else {
				
				fCommand = fRequest.toUpperCase();
				
				fArgument = "";
				
			}
			
			// Before login only USER, PASS, FEAT, QUIT, AUTH, PBSZ and PROT pass. The tests use
			// startsWith, so a longer verb such as "USERX" also passes this gate.
			if (!isLoggedIn() && !fCommand.startsWith("USER") && !fCommand.startsWith("PASS") && !fCommand.startsWith("FEAT") && !fCommand.startsWith("QUIT") && !fCommand.startsWith("AUTH") && !fCommand.startsWith("PBSZ") && !fCommand.startsWith("PROT")) {
				
				sendResponse(FTP_NOT_LOGGED_IN, "Not logged in.");
				
				continue;
				
			}
			
			// When explicit TLS is enforced and the control connection is still plain, only AUTH,
			// FEAT, QUIT and PBSZ pass. USER and PASS are refused here, so the client must upgrade
			// before it can log in.
			if (!conn().isSecure() && getAllowTLS() && !getImplicitTLS() && getEnforceExplicitTLSWhenNotImplicit() && !fCommand.startsWith("AUTH") && !fCommand.startsWith("FEAT") && !fCommand.startsWith("QUIT") && !fCommand.startsWith("PBSZ")) {
				
				sendResponse(FTP_ACCESS_DENIED, "ESTABLISH TLS FIRST: TLS IS MANDATORY");
				
				continue;
				
			}
			
			// After an explicit upgrade with PROT P enforced, anything other than USER, PASS,
			// FEAT, PROT and QUIT is refused until PROT P is in effect.
			if (conn().isSecure() && !getImplicitTLS() && getEnforcePROTPWhenExplicit() && !getPROTP() && !fCommand.startsWith("USER") && !fCommand.startsWith("PASS") && !fCommand.startsWith("FEAT") && !fCommand.startsWith("PROT") && !fCommand.startsWith("QUIT")) {
				
				sendResponse(FTP_ACCESS_DENIED, "ESTABLISH PROT P FIRST: PROT P IS MANDATORY");
				
				continue;
				
			}
			
			// While a transfer is still running, ABOR and QUIT act at once. Any other command
			// first waits for the data channel to return to idle.
			if (getDataChannelState() != DATA_CHANNEL_STATE_IDLE) {
				
				if (fCommand.startsWith("ABOR")) {
					
					onABOR(fArgument);
					
					continue;
					
				}
				
				if (fCommand.startsWith("QUIT")) {
					
					onQUIT(fArgument);
					
					continue;
					
				}
				
				// Polls every 50 ms for at most 1500 ms. For example, if the channel goes idle
				// after about 400 ms, the loop ends after roughly eight sleeps and the command
				// goes on to dispatch.
				long start = System.currentTimeMillis();
				long stop = start;
				
				while (conn().isConnected() && !Thread.currentThread().isInterrupted() && getDataChannelState() != DATA_CHANNEL_STATE_IDLE && stop-start < 1500) {
					
					try {
						
						Thread.sleep(50);
						
					} catch (Exception e) {
					}
					
					stop = System.currentTimeMillis();
					
				}
				
				// Only the timeout case refuses the command. Leaving the loop because the channel
				// went idle, the connection dropped or the thread was interrupted falls through to
				// the log line and the dispatch.
				if (getDataChannelState() != DATA_CHANNEL_STATE_IDLE && stop-start >= 1500) {
					
					sendResponse(FTP_ACCESS_DENIED, "NOT ready for \"" + fRequest + "\". " + "Waited " + (stop-start) + " ms for data channel to close, but it is still open");

					continue;
					
				} else {
					
					log("Now READY for \"" + fRequest + "\". " + "Waited "  + (stop-start) + " ms for data channel to close");
					
				}
				
			}
			
			// Any command other than RNTO cancels a pending rename, including a fresh RNFR, which
			// then sets the state again itself.
			if (fRenameFromInvoked && !fCommand.startsWith("RNTO")) {
				
				fRenameFromInvoked = false;
				
				fRenameFromPath = null;
				
			}
			
			if (fCommand.equals("")) {

				sendResponse(FTP_NOT_IMPLEMENTED, "Sorry, \"" + fCommand + "\" command not implemented.");
				
			} else if (fCommand.startsWith("USER")) {
				
				// Dispatch takes the first match. Most verbs are matched with startsWith, so
				// trailing characters are ignored ("LISTX" runs LIST), while MLST and MLSD below
				// need an exact match.
				onUSER(fArgument);
			
			} else if (fCommand.startsWith("PASS")) {
				
				onPASS(fArgument);
				
			} else if (fCommand.startsWith("FEAT")) {
				
				onFEAT(fArgument);
				
			} else if (fCommand.startsWith("QUIT")) {
				
				onQUIT(fArgument);
				
			} else if (fCommand.startsWith("LIST")) {
				
				onLIST(fArgument);
							
			} else if (fCommand.equals("MLST")) {
				
				onMLST(fArgument);
				
			} else if (fCommand.equals("MLSD")) {
				
				onMLSD(fArgument);
				
			} else if (fCommand.startsWith("SYST")) {
				
				onSYST(fArgument);
				
			} else if (fCommand.startsWith("PWD")) {
				
				onPWD(fArgument);
				
			} else if (fCommand.startsWith("TYPE")) {
				
				onTYPE(fArgument);
				
			} else if (fCommand.startsWith("PASV")) {
				
				onPASV(fArgument);
				
			} else if (fCommand.startsWith("NOOP")) {
				
				onNOOP(fArgument);
				
			} else if (fCommand.startsWith("PORT")) {
				
				onPORT(fArgument);
				
			} else if (fCommand.startsWith("CDUP")) {
				
				onCDUP(fArgument);
				
			} else if (fCommand.startsWith("CWD")) {
				
				onCWD(fArgument);
				
			} else if (fCommand.startsWith("MDTM")) {
				
				onMDTM(fArgument);
				
			} else if (fCommand.startsWith("DELE")) {
				
				onDELE(fArgument);
				
			} else if (fCommand.startsWith("MKD")) {
				
				onMKD(fArgument);
				
			} else if (fCommand.startsWith("RMD")) {
				
				onRMD(fArgument);
				
			} else if (fCommand.startsWith("NLST")) {
				
				onNLST(fArgument);
				
			} else if (fCommand.startsWith("RETR")) {
				
				onRETR(fArgument);
				
			} else if (fCommand.startsWith("RNFR")) {
				
				onRNFR(fArgument);
			
			} else if (fCommand.startsWith("RNTO")) {
				
				onRNTO(fArgument);
				
			} else if (fCommand.startsWith("SIZE")) {
				
				onSIZE(fArgument);
				
			} else if (fCommand.startsWith("STOR")) {
				
				// STOR and APPE share one handler, and the flag picks between the overwrite and
				// append permissions and modes.
				onSTOR(fArgument, false);
				
			} else if (fCommand.startsWith("APPE")) {
				
				onSTOR(fArgument, true);
				
			} else if (fCommand.startsWith("REIN")) {
				
				onREIN(fArgument);
				
			} else if (fCommand.startsWith("PBSZ")) {
				
				onPBSZ(fArgument);
				
			} else if (fCommand.startsWith("AUTH")) {
				
				onAUTH(fArgument);
				
			} else if (fCommand.startsWith("PROT")) {
				
				onPROT(fArgument);
				
			} else if (fCommand.startsWith("CCC")) {
				
				onCCC(fArgument);
				
			} else if (fCommand.startsWith("CDC")) {
				
				onCDC(fArgument);
						
			} else if (fCommand.endsWith("MD2")) {

				// Digest verbs are matched by suffix, so the plain and X-prefixed names listed by
				// FEAT, such as MD5 and XMD5, reach the same handler. The handler picks the
				// algorithm with the same suffix tests. A verb that also starts with one of the
				// verbs above is caught by that earlier branch first.
				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("MD4")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("MD5")) {

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("RIPEMD128")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("RIPEMD160")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("RIPEMD256")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("RIPEMD320")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("SHA1")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("SHA224")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("SHA256")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("SHA384")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("SHA512")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("TIGER")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("GOST")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("GOST3411")) { 

				// A verb ending in GOST3411 does not end in GOST, so it needs its own branch. Both
				// map to the same algorithm in onMESSAGEDIGEST.
				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else if (fCommand.endsWith("WHIRLPOOL")) { 

				onMESSAGEDIGEST(fCommand, fArgument);
						
			} else {
				
				sendResponse(FTP_NOT_IMPLEMENTED, "Sorry, \"" + fCommand + "\" command not implemented.");
				
			}
			
		}
		
	}
	
	/**
	 * Closes the data channel before replying, so the transfer has ended by the time the client
	 * reads the reply. processRequest also calls this while a transfer is still busy.
	 */
	public void onABOR(String argument) throws IOException {
		
		closeDataChannel();
		
		sendResponse(FTP_PATH_OK, "Abort on user request");
		
	}
	
	/**
	 * Stores the argument and then reads the name back. A null from getUserName after storing is
	 * answered as a bad argument.
	 */
	public void onUSER(String argument) throws IOException {
		
		setUserName(argument);
		
		if (getUserName() != null) {
			
			sendResponse(FTP_USER_OK, "User \"" + getUserName() + "\" set, need password.");
			
		} else {
			
			sendResponse(FTP_BAD_ARGUMENT, "Bad argument  \"" + argument + "\"  for USER");
			
		}
		
	}
	
	/**
	 * Once logIn succeeds with the stored name and this passphrase, the control socket read
	 * timeout becomes 600000 ms (ten minutes). processRequest relies on that timeout while a
	 * transfer is idle. A failure to set the timeout is ignored and does not affect the login
	 * reply.
	 */
	public void onPASS(String argument) throws IOException {
		
		setPassphrase(argument);
		
		if (logIn()) {
			
			try {
				
				conn().mySocket().setSoTimeout(600000);
				
			} catch (Exception e) {
			}
			
			sendResponse(FTP_LOGIN_OK, "User \"" + getUserName() + "\" logged in");
			
		} else {
			
			sendResponse(FTP_NOT_LOGGED_IN, "Failed login attempt for \"" + getUserName() + "\"");
			
		}
		
	}
	
	/**
	 * Closes any data channel, sends the closing reply while the socket is still open, and then
	 * disconnects.
	 */
	public void onQUIT(String argument) throws IOException {
		
		closeDataChannel();
		
		sendResponse(FTP_CLOSING_DATA_TRANSFER_PORT, "Closing connection on user request.");
		
		conn().disconnect();
		
	}
	
	/**
	 * Lists the current directory, a named directory or a single named file in a DOS-like layout.
	 * Each line holds a date as "MM-dd-yy  hh:mma", a size field 20 characters wide and the name.
	 * Directories show "<DIR>" in place of a size.
	 */
	public void onLIST(String argument) throws IOException {
		
		String directoryName = null;
		
		if (argument == null || argument.equals("")) {
			
			directoryName = getCurrentDir();
			
		} else {
			
			directoryName = getAbsolutePath(argument, getCurrentDir());
			
		}
		
		// A null folder, a null path or a path that does not exist skips the listing and reaches
		// the refusal at the end.
		TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(directoryName);
		
		if (directoryName != null && folder != null && new File(directoryName).exists()) {

			File directory = new File(directoryName);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy  hh:mma");
			
			List<String> resultList = new LinkedList<String>();
			
			String[] resultArray = new String[0];
			
			if (directory.isFile()) {
				
				String fileName = directoryName;
				File file = directory;
				// A hidden file needs the see-hidden-files flag and any other file needs the
				// see-files flag. The same rule is used for the entries inside a directory below.
				if ((isHidden(fileName, folder) && folder.getIsAllowedToSeeHiddenFiles()) || (!isHidden(fileName, folder) && folder.getIsAllowedToSeeFiles())) {
					String date = "" + dateFormat.format(new Date(file.lastModified()));
					String fileSize = "" + file.length();
					// Right-aligns the size. A 1234-byte file keeps 20 − 4 = 16 spaces, so the
					// digits end at column 20.
					String spacer = "                    ";
					spacer = spacer.substring(0, spacer.length() - fileSize.length());
					String result = date + " " +   spacer + fileSize + " " + file.getName();					
					resultList.add(result);
					
				}
				
			} else if (directory.isDirectory()) {
				
				File[] fileArray = directory.listFiles();
				
				if (fileArray == null) { // the server process may not read this directory
					sendResponse(FTP_ACCESS_DENIED, "Cannot list \"" + directoryName + "\"");
					return;
				}
				
				int count = fileArray.length;
				
				for (int i = 0; i <= count - 1; i++) {
					
					try {
						
						// Entries that are neither files nor directories are left out of the
						// listing.
						if (fileArray[i].isFile()) {
							
							if ((isHidden(fileArray[i].getCanonicalPath(), folder) && folder.getIsAllowedToSeeHiddenFiles()) || (!isHidden(fileArray[i].getCanonicalPath(), folder) && folder.getIsAllowedToSeeFiles())) {
								String date = "" + dateFormat.format(new Date(fileArray[i].lastModified()));
								String fileSize = "" + fileArray[i].length();
								String spacer = "                    ";
								spacer = spacer.substring(0, spacer.length() - fileSize.length());
								String result = date + " " +   spacer + fileSize + " " + fileArray[i].getName();
								resultList.add(result);
								
							}
							
						} else if (fileArray[i].isDirectory()) {
							
							// Subdirectories use the separate see-hidden-subdirectories and
							// see-subdirectories flags, not the file flags.
							if ((isHidden(fileArray[i].getCanonicalPath(), folder) && folder.getIsAllowedToSeeHiddenSubDirectories()) || (!isHidden(fileArray[i].getCanonicalPath(), folder) && folder.getIsAllowedToSeeSubDirectories())) {
							
								String date = "" + dateFormat.format(new Date(fileArray[i].lastModified()));
								String spacer = "      <DIR>         ";
								String result = date + " " + spacer + " " + fileArray[i].getName();
								resultList.add(result);
								
							}
							
						}
						
					} catch (Exception e) {
						
						// A failing entry, for example one whose getCanonicalPath throws, still
						// yields a line. The line has a fixed date, size 0 and the exception
						// message in place of the name, so the listing is not aborted.
						resultList.add("04-10-01  04:28PM                    0 " + e.getMessage());
						
					}
					
				}
				
			}
			
			// The preliminary reply goes out before the channel opens. If openDataChannel fails,
			// the refusal at the end follows this reply.
			sendResponse(FTP_DATA_TRANSFER_PORT_WILL_OPEN, "Listing \"" + directoryName + "\"");
			
			resultArray = resultList.toArray(resultArray);
			
			if (openDataChannel()) {
				
				sendFileList(resultArray);
				
				return; 
				
			}
			
		}
		
		// The refusal names the argument as given, or the current directory when no argument was
		// given.
		if (argument != null && !argument.equals("")) {
			
			sendResponse(FTP_ACCESS_DENIED, "Cannot list \"" + argument + "\"");
			
		} else {
			
			sendResponse(FTP_ACCESS_DENIED, "Cannot list \"" + getCurrentDir() + "\"");
			
		}
		
	}
	
	/**
	 * Describes one path as facts separated by semicolons, then a space and the name. For example,
	 * a file gives "Size=1234;Modify=<yyyyMMddHHmmss>;Type=file;Perm=rw; a.txt". Visibility uses
	 * the same flags as LIST.
	 */
	public void onMLST(String argument) throws IOException {
		
		String directoryName = null;
		
		if (argument == null || argument.equals("")) {
			
			directoryName = getCurrentDir();
			
		} else {
			
			directoryName = getAbsolutePath(argument, getCurrentDir());
			
		}
		
		TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(directoryName);
		
		if (directoryName != null && folder != null && new File(directoryName).exists()) {

			File directory = new File(directoryName);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			
			List<String> resultList = new LinkedList<String>();
			
			String[] resultArray = new String[0];
			
			if (directory.isFile()) {
				
				String fileName = directoryName;
				File file = directory;
				boolean isHidden = isHidden(fileName, folder);
				if ((isHidden && folder.getIsAllowedToSeeHiddenFiles()) || (!isHidden && folder.getIsAllowedToSeeFiles())) {
					
					String size = "Size=" + file.length();
					String modify = "Modify=" + dateFormat.format(new Date(file.lastModified()));
					String type = "Type=file";
					String perm = "Perm=";
					// File permission letters are a for append, d for delete, f for rename, r for
					// read and w for overwrite. Hidden files take them from the hidden flag set,
					// and other files from the normal set.
					if (isHidden) {
						
						if (folder.getIsAllowedToAppendToHiddenFiles()) {
							perm = perm + "a";
						}
						
						if (folder.getIsAllowedToDeleteHiddenFiles()) {
							perm = perm + "d";
						}
						
						if (folder.getIsAllowedToRenameHiddenFiles()) {
							perm = perm + "f";
						}
						
						if (folder.getIsAllowedToReadHiddenFiles()) {
							perm = perm + "r";
						}
						
						if (folder.getIsAllowedToOverwriteHiddenFiles()) {
							perm = perm + "w";
						}
						
					} else {
					
						if (folder.getIsAllowedToAppendToFiles()) {
							perm = perm + "a";
						}
						
						if (folder.getIsAllowedToDeleteFiles()) {
							perm = perm + "d";
						}
						
						if (folder.getIsAllowedToRenameFiles()) {
							perm = perm + "f";
						}
						
						if (folder.getIsAllowedToReadFiles()) {
							perm = perm + "r";
						}
						
						if (folder.getIsAllowedToOverwriteFiles()) {
							perm = perm + "w";
						}
						
					}
					
					String result = size + ";" +   modify + ";" + type + ";" + perm + "; " + file.getName();					
					resultList.add(result);
					
				}
				
			} else if (directory.isDirectory()) {
				
				boolean isHidden = isHidden(directoryName, folder);
				// The folder's own root directory is reported even when the visibility flags would
				// otherwise hide it.
				if ((isHidden && folder.getIsAllowedToSeeHiddenSubDirectories()) || (!isHidden && folder.getIsAllowedToSeeSubDirectories()) || folder.getFolderName().equals((directoryName))) {

					String size = "Size=" + directory.length();
					String modify = "Modify=" + dateFormat.format(new Date(directory.lastModified()));
					String type = "Type=dir";
					String perm = "Perm=";
					// Directory letters are c for creating files, d for removing, e for
					// traversing, f for renaming, l for listing and m for making subdirectories.
					// Each letter is granted when either the hidden flag or the normal flag allows
					// it.
					if (folder.getIsAllowedToCreateNewFiles() || folder.getIsAllowedToCreateNewHiddenFiles()) {
						perm = perm + "c"; 
					}
					// The d and f letters are withheld when the path is the folder root itself, so
					// the root is never offered for removal or renaming.
					if (!folder.getFolderName().equals(directoryName) && (folder.getIsAllowedToRemoveHiddenSubDirectories() || folder.getIsAllowedToRemoveSubDirectories())) {
						perm = perm + "d"; 
					}
					if (folder.getIsAllowedToTraverseHiddenSubDirectories() || folder.getIsAllowedToTraverseSubDirectories()) {
						perm = perm + "e"; 
					}
					
					if (!folder.getFolderName().equals(directoryName) && (folder.getIsAllowedToRenameHiddenSubDirectories() || folder.getIsAllowedToRenameSubDirectories())) {
						perm = perm + "f"; 
					}
					
					if (folder.getIsAllowedToSeeHiddenFiles() || folder.getIsAllowedToSeeFiles() || folder.getIsAllowedToSeeHiddenSubDirectories() || folder.getIsAllowedToSeeSubDirectories()) {
						perm = perm + "l"; 
					}
					
					if (folder.getIsAllowedToMakeHiddenSubDirectories() || folder.getIsAllowedToMakeSubDirectories()) {
						perm = perm + "m"; 
					}
					
					String result = size + ";" +   modify + ";" + type + ";" + perm + "; " + directory.getName();
					resultList.add(result);
								
				}
				
			}
			
			resultArray = resultList.toArray(resultArray);
			
			// MLST replies on the control connection as a 250 multi-line reply holding the single
			// entry built above. If visibility rules left the list empty, the method falls through
			// to the refusal.
			if (resultArray.length > 0) {
				
				// MLST answers on the control connection
				out().print("250- Listing \"" + directoryName + "\"\r\n");
				out().print(" " + resultArray[0] + "\r\n");
				sendResponse(FTP_FILE_CMD_OK, "End");
				
				return; 
				
			}
			
		}
		
		if (argument != null && !argument.equals("")) {
			
			sendResponse(FTP_ACCESS_DENIED, "Cannot list \"" + argument + "\"");
			
		} else {
			
			sendResponse(FTP_ACCESS_DENIED, "Cannot list \"" + getCurrentDir() + "\"");
			
		}
		
	}
	
	/**
	 * Uses the same fact format as MLST, but with one line per child sent over the data channel. A
	 * path naming a file builds no lines, yet still opens the channel and sends an empty listing.
	 */
	public void onMLSD(String argument) throws IOException {
		
		String directoryName = null;
		
		if (argument == null || argument.equals("")) {
			
			directoryName = getCurrentDir();
			
		} else {
			
			directoryName = getAbsolutePath(argument, getCurrentDir());
			
		}
		
		TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(directoryName);
		
		if (directoryName != null && folder != null && new File(directoryName).exists()) {

			File directory = new File(directoryName);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			
			List<String> resultList = new LinkedList<String>();
			
			String[] resultArray = new String[0];
			
			if (directory.isDirectory()) {
				
				File[] fileArray = directory.listFiles();
				
				if (fileArray == null) { // the server process may not read this directory
					sendResponse(FTP_ACCESS_DENIED, "Cannot list \"" + directoryName + "\"");
					return;
				}
				
				int count = fileArray.length;
				
				for (int i = 0; i <= count - 1; i++) {
					
					try {
						
						// Hidden status is worked out once per entry from its canonical path. If
						// that path throws, the entry is skipped by the empty catch below.
						boolean isHidden = isHidden(fileArray[i].getCanonicalPath(), folder);
						if (fileArray[i].isFile()) {
							
							if ((isHidden && folder.getIsAllowedToSeeHiddenFiles()) || (!isHidden && folder.getIsAllowedToSeeFiles())) {
								
								String size = "Size=" + fileArray[i].length();
								String modify = "Modify=" + dateFormat.format(new Date(fileArray[i].lastModified()));
								String type = "Type=file";
								String perm = "Perm=";
								if (isHidden) {
									
									if (folder.getIsAllowedToAppendToHiddenFiles()) {
										perm = perm + "a";
									}
									
									if (folder.getIsAllowedToDeleteHiddenFiles()) {
										perm = perm + "d";
									}
									
									if (folder.getIsAllowedToRenameHiddenFiles()) {
										perm = perm + "f";
									}
									
									if (folder.getIsAllowedToReadHiddenFiles()) {
										perm = perm + "r";
									}
									
									if (folder.getIsAllowedToOverwriteHiddenFiles()) {
										perm = perm + "w";
									}
									
								} else {
								
									if (folder.getIsAllowedToAppendToFiles()) {
										perm = perm + "a";
									}
									
									if (folder.getIsAllowedToDeleteFiles()) {
										perm = perm + "d";
									}
									
									if (folder.getIsAllowedToRenameFiles()) {
										perm = perm + "f";
									}
									
									if (folder.getIsAllowedToReadFiles()) {
										perm = perm + "r";
									}
									
									if (folder.getIsAllowedToOverwriteFiles()) {
										perm = perm + "w";
									}
									
								}
								
								String result = size + ";" +   modify + ";" + type + ";" + perm + "; " + fileArray[i].getName();					
								
								resultList.add(result);
								
							}
							
						} else if (fileArray[i].isDirectory()) {
							
							if ((isHidden && folder.getIsAllowedToSeeHiddenSubDirectories()) || (!isHidden && folder.getIsAllowedToSeeSubDirectories())) {
								
								String size = "Size=" + fileArray[i].length();
								String modify = "Modify=" + dateFormat.format(new Date(fileArray[i].lastModified()));
								String type = "Type=dir";
								String perm = "Perm=";
								if (folder.getIsAllowedToCreateNewFiles() || folder.getIsAllowedToCreateNewHiddenFiles()) {
									perm = perm + "c"; 
								}
								// Children get d and f without the root exclusion that MLST
								// applies to the folder's own directory.
								if (folder.getIsAllowedToRemoveHiddenSubDirectories() || folder.getIsAllowedToRemoveSubDirectories()) {
									perm = perm + "d"; 
								}
								if (folder.getIsAllowedToTraverseHiddenSubDirectories() || folder.getIsAllowedToTraverseSubDirectories()) {
									perm = perm + "e"; 
								}
								
								if (folder.getIsAllowedToRenameHiddenSubDirectories() || folder.getIsAllowedToRenameSubDirectories()) {
									perm = perm + "f"; 
								}
								
								if (folder.getIsAllowedToSeeHiddenFiles() || folder.getIsAllowedToSeeFiles() || folder.getIsAllowedToSeeHiddenSubDirectories() || folder.getIsAllowedToSeeSubDirectories()) {
									perm = perm + "l"; 
								}
								
								if (folder.getIsAllowedToMakeHiddenSubDirectories() || folder.getIsAllowedToMakeSubDirectories()) {
									perm = perm + "m"; 
								}
								
								String result = size + ";" +   modify + ";" + type + ";" + perm + "; " +  fileArray[i].getName();
								
								resultList.add(result);
								
							}
							
						}
						
					} catch (Exception e) {
						
						
					}
					
				}
				
			}
			
			// Entries that threw were dropped silently above. LIST and NLST instead turn such
			// entries into lines that carry the error message.
			sendResponse(FTP_DATA_TRANSFER_PORT_WILL_OPEN, "Listing \"" + directoryName + "\"");
			
			resultArray = resultList.toArray(resultArray);
			
			if (openDataChannel()) {
				
				sendFileList(resultArray);
				
				return; 
				
			}
			
		}
		
		if (argument != null && !argument.equals("")) {
			
			sendResponse(FTP_ACCESS_DENIED, "Cannot list \"" + argument + "\"");
			
		} else {
			
			sendResponse(FTP_ACCESS_DENIED, "Cannot list \"" + getCurrentDir() + "\"");
			
		}
		
	}
	
	/**
	 * Sends bare names, one per line, over the data channel. It uses the same path resolution,
	 * visibility flags and refusal texts as LIST.
	 */
	public void onNLST(String argument) throws IOException {
		
		String directoryName = null;
		
		if (argument == null || argument.equals("")) {
			
			directoryName = getCurrentDir();
			
		} else {
			
			directoryName = getAbsolutePath(argument, getCurrentDir());
			
		}
		
		TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(directoryName);
		
		if (directoryName != null && folder != null && new File(directoryName).exists()) {

			File directory = new File(directoryName);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy  hh:mma");
			
			List<String> resultList = new LinkedList<String>();
			
			String[] resultArray = new String[0];
			
			if (directory.isFile()) {
				
				String fileName = directoryName;
				File file = directory;
				if ((isHidden(fileName, folder) && folder.getIsAllowedToSeeHiddenFiles()) || (!isHidden(fileName, folder) && folder.getIsAllowedToSeeFiles())) {
					resultList.add(file.getName());
					
				}
				
			} else if (directory.isDirectory()) {
				
				File[] fileArray = directory.listFiles();
				
				if (fileArray == null) { // the server process may not read this directory
					sendResponse(FTP_ACCESS_DENIED, "Cannot list \"" + directoryName + "\"");
					return;
				}
				
				int count = fileArray.length;
				
				for (int i = 0; i <= count - 1; i++) {
					
					try {
						
						if (fileArray[i].isFile()) {
							
							if ((isHidden(fileArray[i].getCanonicalPath(), folder) && folder.getIsAllowedToSeeHiddenFiles()) || (!isHidden(fileArray[i].getCanonicalPath(), folder) && folder.getIsAllowedToSeeFiles())) {
							
								resultList.add(fileArray[i].getName());
								
							}
							
						} else if (fileArray[i].isDirectory()) {
							
							if ((isHidden(fileArray[i].getCanonicalPath(), folder) && folder.getIsAllowedToSeeHiddenSubDirectories()) || (!isHidden(fileArray[i].getCanonicalPath(), folder) && folder.getIsAllowedToSeeSubDirectories())) {
							
								resultList.add(fileArray[i].getName());
								
							}
							
						}
						
					} catch (Exception e) {
						
						// A failing entry becomes a line holding only the exception message, or
						// "null" when the message is null.
						resultList.add("" + e.getMessage());
						
					}
					
				}
				
			}
			
			sendResponse(FTP_DATA_TRANSFER_PORT_WILL_OPEN, "Listing \"" + directoryName + "\"");
			
			resultArray = resultList.toArray(resultArray);
			
			if (openDataChannel()) {
				
				sendFileList(resultArray);
				
				return; 
				
			}
			
		}
		
		if (argument != null && !argument.equals("")) {
			
			sendResponse(FTP_ACCESS_DENIED, "Cannot list \"" + argument + "\"");
			
		} else {
			
			sendResponse(FTP_ACCESS_DENIED, "Cannot list \"" + getCurrentDir() + "\"");
			
		}
		
	}
	
	/**
	 * Reports the host's os.name, os.version and os.arch system properties, not a fixed system
	 * type.
	 */
	public void onSYST(String argument) throws IOException {
		
		String syst = null;
		
		syst = "" + System.getProperty("os.name") + "/" + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ") " + " (onSYST)";
		
		sendResponse(FTP_SYSTEM_NAME, syst);
		
	}
	
	public void onPWD(String argument) throws IOException {
		
		// The path is sent in quotes followed by explanatory text, which is the usual PWD reply
		// shape.
		sendResponse(FTP_PATH_OK, "\"" + getCurrentDir() + "\" is current directory");
		
	}
	
	public void onTYPE(String argument) throws IOException {
		
		// The dispatcher passes "" rather than null when no argument is given, so upper-casing is
		// safe here, and "" ends in the unknown-type reply.
		argument = argument.toUpperCase();
		
		// Only the exact values "I" and "A" are accepted, in either case. A form with a second
		// parameter, such as "A N", is refused.
		if (argument.equals("I")) {
			
			setDataChannelDataMode(DATA_CHANNEL_DATA_MODE_BINARY);
			
			sendResponse(FTP_COMMAND_OK, "Type set to BINARY");
		
		} else if (argument.equals("A")) {
			
			setDataChannelDataMode(DATA_CHANNEL_DATA_MODE_ASCII);
			
			sendResponse(FTP_COMMAND_OK, "Type set to ASCII");
		
		} else {
			
			sendResponse(FTP_BAD_ARGUMENT, "Unknown type \"" + argument + "\" (I for BINARY or A for ASCII)");
			
		}
		
	}
	
	public void onPASV(String argument) throws IOException {
		
		// enterPassiveMode supplies the address text for the reply. A null result is answered with
		// a refusal and no passive-mode reply.
		String conndata = enterPassiveMode();
		
		if (conndata != null) {
			
			sendResponse(FTP_PASSIVE_MODE, "Entering Passive Mode (" + conndata + ").");
			
		} else {
			
			sendResponse(FTP_ACCESS_DENIED, "Cannot enter passive mode");
			
		}
		
	}
	
	public void onNOOP(String argument) throws IOException {
		
		sendResponse(FTP_COMMAND_OK, "NOOP successful");
		
	}
	
	public void onPORT(String argument) throws IOException {
		
		String address = argument;
		
		// Active mode is selected before the argument is parsed, and it stays selected when
		// parsing fails below.
		enterActiveMode();
		
		int[] numbers = new int[6];
		int posa = 0;
		
		byte[] rawClientIP = null;
		
		rawClientIP =  conn().mySocket().getInetAddress().getAddress();
		
		try {
			
			int i;
			
			// Reads the first five comma-separated numbers. Each number must still parse as an
			// integer, even the ones replaced by the client's address.
			for (i=0; i<5; i++) {
				
				int posb = address.indexOf(",", posa);
				
				numbers[i] = Integer.parseInt(address.substring(posa, posb));
				
				// the host octets always come from the client's own address
				if (rawClientIP.length >= 4 && i <= 3) {
					
					// The & 0xFF turns the signed Java byte into 0..255; for example, byte -64
					// becomes 192.
					numbers[i] = rawClientIP[i] & 0xFF;
					
				}
				
				posa = posb + 1;
				
			}
			
			// The sixth number is everything after the fifth comma. If there are too few commas,
			// indexOf returns -1 and substring throws, which leads to the bad-argument reply.
			numbers[i] = Integer.parseInt(address.substring(posa, address.length()));
			
		} catch (Exception e) {
			
			sendResponse(FTP_BAD_ARGUMENT, "Not a valid PORT specification");
			
			return;
			
		}
		
		setRemoteIP(numbers[0] + "." + numbers[1] + "." + numbers[2] + "." + numbers[3]);
		
		// The port is high * 256 + low. An argument ending in ",19,137" gives 19 << 8 = 4864 plus
		// 137 = 5001.
		setRemotePort((numbers[4] << 8) + numbers[5]);
		
		sendResponse(FTP_COMMAND_OK, "PORT Command successful");
		
	}
	
	public void onCDUP(String argument) throws IOException {
		
		File parentDirectory = null;
	
		try {
			
			parentDirectory = new File(getCurrentDir()).getParentFile();
			
			// Moves up only when the parent resolves to a folder. A filesystem root has no parent,
			// and any exception from getCanonicalPath also leads to the refusal.
			if (parentDirectory != null && getFolder(parentDirectory.getCanonicalPath()) != null) {
				
				setCurrentDir(parentDirectory.getCanonicalPath());
				
				sendResponse(FTP_PATH_OK, "Directory changed to \"" + getCurrentDir() + "\"");
				
				return;
				
			}
			
		}
		catch (Exception e) {
			
		}
		
		sendResponse(FTP_ACCESS_DENIED, "Cannot change to parent directory of \"" + getCurrentDir() + "\"");
		
	}
	
	public void onCWD(String argument) throws IOException {
		
		// The argument is replaced by its resolved absolute path. The refusal below therefore
		// quotes fArgument, which is the text as the client typed it.
		argument = getAbsolutePath(argument, getCurrentDir());
		
		if (getFolder(argument) != null) {
			
			File directory = new File(argument);
			
			// The path must be governed by a folder, exist, and be a directory. A regular file is
			// refused.
			if (directory.exists() && directory.isDirectory()) {
				
				setCurrentDir(argument);
				
				sendResponse(FTP_PATH_OK, "Directory changed to \"" + getCurrentDir() + "\"");
				
				return;
				
			}
			
		}
		
		sendResponse(FTP_ACCESS_DENIED, "Cannot change current directory to " + fArgument + "");
		
	}
	
	/**
	 * Returns the last-modified time as yyyyMMddHHmmss, formatted by SimpleDateFormat in the JVM's
	 * default time zone. Files and directories each use their own visibility flags.
	 */
	public void onMDTM(String argument) throws IOException {
		
		if (getAbsolutePath(argument, getCurrentDir()) != null) {
			
			argument = getAbsolutePath(argument, getCurrentDir());
			
			TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(argument);

			if (folder != null) {
				
				File file = new File(argument);
				
				if (file.exists()) {
					
					if (file.isFile()) {
						
						if ((isHidden(argument, folder) && folder.getIsAllowedToSeeHiddenFiles()) || (!isHidden(argument, folder) && folder.getIsAllowedToSeeFiles())) {
					 
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
							String dtg = "" + dateFormat.format(new Date(file.lastModified()));
							sendResponse(FTP_FILE_STATUS, dtg);
							
							return;
							
						}
						
					} else if (file.isDirectory()) {
						
						if ((isHidden(argument, folder) && folder.getIsAllowedToSeeHiddenSubDirectories()) || (!isHidden(argument, folder) && folder.getIsAllowedToSeeSubDirectories())) {
						
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
							String dtg = "" + dateFormat.format(new Date(file.lastModified()));
							sendResponse(FTP_FILE_STATUS, dtg);
							
							return;
							
						}
						
					}
					
				}
				
			}
			
		}
		
		sendResponse(FTP_ACCESS_DENIED, "Cannot list MDTM info for \"" + argument + "\"");
		
	}
	
	/**
	 * Deletes only regular files; directories are handled by RMD. A delete that fails on disk gets
	 * the same refusal as a missing permission.
	 */
	public void onDELE(String argument) throws IOException {
		
		if (getAbsolutePath(argument, getCurrentDir()) != null) {
		   
			argument = getAbsolutePath(argument, getCurrentDir());
			
			TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(argument);
			
			if (folder != null) {
				
				File file = new File(argument);
				
				if (file.exists()) {
					
					if (file.isFile()) {
						
						if ((isHidden(argument, folder) && folder.getIsAllowedToDeleteHiddenFiles()) || (!isHidden(argument, folder) && folder.getIsAllowedToDeleteFiles())) {
						
							if (file.delete()) { 
							
								sendResponse(FTP_PATH_OK, "Deleted file \"" + argument + "\""); 
								
								return;
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		sendResponse(FTP_ACCESS_DENIED, "Cannot delete \"" + argument + "\"");
		
	}
	
	/**
	 * The target must not exist yet. mkdir creates a single level, so a missing parent directory
	 * makes it fail and leads to the refusal.
	 */
	public void onMKD(String argument) throws IOException {
		
		if (getAbsolutePath(argument, getCurrentDir()) != null) {
			
			argument = getAbsolutePath(argument, getCurrentDir());
			
			TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(argument);
			
			if (folder != null) {
				
				File directory = new File(argument);
				
				if (!directory.exists()) {
					
					if ((isHidden(argument, folder) && folder.getIsAllowedToMakeHiddenSubDirectories()) || (!isHidden(argument, folder) && folder.getIsAllowedToMakeSubDirectories())) {
						
						if (directory.mkdir()) {
							
							sendResponse(FTP_PATH_OK, "Created directory \"" + argument + "\"");
							
							return;
							
						}
						
					}
					
				}
				
			}
			
		}
		
		sendResponse(FTP_ACCESS_DENIED, "Cannot create directory \"" + argument + "\"");
		
	}
	
	/**
	 * Permission comes from the folder that governs the parent path, not the directory being
	 * removed. A null from Utils.validateDirectory on the parent ends in the refusal.
	 */
	public void onRMD(String argument) throws IOException {
			
		argument = getAbsolutePath(argument, getCurrentDir());
		
		if (argument != null) {
			
			String parent = Utils.validateDirectory(new File(argument).getParent());
			
			if (parent != null) {
				
				TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(parent);
				
				if (folder != null) {
					
					File directory = new File(argument);
					
					if (directory.exists() && directory.isDirectory()) {
						
						boolean isHidden = isHidden(argument, folder);
						if ((isHidden && folder.getIsAllowedToRemoveHiddenSubDirectories()) || (!isHidden && folder.getIsAllowedToRemoveSubDirectories())) {
							
							// Removing the current directory first moves the current directory to
							// the parent. This happens before delete and also stands if the delete
							// fails. File.delete removes only empty directories.
							if (argument.equals(getCurrentDir())) {
								
								setCurrentDir(parent);
								
							}
						
							if (directory.delete()) {

								sendResponse(FTP_PATH_OK, "Removed directory \"" + argument + "\"");
								
								return;
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		sendResponse(FTP_ACCESS_DENIED, "Cannot remove directory \"" + fArgument + "\"");
		
	}
	
	/**
	 * Needs an existing regular file and a read flag that matches its hidden status. The
	 * preliminary reply is sent before openDataChannel, and sendFile then carries the content.
	 */
	public void onRETR(String argument) throws IOException {
		
		if (getAbsolutePath(argument, getCurrentDir()) != null) {

			argument = getAbsolutePath(argument, getCurrentDir());
			
			TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(argument);

			if (folder != null) {
				
				File file = new File(argument);
				
				if (file.exists() && file.isFile()) {
					
					if ((isHidden(argument, folder) && folder.getIsAllowedToReadHiddenFiles()) || (!isHidden(argument, folder) && folder.getIsAllowedToReadFiles())) {
						
						sendResponse(FTP_DATA_TRANSFER_PORT_WILL_OPEN, "Retrieving file \"" + argument + "\"");

						if (openDataChannel()) {

							sendFile(argument);
							
							return;
							
						}
						
					}
					
				}
				
			}
			
		}
		
		sendResponse(FTP_ACCESS_DENIED, "Cannot retrieve \"" + argument + "\"");
		
	}
	
	/**
	 * Records the canonical source path when renaming is allowed for that kind of entry. Any
	 * failure clears the pending state, so a following RNTO is refused.
	 */
	public void onRNFR(String argument) throws IOException {
		
		if (getAbsolutePath(argument, getCurrentDir()) != null) {
		   
			argument = getAbsolutePath(argument, getCurrentDir());
			
			TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(argument);
			
			if (folder != null) {
				
				File rnfrFile = new File(argument);
				
				if (rnfrFile.exists()) {
					
					if (rnfrFile.isFile()) {
						
						if ((isHidden(argument, folder) && folder.getIsAllowedToRenameHiddenFiles()) || (!isHidden(argument, folder) && folder.getIsAllowedToRenameFiles())) {
							
							fRenameFromInvoked = true;
							fRenameFromPath = rnfrFile.getCanonicalPath();
							
							sendResponse(FTP_MORE_FILE_INFO, "Renaming \"" + fRenameFromPath + "\". Ready for destination name");
							
							return;
							
						}
						
					} else if (rnfrFile.isDirectory()) {
						
						if ((isHidden(argument, folder) && folder.getIsAllowedToRenameHiddenSubDirectories()) || (!isHidden(argument, folder) && folder.getIsAllowedToRenameSubDirectories())) {
							
							fRenameFromInvoked = true;
							fRenameFromPath = rnfrFile.getCanonicalPath();
							
							sendResponse(FTP_MORE_FILE_INFO, "Renaming \"" + fRenameFromPath + "\". Ready for destination name");

							return;
							
						}
						
					}
					
				}
				
			}
			
		}
		
		fRenameFromInvoked = false;
		fRenameFromPath = null;
		
		sendResponse(FTP_ACCESS_DENIED, "Cannot rename \"" + argument + "\"");
		
	}
	
	/**
	 * Needs a pending RNFR and a target that does not exist yet. Permission is checked against the
	 * target's folder and the target's hidden status, with the rule chosen by whether the source
	 * is a file or a directory.
	 */
	public void onRNTO(String argument) throws IOException {
		
		if (getAbsolutePath(argument, getCurrentDir()) != null) {
		   
			argument = getAbsolutePath(argument, getCurrentDir());
			
			TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(argument);
			
			if (folder != null) {
				
				String rnto = argument;
				String rnfr = fRenameFromPath;
				
				if (rnto != null && rnfr != null && fRenameFromInvoked) {
					
					// Cleared before the attempt, so one RNFR allows at most one RNTO whether or
					// not the rename succeeds.
					fRenameFromInvoked = false;
					
					File rnfrFile = new File(rnfr);
					File rntoFile = new File(rnto);
					
					if (rnfrFile.exists() && !rntoFile.exists()) {
						
						if (rnfrFile.isFile()) {
							
							if (((isHidden(argument, folder) && folder.getIsAllowedToRenameHiddenFiles()) || (!isHidden(argument, folder) && folder.getIsAllowedToRenameFiles())) && rnfrFile.renameTo(rntoFile)) {
								
								sendResponse(FTP_COMMAND_OK, "\"" + rnfr + "\" renamed to \"" + rnto + "\"");
								
								return;
								
							}
							
						} else if (rnfrFile.isDirectory()) {
							
							if (((isHidden(argument, folder) && folder.getIsAllowedToRenameHiddenSubDirectories()) || (!isHidden(argument, folder) && folder.getIsAllowedToRenameSubDirectories())) && rnfrFile.renameTo(rntoFile)) {
								
								sendResponse(FTP_COMMAND_OK, "\"" + rnfr + "\" renamed to \"" + rnto + "\"");
								
								return;
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		// The failure reply quotes the stored source, which shows as null when no RNFR was
		// pending. Both fields are cleared only after the reply is sent.
		sendResponse(FTP_ACCESS_DENIED, "Cannot rename \"" + fRenameFromPath + "\" to \"" + argument + "\"");
		
		fRenameFromPath = null;
		fRenameFromInvoked = false;
		
	}
	
	/**
	 * Reports the on-disk byte count of a visible regular file, whatever the current TYPE is.
	 * Directories are refused.
	 */
	public void onSIZE(String argument) throws IOException {
		
		if (getAbsolutePath(argument, getCurrentDir()) != null) {
			
			argument = getAbsolutePath(argument, getCurrentDir());
			
			TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(argument);
			
			if (folder != null) {
				
				File file = new File(argument);
				
				if (file.exists() && file.isFile()) {
					
					if ((isHidden(argument, folder) && folder.getIsAllowedToSeeHiddenFiles()) || (!isHidden(argument, folder) && folder.getIsAllowedToSeeFiles())) {
					
						sendResponse(FTP_FILE_STATUS, "" + file.length());
						
						return;
						
					}
					
				}
				
			}
			
		}
		
		sendResponse(FTP_ACCESS_DENIED, "Cannot calculate size for \"" + argument + "\"");
		    
	}
	
	/**
	 * An existing file needs the append flag for APPE and the overwrite flag for STOR. A new file
	 * needs a create flag for both, so APPE can also create a file. The reply text says whether
	 * the file is appended to, overwritten or newly stored.
	 */
	public void onSTOR(String argument, boolean append) throws IOException {
		
		if (getAbsolutePath(argument, getCurrentDir()) != null) {
			
			argument = getAbsolutePath(argument, getCurrentDir());
			
			TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(argument);
			
			if (folder != null) {
				
				boolean performAction = false;
				
				File file = new File(argument);
				
				if (file.exists()) {
					
					if (append) {
						
						if ((isHidden(argument, folder) && folder.getIsAllowedToAppendToHiddenFiles()) || (!isHidden(argument, folder) && folder.getIsAllowedToAppendToFiles())) {
						
							performAction = true;
							
						}
						
					} else {
						
						if ((isHidden(argument, folder) && folder.getIsAllowedToOverwriteHiddenFiles()) || (!isHidden(argument, folder) && folder.getIsAllowedToOverwriteFiles())) {
							
							performAction = true;
							
						}
						
					}
					
				} else {
					
					if ((isHidden(argument, folder) && folder.getIsAllowedToCreateNewHiddenFiles()) || (!isHidden(argument, folder) && folder.getIsAllowedToCreateNewFiles())) {
					
						performAction = true;
						
					}
					
				}
				
				if (performAction) {
					
					if (append) {
						
						if (file.exists()) {
							
							sendResponse(FTP_DATA_TRANSFER_PORT_WILL_OPEN, "Appending to file \"" + argument + "\"");
							
						} else {
							
							sendResponse(FTP_DATA_TRANSFER_PORT_WILL_OPEN, "Storing file \"" + argument + "\"");
							
						}
						
					} else {
						
						if (file.exists()) {
							
							sendResponse(FTP_DATA_TRANSFER_PORT_WILL_OPEN, "Overwriting file \"" + argument + "\"");
							
						} else {
							
							sendResponse(FTP_DATA_TRANSFER_PORT_WILL_OPEN, "Storing file \"" + argument + "\"");
							
						}
						
					}
					
					// storeFile receives the same append flag, so APPE writes onto the end of the
					// existing content.
					if (openDataChannel()) {
						
						storeFile(argument, append);
						
						return;
						
					}
					
				}
				
			}
			
		}
		
		// The "[folder == null]" text appears only when path resolution itself failed. All other
		// failures share the plain refusal.
		if (getAbsolutePath(argument,getCurrentDir()) == null) {
			
			sendResponse(FTP_ACCESS_DENIED, "Cannot store file \"" + argument + "\" [folder == null]");
			
		} else {
			
			sendResponse(FTP_ACCESS_DENIED, "Cannot store file \"" + argument + "\"");
			
		}
		
	}
	
	public void onREIN(String argument) throws IOException {
		
		// Clears the user, group, current directory, name and passphrase, so the next login starts
		// from nothing.
		setUser(null);
		setGroup(null);
		setCurrentDir("");
		setUserName("");
		setPassphrase("");
		
		sendResponse(FTP_SERVICE_READY, "Service ready for new user");
		
		// The reply is sent before TLS changes. With implicit TLS the connection is then closed.
		// With explicit TLS it drops back to plain and the AUTH and PROT P flags are cleared, so
		// the client must AUTH again.
		if (conn().isSecure()) {
			
			if (getImplicitTLS()) {
				
				conn().disconnect();
				
			} else {
				
				conn().makeInsecure();
				
				invalidate();
				
				setAUTHTLS(false);
				setPROTP(false);
				
			}
			
		}
		
	}
	
	public void onPBSZ(String argument) throws IOException {
		
		// Echoes the argument back without storing it anywhere.
		sendResponse(FTP_COMMAND_OK, "PBSZ=" + argument);
		
	}
	
	public void onAUTH(String argument) throws IOException {
		
		if (!conn().isSecure()) {
			
			if (getAllowTLS()) {
				
				// PROT P is required unless the argument ends in C and neither implicit TLS nor
				// enforced PROT P applies. So "TLS" requires it, while "TLS-C" leaves it optional
				// when nothing is enforced.
				if (argument == null || argument.equals("") || !argument.toUpperCase().endsWith("C") || getImplicitTLS() || getEnforcePROTPWhenExplicit()) {
					
					setPROTP(true);
					
					sendResponse(FTP_TLS_START_OK, "OK STARTING TLS, PROT P REQUIRED");
					
				} else {
					
					setPROTP(false);
					
					sendResponse(FTP_TLS_START_OK, "OK STARTING TLS, PROT P OPTIONAL");
					
				}
				
				// The flag is set only after the reply has been written on the still-plain
				// connection.
				setAUTHTLS(true);
				
			} else {
				
				// 534 is written as a literal code rather than a named constant.
				sendResponse(534, "TLS NOT ALLOWED");
				
			}
			
		} else {
			
			sendResponse(FTP_COMMAND_OK, "TLS ALREADY IN PLACE");
			
		}
		
	}
	
	/**
	 * Refuses when TLS is mandatory. Otherwise the OK reply is sent while TLS is still up, and the
	 * connection is then made plain. If that teardown throws, the connection is closed instead.
	 */
	public void onCCC(String argument) throws IOException {
		
		if (conn().isSecure()) {
			
			if (getImplicitTLS() || getEnforceExplicitTLSWhenNotImplicit()) {
				
				sendResponse(534, "CANNOT REMOVE TLS SINCE TLS IS MANDATORY");
				
			} else {
				
				sendResponse(FTP_COMMAND_OK, "OK SHUTTING DOWN TLS");
				
				try {
					
					conn().makeInsecure();
					
					invalidate();
					
				} catch (Exception e) {
					
					try {
						
						conn().disconnect();
						
					} catch (Exception e2) {
					}
					
				}
				
				// The AUTH and PROT P flags are cleared whether the teardown succeeded or the
				// connection was closed.
				setAUTHTLS(false);
				setPROTP(false);
				
			}
			
		} else {
			
			sendResponse(533, "?? TLS WAS NOT IN EFFECT");
			
		}
		
	}
	
	/**
	 * When PROT P is mandatory, the reply reports that and the state stays unchanged. Otherwise an
	 * argument ending in C selects clear, and anything else, including "" or "S", selects private.
	 */
	public void onPROT(String argument) throws IOException {
		
		if (conn().isSecure()) {
			
			if (getImplicitTLS() || getEnforcePROTPWhenExplicit()) {
				
				sendResponse(FTP_COMMAND_OK, "PROT P IS MANDATORY");
				
			} else {
				
				if (argument.toUpperCase().endsWith("C")) {
					
					setPROTP(false);
					
					sendResponse(FTP_COMMAND_OK, "PROT C");
					
				} else {
					
					setPROTP(true);
					
					sendResponse(FTP_COMMAND_OK, "PROT P");
					
				}
				
			}
			
		} else {
			
			sendResponse(FTP_ACCESS_DENIED, "CALL AUTH BEFORE CALLING PROT");
			
		}
		
	}
	
	public void onCDC(String argument) throws IOException {
		
		// CDC is handled exactly as PROT C, including the mandatory-PROT-P and no-TLS refusals.
		onPROT("C");
		
	}
	
	@Override
	public boolean onCheckRevocationStatus(X509Certificate x509Certificate) {
		
		// Returns true for any certificate without reading it.
		return true;
		
	}
	
	public void onMESSAGEDIGEST(String type, String argument) {
		
		if (getAbsolutePath(argument, getCurrentDir()) != null) {
			
			// The resolved path is passed through Utils.validateFileName, and the folder lookup
			// and file checks below use that result.
			argument = Utils.validateFileName(getAbsolutePath(argument, getCurrentDir()));
			
			TFTPProtocolSettingsAndState.FTPProtocolData.Folder folder = getFolder(argument);
			
			if (folder != null) {
				
				File file = new File(argument);
				
				if (file.exists() && file.isFile()) {
					
					if ((isHidden(argument, folder) && folder.getIsAllowedToSeeHiddenFiles()) || (!isHidden(argument, folder) && folder.getIsAllowedToSeeFiles())) {
					
						DataInputStream inStream = null;
						
						try {
							
							// Security.addProvider does not add a second copy when a provider with
							// that name is already installed, so repeated requests leave one
							// instance.
							Security.addProvider(new BouncyCastleProvider());
							
							MessageDigest messageDigest = null;
							
							// Uses the same suffix tests in the same order as the dispatcher. GOST
							// and GOST3411 both map to GOST3411, and the SHA-2 names take their
							// hyphenated provider names.
							if (type.endsWith("MD2")) {
								
								messageDigest = MessageDigest.getInstance("MD2", "BC");
								
							} else if (type.endsWith("MD4")) {
								
								messageDigest = MessageDigest.getInstance("MD4", "BC");
								
							} else if (type.endsWith("MD5")) {
								
								messageDigest = MessageDigest.getInstance("MD5", "BC");
								
							} else if (type.endsWith("RIPEMD128")) {
								
								messageDigest = MessageDigest.getInstance("RIPEMD128", "BC");
								
							} else if (type.endsWith("RIPEMD160")) {
								
								messageDigest = MessageDigest.getInstance("RIPEMD160", "BC");
								
							} else if (type.endsWith("RIPEMD256")) {
								
								messageDigest = MessageDigest.getInstance("RIPEMD256", "BC");
								
							} else if (type.endsWith("RIPEMD320")) {
								
								messageDigest = MessageDigest.getInstance("RIPEMD320", "BC");
								
							} else if (type.endsWith("SHA1")) {
								
								messageDigest = MessageDigest.getInstance("SHA1", "BC");
								
							} else if (type.endsWith("SHA224")) {
								
								messageDigest = MessageDigest.getInstance("SHA-224", "BC");
								
							} else if (type.endsWith("SHA256")) {
								
								messageDigest = MessageDigest.getInstance("SHA-256", "BC");
								
							} else if (type.endsWith("SHA384")) {
								
								messageDigest = MessageDigest.getInstance("SHA-384", "BC");
								
							} else if (type.endsWith("SHA512")) {
								
								messageDigest = MessageDigest.getInstance("SHA-512", "BC");
								
							} else if (type.endsWith("TIGER")) {
								
								messageDigest = MessageDigest.getInstance("TIGER", "BC");
								
							} else if (type.endsWith("GOST")) {
								
								messageDigest = MessageDigest.getInstance("GOST3411", "BC");
								
							} else if (type.endsWith("GOST3411")) {
								
								messageDigest = MessageDigest.getInstance("GOST3411", "BC");
								
							} else if (type.endsWith("WHIRLPOOL")) {
								
								messageDigest = MessageDigest.getInstance("WHIRLPOOL", "BC");
								
							}
							
							if (messageDigest != null) {
							
								inStream = new DataInputStream(new FileInputStream(file));
								
								byte[] buffer = new byte[4096];
								
								// Splits the file into full 4096-byte blocks plus a tail. A
								// 10000-byte file gives 2 blocks and a tail of 10000 − 8192 = 1808
								// bytes.
								long blockCount = file.length() / buffer.length;
								
								int tailLength = (int)(file.length() % buffer.length);
								
								for (long i=0; i<=blockCount-1; i++) {
									
									// readFully throws if the file became shorter since its length
									// was read, and that exception leads to the refusal.
									inStream.readFully(buffer);
									
									messageDigest.update(buffer);
									
								}
								
								if (tailLength > 0) {
									
									inStream.readFully(buffer, 0, tailLength);
									
									messageDigest.update(buffer, 0, tailLength);
									
								}
															
								try {
									
									inStream.close();
									
								} catch (Exception e2) {
								}
								
								// The digest covers exactly file.length() bytes as they were
								// measured before reading started.
								byte[] digest = messageDigest.digest();
								
								String digestString = Utils.toHex(digest);
								
								sendResponse(FTP_FILE_STATUS, "" + digestString);
								
								return;
								
							}
							
						} catch (Exception e) {
							
						} finally {
							
							try {
								
								// Also runs after the success path has closed the stream. If the
								// stream was never opened, the null close throws and the empty
								// catch absorbs it.
								inStream.close();
								
							} catch (Exception e2) {
							}
							
						}
						
					}
					
				}
				
			}
			
		} 
		
		// Reached on any failure: an unknown suffix, a file that is missing or not visible, a
		// provider error or a read error. The reply repeats the type and path twice.
		sendResponse(FTP_ACCESS_DENIED, "Cannot calculate \"" + type + "\" value for \"" + argument + "\"" + "  " + type + "  " + argument);
		
	}
	
	/**
	 * Writes the 211 multi-line reply directly to out() and flushes it, instead of going through
	 * sendResponse. Each feature line starts with a space, and the final "211 End" line closes the
	 * reply.
	 */
	public void onFEAT(String argument) throws IOException {
		
		log("Listing Features");
		
		out().print("211- Features:\r\n");
		out().print(" MDTM\r\n");
		out().print(" SIZE\r\n");
		out().print(" MLST Size*;Modify*;Type*;Perm*;\r\n");
		out().print(" MLSD Size*;Modify*;Type*;Perm*;\r\n");
		out().print(" AUTH SSL\r\n");
		out().print(" AUTH TLS\r\n");
		out().print(" MD5\r\n");
		out().print(" SHA1\r\n");
		out().print(" SHA256\r\n");
		out().print(" SHA384\r\n");
		out().print(" SHA512\r\n");
		out().print(" XMD5\r\n");
		out().print(" XSHA1\r\n");
		out().print(" XSHA256\r\n");
		out().print(" XSHA384\r\n");
		out().print(" XSHA512\r\n");
		out().print("211 End\r\n");
		
		out().flush();
		
	}
	
}
