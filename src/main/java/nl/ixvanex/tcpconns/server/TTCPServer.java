/*
 * Accepts TCP clients on a bound server socket and hands each one to a per-connection protocol
 * task on a cached thread pool. activate binds the socket and starts a ListenerThread on that same
 * pool. The listener accepts with a timeout, wraps each socket in a TTCPConnection and calls
 * serviceClient, which either refuses the client once the count has reached the maximum or creates
 * a protocol through newServerSideProtocol and submits it. The client count is shared state
 * guarded by this object's monitor. isActive reports whether a listener reference is held, and
 * both deactivate methods clear it, so the listener and every protocol loop stop at their next
 * condition check.
 */
package nl.ixvanex.tcpconns.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.ixvanex.tcpconns.client.TTCPConnection;

public class TTCPServer {
    /**
     * Milliseconds, used both as the listener's accept timeout and as each client socket's read
     * timeout.
     */
    protected int fTimeOut = 10000;

    /**
     * Zero or negative resets to 10000 ms, so a caller cannot turn this into setSoTimeout's zero,
     * which means wait forever.
     */
    public synchronized void setTimeOut(int timeOut) {
        if (timeOut <= 0) {
            timeOut = 10000;
        }
        this.fTimeOut = timeOut;
    }

    public synchronized int getTimeOut() {
        return this.fTimeOut;
    }
    /**
     * Caps concurrent clients in serviceClient and is also passed to ServerSocket in activate as
     * the listen backlog.
     */
    protected int fMaxClients = 256;

    public synchronized void setMaxClients(int maxClients) {
        if (maxClients <= 0) {
            maxClients = 256; // default backlog implementation specific value
        }
        this.fMaxClients = maxClients;
    }

    public synchronized int getMaxClients() {
        return this.fMaxClients;
    }

    /**
     * The base implementation always throws, so on this class serviceClient closes each accepted
     * socket and undoes its increment.
     */
    public synchronized TServerSideProtocol newServerSideProtocol(TTCPConnection aTTCPConnection, TTCPServer aTTCPServer) throws IOException {
        throw new IOException(); // subclasses supply their own protocol implementation
    }
    protected int fClientCount = 0;
    // Clientcount synchronization

    public synchronized int getClientCount() {
        return this.fClientCount;
    }

    synchronized void incClientCount() {
        this.fClientCount++;
    }

    synchronized void decClientCount() {
        this.fClientCount--;
    }
    protected java.net.ServerSocket fmyServerSocket = null;
    protected ExecutorService fmyThreadPool = null;

    /**
     * Runs under the server monitor, so the check against fMaxClients and the increment happen as
     * one step. For example, with a maximum of 256 and 256 active clients, the 257th socket is
     * closed without any reply. If creating the protocol or submitting it to the pool fails, the
     * socket is closed and the count decremented, so the count stays balanced.
     */
    synchronized void serviceClient(TTCPConnection aTTCPConnection) {
        if (this.fClientCount >= this.fMaxClients) {
            try {
                aTTCPConnection.mySocket().close();
            } catch (Exception e) {
            }
        } else {
            this.incClientCount();
            try {
                TServerSideProtocol aClient = this.newServerSideProtocol(aTTCPConnection, this);
                this.fmyThreadPool.execute(aClient);
            } catch (Exception e) {
                try {
                    aTTCPConnection.mySocket().close();
                } catch (Exception e2) {
                } finally {
                    this.decClientCount();
                }
            }
        }
    }
    protected class ListenerThread implements Runnable {
        protected TTCPServer fmyTTCPServer = null;

        public ListenerThread(TTCPServer myTTCPServer) {
            this.fmyTTCPServer = myTTCPServer;
        }

        // override the run method !!!!
        public void run() {
            if (this.fmyTTCPServer == null) {
                return;
            }
            ServerSocket myServerSocket = this.fmyTTCPServer.fmyServerSocket;
            Socket incomingClient = null;
            TTCPConnection client = null;
            try {
                // Without a timeout, accept would block indefinitely and the loop could not notice
                // deactivation or interruption.
                myServerSocket.setSoTimeout(this.fmyTTCPServer.getTimeOut());
            } catch (SocketException ex) {
                /* can not be handled */
                return;
            }
            // a closed socket ends this listener, also when a new activation has made the server active again
            while (!Thread.currentThread().isInterrupted() && this.fmyTTCPServer.isActive() && !myServerSocket.isClosed()) {
                try {
                    // A timed-out accept throws and is swallowed, so the loop re-checks its
                    // conditions every getTimeOut milliseconds.
                    incomingClient = myServerSocket.accept();
                    client = new TTCPConnection(false);
                    client.connect(incomingClient);
                    this.fmyTTCPServer.serviceClient(client);
                } catch (Exception e) {/* timeout of accept method */ }
            }
            try {
                myServerSocket.close();
            } catch (Exception e) {
            }
        }
    }

    protected ListenerThread fmyListenerThread = null;

    // special approach for Bindig IP and Port
    private String fBindingIP = null;

    public synchronized String getBindingIP() {
        return this.fBindingIP;
    }

    public synchronized void setBindingIP(String bindingIP) {
        this.fBindingIP = bindingIP;
    }
    private int fBindingPort = -1;

    public synchronized int getBindingPort() {
        return this.fBindingPort;
    }

    public synchronized void setBindingPort(int bindingPort) {
        this.fBindingPort = bindingPort;
    }

    public void activate() throws IOException {
        this.activate(this.getBindingIP(), this.getBindingPort());
    }

    /**
     * Stops any previous run first. InetAddress.getByName(null) yields the loopback address, so
     * the default null IP binds locally only. The default port of -1 lies outside the range
     * ServerSocket accepts, so a port must be set before the no-argument activate.
     */
    public void activate(String ip, int port) throws IOException {
        this.deactivate();
        this.fBindingIP = ip;
        this.fBindingPort = port;
        this.fClientCount = 0;
        this.fmyServerSocket = new ServerSocket(port, this.fMaxClients, InetAddress.getByName(ip));
        this.fmyThreadPool = Executors.newCachedThreadPool();
        this.fmyListenerThread = new ListenerThread(this);
        this.fmyThreadPool.execute(this.fmyListenerThread);
    }

    /**
     * shutdown lets running tasks finish but takes no new ones. Clearing the listener makes
     * isActive false, and closing the socket makes a pending accept throw so the listener wakes at
     * once.
     */
    public void deactivate() {
        if (this.fmyThreadPool != null) {
            this.fmyThreadPool.shutdown();
        }
        this.fmyListenerThread = null;
        if (this.fmyServerSocket != null) {
            try {
                this.fmyServerSocket.close();
            } catch (Exception e) {
            }
        }
        this.fmyServerSocket = null;
    }

    /**
     * Like deactivate, except that shutdownNow also interrupts the pool threads, which ends their
     * loops through the isInterrupted checks, and the pool reference is dropped.
     */
    public void deactivateNow() {
        if (this.fmyThreadPool != null) {
            this.fmyThreadPool.shutdownNow();
        }
        this.fmyThreadPool = null;
        this.fmyListenerThread = null;
        if (this.fmyServerSocket != null) {
            try {
                this.fmyServerSocket.close();
            } catch (Exception e) {
            }
        }
        this.fmyServerSocket = null;
    }

    /**
     * True from activate until either deactivate method clears the listener reference.
     */
    public synchronized boolean isActive() {
        if (this.fmyListenerThread != null) {
            return true;
        }
        return false;
    }
}
