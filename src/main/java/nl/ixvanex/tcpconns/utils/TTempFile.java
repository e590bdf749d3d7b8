package nl.ixvanex.tcpconns.utils;

import java.io.File;
import java.security.SecureRandom;

/**
 * Thread-safe creation of temporary files.<br>
 */
public class TTempFile
{
    /**
    * @category (1) CLASS-DEFINED INSTANCE FIELDS
    */
    // a Secure Random Number Generator
    protected static SecureRandom SRNG = new SecureRandom();
    
    /**
     * @category (4) UTILITY FUNCTIONS
     */
    // Thread-safely creates a new, empty temporary file
    public static synchronized File newTempFile(String applicationName,
        String fileExtension, boolean deleteOnExit) 
    {
        // sanity check
        if (applicationName == null)
            applicationName = "tcpconns";
        // A null extension becomes ".tmp".
        if (fileExtension == null)
            fileExtension = ".tmp";
        
        File aFile = null;
        String temp = null;
        
        try
        {
            // use timestamps and (perilous) prngs
            temp = applicationName + Math.abs(SRNG.nextLong()) +
                Math.abs(SRNG.nextLong()) + Thread.currentThread().getId() +
                System.currentTimeMillis();
            // createTempFile creates a unique file in the system temp directory; the long name is
            // the prefix.
            aFile = File.createTempFile(temp, fileExtension);

            // The file already exists here, so this returns false and has no effect.
            aFile.createNewFile();
            // The canonical path of the new file is returned.
            temp = aFile.getCanonicalPath();
        } 
        catch (Exception e1)
        {
            try
            {
                // If createTempFile failed, aFile is null and the NullPointerException is
                // swallowed.
                aFile.delete();
            } catch (Exception e2) {};
            // Null signals that no name could be made.
            return null;
        }

        // the file stays, so no other process can take its name; send it back to the calling method
        aFile = new File(temp);
        if (deleteOnExit)
            aFile.deleteOnExit();

        return aFile;
    // TTempFile.newTempFile()
    }

    // a thread safe method for creating new temporary files
    public static synchronized File newTempFile()
    {
        // Defaults: prefix "tcpconns", extension ".tmp", deleted on exit.
        return newTempFile(null, null, true);
    }
}
