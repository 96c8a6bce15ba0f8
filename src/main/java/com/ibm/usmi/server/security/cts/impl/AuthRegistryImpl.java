package com.ibm.usmi.server.security.cts.impl;

import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.CTSMessages;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.IIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds the configuration for an authentication registry.
 */
public class AuthRegistryImpl implements IAuthRegistry {

   private String regName = null;
   private String id = null;
   private String registryPort = null;
   private String registryHostname = null;
   private char[] password;
   /**
    * Identities are keyed by their identity id, so two identities with the same id can never both
    * be held.
    */
   private Hashtable<String, IIdentity> identities = new Hashtable<String, IIdentity>();
   /**
    * Maps a target service to whether this registry is its default. A service that has no entry
    * here counts as not default.
    */
   private Hashtable<String, Boolean> defaultRegForService = new Hashtable<String, Boolean>();
   /**
    * Target services mapped to this registry. Being a set, each service is listed at most once.
    */
   private Set<String> services = new HashSet<String>();
   
   private String type;
   private final static String CLASS_NAME = AuthRegistryImpl.class.getName();
   private final static String LOGGER_NAME = "com.ibm.usmi.server.security.cts";
   static Logger logger = Logger.getLogger(LOGGER_NAME);

   /**
    * Default Constructor.
    */
   public AuthRegistryImpl() {
      if (logger.isLoggable(Level.FINEST)) logger.log(Level.FINEST, "Default Constructor for AuthRegistryImpl");
   }

   /**
    * Constructor with specific initialization.
    * @param regName Authentication Registry Name.
    * @param password Password used to lookup credentials for this specified registry.
    * @param type Type of the authentication registry.
    */
   public AuthRegistryImpl(String regName, char[] password, String type) {
      String methodName = "AuthRegistryImpl(regURL, password, type)";
      logger.entering( CLASS_NAME, methodName );
      // The type is set before the try block, so it is kept even if a setter below throws.
      this.type = type;
      // A CTSException from a setter is logged at FINER and then dropped, so the constructor
      // always returns an object. A field whose setter failed keeps its initial value.
      try {
         this.setRegistryURL(regName);
         this.setPassword(password);
      }
      catch (CTSException e) {
         if ( logger.isLoggable( Level.FINER ) ) {
            logger.throwing( CLASS_NAME, methodName, e );
         }
      }
      logger.exiting( CLASS_NAME, methodName );
   }

   /**
    * Constructor with specific initialization.
    * @param id Identity Id to be used when there are multiple identities for a Authentication registry.
    * @param regName Authentication Registry Name.
    * @param password Password used to lookup credentials for this specified registry.
    * @param type Type of the authentication registry.
    */
   public AuthRegistryImpl(String id, String regName, char[] password, String type) {
      String methodName = "AuthRegistryImpl(id, regName, password, type)";
      logger.entering( CLASS_NAME, methodName );
      this.id = id;
      this.type = type;
      try {
         this.setRegistryURL(regName);
         this.setPassword(password);
      }
      catch (CTSException e) {
         if ( logger.isLoggable( Level.FINER ) ) {
            logger.throwing( CLASS_NAME, methodName, e );
         }
      }
      logger.exiting( CLASS_NAME, methodName );
   }

   /**
    * Constructor with specific initialization.
    * @param id Identity Id to be used when there are multiple identities for a Authentication registry.
    * @param regName Authentication Registry Name.
    * @param password Password used to lookup credentials for this specified registry.
    * @param type Type of the authentication registry.
    * @param trgtServices target services that this authentication registry is to be a target for.
    */
   public AuthRegistryImpl(String id, String regName, char[] password, String type, List<String> trgtServices) {
      String methodName = "AuthRegistryImpl(id, regName, password, type, trgtServices)";
      logger.entering( CLASS_NAME, methodName );
      this.id = id;
      this.type = type;
      try {
         this.setRegistryURL(regName);
         this.setPassword(password);
         // A null list leaves the service set empty. The services added here get no
         // defaultRegForService entry, so isDefaultRegistryForTargetService returns false for
         // them.
         if (trgtServices != null)
            services.addAll(trgtServices);
      }
      catch (CTSException e) {
         if ( logger.isLoggable( Level.FINER ) ) {
            logger.throwing( CLASS_NAME, methodName, e );
         }
      }
      logger.exiting( CLASS_NAME, methodName );
   }
   
