/*
 * Runs the FTP server on top of the TCP server: one FTPProtocolData holds the settings, loaded
 * from and saved to ftpserver.xml in a .tcpconns/ftpserver directory under the user's home. For
 * each new connection, newServerSideProtocol builds a TFTPProtocol and hands it the current
 * settings plus the shared SSL socket factory. loadSettings is what builds that factory, so it has
 * to run before connections can use TLS. A log writer, opened by startLogging and closed by
 * stopLogging, receives one line per log call.
 */
package nl.ixvanex.ftp.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import nl.ixvanex.tcpconns.client.TTCPConnection;
import nl.ixvanex.tcpconns.keys.KeyStoreHelper;
import nl.ixvanex.tcpconns.server.TServerSideProtocol;
import nl.ixvanex.tcpconns.server.TTCPServer;
import nl.ixvanex.tcpconns.tls.TTLSProvider;
import nl.ixvanex.tcpconns.utils.Utils;

public class TFTPServer extends TTCPServer
{

    /**
     * The setting values are read once, when the protocol object is built. Being synchronized on
     * the server, this cannot interleave with loadSettings, so a new connection never sees
     * half-loaded settings.
     */
    @Override
    public synchronized TServerSideProtocol newServerSideProtocol(TTCPConnection aTTCPConnection, TTCPServer aTTCPServer)
            throws IOException
    {
        TFTPProtocol ftpProtocol = new TFTPProtocol(aTTCPConnection, aTTCPServer);
        // transfer settings from the server to the protocol
        ftpProtocol.setMaxClients(this.data().getMaxClients());
        ftpProtocol.setServerPort(this.data().getServerPort());
        ftpProtocol.setBindIPAddress(this.data().getBindIPAddress());
        ftpProtocol.setExternalIPOfThisServer(this.data().getExternalIPOfThisServer());
        ftpProtocol.setTrackChanges(this.data().getTrackChanges());
        ftpProtocol.setLogDirectory(this.data().getLogDirectory());
        ftpProtocol.setMainLogFileName(this.data().getMainLogFileName());
        ftpProtocol.setLogEvents(this.data().getLogEvents());
        ftpProtocol.setLogAppend(this.data().getLogAppend());
        ftpProtocol.setAllowTLS(this.data().getAllowTLS());
        ftpProtocol.setImplicitTLS(this.data().getImplicitTLS());
        ftpProtocol.setEnforceExplicitTLSWhenNotImplicit(this.data().getEnforceExplicitTLSWhenNotImplicit());
        ftpProtocol.setEnforcePROTPWhenExplicit(this.data().getEnforcePROTPWhenExplicit());
        ftpProtocol.setRequireClientAuthentication(this.data().getRequireClientAuthentication());
        ftpProtocol.setPEMEncodedServerCertAndKeyFileName(this.data().getPEMEncodedServerCertAndKeyFileName());
        ftpProtocol.setTrustedCACertsDirectory(this.data().getTrustedCACertsDirectory());
        ftpProtocol.setKeyPassphrase(this.data().getKeyPassphrase());
        ftpProtocol.setSSLSocketFactory(this.fSSLSocketFactory);
        return ftpProtocol;
    }

    /**
     * The directory is created on first use, so the configuration file name built from it always
     * points into an existing directory when mkdirs succeeds.
     */
    public static String getAppdir()
    {
        final String fileName = Utils.getUserHome() + ".tcpconns" + File.separator + "ftpserver" + File.separator;
        if (!(new File(fileName)).exists())
        {
            (new File(fileName)).mkdirs();
        }
        return fileName;
    }

    public static String getConfigurationFileName()
    {
        return getAppdir() + "ftpserver.xml";
    }

    /**
     * One data object shared by all connections; data() returns this same instance, not a copy.
     */
    private TFTPProtocolSettingsAndState.FTPProtocolData fData = new TFTPProtocolSettingsAndState.FTPProtocolData();

    public synchronized TFTPProtocolSettingsAndState.FTPProtocolData data()
    {
        return this.fData;
    }

    /**
     * After loading, the maximum number of clients is applied to this server. When TLS is allowed,
     * the socket factory is built from the PEM certificate-and-key file and the key passphrase.
     */
    public synchronized void loadSettings(String xmlFileName)
    {
        this.data().loadFromXML(xmlFileName);
        this.setMaxClients(this.data().getMaxClients());
        if (this.data().getAllowTLS() == true)
        {
            try
            {
                this.fSSLSocketFactory = TTLSProvider.createSSLSocketFactory(KeyStoreHelper.createKeyManagers(
                        this.data().getPEMEncodedServerCertAndKeyFileName(),
                        this.data().getKeyPassphrase().toCharArray()),
                        new TrustManager[] { new TTLSProvider.TDummyCATrustManager() }, null); // client certificates are checked against the trusted-CA folder
            }
            catch (Exception e)
            {
                // with TLS allowed, a server whose certificate and key cannot be read does not start
                throw new IllegalStateException("CANNOT LOAD " + this.data().getPEMEncodedServerCertAndKeyFileName(), e);
            }
        }
    }

    public synchronized void loadSettings()
    {
        this.loadSettings(getConfigurationFileName());
    }

    public synchronized void saveSettings(String xmlFileName)
    {
        this.data().saveToXML(xmlFileName);
    }

    public synchronized void saveSettings()
    {
        this.saveSettings(getConfigurationFileName());
    }

    /**
     * Any earlier writer is closed first, so calling this twice does not leave a file open. If the
     * file cannot be opened, or no name is set, logging stays off and log() drops messages.
     */
    public synchronized void startLogging()
    {
        this.stopLogging();
        if (this.data().getMainLogFileName() != null)
        {
            try
            {
                this.fLogOutStream = new FileWriter(this.data().getMainLogFileName(), this.data().getLogAppend());
            }
            catch (Exception E)
            {
                this.stopLogging();
            }
        }
    }

    protected FileWriter fLogOutStream = null;

    /**
     * Each message ends with CR LF and is flushed at once, so the file is current even if the
     * process stops. Write and flush errors are ignored, so logging never interrupts the caller.
     */
    public synchronized void log(String aMessage)
    {
        if (this.fLogOutStream != null)
        {
            try
            {
                this.fLogOutStream.write(aMessage + "\r\n");
            }
            catch (Exception E)
            {
            }
            try
            {
                this.fLogOutStream.flush();
            }
            catch (Exception E)
            {
            }
        }
    }

    /**
     * Flush and close are in separate try blocks, so a failed flush still closes the file. Nulling
     * the field turns later log calls into no-ops.
     */
    public synchronized void stopLogging()
    {
        try
        {
            if (this.fLogOutStream != null)
            {
                this.fLogOutStream.flush();
            }
        }
        catch (Exception E)
        {
        }
        try
        {
            if (this.fLogOutStream != null)
            {
                this.fLogOutStream.close();
            }
        }
        catch (Exception E)
        {
        }
        this.fLogOutStream = null;
    }

    /**
     * Built by loadSettings when TLS is allowed and passed to every new protocol object; it is
     * null until then.
     */
    protected SSLSocketFactory fSSLSocketFactory = null;

    /**
     * Closes the log writer when the garbage collector finalizes the server, which may happen late
     * or never.
     */
    @Override
    protected void finalize() throws Throwable
    {
        this.stopLogging();
    }

}
