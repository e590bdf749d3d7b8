package nl.ixvanex.tcpconns.utils;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
* This class contains one or more static functions that are used within
* the other classes for performing simple routines.<br>
*/
public class Utils
{
    /**
     * Converts the byte buffer <i>aBuffer</i> from character <i>from</i> up to
     * and including character <i>from</i> + <i>aCount</i> - 1 to hexadecimal.
     * <p>
     * In real terms, this function is equivalent to:
     * <br>
     * <pre>
     * for all i where from <= i <= from + aCount - 1
     *   append: (buffer[i] / 16) % 16 + (buffer[i] % 16);
     * </pre>
     * 
     * @param 	aBuffer byte array
     * @param 	from 	from the <i>from</i>'th byte
     * @param 	aCount 	up to and including <i>from</i> + <i>aCount</i> - 1
     * @param 	useColonSeparator Optionally separates hex pairs with a colon
     * @return 	the hexadecimal String of the byte buffer <i>aBuffer</i> from 
     * character <i>from</i> up to and including character 
     * <i>from</i> + <i>aCount</i> - 1 such that all hexadecimal A-F 
     * characters are upper case, while still a byte takes up exactly two 
     * hexadecimal characters.
     */
    public static String toHex(byte[] aBuffer, 
            int from, int aCount, boolean useColonSeparator)
    {
        StringBuffer aStringBuffer = new StringBuffer();
        
        // validate inputs
        if (from < 0 || from > aBuffer.length ||
            aCount > aBuffer.length-from)
        {
            // Thrown for a negative start or a count past the end; an empty buffer gives "".
            throw new IndexOutOfBoundsException();
        }
        
        // n is the exclusive end; a zero or negative count yields "".
        int n = from + aCount;
        for (int i = from; i <= n - 1; i++)
        {
            // map the signed byte onto 0..255
            int b;
            // Example: byte -1 becomes 256 - 1 = 255, giving "FF".
            if (aBuffer[i] >= 0)
                b = aBuffer[i];
            else
                b = 256 + aBuffer[i];
                
            // High nibble; example 0xAB = 171: 171 / 16 = 10 ("A"), 171 % 16 = 11 ("B").
            int b2 = b / 16;
            int b3 = b % 16;
            
            switch (b2)
            {
                case (0):
                {
                    aStringBuffer.append("0");
                    break;
                }
                case (1):
                {
                    aStringBuffer.append("1");
                    break;
                }
                case (2):
                {
                    aStringBuffer.append("2");
                    break;
                }
                case (3):
                {
                    aStringBuffer.append("3");
                    break;
                }
                case (4):
                {
                    aStringBuffer.append("4");
                    break;
                }
                case (5):
                {
                    aStringBuffer.append("5");
                    break;
                }
                case (6):
                {
                    aStringBuffer.append("6");
                    break;
                }
                case (7):
                {
                    aStringBuffer.append("7");
                    break;
                }
                case (8):
                {
                    aStringBuffer.append("8");
                    break;
                }
                case (9):
                {
                    aStringBuffer.append("9");
                    break;
                }
                case (10):
                {
                    aStringBuffer.append("A");
                    break;
                }
                case (11):
                {
                    aStringBuffer.append("B");
                    break;
                }
                case (12):
                {
                    aStringBuffer.append("C");
                    break;
                }
                case (13):
                {
                    aStringBuffer.append("D");
                    break;
                }
                case (14):
                {
                    aStringBuffer.append("E");
                    break;
                }
                case (15):
                {
                    aStringBuffer.append("F");
                    break;
                }
            }
            
            switch (b3)
            {
                case (0):
                {
                    aStringBuffer.append("0");
                    break;
                }
                case (1):
                {
                    aStringBuffer.append("1");
                    break;
                }
                case (2):
                {
                    aStringBuffer.append("2");
                    break;
                }
                case (3):
                {
                    aStringBuffer.append("3");
                    break;
                }
                case (4):
                {
                    aStringBuffer.append("4");
                    break;
                }
                case (5):
                {
                    aStringBuffer.append("5");
                    break;
                }
                case (6):
                {
                    aStringBuffer.append("6");
                    break;
                }
                case (7):
                {
                    aStringBuffer.append("7");
                    break;
                }
                case (8):
                {
                    aStringBuffer.append("8");
                    break;
                }
                case (9):
                {
                    aStringBuffer.append("9");
                    break;
                }
                case (10):
                {
                    aStringBuffer.append("A");
                    break;
                }
                case (11):
                {
                    aStringBuffer.append("B");
                    break;
                }
                case (12):
                {
                    aStringBuffer.append("C");
                    break;
                }
                case (13):
                {
                    aStringBuffer.append("D");
                    break;
                }
                case (14):
                {
                    aStringBuffer.append("E");
                    break;
                }
                case (15):
                {
                    aStringBuffer.append("F");
                    break;
                }
            }

            // No colon after the last pair: {1, 2} gives "01:02".
            if (useColonSeparator && i != (n - 1)) 
                aStringBuffer.append(":");
        }

        return aStringBuffer.toString();
    }