   /**
    * Add credentials for this particular registry.
    * @param identity Identity to add to the list of identities for this registry.
    * @throws CTSException
    */
   public void addIdentity(IIdentity identity) throws CTSException {
      String methodName = "addIdentity(identity)";
      logger.entering( CLASS_NAME, methodName );
      // A null identity is rejected with a CTSException before anything is stored.
      if (identity == null)
         throw new CTSException(CTSException.MSGID_PARM_REQUIRED, new Object[]{CTSMessages.MSGID_IDENTITY_OBJECT_CANNOT_BE_NULL});
      if (identity != null) {
         // An identity whose id is already present is ignored rather than replacing the stored
         // one. The first identity added for an id is kept.
         if (identities.isEmpty()) {
            identities.put(identity.getIdentityId(), identity);
         }
         else if (identities.get(identity.getIdentityId()) == null) {
               identities.put(identity.getIdentityId(), identity);
         }
      }
      logger.exiting( CLASS_NAME, methodName );
   }
   
   /**
    * Add a new target service to this registry.
    * @param targetService Identity of the service that will be added to this registry.
    * @param isDefault Is this target service being mapped to its default authentication registry.
    * @throws CTSException
  */
   public void addTargetService(String targetService, boolean isDefault) throws CTSException {
      String methodName = "addTargetService(targetService, isDefault)";
      logger.entering( CLASS_NAME, methodName );
      // A null service is rejected, since neither table would take it as a key.
      if (targetService == null)
         throw new CTSException(CTSException.MSGID_PARM_REQUIRED, new Object[] {CTSMessages.MSGID_INVALID_TARGETSERVICE});
      // Calling again for the same service overwrites its default flag. The service set is
      // unchanged because it already holds the entry.
      defaultRegForService.put(targetService, isDefault);
      services.add(targetService);
      logger.exiting( CLASS_NAME, methodName );
   }

