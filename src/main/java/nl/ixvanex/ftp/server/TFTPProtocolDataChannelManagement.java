package nl.ixvanex.ftp.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import nl.ixvanex.tcpconns.client.TTCPConnection;
import nl.ixvanex.tcpconns.server.TTCPServer;
import nl.ixvanex.tcpconns.utils.Utils;

public class TFTPProtocolDataChannelManagement extends TFTPProtocolUserManagement {
    // Constructor 
    public TFTPProtocolDataChannelManagement(TTCPConnection aTTCPConnection, TTCPServer aTTCPServer) {
        super(aTTCPConnection,aTTCPServer);
    }
    
    // The data channel
    private TTCPConnection fDataChannel = null;
    synchronized public TTCPConnection getDataChannel() {
        return fDataChannel;
    }
    synchronized public void setDataChannel(TTCPConnection dataChannel) {
        fDataChannel = dataChannel;
    }
    
    // The data channel thread
    private Thread fDataChannelThread = null;
    synchronized public Thread getDataChannelThread() {
        return fDataChannelThread;
    }
    synchronized public void setDataChannelThread(Thread dataChannelThread) {
        fDataChannelThread = dataChannelThread;
    }
    
    // Constants for the data channel 
    protected static final int DATA_CHANNEL_DATA_MODE_ASCII = 0;
    protected static final int DATA_CHANNEL_DATA_MODE_BINARY = 1;
    private int fDataChannelDataMode = DATA_CHANNEL_DATA_MODE_ASCII;
    synchronized public int getDataChannelDataMode() {
        return fDataChannelDataMode;
    }
    synchronized public void setDataChannelDataMode(int aDataChannelDataMode) {
        fDataChannelDataMode = aDataChannelDataMode;
    }
    
    // The type of connection is passive or active?
    private boolean fPassiveMode = false;
    synchronized public boolean getPassiveMode() {
        return fPassiveMode;
    }
    synchronized protected void setPassiveMode(boolean passiveMode) {
        fPassiveMode = passiveMode;
    }
    
    // When not passive, remember Remote IP and Port
    private int fRemotePortWhenNotPassive = -1;
    private String fRemoteIPWhenNotPassive = null;
    synchronized public int getRemotePort() {
        return fRemotePortWhenNotPassive;
    }
    synchronized public void setRemotePort(int aRemotePort) {
        fRemotePortWhenNotPassive = aRemotePort;
    }
    synchronized public String getRemoteIP() {
        return fRemoteIPWhenNotPassive;
    }
    synchronized public void setRemoteIP(String aRemoteIP) {
        fRemoteIPWhenNotPassive = aRemoteIP;
    }
    
    // The server socket in case the client asks the server to make itself known
    private ServerSocket fPassiveServerSocket = null;
    synchronized public ServerSocket getPassiveServerSocket() {
        return fPassiveServerSocket;
    }
    synchronized public void setPassiveServerSocket(ServerSocket passiveServerSocket) {
        fPassiveServerSocket = passiveServerSocket;
    }
    
