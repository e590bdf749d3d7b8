/*
 * Gives the FTP session handler a concrete class whose constructor passes connection and server
 * upward.
 */
package nl.ixvanex.ftp.server;

import nl.ixvanex.tcpconns.client.TTCPConnection;
import nl.ixvanex.tcpconns.server.TTCPServer;

public class TFTPProtocol extends TFTPProtocolCommandHandler {
   // Constructor
   public TFTPProtocol(TTCPConnection aTTCPConnection, TTCPServer aTTCPServer) {
       super(aTTCPConnection,aTTCPServer);
   }
}
