/*
 * Upgrades an existing TTCPConnection to TLS in place and can downgrade it again. Each makeSecure
 * method first tears down any current TLS layer with makeInsecure and requires the connection to
 * be connected. It then fills in default protocols and cipher suites, layers an SSLSocket over the
 * current socket, runs the handshake, and reconnects the connection to the new socket. The three
 * variants differ in their default cipher suites and in whether the server side requires a client
 * certificate. Each variant has overloads that build the factory from key and trust managers or
 * apply defaults. fClientSide fixes which handshake role this end plays.
 */
package nl.ixvanex.tcpconns.tls;

import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import nl.ixvanex.tcpconns.client.TTCPConnection;
import nl.ixvanex.tcpconns.server.TServerSideProtocol;

public class TTLSProvider {
    // totally and dangerously insecure: only for securing without any authentication

    public static class TDummyCATrustManager implements X509TrustManager {

        /**
         * Advertises no accepted issuers, and the two check methods below return without throwing,
         * so any certificate chain the peer presents is accepted.
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }
    }
    // a TTCPConnection Wrapper class implementation replacing private, certificate based authentication: 
    protected TTCPConnection fmyTTCPConnection = null;
    /**
     * Passed to setUseClientMode. One peer must be in client mode and the other in server mode for
     * a handshake to take place.
     */
    protected boolean fClientSide = false;

    public TTLSProvider(TTCPConnection aTTCPConnection, boolean clientSide) {
        fmyTTCPConnection = aTTCPConnection;
        fClientSide = clientSide; // Very important !!!!!!
    }

    // for server side, both constructors of TTLSProvider can be used
    public TTLSProvider(TServerSideProtocol aTServerSideProtocol) {
        // Takes the connection the protocol task is serving; that task runs on the accepting end,
        // hence server mode.
        fmyTTCPConnection = aTServerSideProtocol.conn();
        fClientSide = false; // Very important !!!!!!
    }

    /**
     * Does nothing when there is no socket or it is not an SSLSocket. Invalidating the session
     * keeps it from being resumed by a later handshake. The plain socket can carry further traffic
     * only if the SSL socket was created with regularSocketAutoClose false, because otherwise
     * closing the SSL socket also closes the socket beneath it.
     */
    public void makeInsecure() throws java.io.IOException {
        // check current socket type and close it when it is an SSLSocket
        // do not use locks: ---> only used at time of activity of TLSProvider
        if (fmyTTCPConnection.mySocket() != null) {
            if (fmyTTCPConnection.mySocket() instanceof SSLSocket) {
                ((SSLSocket) fmyTTCPConnection.mySocket()).getSession().invalidate();
                fmyTTCPConnection.mySocket().close(); // not guaranteed to send anything when connected
                // reconnect using the underlying regular socket
                Socket aSocket = fmyTTCPConnection.myRegularSocket();
                fmyTTCPConnection.connect(aSocket);
            }
        }
    }

