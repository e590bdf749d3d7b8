/*
 * Holds the constants and static helpers that the FTP protocol classes share: numeric reply codes,
 * the element and attribute names of the XML configuration, and the anonymous login name.
 * getAbsolutePath turns a client path into a normalized absolute path against a current directory.
 * getFTPIPPortString writes an address and port in FTP's comma-separated form. getServerSocket
 * binds a listening socket on the next free port. That last method keeps the last port tried in a
 * static field, so calls from every connection walk upward through one port range together, and
 * the class lock keeps them one at a time.
 */
package nl.ixvanex.ftp.server;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

import nl.ixvanex.tcpconns.client.TTCPConnection;
import nl.ixvanex.tcpconns.server.TServerSideProtocol;
import nl.ixvanex.tcpconns.server.TTCPServer;
import nl.ixvanex.tcpconns.utils.Utils;

/**
 * The statics declared here are inherited by the protocol classes further down the chain, which
 * use EMPTY and getAbsolutePath without qualification.
 */
public class TFTPProtocolStatics extends TServerSideProtocol
{
    /**
     * Numeric FTP reply codes, whose first digit gives the kind of reply: 1 preliminary, 2
     * completion, 3 intermediate, 4 transient failure, 5 permanent failure.
     */
    public static final int FTP_DATA_TRANSFER_PORT_WILL_OPEN=150;
    public static final int FTP_COMMAND_OK=200;
    public static final int FTP_FUNCTIONALITY_NOT_SUPPORTED=202;
    public static final int FTP_LIST_OF_FEATURES=211;
    public static final int FTP_FILE_STATUS=213;
    public static final int FTP_SYSTEM_NAME=215;
    public static final int FTP_SERVICE_READY=220;
    public static final int FTP_CLOSING_DATA_TRANSFER_PORT=221;
    public static final int FTP_CLOSING_DATA_TRANSFER_PORT_OK=226;
    public static final int FTP_PASSIVE_MODE=227;
    public static final int FTP_LOGIN_OK=230;
    public static final int FTP_TLS_START_OK=234;
    public static final int FTP_FILE_CMD_OK=250;
    public static final int FTP_PATH_OK=257;
    public static final int FTP_USER_OK=331;
    public static final int FTP_MORE_FILE_INFO=350;
    public static final int FTP_NO_CONNECTION=425;
    public static final int FTP_FILE_ABORTED=426;
    public static final int FTP_SYNTAX_ERROR=500;
    public static final int FTP_BAD_ARGUMENT=501;
    public static final int FTP_NOT_IMPLEMENTED=504;
    public static final int FTP_NOT_LOGGED_IN=530;
    public static final int FTP_ACCESS_DENIED=550;


    public TFTPProtocolStatics(TTCPConnection aTTCPConnection, TTCPServer aTTCPServer)
    {
        super(aTTCPConnection, aTTCPServer);
    }

    /**
     * Returns null for a null argument, a blank path, a path that Paths.get rejects, or whenever
     * Utils.validateDirectory yields null. Otherwise an absolute path is taken as given and a
     * relative one is appended to the validated current directory.
     */
    public static String getAbsolutePath(String path, String currentPath)
    {
        if ((path == null) || (currentPath == null))
        {
            return null;
        }
        // Trimming first means a path made only of spaces counts as empty and gives null.
        path = path.trim();
        if (path.equals(""))
        {
            return null;
        }
        currentPath = Utils.validateDirectory(currentPath);
        String absolutePath = null;
        if (Utils.isAbsolutePath(path) == true)
        {
            absolutePath = path;
        }
        else
        {
            // Plain string concatenation adds no separator of its own, so whatever separates the
            // two parts must come from the validated current directory.
            absolutePath = (currentPath + path);
        }
        absolutePath = Utils.validateDirectory(absolutePath);
        if (absolutePath == null)
        {
            return null;
        }
        try
        {
            // normalize removes "." elements and "name/.." pairs, so a joined /srv/ftp/pub/../etc
            // becomes /srv/ftp/etc. The result is validated again because normalize's toString
            // drops any trailing separator.
            absolutePath = Utils.validateDirectory(Paths.get(absolutePath).normalize().toString());
        }
        catch (InvalidPathException E)
        {
            return null;
        }
        if (absolutePath == null)
        {
            return null;
        }
        return absolutePath;
    }

    /**
     * Ten spaces, not an empty string; it is the starting value of the user name, passphrase and
     * current directory in TFTPProtocolUserManagement.
     */
    public final static String EMPTY = "          ";

    /**
     * Formats an IPv4 address and a port as "h1,h2,h3,h4,p1,p2".
     */
    static public String getFTPIPPortString(String IP, int port)
    {
        int posa = 0, posb = 0;
        int i;
        int[] numbers = new int[6];
        // The first three parts end at a dot and the fourth runs to the end of the string, so the
        // input must be dotted IPv4 text with four numeric parts. With too few dots, substring
        // throws on the -1 from indexOf, and a non-numeric part makes parseInt throw
        // NumberFormatException.
        for (i = 0; i < 3; i++)
        {
            posb = IP.indexOf(".", posa);
            numbers[i] = Integer.parseInt(IP.substring(posa, posb));
            posa = posb + 1;
        }
        numbers[i++] = Integer.parseInt(IP.substring(posa, IP.length()));
        numbers[i++] = (port >> 8);
        numbers[i++] = (port & 0xff);
        return "" + numbers[0] + "," + numbers[1] + "," + numbers[2] + "," + numbers[3] + "," + numbers[4] + "," + numbers[5];
    }

