/*
 * Watches the validity dates of the certificate in the CIM keystore and raises alert events when
 * it has expired or is close to expiring. publishTypes registers the CIM Certificate/Expire event
 * type and its three detail fields. process re-enqueues itself on the queue timer, reads settings
 * from CertificateExpirationManager.properties and opens the keystore with the credential loaded
 * by ListCertificateCredential. It then compares the certificate's dates with the current time and
 * sends one of two events asynchronously through the server service node; the events differ in the
 * short code passed (1 or 3). Checked exceptions are only logged.
 */
package com.syrerio.twg.tier;

import com.syrerio.twg.alertmgr.TWGBaseEvent;
import com.syrerio.twg.alertmgr.TWGDetail;
import com.syrerio.twg.alertmgr.TWGEventCommand;
import com.syrerio.twg.alertmgr.TWGEventDetail;
import com.syrerio.twg.alertmgr.TWGPublishCommand;
import com.syrerio.twg.alertmgr.TWGPublishDetail;
import com.syrerio.twg.alertmgr.TWGPublishEventType;
import com.syrerio.twg.alertmgr.TWGPublishException;
import com.syrerio.twg.engine.CIMKeyStoreCredential;
import com.syrerio.twg.engine.ListCertificateCredential;
import com.syrerio.twg.engine.TWGQueueElement;
import com.syrerio.twg.engine.TWGQueueTimer;
import com.syrerio.twg.engine.TWGServerServiceNode;
import com.syrerio.twg.libs.MultiLocaleBundle;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.libs.TWGNLSString;
import com.syrerio.twg.log.TWGRas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class Tier1CertificateExpirationManager implements TWGQueueElement
{

   // Keystore information
  private static final String DEFAULT_KEYSTORE  = TWGEnvironment.getDataDirectory() + File.separator + "cim" + File.separator + "keystore" + File.separator + "ibmd_cert.jks";
  /**
   * Optional settings file; when it is missing or unreadable, each setting takes the default given
   * where it is read.
   */
  private static final String MANAGER_PROPERTIES = TWGEnvironment.getDataDirectory() + File.separator + "CertificateExpirationManager.properties";
  /**
   * Hours before expiry at which warnings start; defaults to 240 when unset.
   */
  private static final String ADVANCE_NOTIFY_IN_HOURS = "advance_notify_in_hours";
  /**
   * Seconds between runs of process; defaults to 86400 when unset.
   */
  private static final String POLLING_INTERVAL = "polling_interval";
  
  private static final String NLSBUNDLE = "com.syrerio.twg.tier.TieredResources";
  
  /**
   * Qualifier shared by the published type, its detail definitions and both events process sends,
   * so that all of them line up.
   */
  private static final String EXPIRE_FAILURE_EVENT_QUAL[] = {"Certificate", "Expire"};
  
  /**
   * Captured once at class load; both the published detail labels and the event texts use this
   * locale.
   */
  private static Locale LOCALE = Locale.getDefault();
  
  /**
   * Reassigned at the start of every process call from the same bundle keys that the matching
   * events name.
   */
  private static TWGNLSString toexpire_failure_text = null;
  private static TWGNLSString expired_failure_text = null;
  
   public Tier1CertificateExpirationManager( )
   {
   }

	/**
	 *  <b>publishTypes</b><br>
	 *  Publishes the supported Tier-1 event types
	 */
	public static void publishTypes()
	{
		// The type is sent first and its details second; all three exceptions land in handlers
		// that only log, so a failure sending the type skips the details.
		try
		{
		      String expire_keyword_qual[] = {"Certificate", "Expire"};
		      TWGPublishEventType eventType = new TWGPublishEventType("CIM", EXPIRE_FAILURE_EVENT_QUAL, 
		    		  1, expire_keyword_qual,NLSBUNDLE, 0);
		      TWGPublishCommand type_pub_cmd = new TWGPublishCommand(eventType);				
		      TWGServerServiceNode.GetServiceNode().SendAsynchCommand(type_pub_cmd);

		      // Define event details
		      MultiLocaleBundle bundle = new MultiLocaleBundle(NLSBUNDLE);
	          TWGPublishDetail pd = new TWGPublishDetail("CIM", EXPIRE_FAILURE_EVENT_QUAL, LOCALE);
	          // These three detail names are the ones process attaches to its events; each label
	          // comes from the bundle, with the bracketed name passed as the default.
	          pd.addDetail(new TWGDetail("ExpiringInHours",
	                                   bundle.getString(LOCALE,
	                                                    "ExpiringInHours",
	                                                    "<ExpiringInHours>"),
	                                      "ExpiringInHours",4));
	          pd.addDetail(new TWGDetail("NotValidBefore",
	                                   bundle.getString(LOCALE,
	                                                    "NotValidBefore",
	                                                    "<NotValidBefore>"),
	                                                    "NotValidBefore",9));
	          pd.addDetail(new TWGDetail("NotValidAfter",
	                                   bundle.getString(LOCALE,
	                                                    "NotValidAfter",
	                                                    "<NotValidAfter>"),
	                                                    "NotValidAfter",9));
	                  
	          type_pub_cmd = new TWGPublishCommand(pd);
	          TWGServerServiceNode.GetServiceNode().SendAsynchCommand(type_pub_cmd);
		}
		catch (ServiceNodeException snx)	
		{
			    TWGRas.error(4L, 
	                       "Error sending publish command for console events - " + snx);
		}
		catch (InterruptedException ix)
		{
			    TWGRas.error(4L, 
	                       "Error sending publish command for console events - " + ix);
		}
		catch ( TWGPublishException px )
		{
				TWGRas.error(4L, 
	                       "Error sending publish command for console events - " + px);
		}
	}
   
   
   public void process( int qType )
   {
      
      // Rebuilt on every run, before any setting or certificate is read.
      toexpire_failure_text = new TWGNLSString("CertificateExpireToFailTextTemplate", NLSBUNDLE);
      expired_failure_text = new TWGNLSString("CertificateExpireFailedTextTemplate", NLSBUNDLE);
      
      //Properties
      Properties properties = new Properties();

      // A missing or unreadable settings file is only logged; properties then lacks the keys, and
      // the defaults below apply.
      try
      {
	    	  FileInputStream fis = new FileInputStream(MANAGER_PROPERTIES);
	    	  
	    	  properties.load(fis);
	    		  
	          fis.close();
      }
      catch (FileNotFoundException fnfe)
      {
		TWGRas.debug(72057594037927936L, 
					 "Tier1CertificateExpirationManager:process : File not found exception : " + fnfe);
      }
      catch (IOException ioe)
      {
  	   	TWGRas.debug(72057594037927936L, 
  	   				"Tier1CertificateExpirationManager:process : IO exception : " + ioe);
      }
      
      //Reschedule the timer
	   TWGQueueTimer.enqueue(this, new BigInteger(properties.getProperty(
			   	   POLLING_INTERVAL, "86400")).longValue()*1000, false);
	   
	   // The timer was re-armed just above, before any certificate work, so a failure later in
	   // this run still leaves the next run scheduled; the default 86400 seconds gives a delay of
	   // 86,400,000 ms.
	   TWGRas.debug(72057594037927936L, 
	   				"Tier1CertificateExpirationManager:process : Polling interval set to  : " + 
				 new BigInteger(properties.getProperty(POLLING_INTERVAL, "86400")).longValue()*1000);
	   	   
	  // When a stored credential loads, its password and alias open the keystore; otherwise a
	  // one-space password is used and no alias is set.
	  ListCertificateCredential lcc  = new ListCertificateCredential();      
	  CIMKeyStoreCredential cimKeyStoreCredential = null;

      if (lcc.load()) 
      {
	   	  char[] pswd = new char[lcc.getPassword().length()];
	   	  lcc.getPassword().getChars(0, pswd.length, pswd, 0);
	      
	   	  if(cimKeyStoreCredential == null)
	      {
	          cimKeyStoreCredential  = new CIMKeyStoreCredential(DEFAULT_KEYSTORE, pswd);
	          cimKeyStoreCredential.setKeyAlias(lcc.getAlias());
	      }
      }
      else
      {
	      if(cimKeyStoreCredential == null)
	      {
	         char[]  pswd = {' '};
	         cimKeyStoreCredential = new CIMKeyStoreCredential(DEFAULT_KEYSTORE, pswd);
	      }
      }
      
	   try
	   {
	    	// Exceptions from reading the keystore or the certificate go to the catches at the
	    	// end, which only log, so that run sends no event.
	    	Certificate cert = cimKeyStoreCredential.getCertificate();
	    	
	         X509Certificate x509Cert = (X509Certificate)cert;
	         
	         Date after = x509Cert.getNotAfter();
	         Date before = x509Cert.getNotBefore();
	
	         long aftermilli = after.getTime();
	         long beforemilli = before.getTime();
	
	         long currentmilli = System.currentTimeMillis(); 
	         
	         Date current = new Date(currentmilli);
	
	         // Advance notice in hours becomes milliseconds: the default 240 gives 240*60*60*1000
	         // = 864,000,000 ms, which is ten days.
	         long validmilli = new BigInteger(properties.getProperty(ADVANCE_NOTIFY_IN_HOURS, "240")).longValue();
	         validmilli = validmilli * 60 * 60 * 1000;
	
	         TWGRas.debug(72057594037927936L, 
	  	   				"Tier1CertificateExpirationManager:process : Not valid before : " + before);
	         TWGRas.debug(72057594037927936L, 
	  	   				"Tier1CertificateExpirationManager:process : Not valid after  : " + after);
	         TWGRas.debug(72057594037927936L, 
	 	   				"Tier1CertificateExpirationManager:process : Current date : " + current);
	
	
	         //Is the current date past the expire date
	         if (currentmilli > aftermilli) 
	         {
	              // Once now is past notAfter, the certificate counts as expired; this event
	              // passes the short code 1, both dates as strings and ExpiringInHours set to 0.
	              try
	              {
	      	         TWGRas.debug(72057594037927936L, 
	      	   				"Tier1CertificateExpirationManager:process : Certificate is not valid any more. Generating event.");
	      	         
	      	         TWGBaseEvent event = new TWGBaseEvent("CIM", 
	      	        		 EXPIRE_FAILURE_EVENT_QUAL, (short) 1,
	                                                 ServiceNode.LocalUniqueID(), ServiceNode.LocalUniqueID(),
	                                                 expired_failure_text.toString(),  LOCALE, null, null, 0);
	              
	  	           event.setTextKeywordAndBundleName("CertificateExpireFailedTextTemplate", NLSBUNDLE);
	  	           
	  	           event.addEventDetail(new TWGEventDetail( "NotValidBefore", before.toString()));
	  	           event.addEventDetail(new TWGEventDetail( "NotValidAfter", after.toString()));
	  	           event.addEventDetail(new TWGEventDetail( "ExpiringInHours", 0));

	  	          TWGEventCommand eventCommand = new TWGEventCommand(event);
	  	          TWGServerServiceNode.GetServiceNode().SendAsynchCommand(eventCommand);
	              }
	              catch (ServiceNodeException snx)
	              {
	        	   TWGRas.error(72057594037927936L, 
	        			   "Tier1CertificateExpirationManager:process : Error sending certificate events - " + snx);
	              }
	              catch (InterruptedException ix)
	              {
	        	   TWGRas.error(72057594037927936L, 
	        			   "Tier1CertificateExpirationManager:process : Error sending certificate events - " + ix);
	              }
	         }
	         //Expired date is not past current date yet.  Generate a warning
	         else if (currentmilli > (aftermilli - validmilli)) 
	         {
	              // Reached only when the certificate is not yet expired but now is later than
	              // notAfter minus the advance window, so with the default a warning appears
	              // during the last ten days. Because this is an else-if, an expired certificate
	              // gets the expired event alone.
	              try
	              {
		    	         // Remaining time is truncated to whole hours: 129,600,000 ms left gives
		    	         // 129,600 s, then 2,160 min, then 36 hours, while 59 minutes left gives
		    	         // 0.
		    	         long expiringInHours = aftermilli - currentmilli;
		    	         expiringInHours /= 1000;
		    	         expiringInHours /= 60;
		    	         expiringInHours /= 60;
		    	         
	      	         TWGRas.debug(72057594037927936L, 
	      	   				"Tier1CertificateExpirationManager:process : Certificate will not be valid any more in few days. Generating event.");
	      	         
	      	       // The warning passes the short code 3 and the to-expire text, where the expired
	      	       // event passes 1.
	      	       TWGBaseEvent event = new TWGBaseEvent("CIM", 
	      	    		   EXPIRE_FAILURE_EVENT_QUAL, (short) 3,
	                                                ServiceNode.LocalUniqueID(), ServiceNode.LocalUniqueID(),
	                                                toexpire_failure_text.toString(),  LOCALE, null, null, 0);
	           
	               event.setTextKeywordAndBundleName("CertificateExpireToFailTextTemplate", NLSBUNDLE);
	  	           
	               // Here the dates are passed as Date objects, while the expired branch passes
	               // their toString forms.
	               event.addEventDetail(new TWGEventDetail( "NotValidBefore", before));
	               event.addEventDetail(new TWGEventDetail( "NotValidAfter", after));
	               event.addEventDetail(new TWGEventDetail( "ExpiringInHours", 
	            		   expiringInHours));

	               TWGEventCommand eventCommand = new TWGEventCommand(event);
	               TWGServerServiceNode.GetServiceNode().SendAsynchCommand(eventCommand);
	              }
	              catch (ServiceNodeException snx)
	              {
	        	   TWGRas.error(72057594037927936L, 
	        			   "Tier1CertificateExpirationManager:process : Error sending certificate events - " + snx);
	              }
	              catch (InterruptedException ix)
	              {
	        	   TWGRas.error(72057594037927936L, 
	        			   "Tier1CertificateExpirationManager:process : Error sending certificate events - " + ix);
	              }
	         }
	
	         //Is the current date before the valid date.
	         if (currentmilli < beforemilli) 
	         {
	        	 // Checked separately from the expiry branches and only logged; a not-yet-valid
	        	 // certificate raises no event.
	        	 TWGRas.debug(72057594037927936L, 
	        			 "Tier1CertificateExpirationManager:process : Certificate is not valid yet.");
	         }
	   }
	   catch(NoSuchAlgorithmException nsae)
	   {
		   // Each checked failure is logged at debug level only; no event is sent, and the timer
		   // set earlier still runs process again.
		   TWGRas.debug(72057594037927936L, 
				   		"Tier1CertificateExpirationManager:process : No such algorithm exception:" + nsae);
	   }
	   catch(CertificateException ce)
	   {
		   TWGRas.debug(72057594037927936L, 
		   				"Tier1CertificateExpirationManager:process : Certificate exception:" + ce);
	   }
	   catch(FileNotFoundException fnfe)
	   {
	       TWGRas.debug(72057594037927936L, 
	    		  		"Tier1CertificateExpirationManager:process : File not found exception:" + fnfe);
	   }
	   catch(IOException ioe)
	   {
	       TWGRas.debug(72057594037927936L, 
	    		  		"Tier1CertificateExpirationManager:process : IO exception:" + ioe);
	   }
	   catch(KeyStoreException kse)
	   {
	        TWGRas.debug(72057594037927936L, 
	     		  		"Tier1CertificateExpirationManager:process : Keystore exception:" + kse);
	   }
   }
}
