/*
 * Holds the settings of one discovery module: selected resource types, selected manageable
 * component types and selected protocols, on top of the module identifier, instance id and
 * property table kept by DiscoveryModuleAttributes. Protocols live in a table keyed by protocol
 * name, so only one protocol per name is kept; the array getter builds a fresh array from that
 * table on each call. deepCopy starts from the superclass copy, drops null type entries,
 * deep-copies every protocol into a new table, and returns null if a copy step throws. toString
 * adds only the first of each type array but every protocol.
 */
package com.ibm.usmi.services.discovery;

import com.ibm.director.ffdc.util.FfdcLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasicDiscoveryModuleAttributes extends DiscoveryModuleAttributes {
	
	/**
     * Constant for COPYRIGHT
     */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\n" +                    //$NON-NLS-1$
                                            "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n" + //$NON-NLS-1$
                                            "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
                                            "disclosure restricted by GSA ADP Schedule Contract with\n" + //$NON-NLS-1$
                                            "IBM Corp.\n\n\n";                                              //$NON-NLS-1$

	/**
	 * Stored by reference by the constructor and setters, so later changes a caller makes to the
	 * passed array show through here.
	 */
	private String[] selectedResourceTypes;
	private String[] selectedManageableComponentTypes;
	/**
	 * Keyed by DiscoveryProtocol.getProtocolName(); adding a second protocol with the same name
	 * replaces the first.
	 */
	private Hashtable<String, DiscoveryProtocol> selectedProtocols = new Hashtable<String, DiscoveryProtocol>();

    /**
     * Each PROPID_ name is paired with the PROPTYPE_ number declared right after it.
     */
    public static final String PROPID_AUTOUNLOCK = "AutoUnlock";
    public static final int PROPTYPE_AUTOUNLOCK = 1;

    public static final String PROPID_AUTOINVENTORY = "AutoInventory";
    public static final int PROPTYPE_AUTOINVENTORY = 20;

    public static final String PROPID_AUTONAMING = "AutoNaming";
    public static final int PROPTYPE_AUTONAMING = 1;
    
    private static final String CLASSNAME = BasicDiscoveryModuleAttributes.class.getName();
    /**
     * Logger.getLogger returns the same logger for the same name, so this class and
     * DiscoveryModuleAttributes log to one shared package logger.
     */
    static Logger logger = Logger.getLogger("com.ibm.usmi.services.discovery");
            
    

	/**
	 * Default constructor.
	 *
	 */
	public BasicDiscoveryModuleAttributes() {
		
	}
	
	/**
	 * Constructor with moduleIdentifier.
	 * @param moduleIdentifier
	 */
	public BasicDiscoveryModuleAttributes(final String moduleIdentifier) {
		// The superclass rejects a null moduleIdentifier with IllegalArgumentException; the
		// default constructor leaves it null.
		super(moduleIdentifier);
	}
	
	
	/**
	 * Constructor with moduleIdentifier, selectedResourceTypes, 
	 * selectedManageableComponentTypes, and selectedProtocols
	 * @param moduleIdentifier
	 * @param selectedResourceTypes
	 * @param selectedManageableComponentTypes
	 * @param selectedProtocols
	 */
	public BasicDiscoveryModuleAttributes(final String moduleIdentifier, 
			                         final String[] selectedResourceTypes,
			                         final String[] selectedManageableComponentTypes,
			                         final DiscoveryProtocol[] selectedProtocols) {
		super(moduleIdentifier);
		
		this.selectedResourceTypes = selectedResourceTypes;
		this.selectedManageableComponentTypes = selectedManageableComponentTypes;
		// Goes through the setter so null entries are skipped and protocols are keyed by name, not
		// stored as the raw array.
		this.setSelectedProtocols(selectedProtocols);
	}
	
	/**
	 * @return the selectedResourceTypes, array of selected resource types.
	 */
	public String[] getSelectedResourceTypes() {
		return selectedResourceTypes;
	}
	
	/**
	 * @return array of selected MC types.
	 */
	public String[] getSelectedManageableComponentTypes() {
		return selectedManageableComponentTypes;
	}

	/**
	 * @return protocol with the matching identifier.
	 */
	public DiscoveryProtocol getSelectedProtocol(final String id) {
		// Returns null when no protocol has this name; Hashtable throws NullPointerException for a
		// null id.
		return selectedProtocols.get(id);
	}

	/**
	 * @return all the selected protocols.
	 */
	public DiscoveryProtocol[] getSelectedProtocols() {
		int i = 0;
		// The array size is taken from the table, and the elements come in Hashtable enumeration
		// order, which need not match the order the protocols were added.
		DiscoveryProtocol[] temp = new DiscoveryProtocol[selectedProtocols.size()];
		Enumeration elems = selectedProtocols.elements();
		while (elems.hasMoreElements()) {
		    temp[i] = (DiscoveryProtocol)elems.nextElement();
		    i++;
		}
		return temp;
	}

	//setters
	/**
	 * @param selectedResourceTypes The selectedResourceTypes to set.
	 */
	public void setSelectedResourceTypes(final String[] selectedResourceTypes) {
		this.selectedResourceTypes = selectedResourceTypes;
	}
	
	/**
	 * @param selectedManageableComponentTypes The selectedManageableComponentTypes to set.
	 */
	public void setSelectedManageableComponentTypes(final String[] selectedManageableComponentTypes) {
		this.selectedManageableComponentTypes = selectedManageableComponentTypes;
	}
	
	/**
	 * add protocol to selected protocols
	 * @param selectedProtocol protocol to add.
	 */
	public void addSelectedProtocol(final DiscoveryProtocol selectedProtocol) {
		if (selectedProtocol != null) {
			// A null protocol is ignored. A protocol whose getProtocolName() is null makes
			// Hashtable.put throw NullPointerException.
			selectedProtocols.put(selectedProtocol.getProtocolName(), selectedProtocol);
		}
	}

	/**
	 * @param selectedProtocals protocols to set.
	 */
	public void setSelectedProtocols(final DiscoveryProtocol[] selectedProtocals) {
		// Clearing first makes this a full replacement; a null array leaves no protocols selected.
		selectedProtocols.clear();
		for (int i = 0; (selectedProtocals != null && i < selectedProtocals.length); i++) {
		    addSelectedProtocol(selectedProtocals[i]);
		}
	}
	
	
	@Override
	public BasicDiscoveryModuleAttributes deepCopy () {
		final String METHOD = "deepCopy";
		if (logger.isLoggable(Level.FINER)){
    		logger.entering(CLASSNAME, METHOD);
    	}	
		
		// The superclass copy comes from clone(), so until they are reassigned below, the copy
		// still points at this object's type arrays; it gets a protocol table of its own.
		BasicDiscoveryModuleAttributes copy = (BasicDiscoveryModuleAttributes)super.deepCopy();
		// Without this line the copy would share this object's protocol table, and adding
		// protocols to the copy would change the original as well.
		copy.selectedProtocols = new Hashtable<String, DiscoveryProtocol>();
		try {
			// When this array is null, the copy keeps the null it got from clone().
			if (selectedManageableComponentTypes != null) {
				List<String> compTypes = new ArrayList<String>();
				for (String selectedCompType:selectedManageableComponentTypes) {
					if (selectedCompType != null){
						compTypes.add(selectedCompType);
					}
					else {
						if (logger.isLoggable(Level.INFO)){
				    		logger.log(Level.INFO, "Manageable component type value is null for profile: " + this);
				    	}
					}
				}
				
				// Null entries are dropped, so {"A", null, "B"} is copied as {"A", "B"} and one
				// INFO message is logged.
				copy.setSelectedManageableComponentTypes(compTypes.toArray(new String[compTypes.size()]));
			}
			
			if (selectedResourceTypes != null) {
				List<String> resTypes = new ArrayList<String>();
				for (String selectedResType:selectedResourceTypes) {
					if (selectedResType!=null) {
				    	resTypes.add(selectedResType);
					}
					else {
						if (logger.isLoggable(Level.INFO)){
				    		logger.log(Level.INFO, "Resource type value is null for profile: " + this);
				    	}
					}
				}
				
				copy.setSelectedResourceTypes(resTypes.toArray(new String[resTypes.size()]));
				
			}
			
			// Taken from a fresh array built from the table, not from the live table, so adding to
			// the copy cannot disturb the loop.
			DiscoveryProtocol[] dps = getSelectedProtocols();
			if (dps != null) {
				for (int i = 0; i < dps.length; i++) {
					// Each protocol is deep-copied and added by name to the copy's own table.
					copy.addSelectedProtocol(dps[i].deepCopy());
				}
			}
			
			if (logger.isLoggable(Level.FINER)){
	    		logger.exiting(CLASSNAME, METHOD);
	    	}	
			return copy;
		} catch (Exception e) {
			// An exception in any step ends up here, and the method returns null instead of a copy
			// that is only partly filled.
			FfdcLogger.logp(e, this, CLASSNAME, METHOD, 182, 
					new Object[] { "Failed to copy BasicDiscoveryModuleAttributes."});
			
			logger.log(Level.SEVERE, "BasicDiscoveryModuleAttributes caused an exception attempting to copy", e);
		}
		
		if (logger.isLoggable(Level.FINER)){
    		logger.exiting(CLASSNAME, METHOD);
    	}
		// Callers must handle null, which is only returned after the failure above.
		return null;
	}
	
	
	 @Override
	 public String toString() {
		 StringBuffer buffer = new StringBuffer();
		 buffer.append(super.toString());
		 
		 // print out the first element only
		 if(selectedResourceTypes != null && selectedResourceTypes.length > 0) {
			 // Only the first entry is printed; an array of three types shows just its first one.
			 buffer.append("\n\tSelected Resource Type: " + selectedResourceTypes[0]); //$NON-NLS-1$
		 }
		 
		 // print out the first element only
		 if(selectedManageableComponentTypes != null && selectedManageableComponentTypes.length > 0) {
			 buffer.append("\n\tSelected Manageable Component Type: " + selectedManageableComponentTypes[0]); //$NON-NLS-1$
		 }
		 
		 // Unlike the type arrays, every selected protocol is printed, in table order.
		 DiscoveryProtocol[] protocols = getSelectedProtocols();
		 for(int j=0; protocols!=null && j<protocols.length; j++) {
			 buffer.append("\n\tProtocol: " + protocols[j].toString()); //$NON-NLS-1$
		 }
		 
		 return buffer.toString();
	 }


}
