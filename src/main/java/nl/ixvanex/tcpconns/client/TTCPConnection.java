/*
 * Wraps one TCP socket, plain or TLS, and gives buffered DataInputStream and DataOutputStream
 * views over whichever socket is current. A connection is opened either by dialing an address or
 * by adopting a socket that already exists. The makeSecure and makeInsecure families pass this
 * object and the side flag to a TTLSProvider that is created lazily. Three socket fields are kept:
 * fmySocket is the one the streams and security queries use, fmyRegularSocket is the plain socket,
 * and fmySSLSocket is the TLS layer when there is one, so disconnect can close each. in() and
 * out() refuse to hand out streams once no socket is connected.
 */
package nl.ixvanex.tcpconns.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import nl.ixvanex.tcpconns.tls.TTLSProvider;

public class TTCPConnection {

	/**
	 * Defaults to true and is handed to the TTLSProvider when it is built; the provider is built
	 * once and reused, so the value seen at the first makeSecure or makeInsecure call is the one
	 * that counts.
	 */
	protected boolean fClientSide = true;
	
	public TTCPConnection() {
		super();
	}
	
	public TTCPConnection(boolean isClientSide) {
		super();
		fClientSide = isClientSide;
	}	
	
	/**
	 * The socket that the streams and the security queries read; it may be the same object as
	 * fmyRegularSocket or fmySSLSocket.
	 */
	protected Socket fmySocket = null;
	/**
	 * The plain socket underneath; it is kept when an SSLSocket is adopted so that disconnect can
	 * close it as well.
	 */
	protected Socket fmyRegularSocket = null;

	public Socket myRegularSocket() { return fmyRegularSocket; }
	
	protected SSLSocket fmySSLSocket = null;
	
	public Socket mySocket() { return fmySocket; }
	
	public void connect(String anIP, int aPort) throws IOException {
		disconnect(); // close any previous connection first
		fmySocket = new Socket();
		// Aliases the plain socket so disconnect still closes it after a TLS layer replaces
		// fmySocket.
		fmyRegularSocket = fmySocket;
		fmySSLSocket = null;
		// getByName accepts a host name or a literal address; connect blocks until the socket
		// connects or throws.
		fmySocket.connect(new InetSocketAddress(InetAddress.getByName(anIP), aPort));
		// connection is closed when we are not connected
		if ( !isConnected()) {
			disconnect();
		} else {
			// if we are not connected, no use in building streams which will fail
			fmyDataInputStream = new DataInputStream(new BufferedInputStream(fmySocket.getInputStream()));	
			// Both streams are buffered, so bytes written through out() stay local until flushed;
			// disconnect flushes them first.
			fmyDataOutputStream = new DataOutputStream(new BufferedOutputStream(fmySocket.getOutputStream()));
		}
	}
	
	/**
	 * Adopts an existing socket without calling disconnect, so nothing already held is closed
	 * here; the streams are rebuilt over the adopted socket.
	 */
	public void connect(Socket aSocket) throws IOException {
		if (aSocket instanceof SSLSocket) {
			// Example: after connect("h", 80), fmySocket is plain socket P; adopting SSLSocket S
			// keeps P in fmyRegularSocket and makes S both fmySocket and fmySSLSocket, so
			// disconnect later closes S and then P.
			if ((fmySocket != null) && !(fmySocket instanceof SSLSocket)) {
				fmyRegularSocket = fmySocket;
			}
			fmySSLSocket = (SSLSocket) aSocket;
			fmySocket = aSocket;
		} else {
			// A plain socket takes over all three roles; any TLS layer that was held is dropped,
			// not closed.
			fmySSLSocket = null;
			fmySocket = aSocket;
			fmyRegularSocket = aSocket;
		}
		fmyDataInputStream = new DataInputStream(new BufferedInputStream(fmySocket.getInputStream()));	
		fmyDataOutputStream = new DataOutputStream(new BufferedOutputStream(fmySocket.getOutputStream()));
	}
	
	/**
	 * A null socket is what makes this false after disconnect, since Socket.isConnected keeps
	 * returning true once a socket has been closed.
	 */
	public boolean isConnected() {
		if (fmySocket==null) {
			return false;
		}
		return fmySocket.isConnected();
	}
	
	/**
	 * Teardown order: what is still buffered for sending is flushed, then the SSL layer (session
	 * invalidated, then closed), then the plain socket it wraps, then whatever fmySocket still
	 * holds. Every close swallows its exception so one failure never stops the rest, and each
	 * field is nulled so a repeated call is a no-op apart from the stream closes.
	 */
	public void disconnect() throws IOException {
		
		// On a fresh object both streams are null; the resulting NullPointerException is caught
		// here, which lets connect call disconnect unconditionally.
		try {
			fmyDataOutputStream.flush();
		} catch (Exception e) {}

		if (fmySSLSocket != null) {
			try {
				// Invalidating the session keeps it from being offered for resumption in a later
				// handshake.
				fmySSLSocket.getSession().invalidate();
			} catch (Exception e) {}
			try {
				fmySSLSocket.close();
			} catch (Exception e) {}
			fmySSLSocket = null;
		}

		if (fmyRegularSocket != null) {
			try {
				fmyRegularSocket.close();
			} catch (Exception e) {}
			fmyRegularSocket = null;
		}

		// When fmySocket is one of the sockets closed above, it is closed again here, which
		// Socket.close treats as having no effect.
		if (fmySocket != null) {
			try {
				fmySocket.close();
			} catch (Exception e) {}
			fmySocket = null;
		}	

		try {
			fmyDataInputStream.close();
		} catch (Exception e) {}
		fmyDataInputStream = null;
		try {
			fmyDataOutputStream.close();
		} catch (Exception e) {}
		fmyDataOutputStream = null;
	}
	
