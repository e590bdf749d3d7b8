package nl.ixvanex.tcpconns.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * A thread-safe seeder for java.security.SecureRandom.<br><br>
 * SRNGSeeder keeps a 4096 byte seed, which is stored in a seed file on disk
 * (by default in the user's home directory). The seed is remixed with data
 * from /dev/random, the Hotbits web service (when a new seed file is
 * created), the seed file, SHA-512 and Whirlpool digests and two rounds of
 * AES/CFB/NoPadding encryption.<br><br>
 * SRNGSeeder's chief method is <i>newSecureRandom()</i> which creates a
 * new java.security.SecureRandom, seeded with the current seed.
 */
public class SRNGSeeder
{
    /**
     * @category (3) PROTECTED CLASS FIELDS
     */
    // a Secure Random Number Generator
    // for seeding the bootstrap SRNG
    protected SecureRandom fSecureRandom = new SecureRandom();
    
    // the seed for new java.security.SecureRandom instances
    protected byte[] fSeed = new byte[4096];
    
    // the fully qualified filename of the current seed on disk
    protected String fSeedFileName = null;
    
    /**
     * @category (4) CONSTRUCTORS
     */
    // default: seed file in the user's home directory
    public SRNGSeeder()
    {
        // call the real constructor
        initialize(null);
    }
    
    // use the given seed file
    public SRNGSeeder(String seedFileName)
    {
        // call the real constructor
        initialize(seedFileName);
    }
    
    /**
     * @category (5) INITIALIZATION ROUTINES
     */
    private void initialize(String seedFileName)
    {
        try
        {
            // The provider is registered before any "BC" lookup below; a failure here is swallowed
            // by the outer catch, leaving fSeed all from fSecureRandom.
            Security.addProvider(new BouncyCastleProvider());
            
            // initial seed
            fSecureRandom.nextBytes(fSeed);
            
            // determine the seed file location
            fSeedFileName = seedFileName;
            if (seedFileName == null)
            {
                // no file seed location given, so default to
                // a seed file in the current user's home directory
                String userDirectoryName = Utils.getUserHome() +
                    ".tcpconns" + File.separator + "random";
                File aFile = new File(userDirectoryName);
                if (! aFile.exists())
                    aFile.mkdirs();

                fSeedFileName = userDirectoryName + File.separator +
                    "tcpconns.rnd";
            }
            
            // Random filler so the 1024 bytes before and after the read window still vary when a
            // read returns fewer bytes than asked.
            byte[] theData = new byte[4096];
            fSecureRandom.nextBytes(theData);
            InputStream anInputStream = null;
            RandomAccessFile aRandomAccessFile = null;
            
            // try to use seed file; if not available, create it
            File aFile = new File(fSeedFileName);
            // Only a missing file is created and filled; an existing file is read and then
            // overwritten with the remixed seed.
            if (! aFile.exists())
            {
                try
                {
                    // create new seed file
                    aFile.createNewFile();
                    
                    try
                    {                    
                        aRandomAccessFile = new RandomAccessFile(aFile, "rw");

                        // The file is always exactly 4096 bytes, matching fSeed.length, so a later
                        // read finds data at the offsets used below.
                        aRandomAccessFile.setLength(4096);
                        aRandomAccessFile.seek(0);
                        aRandomAccessFile.write(theData);

                        // add Hotbits
                        anInputStream = (new URL(
                            "https://www.fourmilab.ch/cgi-bin/uncgi/" +
                            "Hotbits?nbytes=2048&fmt=bin")).openStream();
                        // At most 2048 bytes land in theData[1024..3071]; read may return fewer,
                        // and the rest keeps the random filler.
                        anInputStream.read(theData, 1024, 2048);
                        addRandom(theData);

                        // store seed on disk
                        aRandomAccessFile.seek(0);
                        // Written after addRandom(theData), so the file holds the remixed seed,
                        // not the raw filler written just above.
                        aRandomAccessFile.write(fSeed);
                    }
                    finally
                    {
                        try 
                        {
                            // If the RandomAccessFile was never opened this throws on null; the
                            // empty catch absorbs it.
                            aRandomAccessFile.close();
                        } catch (Exception e2) {};
                        try 
                        {
                            // the web service's stream, when it was opened
                            anInputStream.close();
                        } catch (Exception e2) {};
                    }
                }
                catch (Exception e1) {};
            }
            else
            {
                File aUserSeedFile = new File(fSeedFileName);
                
                // use the seed file, then rewrite it                
                try
                {
                    try
                    {                    
                        // add the seed file
                        anInputStream = new FileInputStream(aUserSeedFile);
                        // Reads up to 2048 bytes of the existing file into theData[1024..3071],
                        // the same window as the network branch.
                        anInputStream.read(theData, 1024, 2048);
                        addRandom(theData);
                        
                        // store seed on disk
                        aRandomAccessFile = new RandomAccessFile(aFile, "rw");

                        // The seed file is rewritten with the new seed so the next run does not
                        // start from the same bytes.
                        aRandomAccessFile.setLength(4096);
                        aRandomAccessFile.seek(0);
                        aRandomAccessFile.write(fSeed);                    
                    }
                    finally
                    {
                        try 
                        {
                            anInputStream.close();
                        } catch (Exception e2) {};
                        try 
                        {
                            aRandomAccessFile.close();
                        } catch (Exception e2) {};
                    }
                }
                catch (Exception e1) {};
            }
            
            // A last mix with fresh SecureRandom data, /dev/random and digests, whichever branch
            // ran.
            addRandom();
        }
        catch (Exception e2) {};
    }
    
    /**
     * Mixes /dev/random and digests of the current seed into the seed.
     */
    protected void addRandom()
    {
        // A new generator per call; addRandom(byte[]) below draws its IVs and second key from it.
        fSecureRandom = new SecureRandom();
        
        // fill up a buffer with randomness from a number of sources
        byte[] theData = new byte[4096];        
        
        fSecureRandom.nextBytes(theData);
        InputStream anInputStream = null;
        
        try
        {
            try
            {
                try
                {
                    // add /dev/random
                    File aFile = new File("/dev/random");
                    if (aFile != null && aFile.exists())
                    {
                        anInputStream = new FileInputStream(aFile);
                        // Up to 16 bytes into theData[3..18]; any failure keeps the SecureRandom
                        // filler, and a missing device is skipped.
                        anInputStream.read(theData, 3, 16);
                    }
                } catch (Exception e2) {};

                // SHA-512 yields 64 bytes, copied to theData[34..97], which does not overlap the
                // /dev/random window.
                MessageDigest aMessageDigest = MessageDigest.getInstance(
                    "SHA-512", "BC");
                aMessageDigest.update(fSeed);
                byte[] theDigest = aMessageDigest.digest();

                // add the digest of the seed to the buffer
                System.arraycopy(theDigest, 0, theData, 34, theDigest.length);

                // Hashes the whole buffer, including the seed digest, and writes 64 Whirlpool
                // bytes into fSeed[128..191]; an error here leaves fSeed unchanged before the
                // final mix.
                aMessageDigest = MessageDigest.getInstance("Whirlpool", "BC");
                aMessageDigest.update(theData);
                theDigest = aMessageDigest.digest();
                
                // add the digest of the buffer to the fSeed buffer
                System.arraycopy(theDigest, 0, fSeed, 128, theDigest.length);
            }
            finally
            {
                try
                {
                    // Throws on null when /dev/random was not opened; the empty catch absorbs it.
                    anInputStream.close();
                } catch (Exception e2) {};
            }
        }
        catch (Exception e1) {};
        
        // Runs even if the digest steps failed, so theData always feeds the key.
        addRandom(theData);
    }
    
    // adds randomness to the fSeed buffer
    public synchronized void addRandom(byte[] theData)
    {
        // Repeated per call so this public method works on its own; an error anywhere leaves fSeed
        // unchanged.
        Security.addProvider(new BouncyCastleProvider());
        try
        {
            // encrypt the seed with the given data
            Cipher anAESCipher = null;

            // this is our plain text buffer
            byte[] theCipherText = null;
            // A copy, so fSeed keeps its old value until the final arraycopy.
            byte[] theClearText = new byte[fSeed.length];
            System.arraycopy(fSeed, 0, theClearText, 0, fSeed.length);

            // build the key from the passed in data
            MessageDigest aMessageDigest = MessageDigest.getInstance(
                "SHA-256", "BC");
            // SHA-256 gives 32 bytes, so the key is AES-256 whatever the length of theData, and an
            // empty array still yields a key.
            aMessageDigest.update(theData);
            byte[] theDigest = aMessageDigest.digest();

            SecretKeySpec aSecretKeySpec = new SecretKeySpec(
                theDigest, "AES");
            // 16 bytes, one AES block, as CFB requires.
            byte[] theIV = new byte[16];
            fSecureRandom.nextBytes(theIV);
            IvParameterSpec anIvParameterSpec = new IvParameterSpec(theIV);

            // set up a Cipher that encrypts all fSeed's bits twice

            anAESCipher = Cipher.getInstance(
                "AES/CFB/NoPadding", "BC");                

            // CFB with NoPadding keeps the length: 4096 bytes in give 4096 bytes out, so the final
            // copy fills fSeed exactly.
            anAESCipher.init(Cipher.ENCRYPT_MODE, aSecretKeySpec, 
                anIvParameterSpec);

            ByteArrayOutputStream aByteArrayOutputStream = 
                new ByteArrayOutputStream();
            ByteArrayInputStream aByteArrayInputStream = 
                new ByteArrayInputStream(theClearText);
            CipherInputStream aCipherInputStream = 
                new CipherInputStream(aByteArrayInputStream, anAESCipher);

            int ch;
            while((ch = aCipherInputStream.read()) >= 0) 
                aByteArrayOutputStream.write(ch);

            aCipherInputStream.close();

            // the ciphertext
            theCipherText = aByteArrayOutputStream.toByteArray();

            // The first ciphertext becomes the input of the second round.
            theClearText = theCipherText;
            theCipherText = null;

            // encrypt again with a random key and IV
            fSecureRandom.nextBytes(theDigest);
            aSecretKeySpec = new SecretKeySpec(theDigest, "AES");
            fSecureRandom.nextBytes(theIV);
            anIvParameterSpec = new IvParameterSpec(theIV);

            anAESCipher.init(Cipher.ENCRYPT_MODE, aSecretKeySpec, 
                anIvParameterSpec);

            aByteArrayOutputStream = new ByteArrayOutputStream();
            aByteArrayInputStream = new ByteArrayInputStream(theClearText);
            aCipherInputStream = new CipherInputStream(aByteArrayInputStream, 
                anAESCipher);

            while((ch = aCipherInputStream.read()) >= 0) 
                aByteArrayOutputStream.write(ch);

            aCipherInputStream.close();

            // the ciphertext
            theCipherText = aByteArrayOutputStream.toByteArray();


            // put this newly encrypted data in place
            System.arraycopy(theCipherText, 0, fSeed, 0, fSeed.length);
        }
        catch (Exception e1) {};
    }
    
    /**
     * @category (6) generation
     * @return A java.security.SecureRandom seeded with the renewed seed.
     * @see java.security.SecureRandom
     */
    public synchronized SecureRandom newSecureRandom()
    {
        // The seed is remixed before each instance, so two calls never reuse the same seed bytes.
        addRandom();
        // The constructor seeds from the given bytes.
        return new SecureRandom(fSeed);          
    }
    
    /**
     * @category (7) alternate generation routine
     * Fills <i>bytes</i> with random bytes from a new SecureRandom.
     * @throws IOException
     */
    public synchronized void nextBytes(byte[] bytes) throws IOException
    {
        // A new instance per call, so each fill comes from a freshly remixed seed.
        SecureRandom aSecureRandom = newSecureRandom();
        aSecureRandom.nextBytes(bytes);
        aSecureRandom = null;
    }
}
