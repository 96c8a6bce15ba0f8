package com.ibm.usmi.services.monitor;

import com.ibm.sysmgmt.utils.MessageException;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Defines an interface to the Monitor Service.
 */
public interface IMonitorService
{

	// Return codes:
	public static final int SUCCESS  = 0;
	/**
	 * Return codes are plain ints shared with the server side, so each value must stay fixed once
	 * published; a renumbering breaks callers that compare against stored or transmitted codes.
	 */
	public static final int GENERAL_ERROR  = 1;
	/**
	 * GOT_HANDLE and HANDLE_NOT_AVAILABLE report the outcome of a handle request rather than a
	 * failure of the command itself.
	 */
	public static final int GOT_HANDLE  = 2;
	public static final int HANDLE_NOT_AVAILABLE  = 3;
	/**
	 * BAD_HANDLE and INVALID_HANDLE are separate codes with separate values, so callers checking
	 * for a rejected handle must test both.
	 */
	public static final int BAD_HANDLE  = 4;
	public static final int NO_SUPPORT_FOR_CLIENT  = 5;
	/**
	 * UNKNOWN_CMD and UNKNOWN_ERROR sit next to each other; a caller that treats every nonzero
	 * value as failure handles both alike.
	 */
	public static final int UNKNOWN_CMD  = 6;
	public static final int UNKNOWN_ERROR  = 7;
	/**
	 * UNSET_RETURNCODE marks a result that was never filled in, distinct from GENERAL_ERROR, so a
	 * result still holding 8 has not been set to any outcome.
	 */
	public static final int UNSET_RETURNCODE  = 8; 


	/**
	 * Codes 9 through 12 report problems with the command object itself, from a wrong or unknown
	 * object to a failure while deserializing it.
	 */
	public static final int INCORRECT_COMMAND_OBJECT  = 9;
	public static final int UNCAUGHT_EXCEPTION_PROCESSING_COMMAND  = 10; 
	public static final int UNKNOWN_COMMAND_OBJECT  = 11;
	public static final int ERROR_DESERIALIZING_COMMAND_OBJECT  = 12; 


	/**
	 * TIMEOUT and PERMANENT_ERROR are separate codes, so a caller can tell a timed-out request
	 * from a permanent error before choosing to retry.
	 */
	public static final int TIMEOUT= 13;
	public static final int PERMANENT_ERROR = 14;
	public static final int SOURCE_OFFLINE  = 15;
	public static final int INVALID_HANDLE  = 16;
	/**
	 * stopRecording and deleteRecording return INVALID_DATA when the recording is not found, so
	 * this code also means a missing recording there.
	 */
	public static final int INVALID_DATA  = 17; 
	public static final int THRESHOLD_NOT_FOUND  = 18;
	public static final int INVALID_PATH  = 19;
	public static final int INVALID_MOID  = 20;
	public static final int INVALID_VERSION  = 21; 
	/**
	 * Codes 22 through 27 all report alias problems; callers of setAttributeAlias and
	 * deleteAttributeAlias may see any of them.
	 */
	public static final int BAD_ALIAS_ROOT  = 22;
	public static final int BAD_ALIAS_MULTI  = 23; 
	public static final int UNKNOWN_ALIAS  = 24;
	public static final int BAD_SYSTEM_LIST  = 25; 
	public static final int WRONG_ALIAS_TYPE  = 26;
	public static final int BAD_TREE_ALIAS  = 27; 

	/**
	 * stopRecording returns ALREADY_STOPPED when the recording was stopped earlier, so a second
	 * stop is reported rather than treated as success.
	 */
	public static final int ALREADY_STARTED  = 28; 
	public static final int ALREADY_STOPPED  = 29;

	public static final int SECURITY_FAILURE  = 30; 
	public static final int INVALID_TYPE  = 31;
	public static final int LICENSE_FAILURE  = 32; 

	public static final int NO_SESSION  = 33; 
	/**
	 * Codes 34 through 39 cover threshold definition problems, such as a null threshold, a missing
	 * name or a duplicate definition.
	 */
	public static final int NULL_THRESHOLD  = 34; 
	public static final int MISSING_POLICY_SPACE  = 35;
	public static final int MISSING_NUMERIC_STRING_THRESHOLD_DATA_STRUCTURE  = 36;
	public static final int MISSING_THRESHOLD_NAME  = 37;
	public static final int THRESHOLD_ALREADY_DEFINED  = 38;
	public static final int GROUP_OPERATIONS_DISABLED  = 39;

