/*
 * Imports a certificate file into ibmd_cert.jks under the data directory's cim/keystore folder,
 * taking three command-line arguments: certificate file, alias and keystore password. It first
 * checks the password against the one kept encrypted in key.credential beside the keystore, and
 * deletes any entry under the same alias. It then runs keytool as an external command on OS/400,
 * or in-process elsewhere. Afterwards it writes the password and the new alias back to
 * key.credential, each encrypted with PasswordBasedCipher under a fixed char array.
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

public class ImportCertificate {
	private final static String UTF_8 = "UTF-8";
    /**
     * Loaded lazily in main and reused on later calls; a MissingResourceException while loading
     * ends main after a stack trace.
     */
    private static ResourceBundle certBundle = null;
	private final static String CERT_BUNDLE = "com.syrerio.twg.tier.TieredResources";
	
	public ImportCertificate() {}

	public static void main(String args[]) 
	{
      String alias = null;
      String aliasfromfile = null;
	  char[] pswd = null;
	  try
	  {	
        if(certBundle == null)
        	certBundle = ResourceBundle.getBundle(CERT_BUNDLE);


		// Fewer than three arguments prints the usage text and stops; extra arguments are ignored.
		if(args.length < 3)
		{
		   System.out.println(certBundle.getString("cert.import.usage"));
		   return;
		}
	  }
	  catch (MissingResourceException mre)
	  {
		 mre.printStackTrace();
		 return;
	  }

      String filename = args[0];
      alias = args[1];
	  pswd = new char[args[2].length()];
	  args[2].getChars(0,args[2].length(),pswd,0);
	  try
	  {
		// Six characters is the minimum: a five-character password prints the bundle's password
		// message and stops before the keystore is touched.
		if(pswd.length < 6){
          System.out.println(certBundle.getString("cert.export.password"));
		  return;
		}
      }
	  catch (MissingResourceException mre)
	  {
		 mre.printStackTrace();
		 return;
	  }

	  //If the keystore credential exists, determine if the supplied password and alias are the same as the stored ones.  The stored values are obscured by encrypting them with a private password
      byte[] decryptedPwd = null;
      byte[] decryptedAlias = null;
	  
      
	  try
      {
      	
        // Fixed key handed to PasswordBasedCipher both for decrypting and for re-encrypting the
        // credential file; it is blanked with spaces once both values are encrypted below.
        char[] cipherPassword = {'p', 'l', 'a', 'c', 'e', 'h', 'l', 'd'};
        String keystoredir = TWGEnvironment.getDataDirectory() + File.separator + "cim" + File.separator;
        keystoredir += "keystore" + File.separator;
      	  
         //Check to see if the credential file exists first
         File credential = new File(keystoredir + "key.credential");
         // Without an existing key.credential, main returns here, so nothing is imported and no
         // credential is written.
         if(!credential.exists())
            return;
         
         // The file holds two records, password then alias, each a single length byte from read()
         // followed by that many encrypted bytes.
         RandomAccessFile handle = new RandomAccessFile(credential, "r");
         int length = handle.read();
         byte encryptedPwdBytes[] = new byte[length];
         handle.read(encryptedPwdBytes, 0, length);
         length = handle.read();
         byte encryptedAliasBytes[] = new byte[length];
         
         handle.read(encryptedAliasBytes, 0, length);
         handle.close();

	     decryptedPwd =  PasswordBasedCipher.decrypt(encryptedPwdBytes, 0, encryptedPwdBytes.length, cipherPassword);
         decryptedAlias =  PasswordBasedCipher.decrypt(encryptedAliasBytes, 0, encryptedAliasBytes.length, cipherPassword);
         
	     // The supplied password must match the stored one exactly; on a mismatch neither the
	     // keystore nor the credential file is changed.
	     if(!(new String(pswd).equals(new String(decryptedPwd)))) {
	     	System.out.println("Wrong password.");
	        return;
	     }
         
         //Alias already exists.  Remove the certificate/key from the keystore.
         if (alias.equals(new String(decryptedAlias)))
         {
    	   String[] delargs;
    	   // The stored password, equal to the supplied one after the check above, unlocks the
    	   // keystore for the delete.
    	   delargs = new String[] {"-delete", "-alias", alias, "-keystore", keystoredir + "ibmd_cert.jks", "-storepass", new String(decryptedPwd)};
    	   KeyTool.main(delargs);
         }

       // Both branches run the same keytool import with the stored password as key and store
       // password; only OS/400 adds -noprompt and runs keytool as an external command.
       if (TWGEnvironment.isOS400()) { 
           // On OS/400 run keytool as a separate process to import the certificate.
       	
    	   StringBuffer outputBuffer = new StringBuffer();
           StringBuffer errorBuffer = new StringBuffer();
           Process proc;
           int rc = 0;
           String[] importcmd = new String[] {"keytool", "-import", "-noprompt", "-alias", alias, 
      				"-file", filename, "-keypass", new String(decryptedPwd), "-keystore", 
      				keystoredir + "ibmd_cert.jks", "-storepass", new String(decryptedPwd)};
           
           try 
            {
 		    	proc = Runtime.getRuntime().exec(importcmd);
 	            
 	            // Each output stream gets its own reader thread, started before waitFor; both
 	            // threads are joined before their buffers are printed.
 	            CertStreamReaderThread outputThread = 
 	                new CertStreamReaderThread(proc.getInputStream(), outputBuffer);
 	                
 	            CertStreamReaderThread errorThread = 
 	                new CertStreamReaderThread(proc.getErrorStream(), errorBuffer);
 	                
            	outputThread.start();
                errorThread.start();
                
                rc = proc.waitFor();
                
                outputThread.join();
                errorThread.join();
                
                // A non-zero exit code prints the code with the captured output and error text
                // instead of the completion message.
                if ( rc != 0 ) {
                	System.out.println("ImportCertificate:  Error generating certficates " +
               		  				   "for use with Tier 1 systems.\n");
                    System.out.println("ImportCertificateProcess: rc = " + rc);
                    System.out.println("ImportCertificateProcess output:\n" + outputBuffer.toString());
                    System.out.println("ImportCertificateProcess error:\n"  + errorBuffer.toString());
                } else
                    System.out.println(certBundle.getString("cert.complete"));
            } catch (IOException iox) {
                    System.out.println("ImportCertificate:  IOException generating certficates " +
                 			  		   "for use with Tier 1 systems.");
            		iox.printStackTrace();
            } catch ( InterruptedException intx )  {
            		// Neither caught exception stops main: the credential file below is still
            		// rewritten, as it also is after a non-zero exit code.
            		System.out.println("ImportCertificate:  InterruptedException generating certficates " +
        					  		   "for use with Tier 1 systems.");
            } 
       } else  {	                                       
           // Import the certificate
      	  String[] keytoolgenargs = new String[] {"-import", "-alias", alias, 
      				"-file", filename, "-keypass", new String(decryptedPwd), "-keystore", 
      				keystoredir + "ibmd_cert.jks", "-storepass", new String(decryptedPwd)};
		
      	  // Runs keytool inside this JVM.
      	  KeyTool.main(keytoolgenargs);
          System.out.println(certBundle.getString("cert.complete"));
       }
      	                               			
      
	   //Encrypt and store the password and alias for later reference.
	    
	   byte[] aliasBytes = new String(alias).getBytes(UTF_8);
       byte encryptedAlias[] =  PasswordBasedCipher.encrypt(aliasBytes, 0, aliasBytes.length, cipherPassword);
       
       // The password written back is the decrypted stored value, which equals the supplied one at
       // this point.
       String pwdString = new String(new String(decryptedPwd));
       byte[] pwdBytes = pwdString.getBytes(UTF_8);
       pwdString = null;
       
	   byte encryptedPwd[] =  PasswordBasedCipher.encrypt(pwdBytes, 0, pwdBytes.length, cipherPassword);
       for (int i=0; i<cipherPassword.length; i++) 
          cipherPassword[i] = ' ';  
       
       cipherPassword = null;

       String keyCredentialFileName = "key.credential";
	   File keyCredentialFile = new File(keystoredir + keyCredentialFileName);
	   RandomAccessFile outHandle = new RandomAccessFile(keyCredentialFile, "rw");
	   
	   // write(int) keeps only the low eight bits, so each encrypted length must be at most 255 to
	   // read back through the read() calls above.
	   outHandle.write(encryptedPwd.length);
	   outHandle.write(encryptedPwd);
	   outHandle.write(encryptedAlias.length);
	   outHandle.write(encryptedAlias);
	   
	   outHandle.close();
     } 
     catch(UnsupportedEncodingException uee)
	  {
		// Failures here only print a stack trace, after which main returns normally.
		uee.printStackTrace();
	  }
     catch(IOException ioe)
	  {
		ioe.printStackTrace();
	  }
	  catch (MissingResourceException mre)
	  {
		 mre.printStackTrace();
	  }
   }
}
