package com.ibm.usmi.server.security.cts.impl;

import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IMapping;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the <code>@link com.ibm.usmi.server.security.cts.services.IMapping</code> 
 * interface. It encapsulates the security mapping data. 
 * 
 * @see 	com.ibm.usmi.server.security.cts.services.IMapping
 */
public class MappingImpl implements IMapping {

    //sourceIdentity : the source identity for which the mapping needs
    //to be resolved
    private IIdentity srcUserIdentity;

    /**
     * The target identity this mapping is pointed to.
     */
    private IIdentity targetIdentity;

    /**
     *  The identifier of the mapping.
     */
    private String mappingId;

    //optCtxt : the authratzation context.
    private String opContxt;

    /**
     * This is the creator of mapping. This could be used to trace out
     * from where the mapping was created.
     */
    private String mappingCreator;

    /**
     * Target Services set.
     */
    private Set<String> _targetServices = new HashSet<String>();

    /**
     * Type is 1 for ANY_AUTHENTICATED_USER i.e. all users.
     * This is the default mapping for the "Any authenticated user" ACE.
     * Type is  0 for user-specific credentials.
     */
    private int type;

    /**
     * Used as the source class name in entering, exiting and throwing trace calls.
     */
    private static final String CLASS_NAME = MappingImpl.class.getName();

    private static final String PACKAGE_NAME = MappingImpl.class.getPackage().getName(); 

    /**
     * This is to get the logger for the current class.
     */
    static Logger logger=Logger.getLogger(PACKAGE_NAME);

    static{
        // Logger.getLogger never returns null, so this branch does not run.
        if(logger==null)
        {
            logger.finest("Logger initialization failed");
        }
    }

    /**
     * Object ids of the identities, set by the oid constructor; they are independent of the
     * IIdentity fields.
     */
    private long sourceIdentityOid;

    private long targetIdentityOid;

	//Specific constructor which should be used by the other packages.
	public MappingImpl(String id, long srcUserIdentityOid,
	                            long targetIdentityOid, List<String> targetServices, String optCtxt,
	                            String mapCreator){

	    // Unlike the other constructors, entering is called without a level check.
	    String methodName = "MappingImpl(id, srcUserIdentityOid, targetIdentityOid, targetServices, optCtxt, mapCreator)";
	    logger.entering(CLASS_NAME, methodName);

	    mappingId = id;
	    // A CTSException is logged and swallowed, so the rest of the fields are still set and the
	    // object is built anyway.
	    try{
	        this.setSourceIdentityOid(srcUserIdentityOid);
	        this.setTargetIdentityOid(targetIdentityOid);
	        List<String> tgtSrvs = targetServices;
	        // A null list throws NullPointerException here, which the CTSException handler does
	        // not catch.
	        Iterator iter = tgtSrvs.iterator();
	        while(iter.hasNext()) {
	            String trgSrv = (String)iter.next();
	            this.addTargetService(trgSrv);
	        }
	    }
	    catch (CTSException e){
	        logger.throwing(CLASS_NAME, methodName, e);
	    }

	    // Set after the try so they are kept even when an identity setter throws.
	    opContxt = optCtxt;
	    mappingCreator = mapCreator;

	    if ( logger.isLoggable(Level.FINER) )
	        logger.exiting(CLASS_NAME, methodName);
	}

	//Specific constructor which should be used by the other packages.
	public MappingImpl(String id, IIdentity srcUserIdentity,
	                            IIdentity targetIdentity, List<String> targetServices, String optCtxt,
	                            String mapCreator){
	    // Capacity 50 is a starting size; the buffer grows for the longer name.
	    StringBuffer sb = new StringBuffer(50);
	    sb.append("MappingImpl(id, srcUserIdentity, targetIdentity, targetServices, ");
	    sb.append("optCtxt, mapCreator)");
	    String methodName = sb.toString();

	    if ( logger.isLoggable(Level.FINER) )
	        logger.entering(CLASS_NAME, methodName);

	    mappingId = id;
	    try{
	        // Source is set first so type is decided before the target is checked; a null source
	        // throws and leaves both identities unset.
	        this.setSourceUserIdentity(srcUserIdentity);
	        this.setTargetUserIdentity(targetIdentity);
	        List<String> tgtSrvs = targetServices;
	        Iterator iter = tgtSrvs.iterator();
	        while(iter.hasNext()){
	            String trgSrv = (String)iter.next();
	            this.addTargetService(trgSrv);
	        }
	    }
	    catch (CTSException e){
	        logger.throwing(CLASS_NAME, methodName, e);
	    }

	    opContxt = optCtxt;
	    mappingCreator = mapCreator;
	    logger.exiting(CLASS_NAME, methodName);
	}