	/**
	 * Set by both connect methods and nulled by disconnect; in() hands this same instance to every
	 * caller.
	 */
	protected DataInputStream fmyDataInputStream = null;
	
	/**
	 * Throws an IOException with no message when no socket is held or the socket never connected;
	 * it does not check the stream itself.
	 */
	public DataInputStream in() throws IOException { 
		if ( !isConnected()) {
			throw new IOException();
		}
		return fmyDataInputStream; 
	}
	
	protected DataOutputStream fmyDataOutputStream = null;
	
	/**
	 * Same guard as in(); writers share one buffered stream and must flush it themselves.
	 */
	public DataOutputStream out() throws IOException { 
		if ( !isConnected()) {
			throw new IOException();
		}
		return fmyDataOutputStream; 
	}

	/**
	 * Asking an SSLSocket for its session starts the handshake if none has run yet, so this call
	 * can block; with no socket or a plain one, the fixed marker is returned.
	 */
	public String getProtocol() {
		if (fmySocket instanceof SSLSocket) {
			return ((SSLSocket) fmySocket).getSession().getProtocol();
		}
		return "INSECURE CHANNEL"; 
	}
	
	/**
	 * Same dispatch as getProtocol, but it reports the negotiated cipher suite name.
	 */
	public String getCipherSuite() {
		if (fmySocket instanceof SSLSocket) {
			return ((SSLSocket) fmySocket).getSession().getCipherSuite();
		}
		return "INSECURE CHANNEL"; 
	}

	/**
	 * True whenever the current socket is an SSLSocket, whether or not a handshake has completed.
	 */
	public boolean isSecure() {
		boolean result = false;
		if ((fmySocket != null) && (fmySocket instanceof SSLSocket)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * A plain or missing socket is reported with the same exception type as an unauthenticated TLS
	 * peer, so callers need only one catch.
	 */
	public Certificate[] getPeerCertificateChain() throws SSLPeerUnverifiedException {
		if (fmySocket instanceof SSLSocket) {
			return ((SSLSocket) fmySocket).getSession().getPeerCertificates();
		}
		throw new SSLPeerUnverifiedException("PEER UNVERIFIED DUE TO INSECURE CHANNEL");
	}

	/**
	 * Created on the first makeSecure or makeInsecure call and reused afterwards, so the side flag
	 * it received stays fixed for this connection.
	 */
	protected TTLSProvider fmyTTLSProvider = null;
	
	/**
	 * The full-argument form; the shorter overloads below pass null for protocols and cipher
	 * suites and false for closeRegularSocket, and what null means is left to the provider.
	 */
	public void makeSecureWithoutAuthentication(
			String[] supportedProtocols, 
			String[] supportedCipherSuites, 
			boolean closeRegularSocket) throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithoutAuthentication(
				supportedProtocols, 
				supportedCipherSuites,
				closeRegularSocket);
	}
	public void makeSecureWithoutAuthentication(
			SSLSocketFactory anSSLSocketFactory,
			String[] supportedProtocols, 
			String[] supportedCipherSuites, 
			boolean closeRegularSocket) throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithoutAuthentication(
				anSSLSocketFactory,
				supportedProtocols, 
				supportedCipherSuites,
				closeRegularSocket);
	}
	public void makeSecureWithoutAuthentication(
			String[] supportedProtocols, 
			String[] supportedCipherSuites) throws IOException, NoSuchAlgorithmException, KeyManagementException {
		makeSecureWithoutAuthentication(
				supportedProtocols, 
				supportedCipherSuites,
				false);
	}
	public void makeSecureWithoutAuthentication(
			SSLSocketFactory anSSLSocketFactory,
			String[] supportedProtocols, 
			String[] supportedCipherSuites) throws IOException, NoSuchAlgorithmException, KeyManagementException {
		makeSecureWithoutAuthentication(
				anSSLSocketFactory,
				supportedProtocols, 
				supportedCipherSuites,
				false);
	}
	/**
	 * Example: this no-argument form reaches the provider as makeSecureWithoutAuthentication(null,
	 * null, false) by way of the three-argument overload.
	 */
	public void makeSecureWithoutAuthentication(
			) throws IOException, NoSuchAlgorithmException, KeyManagementException {
		makeSecureWithoutAuthentication(
				null, 
				null,
				false);
	}
	public void makeSecureWithoutAuthentication(
			SSLSocketFactory anSSLSocketFactory
			) throws IOException, NoSuchAlgorithmException, KeyManagementException {
		makeSecureWithoutAuthentication(
				anSSLSocketFactory,
				null, 
				null,
				false);
	}
	