    /**
     * Returns null when the TLS context cannot be obtained or initialised, and a caller that
     * passes that null on fails at createSocket. For example, new TrustManager[0] becomes null
     * before init. Null key managers mean this end offers no keys of its own.
     */
    public static SSLSocketFactory createSSLSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom secureRandom) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // no trust managers: the runtime's default trusted certificates
            if (trustManagers != null && trustManagers.length == 0) {
                trustManagers = null;
            }
            sslContext.init(keyManagers, trustManagers, secureRandom);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            return sslSocketFactory;
        } catch (Exception ex) {
        }
        return null;
    }

    // secure without any authentication (dangerous!)
    public void makeSecureWithoutAuthentication(String[] protocols, String[] ciphersuites, boolean regularSocketAutoClose) throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.KeyManagementException {
        // No key managers and a trust manager that rejects nothing, so this end presents no
        // certificate and accepts whatever the peer sends.
        SSLSocketFactory anSSLSocketFactory = createSSLSocketFactory(null, new TrustManager[]{new TDummyCATrustManager()}, null);
        makeSecureWithoutAuthentication(anSSLSocketFactory, protocols, ciphersuites, regularSocketAutoClose);
    }

    public void makeSecureWithoutAuthentication(SSLSocketFactory anSSLSocketFactory) throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.KeyManagementException {
        // Null protocols and suites select the method's built-in defaults, and false leaves the
        // plain socket open when the SSL socket closes.
        makeSecureWithoutAuthentication(anSSLSocketFactory, null, null, false); // default values
    }

    public void makeSecureWithoutAuthentication(SSLSocketFactory anSSLSocketFactory, String[] protocols, String[] ciphersuites, boolean regularSocketAutoClose) throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.KeyManagementException {
        // Tearing down first means a repeated call layers TLS over the plain socket rather than
        // over an earlier SSL socket.
        if (fmyTTCPConnection.mySocket() instanceof SSLSocket) // invalidate existing connection if any
        {
            makeInsecure();
        }

        // The check comes after makeInsecure, so it tests whatever socket the connection holds
        // after any downgrade.
        if (!fmyTTCPConnection.isConnected()) {
            throw new IOException();
        }
        if (protocols == null) {
            protocols = new String[]{"TLSv1.2"};
        }
        if (ciphersuites == null) {
            // The anonymous DH suites let a handshake finish without any certificate, which this
            // variant needs when the server has no key managers. setEnabledCipherSuites throws
            // IllegalArgumentException if the runtime does not support one of these names.
            ciphersuites = new String[]{"TLS_RSA_WITH_AES_256_CBC_SHA", "TLS_DH_anon_WITH_AES_256_CBC_SHA", "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA"};
        }
        // Wraps the existing connected socket. Host and port come from that socket's peer, and
        // getHostName may perform a reverse DNS lookup.
        SSLSocket anSSLSocket = (javax.net.ssl.SSLSocket) anSSLSocketFactory.createSocket(fmyTTCPConnection.mySocket(), fmyTTCPConnection.mySocket().getInetAddress().getHostName(), fmyTTCPConnection.mySocket().getPort(), regularSocketAutoClose);// closes the regular socket when regularSocketAutoClose is set
        anSSLSocket.setEnabledProtocols(protocols);
        anSSLSocket.setEnabledCipherSuites(ciphersuites);
        anSSLSocket.setUseClientMode(fClientSide); // Very important !!!!!
        if (!fClientSide) {
            // In this variant the server neither requires nor requests a client certificate.
            anSSLSocket.setWantClientAuth(false);
        }
        // Handshake failures propagate before the connection is switched, so on failure
        // fmyTTCPConnection still holds the plain socket. Only after success does it move to the
        // SSL socket.
        anSSLSocket.startHandshake();
        fmyTTCPConnection.connect(anSSLSocket);
    }

    // secure by means of server certificate authentication done by client
    public void makeSecureWithServerCertAuthByClient(String[] protocols, String[] ciphersuites, KeyManager[] keyManagers, TrustManager[] trustManagers, boolean regularSocketAutoClose) throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.KeyManagementException {
        // On the client, trust managers decide whether the server certificate is accepted. On the
        // server, key managers supply that certificate, for example from
        // TTLSHelper.createKeyManagers.
        SSLSocketFactory anSSLSocketFactory = createSSLSocketFactory(keyManagers, trustManagers, null);
        makeSecureWithServerCertAuthByClient(anSSLSocketFactory, protocols, ciphersuites, regularSocketAutoClose);
    }

    public void makeSecureWithServerCertAuthByClient(SSLSocketFactory anSSLSocketFactory) throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.KeyManagementException {
        makeSecureWithServerCertAuthByClient(anSSLSocketFactory, null, null, false); // default values
    }

    public void makeSecureWithServerCertAuthByClient(SSLSocketFactory anSSLSocketFactory, String[] protocols, String[] ciphersuites, boolean regularSocketAutoClose) throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.KeyManagementException {
        if (fmyTTCPConnection.mySocket() instanceof SSLSocket) // invalidate existing connection if any
        {
            makeInsecure();
        }

        if (!fmyTTCPConnection.isConnected()) {
            throw new IOException();
        }
        if (protocols == null) {
            protocols = new String[]{"TLSv1.2"};
        }
        if (ciphersuites == null) {
            ciphersuites = new String[]{"TLS_RSA_WITH_AES_256_CBC_SHA"}; /* no anonymous DH cipher suites: the server must send its certificate */
        }
        SSLSocket anSSLSocket = (javax.net.ssl.SSLSocket) anSSLSocketFactory.createSocket(fmyTTCPConnection.mySocket(), fmyTTCPConnection.mySocket().getInetAddress().getHostName(), fmyTTCPConnection.mySocket().getPort(), regularSocketAutoClose);// closes the regular socket when regularSocketAutoClose is set
        anSSLSocket.setEnabledProtocols(protocols);
        anSSLSocket.setEnabledCipherSuites(ciphersuites);
        anSSLSocket.setUseClientMode(fClientSide); // Very important !!!!!
        if (!fClientSide) {
            // Authentication here runs in one direction only: the client checks the server, and
            // the server asks for nothing.
            anSSLSocket.setWantClientAuth(false);
        }
        anSSLSocket.startHandshake();
        fmyTTCPConnection.connect(anSSLSocket);
    }

    // secure by means of client certificate authentication by server
    public void makeSecureWithClientCertAuthByServer(String[] protocols, String[] ciphersuites, KeyManager[] keyManagers, TrustManager[] trustManagers, boolean regularSocketAutoClose) throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.KeyManagementException {
        // Both ends need keys and trust here. The server needs key managers plus trust managers
        // that accept client certificates, and the client needs key managers holding its own
        // certificate.
        SSLSocketFactory anSSLSocketFactory = createSSLSocketFactory(keyManagers, trustManagers, null);
        makeSecureWithClientCertAuthByServer(anSSLSocketFactory, protocols, ciphersuites, regularSocketAutoClose);
    }

    public void makeSecureWithClientCertAuthByServer(SSLSocketFactory anSSLSocketFactory) throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.KeyManagementException {
        makeSecureWithClientCertAuthByServer(anSSLSocketFactory, null, null, false); // default values
    }

    public void makeSecureWithClientCertAuthByServer(SSLSocketFactory anSSLSocketFactory, String[] protocols, String[] ciphersuites, boolean regularSocketAutoClose) throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.KeyManagementException {
        if (fmyTTCPConnection.mySocket() instanceof SSLSocket) // invalidate existing connection if any
        {
            makeInsecure();
        }

        if (!fmyTTCPConnection.isConnected()) {
            throw new IOException();
        }
        if (protocols == null) {
            protocols = new String[]{"TLSv1.2"};
        }
        if (ciphersuites == null) {
            ciphersuites = new String[]{"TLS_RSA_WITH_AES_256_CBC_SHA"}; /* no DH cipher suites allowed when client authentication is required */
        }
        SSLSocket anSSLSocket = (javax.net.ssl.SSLSocket) anSSLSocketFactory.createSocket(fmyTTCPConnection.mySocket(), fmyTTCPConnection.mySocket().getInetAddress().getHostName(), fmyTTCPConnection.mySocket().getPort(), regularSocketAutoClose);// closes the regular socket when regularSocketAutoClose is set
        anSSLSocket.setEnabledProtocols(protocols);
        anSSLSocket.setEnabledCipherSuites(ciphersuites);
        anSSLSocket.setUseClientMode(fClientSide); // Very important !!!!!
        if (!fClientSide) {
            // The server aborts the handshake if the client presents no certificate that its trust
            // managers accept.
            anSSLSocket.setNeedClientAuth(true);
        }
        anSSLSocket.startHandshake();
        fmyTTCPConnection.connect(anSSLSocket);
    }
}