	//This constructor introduced for one target service per mapping.
	public MappingImpl(String id, IIdentity srcUserIdentity,
	                            IIdentity targetIdentity, String targetService, String optCtxt,
	                            String mapCreator){
	    // Unlike the other constructors, this one never logs exiting.
	    StringBuffer sb = new StringBuffer(50);
	    sb.append("MappingImpl(id, srcUserIdentity, targetIdentity, targetService, ");
	    sb.append("optCtxt, mapCreator)");
	    String methodName = sb.toString();

	    if ( logger.isLoggable(Level.FINER) )
	        logger.entering(CLASS_NAME, methodName);

	    mappingId = id;
	    try{
	        this.setSourceUserIdentity(srcUserIdentity);
	        this.setTargetUserIdentity(targetIdentity);
	        this.addTargetService(targetService);
	    }
	    catch (CTSException e){
	        logger.throwing(CLASS_NAME, methodName, e);
	    }

	    opContxt = optCtxt;
	    mappingCreator = mapCreator;
	}

	/**
	 * Default contructor. As of now just creates an empty
	 * Identity. Here we have to ensure that nobody would
	 * like to use this to set the identities, using the below
	 * methods.
	 *
	 */
	public MappingImpl(){
	    // All fields keep their defaults: null identities, type 0, no target services.
	    String methodName = "Mapping()";
	    if ( logger.isLoggable(Level.FINER) )
	        logger.entering(CLASS_NAME, methodName);
	}