    /**
     * Last port tried, shared by every caller and guarded by the class lock of getServerSocket. It
     * starts at 1023, so the first attempt after class loading is 1024.
     */
    static private int fPort = 1023;

    /**
     * Tries ports one after another from the shared counter until a bind succeeds. It returns the
     * bound socket, whose accept calls time out after 600000 ms (ten minutes), or null once the
     * attempts run out.
     */
    static public synchronized ServerSocket getServerSocket(String IP)
    {
        ServerSocket aServerSocket = null;
        final int FROM = 1023;
        final int TO = (65535 - 1);
        int i = FROM;
        while (i <= TO)
        {
            // i only counts attempts, at most 64512 (values 1024 to 65535); fPort alone chooses
            // the port.
            i++;
            fPort++;
            // The counter wraps: stepping from 65533 to 65534 resets it to 1023, so the ports
            // tried run from 1023 to 65533 before repeating.
            if (fPort >= (65535 - 1))
            {
                fPort = 1023;

            }
            try
            {
                aServerSocket = new ServerSocket();
                aServerSocket.setSoTimeout(600000);
                // Address reuse has to be set before bind to take effect; any failure here,
                // including a taken port, just moves the loop on to the next port.
                aServerSocket.setReuseAddress(false);
                aServerSocket.bind(new InetSocketAddress(IP, fPort));
                break;
            }
            catch (Exception E)
            {
                try
                {
                    aServerSocket.close(); // the port is taken: release this socket before the next try
                }
                catch (Exception E2)
                {
                }
            }
        }
        // A loop that ended without a successful bind leaves i at 65535, which this test turns
        // into null.
        if (i >= (65535 - 1))
        {
            return null;
        }
        return aServerSocket;
    }

    /**
     * Names used in the XML configuration file: the root element and its comment, then element and
     * attribute names for server, log and TLS settings, groups, folders with their permission
     * flags, and users.
     */
    public final static String ROOT_ELEMENT_NAME = "TCPCONNS_FTPSERVER";
    public final static String ROOT_COMMENT = "THIS IS THE .XML CONFIGURATION FILE FOR THE TCPCONNS FTPSERVER";

    public final static String SERVER_SETTINGS = "SERVER_SETTINGS";
    public final static String LOG_SETTINGS = "LOG_SETTINGS";
    public final static String LOG_DIRECTORY = "LOG_DIRECTORY";
    public final static String MAIN_LOG_FILE_NAME = "MAIN_LOG_FILE_NAME";
    public final static String LOG_EVENTS = "LOG_EVENTS";
    public final static String LOG_APPEND = "LOG_APPEND";

    public final static String MAX_CLIENTS = "MAX_CLIENTS";
    public final static String BIND_IP_ADDRESS = "BIND_IP_ADDRESS";
    public final static String SERVER_PORT = "SERVER_PORT";
    public final static String EXTERNAL_IP_OF_THIS_SERVER = "EXTERNAL_IP_OF_THIS_SERVER";

    public final static String TRACK_CHANGES = "TRACK_CHANGES";

    public final static String TLS_SETTINGS = "TLS_SETTINGS";
    public final static String ALLOW_TLS = "ALLOW_TLS";
    public final static String IMPLICIT_TLS = "IMPLICIT_TLS";
    public final static String ENFORCE_EXPLICIT_TLS_WHEN_NOT_IMPLICIT = "ENFORCE_EXPLICIT_TLS_WHEN_NOT_IMPLICIT";
    public final static String ENFORCE_PROTP_WHEN_EXPLICIT = "ENFORCE_PROTP_WHEN_EXPLICIT";
    public final static String REQUIRE_CLIENT_AUTHENTICATION = "REQUIRE_CLIENT_AUTHENTICATION";
    public final static String PEM_ENCODED_SERVER_CERT_AND_KEY_FILE_NAME = "PEM_ENCODED_SERVER_CERT_AND_KEY_FILE_NAME";
    public final static String KEY_PASSPHRASE_ATTRIBUTE = "KEY_PASSPHRASE";
    public final static String TRUSTEDCA_CERTS_DIRECTORY = "TRUSTEDCA_CERTS_DIRECTORY";

    public final static String GROUPS = "GROUPS";
    public final static String GROUP = "GROUP";
    public final static String GROUP_NAME_ATTRIBUTE = "GROUP_NAME";
    public final static String GROUP_OPENINGDIR_ATTRIBUTE = "GROUP_OPENING_DIRECTORY";