	/**
	 * Builds the provider if needed, just as the secure calls do, so this can be the first such
	 * call made on a connection.
	 */
	public void makeInsecure() throws IOException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeInsecure();
	}

	public void makeSecureWithServerCertAuthByClient(
			String[] supportedProtocols, 
			String[] supportedCipherSuites,
			KeyManager[] keyManagers,
			TrustManager[] trustManagers,
			boolean closeRegularSocket) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithServerCertAuthByClient(
				supportedProtocols, 
				supportedCipherSuites,
				keyManagers,
				trustManagers,
				closeRegularSocket);
	}
	public void makeSecureWithServerCertAuthByClient(
			SSLSocketFactory anSSLSocketFactory, 
			String[] supportedProtocols, 
			String[] supportedCipherSuites,
			boolean closeRegularSocket) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithServerCertAuthByClient(
				anSSLSocketFactory,
				supportedProtocols, 
				supportedCipherSuites,
				closeRegularSocket);
	}
	/**
	 * Passes null trust managers and false for closeRegularSocket to the provider's five-argument
	 * form.
	 */
	public void makeSecureWithServerCertAuthByClient(
			String[] supportedProtocols, 
			String[] supportedCipherSuites,
			KeyManager[] keyManagers) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithServerCertAuthByClient(
				supportedProtocols, 
				supportedCipherSuites,
				keyManagers,
				null,
				false);
	}
	public void makeSecureWithServerCertAuthByClient(
			SSLSocketFactory anSSLSocketFactory, 
			String[] supportedProtocols, 
			String[] supportedCipherSuites) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithServerCertAuthByClient(
				anSSLSocketFactory,
				supportedProtocols, 
				supportedCipherSuites,
				false);
	}
	/**
	 * Both the protocol and cipher lists are null here, along with null trust managers.
	 */
	public void makeSecureWithServerCertAuthByClient(
			KeyManager[] keyManagers) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithServerCertAuthByClient(
				null, 
				null,
				keyManagers,
				null,
				false);
	}
	/**
	 * Unlike the other factory overloads, this one passes only the factory to the provider, with
	 * no protocols, cipher suites or close flag.
	 */
	public void makeSecureWithServerCertAuthByClient(
			SSLSocketFactory anSSLSocketFactory) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithServerCertAuthByClient(
				anSSLSocketFactory);
	}
	
	/**
	 * Mirrors makeSecureWithServerCertAuthByClient overload for overload, calling the provider's
	 * client-certificate counterparts.
	 */
	public void makeSecureWithClientCertAuthByServer(
			String[] supportedProtocols, 
			String[] supportedCipherSuites,
			KeyManager[] keyManagers,
			TrustManager[] trustManagers,
			boolean closeRegularSocket) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithClientCertAuthByServer(
				supportedProtocols, 
				supportedCipherSuites,
				keyManagers,
				trustManagers,
				closeRegularSocket);
	}
	public void makeSecureWithClientCertAuthByServer(
			SSLSocketFactory anSSLSocketFactory, 
			String[] supportedProtocols, 
			String[] supportedCipherSuites,
			boolean closeRegularSocket) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithClientCertAuthByServer(
				anSSLSocketFactory,
				supportedProtocols, 
				supportedCipherSuites,
				closeRegularSocket);
	}
	public void makeSecureWithClientCertAuthByServer(
			String[] supportedProtocols, 
			String[] supportedCipherSuites,
			KeyManager[] keyManagers) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithClientCertAuthByServer(
				supportedProtocols, 
				supportedCipherSuites,
				keyManagers,
				null,
				false);
	}
	public void makeSecureWithClientCertAuthByServer(
			SSLSocketFactory anSSLSocketFactory, 
			String[] supportedProtocols, 
			String[] supportedCipherSuites) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithClientCertAuthByServer(
				anSSLSocketFactory,
				supportedProtocols, 
				supportedCipherSuites,
				false);
	}
	/**
	 * Same defaults as the key-manager-only server-auth form: null protocols, cipher suites and
	 * trust managers, and a false close flag.
	 */
	public void makeSecureWithClientCertAuthByServer(
			KeyManager[] keyManagers) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithClientCertAuthByServer(
				null, 
				null,
				keyManagers,
				null,
				false);
	}
	/**
	 * Passes the factory alone, as the matching server-auth overload does.
	 */
	public void makeSecureWithClientCertAuthByServer(
			SSLSocketFactory anSSLSocketFactory) 
					throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
		if (fmyTTLSProvider == null) {
			fmyTTLSProvider = new TTLSProvider( this, fClientSide);
		}
		fmyTTLSProvider.makeSecureWithClientCertAuthByServer(
				anSSLSocketFactory);
	}

}
