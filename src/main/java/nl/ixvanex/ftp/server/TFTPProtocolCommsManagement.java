package nl.ixvanex.ftp.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

import nl.ixvanex.tcpconns.client.TTCPConnection;
import nl.ixvanex.tcpconns.server.TTCPServer;

public class TFTPProtocolCommsManagement extends TFTPProtocolDataChannelManagement {
    // Constructor 
    public TFTPProtocolCommsManagement(TTCPConnection aTTCPConnection, TTCPServer aTTCPServer) {
        super(aTTCPConnection,aTTCPServer);
    }

    // Base class for the various data channel threads
    protected static class FTPDataChannelThread extends Thread {
        // The owner of the data channel threads
        private TFTPProtocolCommsManagement fOwner = null; 
        synchronized public TFTPProtocolCommsManagement getOwner() {
            return fOwner;
        }
        synchronized public void setOwner(TFTPProtocolCommsManagement client) {
            fOwner = client;
        }
    }
    
    
    // Thread responsible for sending directory listing
    protected static class SendFileListThread extends FTPDataChannelThread {
        // The list of string to send
        public  String[]       aFileList = null;
        public  void           run() {
            // Signal the state of the data channel
            getOwner().setDataChannelState(DATA_CHANNEL_STATE_BUSY);

            // See if we can send
            PrintWriter         out = null;
            try {
                // Get access to the output stream
                out = new PrintWriter(new OutputStreamWriter(getOwner().getDataChannel().mySocket().getOutputStream(),"UTF-8"));

                // Send a list of file names/attributes
                int n = aFileList.length;
                for (int i=0;i<=n-1 && !currentThread().isInterrupted();i++) {
                    out.print(aFileList[i]+"\r\n");
                }

                // Flush the output stream
                out.flush();

                // Report success
                getOwner().sendResponse(FTP_CLOSING_DATA_TRANSFER_PORT_OK,"Listing of \""+getOwner().getCurrentDir()+"\" complete");
            }
            catch (Exception e) {
                // Report error
                getOwner().sendResponse(FTP_SYNTAX_ERROR,"Error listing \""+getOwner().getCurrentDir()+"\"  ["+e+"]");
            }

            // Close the data channel
            getOwner().closeDataChannel();
        }        
    }

    
    // Thread responsible for sending files
    public static class SendFileThread extends FTPDataChannelThread {
        // The name of the file to send
        public  String       fileName = null;
        public  void         run() {
            getOwner().setDataChannelState(DATA_CHANNEL_STATE_BUSY);

            // Choose the transfer mode
            if (getOwner().getDataChannelDataMode()==TFTPProtocol.DATA_CHANNEL_DATA_MODE_ASCII) {
                BufferedWriter  outStream = null;
                BufferedReader  inStream = null;
                try {
                    // Get access to input and output stream
                    String           line = null;
                    outStream = new BufferedWriter(new OutputStreamWriter(getOwner().getDataChannel().mySocket().getOutputStream(),"UTF-8"));
                    inStream = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName)),"UTF-8"));

                    // Read the data from the file
                    line = "";
                    while (line!=null) {
                        line = inStream.readLine();
                        if (line!=null) {
                            outStream.write(line+"\r\n");
                        }
                    }

                    // Flush the output stream
                    outStream.flush();