    public final static String FOLDERS = "FOLDERS";
    public final static String FOLDER = "FOLDER";
    public final static String FOLDER_NAME_ATTRIBUTE = "FOLDER_NAME";
    public final static String IS_ALLOWED_TO_SEE_FILES = "IS_ALLOWED_TO_SEE_FILES";
    public final static String IS_ALLOWED_TO_READ_FILES = "IS_ALLOWED_TO_READ_FILES";
    public final static String IS_ALLOWED_TO_RENAME_FILES = "IS_ALLOWED_TO_RENAME_FILES";
    public final static String IS_ALLOWED_TO_APPEND_TO_FILES = "IS_ALLOWED_TO_APPEND_TO_FILES";
    public final static String IS_ALLOWED_TO_CREATE_NEW_FILES = "IS_ALLOWED_TO_CREATE_NEW_FILES";
    public final static String IS_ALLOWED_TO_OVERWRITE_FILES = "IS_ALLOWED_TO_OVERWRITE_FILES";
    public final static String IS_ALLOWED_TO_DELETE_FILES = "IS_ALLOWED_TO_DELETE_FILES";
    public final static String IS_ALLOWED_TO_SEE_SUB_DIRECTORIES = "IS_ALLOWED_TO_SEE_SUB_DIRECTORIES";
    public final static String IS_ALLOWED_TO_TRAVERSE_SUB_DIRECTORIES = "IS_ALLOWED_TO_TRAVERSE_SUB_DIRECTORIES";
    public final static String IS_ALLOWED_TO_RENAME_SUB_DIRECTORIES = "IS_ALLOWED_TO_RENAME_SUB_DIRECTORIES";
    public final static String IS_ALLOWED_TO_MAKE_SUB_DIRECTORIES = "IS_ALLOWED_TO_MAKE_SUB_DIRECTORIES";
    public final static String IS_ALLOWED_TO_REMOVE_SUB_DIRECTORIES = "IS_ALLOWED_TO_REMOVE_SUB_DIRECTORIES";

    /**
     * Hidden counterparts of the folder permissions above. getFolder in TFTPProtocolUserManagement
     * consults the hidden traverse permission when isHidden finds a path element below the folder
     * that starts with a dot.
     */
    public final static String IS_ALLOWED_TO_SEE_HIDDEN_FILES = "IS_ALLOWED_TO_SEE_HIDDEN_FILES";
    public final static String IS_ALLOWED_TO_READ_HIDDEN_FILES = "IS_ALLOWED_TO_READ_HIDDEN_FILES";
    public final static String IS_ALLOWED_TO_RENAME_HIDDEN_FILES = "IS_ALLOWED_TO_RENAME_HIDDEN_FILES";
    public final static String IS_ALLOWED_TO_APPEND_TO_HIDDEN_FILES = "IS_ALLOWED_TO_APPEND_TO_HIDDEN_FILES";
    public final static String IS_ALLOWED_TO_CREATE_NEW_HIDDEN_FILES = "IS_ALLOWED_TO_CREATE_NEW_HIDDEN_FILES";
    public final static String IS_ALLOWED_TO_OVERWRITE_HIDDEN_FILES = "IS_ALLOWED_TO_OVERWRITE_HIDDEN_FILES";
    public final static String IS_ALLOWED_TO_DELETE_HIDDEN_FILES = "IS_ALLOWED_TO_DELETE_HIDDEN_FILES";
    public final static String IS_ALLOWED_TO_SEE_HIDDEN_SUB_DIRECTORIES = "IS_ALLOWED_TO_SEE_HIDDEN_SUB_DIRECTORIES";
    public final static String IS_ALLOWED_TO_TRAVERSE_HIDDEN_SUB_DIRECTORIES = "IS_ALLOWED_TO_TRAVERSE_HIDDEN_SUB_DIRECTORIES";
    public final static String IS_ALLOWED_TO_RENAME_HIDDEN_SUB_DIRECTORIES = "IS_ALLOWED_TO_RENAME_HIDDEN_SUB_DIRECTORIES";
    public final static String IS_ALLOWED_TO_MAKE_HIDDEN_SUB_DIRECTORIES = "IS_ALLOWED_TO_MAKE_HIDDEN_SUB_DIRECTORIES";
    public final static String IS_ALLOWED_TO_REMOVE_HIDDEN_SUB_DIRECTORIES = "IS_ALLOWED_TO_REMOVE_HIDDEN_SUB_DIRECTORIES";

    public final static String USERS = "USERS";
    public final static String USER = "USER";
    public final static String USER_NAME_ATTRIBUTE = "USER_NAME";
    public final static String USER_PASSPHRASE_ATTRIBUTE = "PASSPHRASE";
    public final static String USER_REQUIRE_PASSPHRASE_TO_BE_CORRECT = "REQUIRE_PASSPHRASE_TO_BE_CORRECT";
    public final static String USER_ACCOUNT_IS_ACTIVE = "ACCOUNT_IS_ACTIVE";
    public final static String USER_GROUP_MEMBERSHIP = "GROUP";

    public final static String ANONYMOUS = "anonymous";

}