	/**
	 * Codes 40 through 46 cover file and task problems, including reading and writing plan files.
	 */
	public static final int UNABLE_TO_READ_FILE  = 40;
	public static final int UNSUPPORTED_FILE_VERSION  = 41; 
	public static final int WRONG_FILE_TYPE  = 42;
	public static final int INVALID_TASK_NAME  = 43; 
	public static final int TASK_NAME_NOT_UNIQUE  = 44;
	public static final int INSTRUMENTATION_FAILURE  = 45;
	public static final int UNABLE_TO_WRITE_FILE  = 46;
	
	/**
	 * THRESHOLD_ADDED through THRESHOLD_DEACTIVATED describe kinds of threshold change rather than
	 * failures; the reason argument of notifyThresholdChanged is an int of this kind.
	 */
	public static final int THRESHOLD_ADDED  = 60; 
	public static final int THRESHOLD_REMOVED  = 61;
	public static final int THRESHOLD_CHANGED  = 62; 
	public static final int THRESHOLD_DEACTIVATED  = 63;

	/**
	 * NO_UPDATES is 100, well outside the error range, so a range check on the error codes will
	 * not catch it.
	 */
	public static final int NO_UPDATES  = 100;
	
	/**
	 * Codes in the 200 block are server warnings, and codes in the 400 block are system errors.
	 */
	public static final int SERVER_WARNING_SUBSYS_LOAD_FAILED  = 200;
	
	public static final int SYSTEM_ERROR_BAD_AGENT_RESPONSE  = 400;
	public static final int SYSTEM_ERROR_ALIAS_NOT_RESTORED  = 401;
	public static final int SYSTEM_ERROR_ALIAS_RESTORE_EXCEPTION  = 402;
	public static final int SYSTEM_ERROR_COMMAND_EXCEPTION  = 403; 

	/**
	 * Codes in the 500 block are named as system exits, kept apart from ordinary command results;
	 * 504 has no name here.
	 */
	public static final int SYSTEM_EXIT_OBJECT_HANDLE  = 500;
	public static final int SYSTEM_EXIT_INVALID_NODE_MERGE  = 501; 
	public static final int SYSTEM_EXIT_SERVER_INIT_ERROR  = 502;
	public static final int SYSTEM_EXIT_PERSISTENT_DATASTORE_ERROR  = 503;
	public static final int SYSTEM_EXIT_SERVER_RUN_ERROR  = 505;
	

	// Export Format type codes
    public static final int FORMAT_TEXT  = 0;
    /**
     * The export format codes are ints, while exportRecording and exportThresholdPlan take the
     * format as a String, so callers must convert between the two forms.
     */
    public static final int FORMAT_CSV  = 1; 
    public static final int FORMAT_HTML  = 2;
    public static final int FORMAT_XML  = 3;  



	/**
	 * Initiates a request to retrieve the specified attribute's data.
	 * 
	 * @param path	The path for the attribute to be retrieved.
	 * 
	 * @param moid	The moid of the attribute to be retrieved.  If 
	 * 				{@link MonitorConstants#DEFAULT_MOID DEFAULT_MOID}
	 * 				is sent, then the MOID will be retrieved using the 
	 * 				<code>path</code>.
	 *  
	 * @param handle	The client handle associated with session.
	 * 
	 * @return  a monitor attribute object, or <code>null</code>, if an error occurs.
	 */
	IMonAttribute getAttribute(IMonPath path, long moid, long handle);

	/**
	 * Retrieves the monitor attribute path that matches the specified search criteria 
	 * from the Management Module.
	 * 
	 * @param input  The search criteria to use in the lookup.
	 * 
	 * @return the monitor attribute path that matches the specified search criteria.
	 */
	IMonPath getMonPath(List<String> input);

	/**
	 * Retrieves the child nodes of specified alias from the server.  
	 * 
	 * Response to this method is asynchronous and will be returned via the specified
	 * {@link IMonNodeListener node listener}.
	 * 
	 * @param path  The alias of the parent node.
	 * 
	 * @param moids  The handles of the systems.
	 * 
	 * @param locale  The locale to use for looking up IDs.
	 * 
	 * @param admHandle An admin handle to retrieve enum info with.
	 * 
	 * @param listener  The {@link IMonNodeListener node listener} for handling the response.
	 * 
	 * @throws MessageException
	 */
	void getChildNodes(IMonPath path, Set<Long> moids, Locale locale, long admHandle, IMonNodeListener listener) throws MessageException;
	
	
	/**
	 * Frees the specified attribute object maintained on the server.
	 * 
	 * @param ma  The attribute object to be freed.
	 * 
	 * @param handle  The client handle associated with session.
	 * 
	 * @return <code>true</code>, if the monitor attribute was freed.  Otherwise, <code>false</code>
	 *         is returned.
	 */
	public boolean freeAttribute(IMonAttribute ma, long handle);