                    // Report success
                    getOwner().sendResponse(FTP_CLOSING_DATA_TRANSFER_PORT_OK,"Retrieval of \""+fileName+"\" complete");
                }
                catch (Exception e) {
                    // Report error
                    getOwner().sendResponse(FTP_SYNTAX_ERROR,"Could not retrieve file \""+fileName+"\" due to an error ["+e+"]");
                }
                finally {
                    try { inStream.close(); } catch (Exception ex) {}
                }
            }
            else {
                // Get access to input and output stream
                BufferedOutputStream outStream = null;
                FileInputStream      inStream = null;
                try {
                    // Create a buffer for transfer
                    byte[] buffer = new byte[4096];

                    // Keep track of the number of bytes read
                    int bytes = 1;

                    outStream = new BufferedOutputStream(getOwner().getDataChannel().mySocket().getOutputStream());
                    inStream = new FileInputStream(new File(fileName));

                    // Read the data from the file
                    while (bytes!=-1 && !currentThread().isInterrupted()) {
                        bytes = inStream.read(buffer);
                        if (bytes!=-1) {
                            outStream.write(buffer,0,bytes);
                        }
                    }

                    // Flush the output stream
                    outStream.flush();

                    // Report success
                    getOwner().sendResponse(FTP_CLOSING_DATA_TRANSFER_PORT_OK,"Retrieval of \""+fileName+"\" complete");
                }
                catch (Exception e) {
                    // Report error
                    getOwner().sendResponse(FTP_SYNTAX_ERROR,"Could not retrieve file \""+fileName+"\" due to an error ["+e+"]");
                }
                finally {
                    try { inStream.close(); } catch (Exception ex) {}
                }
            }

            // Close the data channel
            getOwner().closeDataChannel();
        }        
    }

    
    // Thread responsible for storing files
    public static class StoreFileThread extends FTPDataChannelThread {
        // The name of the file to store
        public  String       fileName = null;
        public  boolean      append = false;
        public  void         run() {
            getOwner().setDataChannelState(DATA_CHANNEL_STATE_BUSY);

            // Choose the transfer mode
            if (getOwner().getDataChannelDataMode()==TFTPProtocol.DATA_CHANNEL_DATA_MODE_ASCII) {
                BufferedReader    inStream = null;
                BufferedWriter    outStream = null;
                try {
                    // Get access to input and output stream
                    String           line = null;
                    inStream = new BufferedReader(new InputStreamReader(getOwner().getDataChannel().mySocket().getInputStream(),"UTF-8"));
                    outStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(fileName),append),"UTF-8"));

                    // Write the data to the file
                    line = "";
                    while (line!=null) {
                        line = inStream.readLine();
                        if (line!=null) {
                            outStream.write(line+"\r\n");
                        }
                    }

                    // Flush the output stream
                    outStream.flush();

                    // Report success
                    getOwner().sendResponse(FTP_CLOSING_DATA_TRANSFER_PORT_OK,"Storage of \""+fileName+"\" complete");
                }
                catch (Exception e) {
                    // Report error
                    getOwner().sendResponse(FTP_SYNTAX_ERROR,"Could not store \""+fileName+"\" due to an error ["+e+"]");
                }
                finally {
                    try { outStream.close(); } catch (Exception ex) {}
                }
            }
            else {
                // Get access to input and output stream
                BufferedInputStream inStream = null;
                FileOutputStream    outStream = null;
                try {
                    // Create a buffer for transfer
                    byte[] buffer = new byte[4096];

                    // Keep track of the number of bytes read
                    int bytes = 1;

                    inStream = new BufferedInputStream(getOwner().getDataChannel().mySocket().getInputStream());
                    outStream = new FileOutputStream(new File(fileName),append);

                    // Write the data to the file
                    while (bytes!=-1 && !currentThread().isInterrupted()) {
                        bytes = inStream.read(buffer);
                        if (bytes!=-1) {
                            outStream.write(buffer,0,bytes);
                        }
                    }

                    // Flush the output stream
                    outStream.flush();

                    // Report success
                    getOwner().sendResponse(FTP_CLOSING_DATA_TRANSFER_PORT_OK,"Storage of \""+fileName+"\" complete");
                }
                catch (Exception e) {
                    // Report error
                    getOwner().sendResponse(FTP_SYNTAX_ERROR,"Could not store \""+fileName+"\" due to an error ["+e+"]");
                }
                finally {
                    try { outStream.flush(); } catch (Exception ex) {}
                    try { outStream.close(); } catch (Exception ex) {}
                }
            }

            // Close the data channel
            getOwner().closeDataChannel();
        }        
    }

    
    // Sends a list of all files in a directory
    // Postcondition: data connection closed
    protected void sendFileList(String[] aFileList) {
        // Warn when the data channel is not idle
        if (getDataChannelState()!=DATA_CHANNEL_STATE_IDLE) sendResponse(FTP_ACCESS_DENIED,"WARNING! DATA CHANNEL NOT IDLE");

        // Create a file listing thread
        TFTPProtocolCommsManagement.SendFileListThread aSendFileListThread = new TFTPProtocolCommsManagement.SendFileListThread();
        aSendFileListThread.setOwner(this);
        aSendFileListThread.aFileList = aFileList;
        setDataChannelThread(aSendFileListThread);
        getDataChannelThread().start();
    }


    // Sends the contents of a file
    // Postcondition: data connection closed
    protected void sendFile(String aFileName) {
        // Warn when the data channel is not idle
        if (getDataChannelState()!=DATA_CHANNEL_STATE_IDLE) sendResponse(FTP_ACCESS_DENIED,"WARNING! DATA CHANNEL NOT IDLE");

        // Create a file sending thread
        TFTPProtocolCommsManagement.SendFileThread aSendFileThread = new TFTPProtocolCommsManagement.SendFileThread();
        aSendFileThread.setOwner(this);
        aSendFileThread.fileName = aFileName;
        setDataChannelThread(aSendFileThread);
        getDataChannelThread().start();
    }

    
    // Stores the contents of a file
    // Postcondition: data connection closed
    protected void storeFile(String aFileName, boolean append) {
        // Warn when the data channel is not idle
        if (getDataChannelState()!=DATA_CHANNEL_STATE_IDLE) sendResponse(FTP_ACCESS_DENIED,"WARNING! DATA CHANNEL NOT IDLE");

        // Create a file storing thread
        TFTPProtocolCommsManagement.StoreFileThread aStoreFileThread = new TFTPProtocolCommsManagement.StoreFileThread();
        aStoreFileThread.setOwner(this);
        aStoreFileThread.fileName = aFileName;
        aStoreFileThread.append = append;
        setDataChannelThread(aStoreFileThread);
        getDataChannelThread().start();
    }
    
    
    
    
    // Sends a reponse to an FTP request
    synchronized public void sendResponse(int    aReturnCode,String aMessage) {
        try {
            // Log the message 
            log(aMessage);

            // Send the response to the client
            out().print(aReturnCode+" "+aMessage+"\r\n");
            out().flush();
        }
        catch (Exception e) {
            // Disconnect
            try { 
                conn().disconnect();
            } 
            catch (Exception ex) {
            }
        }
    }    

    

    // Logs a message together with session information,
    // in the following format, separated by ';':
    //   - date and time - yyyyMMddTHHmm ss.SSS
    //   - ip address and port of client
    //   - secure channel information
    //   - number of clients of the server
    //   - user name
    //   - the message
    //   - the current request
    synchronized public void   log(String aMessage) {
        // Look at the status of the security
        String security = null;
        if (isDataChannelOpen()) {
            if (getDataChannel().isSecure()) {
                security = getDataChannel().getProtocol()+":"+getDataChannel().getCipherSuite()+" (CHANNEL)";
            }
            else {
                security = "UNSECURE CHANNEL";
            }
        }
        else {
            // See if we are secure
            if (conn().isSecure()) {
                security = conn().getProtocol()+":"+conn().getCipherSuite()+" (CONNECTION)";
            }
            else {
                security = "UNSECURE CONNECTION";
            }    
        }

        // Create record
        String aRecord = "";
        // Date + time
        aRecord += new SimpleDateFormat("yyyyMMdd'T'HHmm' 'ss'.'SSS").format(System.currentTimeMillis())+";";
        // The IP address
        aRecord += conn().mySocket().getInetAddress().getHostAddress()+":"+conn().mySocket().getPort()+";";
        // Secure channel information
        aRecord += security+";";
        // The number of clients of the server
        aRecord += ""+fTTCPServer.getClientCount()+";";
        // The user name used in this FTP session
        aRecord += getUserName()+";";
        // The message
        aRecord += aMessage+";";
        // The current request
        aRecord += fRequest;
        // Log the record
        getServer().log(aRecord);
    }  
    
    
    
}