    /**
     * @see Utils#toHex(byte[], int, int, boolean)
     */
    public static String toHex(byte[] aBuffer, int from, int aCount)
    {
        return toHex(aBuffer, from, aCount, false);
    }

    /**
     * @see Utils#toHex(byte[], int, int, boolean)
     */
    public static String toHex(byte[] aBuffer, int aCount, 
            boolean useColonSeparator)
    {
        return toHex(aBuffer, 0, aCount, useColonSeparator);
    }

    /**
     * @see Utils#toHex(byte[], int, int, boolean)
     */
    public static String toHex(byte[] aBuffer, int aCount)
    {
        return toHex(aBuffer, 0, aCount);
    }

    /**
     * @see Utils#toHex(byte[], int, int, boolean)
     */
    public static String toHex(byte[] aBuffer, boolean useColonSeparator)
    {
        return toHex(aBuffer, 0, aBuffer.length, useColonSeparator);
    }

    /**
     * @see Utils#toHex(byte[], int, int, boolean)
     */
    public static String toHex(byte[] aBuffer)
    {
        return toHex(aBuffer, 0, aBuffer.length);
    }   
    
    /**
     * Converts the passed in string of upper case hexadecimal characters
     * (no separators) into an array of bytes.
     * 
     * @param aString	a string of hexadecimal characters
     * 		  			e.g.: "EB720AAD7153"
     * @return			an array of bytes, null if the length is odd
     */
    public static byte[] decodeHex(String aString)
    {
        // Only digits and upper-case A to F are parsed; any other character adds 0 to that nibble.
        int i = 0;
        int j = 0;
        int n = aString.length();
        
        // Odd lengths return null, since each byte needs two characters.
        if (n % 2 != 0) 
            return null;
        
        byte[] aBytes = new byte[n / 2];
        int aByte;
        char zeroChar = new String("0").toCharArray()[0];
        char oneChar = new String("1").toCharArray()[0];
        char twoChar = new String("2").toCharArray()[0];
        char threeChar = new String("3").toCharArray()[0];
        char fourChar = new String("4").toCharArray()[0];
        char fiveChar = new String("5").toCharArray()[0];
        char sixChar = new String("6").toCharArray()[0];
        char sevenChar = new String("7").toCharArray()[0];
        char eightChar = new String("8").toCharArray()[0];
        char nineChar = new String("9").toCharArray()[0];
        char alphaChar = new String("A").toCharArray()[0];
        char bravoChar = new String("B").toCharArray()[0];
        char charlieChar = new String("C").toCharArray()[0];
        char deltaChar = new String("D").toCharArray()[0];
        char echoChar = new String("E").toCharArray()[0];
        char foxtrotChar = new String("F").toCharArray()[0];
        
        while (i <= n-1)
        {
            aByte = 0;
            
            // parse the high nibble of the byte
            if (aString.charAt(i) == zeroChar) aByte = 0;
            else if (aString.charAt(i) == oneChar) aByte = 16;
            else if (aString.charAt(i) == twoChar) aByte = 32;
            else if (aString.charAt(i) == threeChar) aByte = 48;
            else if (aString.charAt(i) == fourChar) aByte = 64;
            else if (aString.charAt(i) == fiveChar) aByte = 80;
            else if (aString.charAt(i) == sixChar) aByte = 96;
            else if (aString.charAt(i) == sevenChar) aByte = 112;
            else if (aString.charAt(i) == eightChar) aByte = 128;
            else if (aString.charAt(i) == nineChar) aByte = 144;
            else if (aString.charAt(i) == alphaChar) aByte = 160;
            else if (aString.charAt(i) == bravoChar) aByte = 176;
            else if (aString.charAt(i) == charlieChar) aByte = 192;
            else if (aString.charAt(i) == deltaChar) aByte = 208;
            else if (aString.charAt(i) == echoChar) aByte = 224;
            else if (aString.charAt(i) == foxtrotChar) aByte = 240;
            
            // parse the low nibble of the byte          
            if (aString.charAt(i+1) == zeroChar) aByte = aByte + 0;
            else if (aString.charAt(i+1) == oneChar) aByte++;
            else if (aString.charAt(i+1) == twoChar) aByte = aByte + 2;
            else if (aString.charAt(i+1) == threeChar) aByte = aByte + 3;
            else if (aString.charAt(i+1) == fourChar) aByte = aByte + 4;
            else if (aString.charAt(i+1) == fiveChar) aByte = aByte + 5;
            else if (aString.charAt(i+1) == sixChar) aByte = aByte + 6;
            else if (aString.charAt(i+1) == sevenChar) aByte = aByte + 7;
            else if (aString.charAt(i+1) == eightChar) aByte = aByte + 8;
            else if (aString.charAt(i+1) == nineChar) aByte = aByte + 9;
            else if (aString.charAt(i+1) == alphaChar) aByte = aByte + 10;
            else if (aString.charAt(i+1) == bravoChar) aByte = aByte + 11;
            else if (aString.charAt(i+1) == charlieChar) aByte = aByte + 12;
            else if (aString.charAt(i+1) == deltaChar) aByte = aByte + 13;
            else if (aString.charAt(i+1) == echoChar) aByte = aByte + 14;
            else if (aString.charAt(i+1) == foxtrotChar) aByte = aByte + 15;
            
            // Maps 128..255 onto signed bytes: 255 becomes -1, so "FF" decodes to -1.
            if (aByte >= 128) aByte = aByte - 256;
            
            aBytes[j] = (byte) aByte;
            i = i+2;
            j++;
        }

        return aBytes;
    } 