	/**
	 * Retrieves the descriptions of all the thresholds defined for the management 
	 * module.
	 * 
	 * @param activeOnly Call for enabled thresholds only.
	 * 
	 * @return the descriptions of the management module's thresholds.
	 */
	List<IThreshold> getAllThresholds(boolean activeOnly);
	
	
	/**
	 * Retrieves a threshold for a single resource.  
	 * 
	 * @param activeOnly	If <code>true</code>, then only active thresholds are retrieved.
	 *  
	 * @return  the information describing the threshold, or <code>null</code>, 
	 * if thresholds do not exist.
	 */
	IThreshold getThreshold(boolean activeOnly);
	
	/**
	 * Retrieves the thresholds that have been configured for a particular group.
	 * 
	 * @param handle	A valid agent handle.
	 * 
	 * @param groupName	The group to retrieve thresholds for.
	 * 
	 * @param activeOnly	If <code>true</code>, then only active thresholds are retrieved.
	 * 
	 * @return  thresholds configured for the specified group.  If error occurs or none found,
	 *          <code>null</code> is returned.
	 */
	List<IThreshold> getThresholdInfoForGroup(long handle, IMonPath groupName, boolean activeOnly);
	
	
	/**
	 * Retrieves the thresholds that have been configured for a particular system.
	 * 
	 * @param handle	A valid agent handle.
	 * 
	 * @param systemID	The system to retrieve thresholds for.
	 * 
	 * @param activeOnly	If <code>true</code>, then only active thresholds are retrieved.
	 * 
	 * @return  thresholds configured for the specified system.  If error occurs or none found,
	 *          <code>null</code> is returned.
	 */
	List<IThreshold> getThresholdInfoForSystem(long handle, IMonPath systemID, boolean activeOnly);

	
	/**
	 * Removes one or more threshold from the server.  
	 * 
	 * @param thresh  The threshold description for the threshold to be removed.
	 * @return  a result code.
	 */
	int deleteThreshold(IThreshold thresh); 
	
	/**
	 * Starts a monitor attribute recording.
	 * 
	 * @param ma  The monitor attribute to be recorded.
	 * 
	 * @param interval  The sampling interval, in milliseconds, between attribute samples.
	 * 
	 * @param description A description of the recording.
	 * 
	 * @return a result code.
	 */
	public int startRecording(IMonAttribute ma, long interval, String description);

	/**
	 * Retrieves the summary information for active recordings.
	 * 
	 * @param path	The monitor alias path for the recording.  If specified, then
	 * 				the list is filtered for this specific resource's recordings.
	 * @param aliasList  The list if monitor tree alias paths that the active recording 
	 * 					 descriptions are to be retrieved by.
	 * 
	 * @return the summary information for active recordings.  If no recordings are stored or
	 * 		   an error occurs, then <code>null</code> is returned.
	 */
	public List<IRecordedInfo> getInfoForRecordings(IMonPath path, Set<Long> aliasList);
	
	/**
	 * Retrieves a attribute recording.
	 * 
	 * @param ri  The recording information for retrieve operation.
	 * 
	 * @return  the recording data, or <code>null</code>, if the recording is not found.
	 */
	public IRecordedData getRecording(IRecordedInfo ri);
	
	/**
	 * Stops an active monitor attribute recording.
	 * 
	 * @param toStop The recording information for a recording that is in progress.
	 * 
	 * @return  a result code.  
	 * <ul>
	 * <li>{@link IMonitorService#SUCCESS SUCCESS} 		If successful.
	 * <li>{@link IMonitorService#ALREADY_STOPPED ALREADY_STOPPED}	If recording has already been stopped.
	 * <li>{@link IMonitorService#INVALID_DATA INVALID_DATA} 	If the recording is not found.
	 * </ul>
	 */
	public int stopRecording(IRecordedInfo toStop);

	/**
	 * Delete an active monitor attribute recording.
	 * 
	 * @param toDelete The recording information for a recording to be deleted.
	 * 
	 * @return  a result code.  
	 * <ul>
	 * <li>{@link IMonitorService#SUCCESS SUCCESS} 		If successful.
	 * <li>{@link IMonitorService#INVALID_DATA INVALID_DATA} 	If the recording is not found.
	 * </ul>
	 */
	public int deleteRecording(IRecordedInfo toDelete);

