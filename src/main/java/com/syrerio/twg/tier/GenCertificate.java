/*
 * Creates a fresh RSA key pair with a self-signed certificate in a keystore under the CIM data
 * directory, then records the keystore password and alias in an encrypted credential file that
 * ExportCertificate reads. Up to four positional arguments override the keystore file name,
 * credential file name, alias and password. Directories are created, any old keystore is deleted,
 * and a distinguished name is built from the local IP and the current time. On OS/400 keytool runs
 * as two child processes, -genkey then -selfcert; elsewhere KeyTool.main is called twice in this
 * JVM. The credential file is written in both cases.
 */
package com.syrerio.twg.tier;

import com.ibm.crypto.tools.KeyTool;
import com.syrerio.twg.libs.PasswordBasedCipher;
import com.syrerio.twg.libs.TWGEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 Generate the CIM certificates and keystore for use 
 with Tier1 
*/
public class GenCertificate
 {
     private final static String UTF_8 = "UTF-8";
     private static ResourceBundle certBundle = null;
     private final static String CERT_BUNDLE="com.syrerio.twg.tier.TieredResources";  

    // 5 years which is 5*365 = 1825
    private final static String validindays = "1825";


    public static void main( String [] args ){
        
      String alias = "secureclient"; //$NON-NLS-1$
      String keyStoreFileName = "ibmd_cert.jks"; //$NON-NLS-1$
      String keyCredentialFileName = "key.credential"; //$NON-NLS-1$

      char[] pswd = {'c','h','a','n','g','e','m','e'};
        
        // The argument position decides which default it replaces, e.g. the two arguments a.jks
        // b.cred set the keystore and credential names and keep the default alias and password;
        // arguments past the fourth are ignored.
        for( int i=0; i < args.length; i++ ){
            switch( i ){
                
                case 0:
                    keyStoreFileName = args[i];
                    break;
                case 1:
                    keyCredentialFileName = args[i];
                    break;
                case 2:
                    alias = args[i];
                    break;
                case 3:
                    pswd = new char[args[i].length()];
                    args[i].getChars(0, args[i].length(), pswd, 0);
                    break;
                
            }   
        }
        
        try {
            
            // Requires seven or more characters: six is rejected, and the eight-character default
            // passes.
            if (pswd.length <=6){
                System.out.println("Password must be more than 6 characters");           
                return;
            }
        }
        catch( MissingResourceException mre ){
            mre.printStackTrace();
            return;
        }

        // Create the trust store directory under data/cim/truststore
        String truststoredir = TWGEnvironment.getDataDirectory()+File.separator+"cim"+File.separator;
        File trustdir = new File( truststoredir );
        // mkdirs creates missing parents too; it returns false when the directory already exists,
        // which is the normal case on a rerun.
        boolean ret = trustdir.mkdirs();
        truststoredir = truststoredir +"truststore" + File.separator;
        trustdir = new File( truststoredir );
        ret = trustdir.mkdirs();


        // Now create the key-store directory
        String keystoredir = TWGEnvironment.getDataDirectory()+File.separator+"cim"+File.separator;
        keystoredir = keystoredir +"keystore" + File.separator;
        File keydir = new File( keystoredir );
        ret = keydir.mkdirs();

       File f = new File (keystoredir+keyStoreFileName);
       // Removes an old keystore so -genkey starts from an empty file instead of failing on an
       // alias that already exists.
       if( f.exists() ){
           f.delete();
       }

	String addr = null;
	try {
            // The local IP goes into the certificate's common name; if the host name cannot be
            // resolved the literal "host" is used instead.
            addr = InetAddress.getLocalHost().getHostAddress();	
            addr = addr.trim();
	}
	catch (UnknownHostException uhe) {
	     uhe.printStackTrace();
	     addr = "host";
	}
	String randomData = new Long(System.currentTimeMillis()).toString();

	if (TWGEnvironment.isOS400()) {
		try {
		    new String(pswd);
		    String[] gencmd = {		    "keytool", 
							    "-genkey", 
							    "-alias", 
							    alias,
							    "-keyalg",
							    "RSA", 
							    "-keystore ",
							    keystoredir+keyStoreFileName,
							    "-dname",
							    "cn=IBM Director on "+addr+" "+
							    randomData+",ou=IBM Corporation,o=Director Development,L=RTP,S=NC,C=US",
							    "-validity", 
							    validindays,
							    "-keypass",  
							    new String(pswd),
							    "-storepass", 
							    new String(pswd)
				    };

		    String[] scertcmd = {	    "keytool", 
							    "-selfcert", 
							    "-validity", 
							    validindays,
							    "-alias", 
							    alias,
							    "-keystore ",
							    keystoredir+keyStoreFileName,
							    "-keypass",  
							    new String(pswd),
							    "-storepass", 
							    new String(pswd)
				    };
		    StringBuffer outputBuffer = new StringBuffer();
		    StringBuffer errorBuffer = new StringBuffer();

		    int rc=0;
		    // Unlike ExportCertificate, no environment array is passed, so the child inherits this
		    // JVM's environment.
		    Process proc = Runtime.getRuntime().exec(gencmd);
		    // In order to read a potentially large amount of output from the process we
		    // must do this in threads since otherwise we can deadlock on writes to stdout
		    CertStreamReaderThread outputThread = new CertStreamReaderThread(proc.getInputStream(), outputBuffer);
		    CertStreamReaderThread errorThread = new CertStreamReaderThread(proc.getErrorStream(), errorBuffer);
		    outputThread.start();
		    errorThread.start();
		    rc = proc.waitFor();
		    outputThread.join();
		    errorThread.join();

		    if (rc  != 0 ){
			System.out.println( "GenCertificate:  Error generating certficates for use with Tier 1 systems.\n" );
			System.out.println( "GenCertificateProcess: rc = "+rc );
			System.out.println( "GenCertificateProcess output:\n" + outputBuffer.toString());
			System.out.println( "GenCertificateProcess error:\n" + errorBuffer.toString());

		    }  else {
			// Self-signing runs only after -genkey exited with 0, since it needs the key entry
			// stored under the alias.
			proc = Runtime.getRuntime().exec(scertcmd);
				// In order to read a potentially large amount of output from the process we
				// must do this in threads since otherwise we can deadlock on writes to stdout
				outputThread = new CertStreamReaderThread(proc.getInputStream(), outputBuffer);
				errorThread = new CertStreamReaderThread(proc.getErrorStream(), errorBuffer);
				outputThread.start();
				errorThread.start();
				rc = proc.waitFor();
				outputThread.join();
				errorThread.join();

				if (rc  != 0 ){
					System.out.println( "GenCertificate:  Error self-certifying certficates for use with Tier 1 systems.\n" );
					System.out.println( "GenCertificateProcess: rc = "+rc );
					System.out.println( "GenCertificateProcess output:\n" + outputBuffer.toString());
					System.out.println( "GenCertificateProcess error:\n" + errorBuffer.toString());
				}
			}
		}
		catch (IOException iox) {
			System.out.println( "GenCertificate:  IOException generating certficates for use with Tier 1 systems." );
			iox.printStackTrace();
		}
		catch (InterruptedException intx ) {
			System.out.println( "GenCertificate:  InterruptedException generating certficates for use with Tier 1 systems." );
		}
	}
        else {
		String[] keytoolgenargs = {		"-genkey", 
							"-alias", 
							alias,
							"-keyalg",
							"RSA", 
							"-keystore ",
							keystoredir+keyStoreFileName,
							"-dname",
							"cn=IBM Director on "+addr+" "+
							randomData+",ou=IBM Corporation,o=Director Development,L=RTP,S=NC,C=US",

							"-validity", validindays,
							"-keypass", 
							new String(pswd),
							"-storepass", 
							new String(pswd)
					};

		KeyTool.main(keytoolgenargs);
		String[] keytoolselfargs = {		"-selfcert", 
							"-validity", 
							validindays,
							"-alias", 
							alias,
							"-keystore ",
							keystoredir+keyStoreFileName,
							"-keypass",  
							new String(pswd),
							"-storepass", 
							new String(pswd)
					};

		// Runs only after the in-process -genkey call returns; both calls use the same alias,
		// keystore path and passwords.
		KeyTool.main(keytoolselfargs);
	}

        // This must match the cipher password ExportCertificate decrypts with, or the credential
        // file cannot be read back.
        char[] cipherPassword = {'p','l','a','c','e','h','l','d'};
         
        try {
            byte[] aliasBytes = alias.getBytes(UTF_8);
            byte[] encryptedAlias = PasswordBasedCipher.encrypt(aliasBytes,0, aliasBytes.length, cipherPassword );
            
            String pwdString = new String( pswd );
            byte[] pwdBytes =  pwdString.getBytes(UTF_8);

            pwdString = null;
            byte[] encryptedPwd = PasswordBasedCipher.encrypt(pwdBytes, 0, pwdBytes.length, cipherPassword );
            
            // Overwrites the cipher password characters with spaces once both values are
            // encrypted, so the array no longer holds them.
            for (int i=0; i < cipherPassword.length;i++){
                cipherPassword[i] = ' ';
            }
            cipherPassword = null;
                
            // Write the encrypted password and alias, each prefixed by its length
            
            File credential = new File(keystoredir+keyCredentialFileName);
            // Mode rw opens an existing file without truncating it; ExportCertificate reads only
            // the two length-prefixed fields, so any older bytes past them are not read.
            RandomAccessFile handle = new RandomAccessFile( credential, "rw" );
            // RandomAccessFile.write(int) stores only the low eight bits, so each encrypted field
            // must stay under 256 bytes for ExportCertificate's single-byte read to get the right
            // length; e.g. 24 bytes of ciphertext are written as the byte 24 followed by those 24
            // bytes.
            handle.write( encryptedPwd.length );
            handle.write( encryptedPwd );
            handle.write( encryptedAlias.length );
            handle.write( encryptedAlias );
            handle.close();
        }
        catch (UnsupportedEncodingException uee ){
            uee.printStackTrace();
        }
        catch (IOException ioe ) {
            ioe.printStackTrace();
        }
        

    }

}