   /**
    *  Gets all of the identities for this authentication registry object.
    *  @return List of all of the identities.
    */
   public List<IIdentity> getAllIdentities() {
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"getAllIdentities()");
      // The returned list is a new list, so changing it does not change this registry. The
      // identity objects inside are shared, and the order follows the Hashtable's iteration order.
      return new ArrayList<IIdentity>(identities.values());
   }
   
   /**
    *  Gets all of the target services for this authentication registry object.
    *  @return List of all of the target services.
   */
   public List<String> getAllTargetServices()
   {
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"getAllTargetServices()");
      // The returned list is a new list taken from the set, so its order is not defined.
      ArrayList<String> list = new ArrayList<String>(services);
      return list;
   }
   
   /**
    *  Gets the identity object associated with the provided identity id.
    *  @param identityId The id of the identity the caller is looking for.
    *  @return The identity object for the provided identity id, if found. If not found null is returned.
    */
   public IIdentity getIdentity(String identityId)
   {
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"getIdentity()");
      // Hashtable does not accept null keys, so a null identityId throws NullPointerException
      // instead of returning null.
      return (IIdentity)identities.get(identityId);
   }
   
   /**
    *  Returns the password for this authentication registry object.
    *  @return The password for this authentication registry object.
   */
   public char[] getPassword() {
      // The array itself is returned, not a copy, so a caller that changes or clears it changes
      // this registry's password.
      return password;
   }

   /**
    *  Returns the hostname for this authentication registry object.
    *  @return The hostname for this authentication registry object.
   */
   public String getRegistryHostname() {
      return registryHostname;
   }

   /**
    *  Returns the registry's id for this authentication registry object.
    *  @return The registry id for this authentication registry object.
    */
   public String getRegistryId() {
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"getRegistryId()");
      return id;
   }
   /**
    *  Returns the registry port for this authentication registry object.
    *  @return The registry port for this authentication registry object.
   */
   public String getRegistryPort() {
      return registryPort;
   }

   public String getRegistryType() {
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"getRegistryType()");
      return type;
   }
   
   /**
    *  Returns the registry url name for this authentication registry object.
    *  @return The registry url name for this authentication registry object.
    */
   public String getRegistryURL() {
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"getRegistryURL()");
      return regName;
   }
   
   /**
    * Returns false if one of the target services has the same name as this registry's URL.
    */
   public boolean isShared() throws CTSException {
      // A registry counts as shared unless one of its target services is named exactly like
      // regName. With no services, it is shared.
      boolean shared = true;

      List<String> allServices = getAllTargetServices();
      Iterator iter = allServices.iterator();
      while(iter.hasNext()){
         String service = (String)iter.next();
         // The comparison is case-sensitive. If regName is null it never matches, so the registry
         // is reported as shared.
         if(service.equals(regName)) {
            shared = false;
            break;
         }
      }
      return shared;
   }
   
   /**
    * Return whether this authentication registry is 
    * the default registry for the target service.
    * @param targetService The target service to check if this authentication registry is its default registry.
    * @return Boolean value indicating whether this authentication 
    * registry is the default for the provided target service.
    */
   public boolean isDefaultRegistryForTargetService(String targetService) {
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"isDefaultRegistryForTargetService()");
      Boolean bool = defaultRegForService.get(targetService);
      // A missing entry counts as false. This check avoids unboxing a null Boolean.
      return bool != null && bool;
   }

   /**
    * Check if this authentication registry contains a copy of the identity being
    * checked.
    * @param identity The identity being checked.
    * @return Boolean value indicating whether this authentication 
    * registry contains a copy of the provided identity.
    */
   public boolean isIdentityInRegistry(IIdentity identity) {
      // Identities are matched by id, not by object equality, so a different object with the same
      // id is reported as contained.
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"isIdenitityInRegistry()");
      boolean contains = false;
      if (identity != null) {
         Collection<IIdentity> storedIdenties = identities.values();
         Iterator iter = storedIdenties.iterator();
         while( iter.hasNext() ) {
            IIdentity iden = (IIdentity)iter.next();
            if (iden.getIdentityId().equals(identity.getIdentityId())) {
               contains = true;
               break;
            }
         }
      }
      // The exit is logged without checking FINER, unlike the entry log above.
      logger.exiting(CLASS_NAME,"isIdenitityInRegistry()");
      return contains;
   }
   
   /**
    * This method checks to see if the provided target service is mapped to this authentication registry object.
    * @param targetService The target service that is being checked.
    * @return Boolean value indicating whether the provided target service is mapped to this authentication registry.
    */
   public boolean isTargetServiceInRegistry(String targetService) {
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"isTargetServiceInRegistry()");
      return services.contains(targetService);
   }
   
   /**
    * Removes the identity associated with the provided identity id.
    * @param identityId The id of the identity, associated with this authentication registry 
    * object, to be removed.
    */
   public void removeIdentity(String identityId) throws CTSException {
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"removeIdentity()");
      // Removing an id that is not present has no effect. A null id throws NullPointerException
      // from the Hashtable.
      identities.remove(identityId);
   }

   /**
    * Removes a target service id from this authentication registry object.
    * @param targetService The target service id to be removed.
    */
   public void removeTargetService(String targetService)  
   {
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"removeTargetService()");
      // The service is removed from both the default map and the service set, so the two stay
      // consistent.
      defaultRegForService.remove(targetService);
      services.remove(targetService);
   }
   /**
    *  Sets the password on this authentication registry object.
    *  @param password Password for this authentication registry object.
   */
   public void setPassword(char[] password) throws CTSException {
      // The array reference is stored without copying, so the caller's array and this registry
      // share the same content.
      this.password = password;
   }
   
   /**
    *  Sets the hostname of the registry for this authentication registry object.
    *  @param registryHostname Name of the hostname for the registry that
    *  is associated with this authentication registry object.
   */
   public void setRegistryHostname(String registryHostname) throws CTSException {
      this.registryHostname = registryHostname;
   }

   /**
    *  Sets the port of the registry for this authentication registry object.
    *  @param registryPort Name of the port for the registry that
    *  is associated with this authentication registry object.
   */
   public void setRegistryPort(String registryPort) throws CTSException {
      this.registryPort = registryPort;
   }

   /**
    *  Sets the name of the registry url for this authentication registry object.
    *  @param registryURL Name of the url for the registry that 
    *  is associated with this authentication registry object.
    */
   public void setRegistryURL(String registryURL) throws CTSException {
      if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME,"setRegistryURL()");
      // This value is the registry name that isShared compares against the target services.
      regName = registryURL;
   }
}
