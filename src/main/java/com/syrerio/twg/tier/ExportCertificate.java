/*
 * Prints the certificate stored under a given alias in the CIM keystore, in RFC text form, to
 * standard output. The alias and a password of at least six characters come from the command line;
 * the keystore password itself is recovered from the key.credential file that GenCertificate
 * writes, by reading two length-prefixed encrypted fields and decrypting them with the same fixed
 * cipher password. On OS/400 keytool runs as a child process whose output is collected by two
 * CertStreamReaderThread instances; elsewhere KeyTool.main runs in this JVM and prints directly.
 */
package com.syrerio.twg.tier;

import com.ibm.crypto.tools.KeyTool;
import com.syrerio.twg.libs.PasswordBasedCipher;
import com.syrerio.twg.libs.TWGEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 Export the CIM certificate from the keystore for use 
 with Tier1 
*/
public class ExportCertificate
 {
     private final static String UTF_8 = "UTF-8";
     private static ResourceBundle certBundle = null;
     private final static String CERT_BUNDLE="com.syrerio.twg.tier.TieredResources";  


    public static void main( String [] args ){
        
      String alias = null;
      String aliasfromfile = null;
      char[] pswd = null;
        
        try {
            
        // The bundle is loaded once and kept in a static field; a missing bundle or key raises
        // MissingResourceException, which is reported and ends the run.
        if( certBundle == null ){
            certBundle = ResourceBundle.getBundle( CERT_BUNDLE );
        }
        if( args.length < 2) {
            
                System.out.println (certBundle.getString("cert.export.usage"));
                return;
            }
        }
        catch( MissingResourceException mre ){
            System.out.println("Exception : "+mre); //$NON-NLS-1$
            mre.printStackTrace();
            return;
        }

        alias = args[0];
        pswd = new char[args[1].length()];
        args[1].getChars(0, args[1].length(), pswd, 0);
        
        try {
            
            // Six characters is the minimum: a five-character value prints the password message
            // and stops, while six passes.
            if (pswd.length < 6){
                System.out.println(certBundle.getString("cert.export.password"));           
                return;
            }
        }
        catch( MissingResourceException mre ){
            System.out.println("Exception : "+mre); //$NON-NLS-1$
            mre.printStackTrace();
            return;
        }
        byte[] decryptedPwd = null;
        byte[] decryptedAlias = null;
        try{
            char[] cipherPassword = {'p','l','a','c','e','h','l','d'};
            String keystoredir = TWGEnvironment.getDataDirectory()+File.separator+"cim"+File.separator; //$NON-NLS-1$
            keystoredir = keystoredir +"keystore" + File.separator; //$NON-NLS-1$
            File credential = new File(keystoredir+"key.credential");
            // Without the credential file there is no keystore password, so the method ends here
            // with no output at all.
            if( !credential.exists() ) {
                return;
            }
            	RandomAccessFile handle = new RandomAccessFile( credential, "r" );
            	// Layout matches GenCertificate: one byte giving the length, then that many
            	// encrypted bytes, first for the password and then for the alias. read() returns a
            	// single unsigned byte, so a field can be at most 255 bytes long; e.g. a byte 24
            	// is followed by 24 bytes of ciphertext.
            	int length = handle.read();
            	byte[] encryptedPwdBytes = new byte[length];
            	handle.read( encryptedPwdBytes, 0, length );
            	length = handle.read();
            	byte[] encryptedAliasBytes = new byte[length];
            	handle.read( encryptedAliasBytes, 0, length );
            	handle.close();
            
            // Decryption must use the same cipher password GenCertificate encrypted with, or the
            // recovered store password will not open ibmd_cert.jks.
            decryptedPwd = PasswordBasedCipher.decrypt(encryptedPwdBytes,0, encryptedPwdBytes.length, cipherPassword );
            decryptedAlias = PasswordBasedCipher.decrypt(encryptedAliasBytes, 0, encryptedAliasBytes.length, cipherPassword);
            if (TWGEnvironment.isOS400()) {
                try {
		    new String(pswd);
                    // -rfc makes keytool print the certificate as Base64 text between BEGIN and
                    // END lines; with no -file argument it goes to standard output.
                    String[] exportcmd = {		"keytool", 
							"-export", 
							"-alias", 
							alias,
							"-keystore",
                                                        keystoredir+"ibmd_cert.jks",
							"-storepass",
                                                        new String(decryptedPwd),
							"-rfc"
                                            };

                        String [] asciienv = new String[1];
			// Passed as the whole environment of the child, so the keytool process sees this one
			// variable and nothing inherited from this JVM.
			asciienv[0] = "QIBM_CCSID=819";
                  
                    StringBuffer outputBuffer = new StringBuffer();
                    StringBuffer errorBuffer = new StringBuffer();
                
                    int rc=0;
                    Process proc = Runtime.getRuntime().exec(exportcmd, asciienv);
                    // In order to read a potentially large amount of output from the process we
                    // must do this in threads since otherwise we can deadlock on writes to stdout
                    CertStreamReaderThread outputThread = new CertStreamReaderThread(proc.getInputStream(), outputBuffer);
                    CertStreamReaderThread errorThread = new CertStreamReaderThread(proc.getErrorStream(), errorBuffer);
                    outputThread.start();
                    errorThread.start();
                    // Wait for exit first, then join both readers so each buffer holds the
                    // complete stream before it is printed.
                    rc = proc.waitFor();
                    outputThread.join();
                    errorThread.join();

                    // A nonzero exit prints the code plus both captured streams; on success only
                    // standard output, which is the certificate text, is echoed.
                    if (rc  != 0 ){
                        System.out.println( "ExportCertificate:  Error generating certficates for use with Tier 1 systems.\n" );
                        System.out.println( "ExportCertificateProcess: rc = "+rc );
                        System.out.println( "ExportCertificateProcess output:\n" + outputBuffer.toString());
                        System.out.println( "ExportCertificateProcess error:\n" + errorBuffer.toString());
                    }  
		    else {
                        System.out.println(outputBuffer.toString());
		    }
                }
                catch (IOException iox) {
                        System.out.println( "ExportCertificate:  IOException generating certficates for use with Tier 1 systems." );
                        iox.printStackTrace();
                }
                catch (InterruptedException intx ) {
                    System.out.println( "ExportCertificate:  InterruptedException generating certficates for use with Tier 1 systems." );
                }
            }
            else {
                    String[] keytoolgenargs = { "-export", "-alias", alias, 
                                                "-keystore", keystoredir+"ibmd_cert.jks",
                                                "-storepass", new String(decryptedPwd), "-rfc"
                                                };

                    // Runs keytool inside this JVM with the same options, so its output goes
                    // straight to this process's standard output.
                    KeyTool.main(keytoolgenargs);
            }
        }

        catch (UnsupportedEncodingException uee ){
            uee.printStackTrace();
        }
        catch (IOException ioe ) {
            ioe.printStackTrace();
        }
        catch( MissingResourceException mre ){
            mre.printStackTrace();
        }

    }

}
