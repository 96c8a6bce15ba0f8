package com.ibm.director.ffdc.events;

import com.ibm.director.ffdc.events.queue.IQueue;
import com.ibm.director.ffdc.events.queue.SimpleQueue;
import com.ibm.director.ffdc.util.FfdcInternalInfo;
import com.ibm.ffdc.config.IncidentForwarder;
import com.ibm.ffdc.util.provider.Incident;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventRouterService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Forwards FFDC incidents to the Director event router and keeps them in a queue while the router
 * service is absent.
 */
public class EventGenerator implements IncidentForwarder{

    private static final String CLASS = EventGenerator.class.getName();
    
    private static final Logger logger = Logger.getLogger(EventGenerator.class.getPackage().getName());

    private IEventRouterService router; 
    
    private BundleContext bc;
    
    private ServiceTracker routerTracker;
    
    //Holds incidents until the event router service becomes available
    private IQueue       tempQueue;
    
    private static final String NORMAL = "NORMAL"; // probe id for informational exceptions
    
    public EventGenerator(BundleContext bc){
    	this.bc = bc;    
    	init();
    }
    /*
     * Initialise the tracker and other parameters
     */
    final private void init(){
        if(logger.isLoggable(Level.FINER)){
        	logger.entering(CLASS, "init") ;
        }
        //Set up the tracker to get the service
		routerTracker = new ServiceTracker(bc, IEventRouterService.class.getName(), new ServiceTrackerCustomizer(){
			public Object addingService(ServiceReference reference) {
				setRouter(reference);
				return router ;
			}
			public void modifiedService(ServiceReference reference, Object service) {
			}
			public void removedService(ServiceReference reference, Object service) {
				setRouter(null);
			}
		});
		routerTracker.open() ;
		tempQueue = new SimpleQueue();
        logger.exiting(CLASS, "init") ;
    }
	/*
	 * Take care of shutdown activities 
	 */
	public void stop() {
		routerTracker.close() ;
		router = null ; 
	}
	/**
	 * This function processes to some extent the reference for the router service
	 * @param reference
	 */
    final protected void setRouter(ServiceReference reference) {
        if(logger.isLoggable(Level.FINER)){
        	logger.entering(CLASS, "setRouter") ;
        }
    	if (reference == null) {
			this.router = null;
		} else {
			this.router = (IEventRouterService) bc.getService(reference) ;
			processBacklog();
		}
        logger.exiting(CLASS, "setRouter") ;
    }
    /**
     * Routine to process the backloged events
     */
    private void processBacklog(){
        if(logger.isLoggable(Level.FINER)){
        	logger.entering(CLASS, "processBacklog") ;
        }
        if(tempQueue == null){
        	//Nothing to do here
        	return ;
        }
        //If the queue size is 0 the nothing to do
        if(tempQueue.size()==0){
        	return ;
        }
        DirectorIncident is = null ;
        // The loop runs until the queue returns null, so it relies on getNext removing each entry.
        while((is = (DirectorIncident) tempQueue.getNext()) != null){
        	generateEvent(is);
        }
        logger.exiting(CLASS, "processBacklog") ;
    }
    
	/**
	 * 
	 * @param incident
	 */
	private void generateEvent(DirectorIncident incident){
        if(logger.isLoggable(Level.FINER)){
        	logger.entering(CLASS, "generateEvent") ;
        }
		//create the event
		IEvent event = EventTools.createEvent(incident) ;
		//Send the event out
		if(router !=null){
			router.queueEvent(event) ;
		}else{
			if(logger.isLoggable(Level.INFO)){
				logger.logp(Level.INFO, CLASS, "generateEvent", "Failed to generate Event. Event routing service is not available.");
			}
		}
        logger.exiting(CLASS, "generateEvent") ;
	}
    /*
	 * Process the exception. Parse the exception handcrafted by trace engine
	 * Generate the event and send it to Director
	 */
	public void process(Incident incident, Throwable throwable) {
        if(logger.isLoggable(Level.FINER)){
        	logger.entering(CLASS, "process") ;
        }
        //Create a DirectorIncident and process
        DirectorIncident is = new DirectorIncident(incident, throwable) ;
        is.init(); //Let this wrapper class process incident and set relevent attributes
        
        //Ignore the internal FFDC Events.
		if(throwable instanceof FfdcInternalInfo){ //only for internal failures
			if(logger.isLoggable(Level.FINE)){
				logger.logp(Level.FINE, CLASS, "process", "Ignoring the FFDC Internal Event." + '('+throwable.getMessage()+')');
			}
			return;
		}
 		if(logger.isLoggable(Level.FINE)){
        	logger.logp(Level.FINE, CLASS, "process", "The probeId is" + incident.getProbeId()) ;
        }
 		//Ignore probeId (i.e., int info events) -- "NORMAL" 
         if(NORMAL.equals(incident.getProbeId())){
     		logger.exiting(CLASS, "process", "non-trusted incident") ;
            return;
        }
		//Put it in a queue in case we dont have a handle to router
		if (router == null){
			//Add to a queue and process when Router is obtained
			addToQueue(is) ;
		} else {
			generateEvent(is) ;
		}
        logger.exiting(CLASS, "process") ;
    }
	private void addToQueue(DirectorIncident incident){
        if(logger.isLoggable(Level.FINER)){
        	logger.entering(CLASS, "addToQueue") ;
        }
		// Re-running init() also opens a second service tracker.
		if(tempQueue == null){
			//queue is not initialized
			init();
		}
		// When the queue is full, new incidents are dropped and older ones are kept.
		if(!tempQueue.isFull()){
			try{
				tempQueue.add(incident);
			}catch(Exception e){
				if(logger.isLoggable(Level.INFO)){
					logger.logp(Level.INFO, CLASS, "addToQueue", "Discarding FFDC events" + e.toString());
				}
			}
		}else{
			//Nothing else can be done. just throw a message and discard 
			//the event message.
			if(logger.isLoggable(Level.INFO)){
				logger.logp(Level.INFO, CLASS, "addToQueue", "Discarding FFDC events since the Queue is FULL") ;
			}
		}
        logger.exiting(CLASS, "addToQueue") ;
	}
}