    // The IP address and port of the data channel
    private String fPassiveDataChannelIPAndPort = null;
    synchronized public String getPassiveIPAndPort() {
        return fPassiveDataChannelIPAndPort;
    }
    synchronized public void setPassiveIPAndPort(String passiveDataChannelIPAndPortString) {
        fPassiveDataChannelIPAndPort = passiveDataChannelIPAndPortString;
    }
    // Put the server in passive mode
    protected String enterPassiveMode() {
        // Each PASV starts from a fresh listener, so no stale client connection is served
        enterActiveMode();
        // Prepare the server socket connection
        String aDataChannelIPAndPort = null;
        setPassiveServerSocket(getServerSocket(getBindIPAddress()));
        // Advertise the external IP when one is set
        String anIP = getExternalIPOfThisServer();
        if (anIP == null || anIP.trim().equals("") || anIP.trim().equals("0.0.0.0")) {
            anIP = Utils.getNetworkIp();
        }
        aDataChannelIPAndPort = getFTPIPPortString(anIP.trim(), getPassiveServerSocket().getLocalPort());

        // Remember we are passive and the passive data channel IP and port string
        setPassiveMode(true);
        setPassiveIPAndPort(aDataChannelIPAndPort);
        // Return the IP and port string in which the data channel can be opened
        return getPassiveIPAndPort();
    }
    // Put the server in active mode
    protected void enterActiveMode() {
        // Shut down the server socket
        if (getPassiveServerSocket()!=null) {
            try {
                getPassiveServerSocket().close();
            }
            catch (Exception e) {
            }
        }
        // Null the passive IP and port variables
        setPassiveIPAndPort(null);
        setPassiveServerSocket(null);
        // Note that we are in active mode
        setPassiveMode(false);
    }    
    
    
    // The state of the data channel
    public static final int DATA_CHANNEL_STATE_IDLE = 100;
    public static final int DATA_CHANNEL_STATE_BUSY = 200;
    private int fDataChannelState = DATA_CHANNEL_STATE_IDLE;
    synchronized public int getDataChannelState() {
        return fDataChannelState;
    }
    synchronized public void setDataChannelState(int state) {
        fDataChannelState = state;
    }
    
    
    // Open and close data channel code
    synchronized public boolean shouldDataChannelBeSecure() {
        if (getAllowTLS()) {
            if (getImplicitTLS()) {
                return true;
            }
            else {
                if (getEnforceExplicitTLSWhenNotImplicit() && getEnforcePROTPWhenExplicit()) {
                    return true;
                }
                if (getAUTHTLS() && getEnforcePROTPWhenExplicit()) {
                    return true;
                }
                if (getAUTHTLS() && getPROTP()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void establishTLSOnDataChannel() throws IOException {
        // Upgrade the connection
        if (getRequireClientAuthentication()) {
            try {
                getDataChannel().makeSecureWithClientCertAuthByServer(getSSLSocketFactory());
            } 
            catch (Exception e) {
                getDataChannel().disconnect();
            }

            // Get peer certificate chain
            Certificate[] peerCertChain = getDataChannel().getPeerCertificateChain();
            if (peerCertChain==null) {
                getDataChannel().disconnect();
                throw new IOException();
            }
            if (peerCertChain.length==0) {
                getDataChannel().disconnect();
                throw new IOException();
            }
            if (!(peerCertChain[0] instanceof X509Certificate)) {
                getDataChannel().disconnect();
                throw new IOException();
            }

            // Extract information from the certificate
            X509Certificate anX509 = (X509Certificate)peerCertChain[0];
            if (!isValid(getTrustedCACertsDirectory(),anX509)) {
                getDataChannel().disconnect();
                throw new IOException();
            }
        }
        else {
            try {
                getDataChannel().makeSecureWithServerCertAuthByClient(getSSLSocketFactory());
            } 
            catch (Exception e) {
                getDataChannel().disconnect();
            }
        }        
    }
    
    synchronized protected boolean openDataChannel() {
        // Close any previous data channel
        closeDataChannel();
        
        // Open the data channel socket
        Socket aClientSocket = null;
        
        // Were we in passive mode ?
        if (!getPassiveMode()) {
            try {
                // Connect to client
                aClientSocket = new Socket(getRemoteIP(),getRemotePort());
            } 
            catch (Exception e) {
                return false;
            }
        } 
        else {
            try {
                // Wait for connection from client
                aClientSocket = getPassiveServerSocket().accept();
            }
            catch (Exception e) {
                return false;
            }

            // Return to active mode mode
            enterActiveMode();
        }
        
        
        // Set socket connection timeout
        try { aClientSocket.setSoTimeout(10 * 60 * 1000); } catch (Exception e) { }  // 10 minutes socket timeout

        // Assign connection information lingering timeout
        try { aClientSocket.setSoLinger(true,10 * 1000); } catch (Exception e) { }

        
        // Create a TTCP connection for data communications
        setDataChannel(new TTCPConnection(false));
        // Connect our data channel based on the client socket       
        try {
            getDataChannel().connect(aClientSocket);
        }
        catch (Exception e) {
            // Close the data channel
            closeDataChannel();
            
        }
        
        // See if the data channel should be secure
        if (shouldDataChannelBeSecure()) {
            // Try to establish a secure connection
            try {
                establishTLSOnDataChannel();
            }
            catch (Exception e)  {
                // No secure connection
                // Close the data channel
                closeDataChannel();
            }
        }

        // See if we were able to get the data channel socket open
        boolean success = isDataChannelOpen();

        // Return success
        return success;
    }
    
    synchronized protected boolean isDataChannelOpen() {
        // Make sure that it exists
        if (getDataChannel()==null) return false;
        
        // See if it is connected
        if (!getDataChannel().isConnected()) {
            // Close the data channel
            closeDataChannel();
            // Return failure
            return false; 
        }
        
        // Return success
        return true;
    }
    
    synchronized protected void closeDataChannel() {
        // Make sure and close our data socket
        if (getDataChannel()!=null) {
            try { getDataChannel().makeInsecure(); } catch (Exception e) {  }
            try { getDataChannel().disconnect(); } catch (Exception e) {  }
            setDataChannel(null);
        }
        
        // Interrupt the data channel thread
        if (getDataChannelThread()!=null) {
            Thread aThread = getDataChannelThread();
            setDataChannelThread(null);
            try { aThread.interrupt(); } catch (Exception e) { }
        }
        
        // Reset the state of the data channel
        setDataChannelState(DATA_CHANNEL_STATE_IDLE);
    }
    
    
}