	/**
	 * Exports an active monitor attribute recording.
	 * 
	 * @param fw The file writer to use for writing the exported recording.
	 * @param title	The recording's title.
	 * @param date	The date the recording was started.
	 * @param format	The format to write the export data in.
	 * @param ri	The recording information for a recording to be exported.
	 * 
	 * @return  a result code.  
	 * @throws IOException if there is trouble writing to the file.
	 */
	public int exportRecording(FileWriter fw, String title, String date, String format, IRecordedInfo ri) throws IOException;

	
	/**
	 * Sets monitor attribute information on the server.  This may be used
	 * to create a new threshold or change an existing one.
	 * 
	 * @param ti  The configuration information for the defined threshold.
	 * @return  a result code.
	 */
	int setThreshold(IThreshold ti); 
	
	/** 
	 * Used to set alias' on for one or more resources on the server.
	 * <p>
	 * New aliases created by this method are used in the display portion of the 
	 * display.  If an alias for a resource already exists, then the alias overrides 
	 * that that alias.  If no aliases exist, then the new alias are used unless 
	 * otherwise indicated with the appending flag.
	 * <p>
	 * The server must and will validate an alias before translating it to an 
	 * internal description and storing it away.
	 * 
	 * @param handles	A list of the resource handles to apply the alias to.
	 * @param paths	A list of alias paths.
	 * @param preTerm	A prefix to the alias that indicates what kind of resource
	 * 					the aliases refer to.
	 * @param suffix	A suffix to the alias.
	 * @param append	If <code>true</code>, then the specified aliases are to be appended to 
	 * 					the existing alias configuration.  Otherwise, if an existing alias, 
	 * 					then the existing alias configuration is replaced.
	 * 
	 * @return a status code.
	 */
	int setAttributeAlias(List<Long>  handles, List<IMonPath>  paths, IMonPath preTerm, IMonPath suffix, boolean append);

	/** 
	 * Used to delete an alias configuration from one or more system.
	 * 
	 * @param handles	A list of the resource handles to apply the alias to.
	 * @param preTerm	A prefix to the alias that indicates what kind of resource
	 * 					the aliases refer to.
	 * @param delAll	If <code>true</code>, then all aliases are deleted.
	 * 
	 * @return a status code.
	 *                      
	 */
	int deleteAttributeAlias(List<Long> handles, IMonPath preTerm, boolean delAll);

	
	/**
	 * Starts a session with the monitor service.
	 */
	long startSession(Locale loc, long agentHandle) throws MessageException;
	
	/**
	 * Stops a session with the monitor service.
	 */
	boolean stopSession(long handle);

	/**
	 * Signals the monitor service that a threshold change has happened.
	 * 
	 * @param systemId  The system ID that was changed.
	 * 
	 * @param reason  The type of change to signal.
	 */
	void notifyThresholdChanged(String systemId, int reason);

	/**
	 * Creates a new Export Threshold Plan file on the server.
	 *
	 * @param handle		A valid handle used to perform the file copy.
	 * @param exportFile	The target path for the plan.
	 * @param exportType	What format to use when exporting thresholds.
	 * @param planDescription	A description for the threshold plan file.
	 * 
	 * @return  a result code.
	 */
	int exportThresholdPlan(long handle, String exportFile, String exportType, String planDescription);

	/**
	 * Imports a new Threshold Plan file from the server.
	 *
	 * @param handle		A valid handle used to perform the file copy.
	 * @param importFile	The path for the Threshold Plan file.
	 * @param importType	What format to use when importing thresholds.
	 * 
	 * @return  a result code.
	 */
	int importThresholdPlan(long handle, String importFile, String importType);
	

	/**
	 * Gets the enumeration strings for a monitor resource.
	 * 
	 * @param path	The path of the resource to retrieve enum strings for.
	 * 
	 * @param locale	The locale to use when retrieving enum strings.
	 * 
	 * @return the set of enumeration strings for the specified locale.  If an error occurs,
	 * 			then <code>null</code> is returned.
	 */
	Set<String> getEnumeratedStrings(IMonPath path, Locale locale);
	
	
	/**
	 * Returns a boolean success flag rather than one of the int result codes above.
	 */
	boolean createThresholdPlan(long handle, IThreshold thresh);
	
	/**
	 * The lists name the systems on which the plan is enabled and disabled; a system in neither
	 * list is left unchanged by this call.
	 */
	boolean applyThresholdPlan(long handle, List<Long> sysToEnable, List<Long> sysToDisable);
	
	/**
	 * Registers a listener for asynchronous updates for threshold changes.
	 */
	public void registerThresholdListener(IThresholdListener thL);
	
	/**
	 * Counterpart to registerThresholdListener; pass the same listener instance that was
	 * registered.
	 */
	public void unregisterThresholdListener(IThresholdListener thL);
	
}