	/**
	 * Generic constructor, which should be used by the internal
	 * classes within this package.
	 * @param srcUserIdentity
	 * @param targetIdentity
	 * @param targetService
	 * @param optCtxt
	 * @param mapCreator
	 */
	public MappingImpl(IIdentity srcUserIdentity, IIdentity targetIdentity,
	                    String targetService, String optCtxt, String mapCreator) {

	    String methodName = "MappingImpl(srcUserIdentity, targetIdentity, targetService, optCtxt, mapCreator)";
	    if ( logger.isLoggable(Level.FINER) )
	        logger.entering(CLASS_NAME, methodName);

	    // A null target service is ignored by addTargetService rather than rejected.
	    try{
	        this.setSourceUserIdentity(srcUserIdentity);
	        this.setTargetUserIdentity(targetIdentity);
	        this.addTargetService(targetService);
        }catch(CTSException e){

            if(logger.isLoggable(Level.FINER))
                logger.throwing(CLASS_NAME, methodName, e);

        }

        opContxt = optCtxt;
        mappingCreator = mapCreator;

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);

    }

    /**
     *This is the api where a mapped name is mapped onto the credential
     * to be used for the target service.
     * @throws CTSException
     */
    public void addTargetService(String targetService) throws com.ibm.usmi.server.security.cts.services.CTSException{
        // Null names are dropped; duplicates collapse because the services live in a HashSet.
        String methodName = "addTargetService(targetService)";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        if(targetService!=null)
            _targetServices.add(targetService);

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);

    }

	/**
	 * This returns all the target services, for which this mapping
	 * could be used to get the user credentials from. against the mapped name.
	 * @return List
	 */
	public List<String> getAllTargetServices() {

	    if (logger.isLoggable(Level.FINER))
	        logger.entering(CLASS_NAME, "getAllTargetServices()");

	    // Returns a copy, so changes to the list do not touch the mapping; the order is
	    // unspecified.
	    java.util.List<String> list = new ArrayList<String>(_targetServices);
	    return list;
	}

	/**
	 * This is to get who created this mapping.
	 * @return String
	 */
	public String getMappingCreator(){

	    if (logger.isLoggable(Level.FINER))
	        logger.entering(CLASS_NAME, "getMappingCreator()");

		return mappingCreator;
	}

	/**
	 * This is the mapping id, which uniquely identifies a mapping
	 * within the security context of the application. This would
	 * be the same as the context Id, which get associated with the
	 * credentials used.
	 *
	 * @return String
	 */
	public String getMappingId()
	{

	    if (logger.isLoggable(Level.FINER))
	        logger.entering(CLASS_NAME, "getMappingId()");

	    return mappingId;
	}

	/**
	 * Currently one of the two types are possible.
	 * @return int
	 */
	public int getMappingType() {

	    if (logger.isLoggable(Level.FINER))
	        logger.entering(CLASS_NAME, "getMappingType()");
	    return type;
	}

	/**
	 * This represents the Operational context in which these
	 * credentials are valid.
	 * @return String
	 */
	public String getOperationalContext(){

	    if ( logger.isLoggable(Level.FINER) )
	        logger.entering(CLASS_NAME, "getOperationalContext()");

	    return opContxt;
	}

	/**
	 * The identifier of the source user.
	 * The user for which the credential mapping has to be done.
	 *
	 * This is the identity of the user.
	 * This is a LocalEntry in the security context.
	 *
	 * @return IIdentity.
	 */
	public IIdentity getSourceUserIdentity(){

	    if ( logger.isLoggable(Level.FINER) )
           	logger.entering(CLASS_NAME, "getSourceIdentity()");

		return srcUserIdentity;
	}

	/**
	 * Returns the given target service if this mapping contains it,
	 * otherwise null.
	 * @return String
	 */
	public String getTargetService(String targetService){
	    if(logger.isLoggable(Level.FINER))
	        logger.entering(CLASS_NAME, "getTargetService()");

	    String foundService = null;
        // Returns the argument itself when present, so the result is either the same string or
        // null.
        if(_targetServices.contains(targetService)){
            foundService = targetService;
        }

	    return foundService;
	}

	/**
	 * This is the target where the mapped name is mapped onto
	 * a real credential.
	 * This is the identity of the user.
	 * Could be Entry/GroupEntry.
	 * @return IIdentity.
	 */
	public IIdentity getTargetUserIdentity()
	{
	    if ( logger.isLoggable(Level.FINER) )
           	logger.entering(CLASS_NAME, "getTargetUserIdentity()");

		return targetIdentity;
	}

	/**
	 * Removes the given target service from this mapping.
	 * @param targetService
	 * @throws CTSException
	 */
	public void removeTargetService(String targetService)
	        throws com.ibm.usmi.server.security.cts.services.CTSException
    {
	    if ( logger.isLoggable(Level.FINER) )
           	logger.entering(CLASS_NAME, "removetargetService()");

	    // Removing a name that is absent does nothing.
	    _targetServices.remove(targetService);
	}

	/**
	 * This is to set who created this mapping. This is not an
	 * API.
	 * @param creatorName
	 */
	private void setMappingCreator(String creatorName){

	    if ( logger.isLoggable(Level.FINER) )
           	logger.entering(CLASS_NAME, "setMappingCreator()");

		// Private and not called within this class.
		mappingCreator = creatorName;
	}

	/**
	 * This defines the Operational context in which these
	 * credentials are valid.
	 * @param opctxt
	 */
	public void setOperationalContext(String opctxt){

	    if ( logger.isLoggable(Level.FINER) )
           	logger.entering(CLASS_NAME, "setOperationalContext()");

	    opContxt = opctxt;
	}

	/**
	 * This is mainly used user.s who would like to create the
	 * security mappings for all the users, and use it for any target service.
	 * @param srcIden
	 * @throws CTSException
	 */
	public void setSourceUserIdentity(IIdentity srcIden)
	        throws com.ibm.usmi.server.security.cts.services.CTSException{

	    String methodName = "setSourceUserIdentity(srcIden)";
	    if ( logger.isLoggable(Level.FINER) )
           	logger.entering(CLASS_NAME, methodName);

	    if(srcIden==null)
	    {
	    	throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING,
	                new Object[] { "The source Identity for mapping can not be null" });
	    }

	    // Sets type 1 for the principal any_authenticated_user in any letter case and 0 otherwise;
	    // getUserPrincipal must not return null.
	    if(srcIden.getUserPrincipal().equalsIgnoreCase("any_authenticated_user")){
	        type = 1;
	    }else{
	        type = 0;
	    }

	    srcUserIdentity = srcIden;

	    if ( logger.isLoggable(Level.FINER) )
           	logger.exiting(CLASS_NAME, methodName);

	}

	/**
	 * Sets target identity. This is to reset the target identity
	 * @param targetUserIdentity
	 * @throws CTSException
	 */
	public void setTargetUserIdentity(IIdentity targetUserIdentity)
	        throws com.ibm.usmi.server.security.cts.services.CTSException
    {
	    String methodName = "setTargetUserIdentity(targetUserIdentity)";

	    if ( logger.isLoggable(Level.FINER) )
           	logger.entering(CLASS_NAME, methodName);

	    if(targetUserIdentity == null)
	    {
	        throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING,
	                new Object[] { "The source Identity for mapping can not be null" });
	    }

	    // Once a target is set, a replacement must have the same authentication registry id, else
	    // CTSException is thrown and the old target is kept.
	    IIdentity oldIdentity = this.getTargetUserIdentity();
	    if(oldIdentity!=null)
	    {
	        logger.finest("The old target Idenetity's authentication registry Id to be updated: " + (oldIdentity.getAuthRegistry()).getRegistryId());

	        logger.finest("The new target Idenetity's authentication registry Id to be updated with: " + (targetUserIdentity.getAuthRegistry()).getRegistryId());

	        // Both identities must have a non-null registry and registry id, or this throws
	        // NullPointerException.
	        if(!(targetUserIdentity.getAuthRegistry()).getRegistryId().equals(oldIdentity.getAuthRegistry().getRegistryId()))
	            throw new  CTSException(CTSException.MSGID_IDENTITY_AUTHENTICATION_REGISTRY_NOT_SAME,
	                    new Object[] { "Target identity does not have common authentication registry" });
	    }
	    targetIdentity = targetUserIdentity;

	    if ( logger.isLoggable(Level.FINER) )
           	logger.exiting(CLASS_NAME, methodName);

	}

    /**
     * Plain accessors with no tracing; the oid fields are separate from the identity objects.
     */
    public long getSourceIdentityOid() {
        return sourceIdentityOid;
    }

    public void setSourceIdentityOid(long sourceIdentityOid) {
        this.sourceIdentityOid = sourceIdentityOid;
    }

    public long getTargetIdentityOid() {
        return targetIdentityOid;
    }

    public void setTargetIdentityOid(long targetIdentityOid) {
        this.targetIdentityOid = targetIdentityOid;
    }

}