    /**
     * Returns the canonical path of the current user home directory.
     *
     * @return the canonical path of the "user.home" system property with a 
     * trailing directory separator character
     */
    public static String getUserHome()
    {
        String userHome = null;
        // The result is null if the property is missing or the path cannot be resolved.
        userHome = System.getProperty("user.home");
        try
        {
            userHome = new File(userHome).getCanonicalPath();
            // A trailing separator lets callers append a name directly.
            if (!userHome.endsWith(File.separator))
                userHome += File.separator;
        }
        catch (Exception e) {return null;}
        return userHome;
    }

    /**
     * Returns a site-local IPv4 address of the host, or else the address of
     * the local host.
     *
     * @return A String containing the host's IP address.
     */
    public static String getNetworkIp()
    {
        Enumeration<NetworkInterface> netInterfaces = null;
        
        try 
        {
            netInterfaces = NetworkInterface.getNetworkInterfaces();
        } 
        catch (Exception e) {return null;}
        
        // If the interface list is null this throws, since the null case is not checked.
        while (netInterfaces.hasMoreElements()) 
        {
            NetworkInterface ni = netInterfaces.nextElement();
            Enumeration<InetAddress> address = ni.getInetAddresses();
            
            while (address.hasMoreElements()) 
            {
                InetAddress addr = address.nextElement();
                
                // The first non-loopback, site-local address without a colon is returned, which
                // excludes IPv6.
                if (!addr.isLoopbackAddress() && 
                        addr.isSiteLocalAddress() && 
                        addr.getHostAddress().indexOf(":") <= -1) 
                    return addr.getHostAddress();
            }
        }
        
        try 
        { 
            return InetAddress.getLocalHost().getHostAddress(); 
        } 
        catch (UnknownHostException e) 
        { 
            // Fallback when the local host name cannot be resolved.
            return "127.0.0.1"; 
        }
    }

