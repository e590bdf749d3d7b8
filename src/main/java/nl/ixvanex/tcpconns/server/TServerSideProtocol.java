/*
 * Drives one accepted client connection on a pool thread. run sets the socket read timeout from
 * the owning server, then calls processRequest repeatedly while the connection is up, the thread
 * is not interrupted and the server is active. Any exception ends the loop. After that the
 * connection is disconnected and the server's client count is decremented, which balances the
 * increment serviceClient made before submitting this task.
 */
package nl.ixvanex.tcpconns.server;

import java.io.IOException;

import nl.ixvanex.tcpconns.client.TTCPConnection;

public class TServerSideProtocol implements Runnable {
    protected TTCPConnection fTTCPConnection; 
    protected TTCPServer fTTCPServer;
    
    public TServerSideProtocol(TTCPConnection aTTCPConnection, TTCPServer myTTCPServer) {
        this.fTTCPConnection = aTTCPConnection;
        this.fTTCPServer = myTTCPServer;
    }

    public TTCPConnection conn() { // for some convenience in dispatching subclasses implementing processRequest
        return this.fTTCPConnection;
    }

    /**
     * Each exit path, including the two early returns, decrements the client count exactly once.
     */
    public void run() {
        if (this.fTTCPConnection == null) {
            this.fTTCPServer.decClientCount();
            return;
        }
        if (!this.fTTCPConnection.isConnected()) {
            this.fTTCPServer.decClientCount();
            return;
        }
        try {
            // Blocking reads now throw after getTimeOut milliseconds, so a read timeout that
            // escapes processRequest ends the session instead of holding the thread.
            this.fTTCPConnection.mySocket().setSoTimeout(this.fTTCPServer.getTimeOut());
            while (this.fTTCPConnection.isConnected() && !Thread.currentThread().isInterrupted() && this.fTTCPServer.isActive()) {
                this.processRequest(); // unrecoverable Socket I/O error --> disconnect
            }
        } catch (Exception e) {
        } finally {
            try {
                this.fTTCPConnection.disconnect();
            } catch (Exception e2) {
            }
            this.fTTCPServer.decClientCount();
        }
    }

    public void processRequest() throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
