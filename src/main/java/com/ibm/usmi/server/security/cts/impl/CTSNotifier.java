/*
 * Routes change events for auth registries, identities and mappings to registered listeners, and
 * writes security audit records for identity and mapping changes. Listeners register with
 * criteria, and each notify method tests every listener's criteria against the changed object. It
 * wraps each match as a task on one shared timer, so listener calls run later on the timer thread,
 * not in the caller. The listener map guards itself and the timer field in add and remove: the
 * timer is created when the first listener arrives and cancelled when the last one leaves.
 */
package com.ibm.usmi.server.security.cts.impl;

import com.ibm.logging.icl.Level;
import com.ibm.logging.icl.TraceType;
import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.usmi.security.cts.Activator;
import com.ibm.usmi.server.security.cts.services.CTSEvent;
import com.ibm.usmi.server.security.cts.services.CTSListenerCriteria;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.ICTSListener;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IMapping;
import com.ibm.usmi.services.auditing.AuditException;
import com.ibm.usmi.services.auditing.IAuditCategory;
import com.ibm.usmi.services.auditing.IAuditService;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class CTSNotifier
{
	/**
	 * Returns the one shared notifier, created when the class loads, so every caller registers
	 * with and notifies through the same listener map and timer.
	 */
	public static CTSNotifier getInstance()
	{
		return s_instance;
	}

	/**
	 * Private so the instance held in s_instance is the only one.
	 */
	private CTSNotifier()
	{
	}

	/**
	 * A null criteria returns at once and the listener is not added. Adding a listener that is
	 * already registered replaces its criteria, since the map is keyed by listener.
	 */
	public void addListener(ICTSListener listener, CTSListenerCriteria criteria)
	{
		if (criteria == null)
		{
			return;
		}

		synchronized (m_listeners)
		{
			m_listeners.put(listener, criteria);
			// The timer is started only on the move from empty to one listener, and later
			// additions reuse it. Example: adding A then B creates one timer when A is added and
			// none for B.
			if ((m_listeners.size() == 1) && (m_thread == null))
			{
				m_thread = new CTSNotifyThread();
			}
		}
	}

	/**
	 * Removing a listener that is not present changes nothing. When the last one goes, cancelling
	 * the timer also discards notifications still scheduled on it. Clearing the field lets the
	 * next addListener start a fresh timer.
	 */
	public void removeListener(ICTSListener listener)
	{
		synchronized (m_listeners)
		{
			m_listeners.remove(listener);
			if (m_listeners.size() == 0 && m_thread != null)
			{
				m_thread.cancel();
				m_thread = null;
			}
		}
	}

	/**
	 * The notify methods call this first to skip the snapshot and criteria checks when no listener
	 * is registered.
	 */
	public boolean hasListeners()
	{
		int count = 0;
		synchronized (m_listeners)
		{
			count = m_listeners.size();
			return (count > 0);
		}
	}

	/**
	 * Copies the keys under the lock, so callers can loop over them without holding it while
	 * criteria are tested and events queued. The array does not reflect later additions or
	 * removals.
	 */
	public ICTSListener[] getListeners()
	{
		ICTSListener[] listeners = null;
		synchronized (m_listeners)
		{
			listeners = (ICTSListener[]) m_listeners.keySet().toArray(new ICTSListener[m_listeners.size()]);
		}
		return listeners;
	}

	/**
	 * Returns null when the listener has been removed since the snapshot was taken.
	 */
	private CTSListenerCriteria getCriteria(ICTSListener listener)
	{
		synchronized (m_listeners)
		{
			return m_listeners.get(listener);
		}
	}

	/**
	 * Each listener whose criteria accept the registry, tested with a null sapUrl, gets an event
	 * with type code 0 queued on the timer. Delivery happens later on the timer thread.
	 */
	public void notifyAuthRegistryCreate(IAuthRegistry authRegistry)
	{
		if (hasListeners())
		{
			ICTSListener[] listeners = getListeners();
			for (ICTSListener listener : listeners)
			{
				// The map is read here under the lock; a listener removed after the snapshot
				// gives null criteria at this point and is skipped.
				CTSListenerCriteria criteria = getCriteria(listener);
				if (criteria != null && criteria.satisfies(authRegistry, null))
				{
					m_thread.enqueue(new CTSNotification(listener, new CTSEvent(CTSImpl.getInstance(), 0, authRegistry)));
				}
			}
		}
	}

	/**
	 * Same flow as notifyAuthRegistryCreate, with type code 1.
	 */
	public void notifyAuthRegistryDelete(IAuthRegistry authRegistry)
	{
		if (hasListeners())
		{
			ICTSListener[] listeners = getListeners();
			for (ICTSListener listener : listeners)
			{
				CTSListenerCriteria criteria = getCriteria(listener);
				if (criteria != null && criteria.satisfies(authRegistry, null))
				{
					m_thread.enqueue(new CTSNotification(listener, new CTSEvent(CTSImpl.getInstance(), 1, authRegistry)));
				}
			}
		}
	}

	/**
	 * Same flow as notifyAuthRegistryCreate, with type code 2.
	 */
	public void notifyAuthRegistryChange(IAuthRegistry authRegistry)
	{
		if (hasListeners())
		{
			ICTSListener[] listeners = getListeners();
			for (ICTSListener listener : listeners)
			{
				CTSListenerCriteria criteria = getCriteria(listener);
				if (criteria != null && criteria.satisfies(authRegistry, null))
				{
					m_thread.enqueue(new CTSNotification(listener, new CTSEvent(CTSImpl.getInstance(), 2, authRegistry)));
				}
			}
		}
	}

	/**
	 * Unlike the three registry methods above, the criteria are tested against the given sapUrl as
	 * well, and matches get type code 3. The queued event carries only the registry, not the
	 * sapUrl.
	 */
	public void notifyAuthRegistryCreateRelationship(IAuthRegistry authRegistry, String sapUrl)
	{
		if (hasListeners())
		{
			ICTSListener[] listeners = getListeners();
			for (ICTSListener listener : listeners)
			{
				CTSListenerCriteria criteria = getCriteria(listener);
				if (criteria != null && criteria.satisfies(authRegistry, sapUrl))
				{
					m_thread.enqueue(new CTSNotification(listener, new CTSEvent(CTSImpl.getInstance(), 3, authRegistry)));
				}
			}
		}
	}

	/**
	 * Same flow as notifyAuthRegistryCreateRelationship, with type code 4.
	 */
	public void notifyAuthRegistryDeleteRelationshp(IAuthRegistry authRegistry, String sapUrl)
	{
		if (hasListeners())
		{
			ICTSListener[] listeners = getListeners();
			for (ICTSListener listener : listeners)
			{
				CTSListenerCriteria criteria = getCriteria(listener);
				if (criteria != null && criteria.satisfies(authRegistry, sapUrl))
				{
					m_thread.enqueue(new CTSNotification(listener, new CTSEvent(CTSImpl.getInstance(), 4, authRegistry)));
				}
			}
		}
	}

	/**
	 * Queues type code 0 for each listener whose criteria accept the identity. Then, whether or
	 * not any listener exists, it writes an audit record in the "Security" category carrying the
	 * identity's id.
	 */
	public void notifyIdentityCreate(IIdentity identity)
	{
		if (hasListeners())
		{
			ICTSListener[] listeners = getListeners();
			for (ICTSListener listener : listeners)
			{
				CTSListenerCriteria criteria = getCriteria(listener);
				if (criteria != null && criteria.satisfies(identity))
				{
					m_thread.enqueue(new CTSNotification(listener, new CTSEvent(CTSImpl.getInstance(), 0, identity)));
				}
				
			}
		}
		
		// The acting user and address come from the current SecurityContext. When no address is
		// known, host stays null and is passed to the audit service as null.
		InetAddress localhost = null;
		String user = null;
		localhost = SecurityContext.getAddress();
		user = SecurityContext.getCurrent();
       
		 String host = null;
		    if (localhost != null) {
		      host = localhost.getHostName();
		    }
		
		
		    // When no audit service is available, only a finest log line is written and the method
		    // returns normally.
		    IAuditService auditService = Activator.getAuditService();
		    if (auditService != null)
		    {
		    IAuditCategory auditcategory = auditService.getAuditCategory("Security");
		    logger.finest("Got handle to Audit service");
		    // A record is written only when auditing is enabled for the Security category.
		    if (auditService.isAuditingEnabled(auditcategory))
		    {
		      logger.finest("Sending CREDENTIAL_CREATED_RECORD to audit for " + user + "at " + host );
		      try
		      {
		        auditService.audit(auditcategory, auditService.getAuditAction("Security", "CREDENTIAL_CREATED_RECORD"), user,host,
		                           new String[] { identity.getIdentityId() });
		      }
		      catch (AuditException e)
		      {
		        // An audit failure is logged at finest and swallowed, so the caller never sees it
		        // and the notifications already queued still run.
		        logger.finest("Unable to log audit mesage" + e.getMessage());
		      }
		    }
		   
		    }
		    else
		    {
		      logger.finest("audit service is null");
		    }
		  
	}

	/**
	 * Same two steps as notifyIdentityCreate: it queues type code 1 for matching listeners, then
	 * audits a CREDENTIAL_DELETED_RECORD with the identity id.
	 */
	public void notifyIdentityDelete(IIdentity identity)
	{
		if (hasListeners())
		{
			ICTSListener[] listeners = getListeners();
			for (ICTSListener listener : listeners)
			{
				CTSListenerCriteria criteria = getCriteria(listener);
				if (criteria != null && criteria.satisfies(identity))
				{
					
					m_thread.enqueue(new CTSNotification(listener, new CTSEvent(CTSImpl.getInstance(), 1, identity)));
				}
			}
		}
		InetAddress localhost = null;
		String user = null;
		localhost = SecurityContext.getAddress();
		user = SecurityContext.getCurrent();
       
		 String host = null;
		    if (localhost != null) {
		      host = localhost.getHostName();
		    }
		
		
		    IAuditService auditService = Activator.getAuditService();
		    if (auditService != null)
		    {
		    IAuditCategory auditcategory = auditService.getAuditCategory("Security");
		    logger.finest("Got handle to Audit service");
		    if (auditService.isAuditingEnabled(auditcategory))
		    {
		      logger.finest("Sending CREDENTIAL_DELETED_RECORD to audit for " + user + "at " + host );
		      try
		      {
		        auditService.audit(auditcategory, auditService.getAuditAction("Security", "CREDENTIAL_DELETED_RECORD"), user,host,
		                           new String[] { identity.getIdentityId() });
		      }
		      catch (AuditException e)
		      {
		        logger.finest("Unable to log audit mesage" + e.getMessage());
		      }
		    }
		   
		    }
		    else
		    {
		      logger.finest("audit service is null");
		    }
	}

	/**
	 * Same two steps as notifyIdentityCreate, with type code 2 and a CREDENTIAL_MODIFIED_RECORD
	 * audit.
	 */
	public void notifyIdentityChange(IIdentity identity)
	{
		if (hasListeners())
		{
			ICTSListener[] listeners = getListeners();
			for (ICTSListener listener : listeners)
			{
				CTSListenerCriteria criteria = getCriteria(listener);
				if (criteria != null && criteria.satisfies(identity))
				{
					m_thread.enqueue(new CTSNotification(listener, new CTSEvent(CTSImpl.getInstance(), 2, identity)));
				}
			}
		}
		InetAddress localhost = null;
		String user = null;
		localhost = SecurityContext.getAddress();
		user = SecurityContext.getCurrent();
       
		 String host = null;
		    if (localhost != null) {
		      host = localhost.getHostName();
		    }
		
		
		    IAuditService auditService = Activator.getAuditService();
		    if (auditService != null)
		    {
		    IAuditCategory auditcategory = auditService.getAuditCategory("Security");
		    logger.finest("Got handle to Audit service");
		    if (auditService.isAuditingEnabled(auditcategory))
		    {
		      logger.finest("Sending CREDENTIAL_MODIFIED_RECORD to audit for " + user + "at " + host );
		      try
		      {
		        auditService.audit(auditcategory, auditService.getAuditAction("Security", "CREDENTIAL_MODIFIED_RECORD"), user,host,
		                           new String[] { identity.getIdentityId() });
		      }
		      catch (AuditException e)
		      {
		        logger.finest("Unable to log audit mesage" + e.getMessage());
		      }
		    }
		   
		    }
		    else
		    {
		      logger.finest("audit service is null");
		    }
	}

	/**
	 * Criteria are tested against the mapping and matches get type code 0. A
	 * MAPPING_CREATED_RECORD is then audited with the mapping id, using the same audit steps as
	 * notifyIdentityCreate.
	 */
	public void notifyMappingCreate(IMapping mapping)
	{
		if (hasListeners())
		{
			ICTSListener[] listeners = getListeners();
			for (ICTSListener listener : listeners)
			{
				CTSListenerCriteria criteria = getCriteria(listener);
				if (criteria != null && criteria.satisfies(mapping))
				{
					m_thread.enqueue(new CTSNotification(listener, new CTSEvent(CTSImpl.getInstance(), 0, mapping)));
				}
			}
		}
		InetAddress localhost = null;
		String user = null;
		localhost = SecurityContext.getAddress();
		user = SecurityContext.getCurrent();
       
		 String host = null;
		    if (localhost != null) {
		      host = localhost.getHostName();
		    }
		
		
		    IAuditService auditService = Activator.getAuditService();
		    if (auditService != null)
		    {
		    IAuditCategory auditcategory = auditService.getAuditCategory("Security");
		    logger.finest("Got handle to Audit service");
		    if (auditService.isAuditingEnabled(auditcategory))
		    {
		      logger.finest("Sending MAPPING_CREATED_RECORD to audit for " + user + "at " + host );
		      try
		      {
		        auditService.audit(auditcategory, auditService.getAuditAction("Security", "MAPPING_CREATED_RECORD"), user,host,
		                           new String[] { mapping.getMappingId() });
		      }
		      catch (AuditException e)
		      {
		        logger.finest("Unable to log audit mesage" + e.getMessage());
		      }
		    }
		   
		    }
		    else
		    {
		      logger.finest("audit service is null");
		    }
	}

	/**
	 * Same flow as notifyMappingCreate, with type code 1 and a MAPPING_DELETED_RECORD audit.
	 */
	public void notifyMappingDelete(IMapping mapping)
	{
		if (hasListeners())
		{
			ICTSListener[] listeners = getListeners();
			for (ICTSListener listener : listeners)
			{
				CTSListenerCriteria criteria = getCriteria(listener);
				if (criteria != null && criteria.satisfies(mapping))
				{
					m_thread.enqueue(new CTSNotification(listener, new CTSEvent(CTSImpl.getInstance(), 1, mapping)));
				}
			}
		}
		InetAddress localhost = null;
		String user = null;
		localhost = SecurityContext.getAddress();
		user = SecurityContext.getCurrent();
       
		 String host = null;
		    if (localhost != null) {
		      host = localhost.getHostName();
		    }
		
		
		    IAuditService auditService = Activator.getAuditService();
		    if (auditService != null)
		    {
		    IAuditCategory auditcategory = auditService.getAuditCategory("Security");
		    logger.finest("Got handle to Audit service");
		    if (auditService.isAuditingEnabled(auditcategory))
		    {
		      logger.finest("Sending MAPPING_DELETED_RECORD to audit for " + user + "at " + host );
		      try
		      {
		        auditService.audit(auditcategory, auditService.getAuditAction("Security", "MAPPING_DELETED_RECORD"), user,host,
		                           new String[] { mapping.getMappingId() });
		      }
		      catch (AuditException e)
		      {
		        logger.finest("Unable to log audit mesage" + e.getMessage());
		      }
		    }
		   
		    }
		    else
		    {
		      logger.finest("audit service is null");
		    }
	}

	/**
	 * Same flow as notifyMappingCreate, with type code 2 and a MAPPING_MODIFIED_RECORD audit.
	 */
	public void notifyMappingChange(IMapping mapping)
	{
		if (hasListeners())
		{
			ICTSListener[] listeners = getListeners();
			for (ICTSListener listener : listeners)
			{
				CTSListenerCriteria criteria = getCriteria(listener);
				if (criteria != null && criteria.satisfies(mapping))
				{
					m_thread.enqueue(new CTSNotification(listener, new CTSEvent(CTSImpl.getInstance(), 2, mapping)));
				}
			}
		}
		InetAddress localhost = null;
		String user = null;
		localhost = SecurityContext.getAddress();
		user = SecurityContext.getCurrent();
       
		 String host = null;
		    if (localhost != null) {
		      host = localhost.getHostName();
		    }
		
		
		    IAuditService auditService = Activator.getAuditService();
		    if (auditService != null)
		    {
		    IAuditCategory auditcategory = auditService.getAuditCategory("Security");
		    logger.finest("Got handle to Audit service");
		    if (auditService.isAuditingEnabled(auditcategory))
		    {
		      logger.finest("Sending MAPPING_MODIFIED_RECORD to audit for " + user + "at " + host );
		      try
		      {
		        auditService.audit(auditcategory, auditService.getAuditAction("Security", "MAPPING_MODIFIED_RECORD"), user,host,
		                           new String[] { mapping.getMappingId() });
		      }
		      catch (AuditException e)
		      {
		        logger.finest("Unable to log audit mesage" + e.getMessage());
		      }
		    }
		   
		    }
		    else
		    {
		      logger.finest("audit service is null");
		    }
	}

	/**
	 * A Timer has a single background thread that runs queued notifications one at a time, so a
	 * slow listener delays every notification behind it. The true flag makes that thread a daemon,
	 * so it does not keep the JVM running.
	 */
	private class CTSNotifyThread extends Timer
	{
		public CTSNotifyThread()
		{
			super("CTSNotifyThread", true);
		}

		/**
		 * Called only by the notify methods of the outer class, once per matching listener.
		 */
		public void enqueue(CTSNotification notification)
		{
			String methodName = "enqueue";
			try
			{
				if (Log.logger.isEnabled(Level.FINE)) 
					Log.logger.trace(TraceType.NOTE, Level.FINE, this
						.getClass(), methodName,
						"********** enqueue notification type=" + notification.getEvent().getEventType() //$NON-NLS-1$
					);

				// Each notification is scheduled a millisecond after the one before it, or now if that
				// is later, so they run in the order they were enqueued.
				m_lastEnqueueTime = Math.max(System.currentTimeMillis(), m_lastEnqueueTime + 1);
				schedule(notification, new Date(m_lastEnqueueTime));
			}
			catch (Exception e)
			{
				// Timer.schedule throws IllegalStateException once the timer is cancelled or the
				// task is already scheduled. Such failures are logged at ERROR and are not passed
				// on to the notifying caller.
				if (Log.logger.isEnabled(Level.ERROR)) 
					Log.logger.trace(TraceType.NOTE, Level.ERROR, this
						.getClass(), methodName,
						"********** unexpected exception:", e //$NON-NLS-1$
					);
			}
		}

		/**
		 * Milliseconds of the last scheduled notification. It starts at 0, so the first enqueue
		 * uses the current time. Example: two enqueues within the same millisecond t are scheduled
		 * at t and t+1.
		 */
		private long m_lastEnqueueTime;
	}

	/**
	 * One pending delivery of one event to one listener. Each instance is scheduled once, since a
	 * TimerTask cannot be rescheduled.
	 */
	private class CTSNotification extends TimerTask
	{
		public CTSNotification(ICTSListener listener, CTSEvent event)
		{
			m_listener = listener;
			m_event = event;
		}

		public ICTSListener getListener()
		{
			return m_listener;
		}

		public CTSEvent getEvent()
		{
			return m_event;
		}

		/**
		 * Calls the listener on the timer thread. Any Exception is caught and logged, because an
		 * uncaught one would end the Timer thread and drop every notification queued after it.
		 */
		@Override
		public void run()
		{
			String methodName = "run";
			try
			{
				m_listener.handleCTSEvent(m_event);
			}
			catch (Exception e)
			{
				if (Log.logger.isEnabled(Level.ERROR)) 
					Log.logger.trace(TraceType.NOTE, Level.ERROR, this
						.getClass(), methodName,
						"********** unexpected exception:", e //$NON-NLS-1$
					);
			}
		}

		private ICTSListener m_listener;

		private CTSEvent m_event;
	}

	/**
	 * Built during class initialization, so getInstance never returns null.
	 */
	private static CTSNotifier s_instance = new CTSNotifier();

	/**
	 * Set by addListener and cancelled and cleared by removeListener, both while holding the
	 * m_listeners lock. It is null while no listener is registered.
	 */
	private CTSNotifyThread m_thread;

	/**
	 * Maps each registered listener to its criteria. The map is also the lock for every read and
	 * write of itself and for the timer changes in add and remove.
	 */
	private Map<ICTSListener, CTSListenerCriteria> m_listeners = new HashMap<ICTSListener, CTSListenerCriteria>();
	
	  private static final String LOGGER_NAME = "com.ibm.usmi.server.security.cts";
	    /**
	     * java.util.logging logger used for the audit messages, separate from the Log.logger used
	     * by the inner classes.
	     */
	    static Logger logger = Logger.getLogger(LOGGER_NAME);
}