    /**
     * Gets the filename of the JAR that contains the class <i>aClass</i>.
     *
     * @return The filename of the JAR, null if <i>aClass</i> is null, its
     *  class file could not be found or is not in a JAR.
     */
    static public String getJarName(Class aClass)
    {
        if (aClass == null) 
            return null;

        URL anURL = aClass.getResource(
            aClass.getSimpleName() + ".class");
        if (anURL != null) 
        {
            // For a class in a JAR the URL looks like "jar:file:/x/a.jar!/p/C.class"; the text
            // before "!" is taken. Without "!" the class is not in a JAR.
            if (anURL.toString().indexOf("!") == -1)
                return null;
            String aPath = anURL.toString().substring(0, 
                anURL.toString().indexOf("!"));
            // Drops everything up to the last colon: "jar:file:/x/a.jar" gives "/x/a.jar", and a
            // Windows drive letter is cut off too.
            aPath = aPath.substring(aPath.lastIndexOf(":") + 1, aPath.length());
            return aPath;
        }      
        
        return null;
    }

    /**
     * @see Utils#getJarName(Class)
     */
    static public String getJarName(Object anObject)
    {
        // A null object throws here rather than returning null.
        Class aClass = anObject.getClass();
        return getJarName(aClass);
    }
    
    /**
     * Validates that a directory name is fully qualified.
     * @param aDirectory
     * @return The fully qualified directory name with a trailing 
     * directory separator, null if the specified directory is invalid
     */
    static public String validateDirectory(String aDirectory)
    {
        if (aDirectory == null) 
            return null;

        try
        {
            // The directory need not exist; only path resolution can fail.
            aDirectory = new File(aDirectory).getCanonicalPath();
            if (!aDirectory.endsWith(File.separator))
                aDirectory += File.separator;

            return aDirectory;
        }
        catch (Exception e) {}
        return null;
    }

    /**
     * Validates that a filename is fully qualified.
     *
     * @param aFileName
     * @return The fully qualified filename without a trailing directory
     * separator, null if the filename is invalid
     */
    static public String validateFileName(String aFileName)
    {
      if (aFileName == null) return null;

      try
      {
          // Canonical form resolves relative parts against the working directory.
          aFileName = new File(aFileName).getCanonicalPath();
          // strip a trailing directory separator
          if (aFileName.endsWith(File.separator)) 
            aFileName = aFileName.substring(0, aFileName.length() - 1);
          return aFileName;
      }
      catch (Exception e) {}

      return null;
    }

    /**
     * Determines whether the provided path is an absolute path.
     * 
     * A path is absolute if it starts with the directory separator, or,
     * on Windows, if its second character is a colon (a drive letter).
     * An example of an absolute path is "c:\events\sbagent.lst" on Windows and
     * "/eventsources.sbagent.lst" on Unix.
     * 
     * An example of a relative path is "sbagent.lst" on all operating systems.
     * 
     * @param path         The path.
     * 
     * @return True if the path is an absolute path, false otherwise.
     */
    public static boolean isAbsolutePath(String path)
    {
        if (path == null)
        {
            return false;
        }
        
        boolean isAbsolutePath = false;
        
        // On "/" systems only a leading "/" counts.
        if (File.separator.equals("/") &&
            path.startsWith(File.separator))
        {
            isAbsolutePath = true;
        }
        else if (File.separator.equals("\\"))
        {
            // begins with the directory separator
            if (path.startsWith(File.separator))
            {
                isAbsolutePath = true;
            }

            // On Windows a second character ":" counts as a drive letter, so "c:" and "c:rel" are
            // both absolute.
            if (path.length() >= 2)
            {
                // check for c:
                if (path.substring(1, 2).equals(":"))
                    isAbsolutePath = true;
            }
        }  
        
        return isAbsolutePath;
    }
    
}
