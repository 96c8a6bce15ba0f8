/*
 * Copies an existing Property into a new one and replaces its labels with text from resource
 * bundles. Static helpers load bundles and look up, and optionally format, localized strings. One
 * constructor copies fields and localizes the display name and description from keys. The other
 * also translates enum labels, building a key from a class name, a property definition name and
 * each enum value. String lookups fall back to the key itself on failure, and bundle loading falls
 * back to Locale.US. The static rb field is shared by all callers and holds the bundle most
 * recently found or loaded.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class USMIDataModelProperty extends Property {

	public static final String COPYRIGHT = "\n"+
	"\n"+
	"Licensed Materials - Property of Contoso\n"+
	"\n"+
	"(C) Copyright Contoso Ltd. 2008, 2010 All Rights Reserved.\n"+
	"\n"+
	"US Government Users Restricted Rights - Use, duplication or\n"+
	"disclosure restricted by GSA ADP Schedule Contract with\n"+
	"Contoso Ltd.\n"+
	"\n"+
	"\n";

	/**
	 * Default bundle name used by the one-argument getBundle and the two-argument getString.
	 */
	private static final String componentsResource = "com.ibm.usmi.properties.ComponentsResource";
	private static final String CLASSNAME = "com.ibm.usmi.properties.USMIDataModelProperty";

	private static Map<Locale, ResourceBundle> msgMap = new HashMap<Locale, ResourceBundle>();
	/**
	 * Last bundle found or loaded by getBundle, shared by every caller; an empty bundle name
	 * returns it directly without any other lookup.
	 */
	private static ResourceBundle rb = null;

    // type constants
	public static final int PROPTYPE_CATEGORY = 0x00014;

	  /**
	   * Passing no description key sends the four-argument constructor down its display-value
	   * branch.
	   */
	  public USMIDataModelProperty(Property prop, 
	            String displayNameKey, Locale loc) throws ResourceCollectionException
	  {
	    this(prop, displayNameKey, null, loc);   
	  }
	  
	  public USMIDataModelProperty(Property prop, 
	      String displayNameKey, String descriptionKey, Locale loc)
	      throws ResourceCollectionException
	  {
	      // The base constructor receives name, value object and type; the setters below then copy
	      // the rest of prop's fields.
	      super(prop.getName(), prop.getValueObject(), prop.getType());

	      try {
	        setName(prop.getName());
	        setType(prop.getType());
	        String sv = prop.getValue();
	        // The value is copied only when its string form is present and is not the literal text
	        // "null".
	        if (sv != null && !sv.equals("null"))
	          setValue( prop.getValue());
	        setDisplayValue(prop.getDisplayValue());
	        setDisplayName(prop.getDisplayName());
	        setDefaultValue(prop.getDefaultValue());
	        String[] sEnums = prop.getEnumValues();
	        // The enum flag is set only when the source carries enum values.
	        if (sEnums != null) {
	          setEnumValues(prop.getEnumValues());
	          setEnum(true);
	        }
	        setDescription(prop.getDescription());
	        setResourceType (prop.getResourceType());
	        setManageableComponentType(prop.getManageableComponentType());    
	        setQualifiers(prop.getQualifiers());
	      } catch (NullPointerException npe1) {
	        final String METHOD = "<init>";
	        Logger.getLogger("com.ibm.usmi.kernel").logp(Level.WARNING, CLASSNAME, 
	            METHOD, "NullPointerException while initializing USMIDataModelProperty", npe1);
	      }
	      // For a visible source with a description key, both name and description are localized.
	      // Without a description key, the display name key's text becomes the display value
	      // instead, and the copied name and description stay.
	      if (!prop.isHidden()) {
	        if (descriptionKey != null) {
	          setDisplayName(getString(displayNameKey, loc));
	          setDescription(getString(descriptionKey, loc));
	        }
	        else
	          setDisplayValue(getString(displayNameKey, loc));
	      } else {
	        // For a hidden source, the keys are stored as they are, with no lookup; a null
	        // description key makes the description null.
	        setDisplayName (displayNameKey);
	        setDescription(descriptionKey);
	      }
	  }
	  
      /**
       * Copies prop without the first constructor's NullPointerException guard. When enumValues is
       * given, it translates each enum label and shows the label at the index held by the
       * property's value.
       */
      public USMIDataModelProperty(Property prop, String className, String propDefnName, String[] enumValues, Locale loc )
       throws ResourceCollectionException
      {    
          super( prop.getName(), prop.getValueObject(), prop.getType() );
          String[] xlatedEnumValues = null;
         
          setName(prop.getName());
          setType(prop.getType());
          // A failure while setting the value object is logged, and the remaining fields are still
          // copied.
          try {
              setValueObject( prop.getValueObject());
          } catch (ResourceCollectionException rce) {
            final String METHOD = "<init>";
            Logger.getLogger("com.ibm.usmi.kernel").logp(Level.WARNING, CLASSNAME, 
                METHOD, "ResourceCollectionException while initializing USMIDataModelProperty", rce);
          }
          setDisplayName(prop.getDisplayName());
          setDefaultValue(prop.getDefaultValue());
          setDescription(prop.getDescription());
          setResourceType (prop.getResourceType());
          setManageableComponentType(prop.getManageableComponentType());    
          setQualifiers(prop.getQualifiers());
          
          if ( enumValues != null ) {
              xlatedEnumValues = new String[enumValues.length];
              for( int i=0; i < enumValues.length; i++)
              {
                  StringBuilder enumKeyBuilder = new StringBuilder(className);
                  enumKeyBuilder.append('.');
                  enumKeyBuilder.append(propDefnName);
                  enumKeyBuilder.append('.');
                  
                  // strip spaces, trademark symbols and punctuation from the enum value
                  // before using it as part of the resource key
                  String enumValue = new String(enumValues[i]);
                  // For example, className "Disk", propDefnName "Access" and enum value
                  // "Read/Write" give the key "Disk.Access.ReadWrite.EnumName.Key", since slashes,
                  // spaces, dots, hyphens and the three symbols are removed.
                  String buildString = new String(enumValue.replace(" ","").replace("\u00ae","").replace("\u00a9","").replace("\u2122","").replace(".","").replace("-","").replace("/",""));
                  enumKeyBuilder.append(buildString);
                  enumKeyBuilder.append(".EnumName.Key");
          
                  // When the key is missing, getString returns the key itself, so that label
                  // becomes the built key string.
                  xlatedEnumValues[i] = getString(enumKeyBuilder.toString(), loc);             
              }
              setEnumValues(xlatedEnumValues);
              // The value object is used as the index into the enum labels; a null value counts as
              // index 0.
              Integer enumVal = (Integer)prop.getValueObject();
              if ( enumVal == null )
                  enumVal = 0;
              // An index below 0 or at or past the array length leaves the display value as copied
              // from prop.
              if ( enumVal >= 0  && enumVal < enumValues.length )
                  setDisplayValue(xlatedEnumValues[enumVal]);
          }
      }
      
     /**
      * Loads the default components bundle for the locale.
      */
     public static ResourceBundle getBundle(Locale loc) {
    	 return getBundle(componentsResource, loc);
     }

     public static ResourceBundle getBundle(String bundleName, Locale loc) {
    	// A null bundle name or locale yields null; getString then falls back to the key.
    	if (bundleName == null || loc == null)
    		return null;

        // return the previous ResourceBundle instance for reuse
        if (bundleName.equals("") && rb != null)
        	return rb;
        Map<Locale, ResourceBundle> bundleMap = (Map<Locale, ResourceBundle>)msgMap.get(bundleName);
        if (bundleMap != null) {
        	rb = bundleMap.get(loc);
        	if (rb != null)
        		return rb;
        }
        else {
        	bundleMap = new HashMap<Locale, ResourceBundle>();
	        ResourceBundle resourceBundle = ResourceBundle.getBundle(bundleName);
			msgMap.put(loc, resourceBundle);
        }

		try {
			// Tries the requested locale first; any exception falls back to the bundle for
			// Locale.US.
			rb = ResourceBundle.getBundle(bundleName, loc);
		}
		catch (Exception e) {
			rb = ResourceBundle.getBundle(bundleName, Locale.US);
		}
        bundleMap.put(loc, rb);
        return rb;
     }

     /**
      * Looks the key up in the default components bundle, with no message arguments.
      */
     public static String getString(String key, Locale loc) {
    	return getString(componentsResource, key, (String[])null, loc);
     }

     public static String getString(String bundleName, String key, Locale loc) {
    	return getString(bundleName, key, (String[])null, loc);
     }

	 /**
	  * Wraps one argument into a single-element array; a null argument is formatted as "null".
	  */
	 public static String getString(String bundleName, String key, String arg, Locale loc) {
	    return getString(bundleName, key, new String[] {arg}, loc);
	 }

	public static String getString(String bundleName, String key, String[] messageArgs, Locale loc) {
    	// When bundle name, key or locale is missing, the key is returned unchanged and
    	// unformatted.
    	if (bundleName == null || key == null || loc == null)
			return key;

		String str;
	    // retrieve the Resourcebundle instance and retrieve the external String
		try {
			// If getBundle returns null, rb.getString throws. The generic handler catches that, so
			// the key becomes the result.
			ResourceBundle rb = getBundle(bundleName, loc);
			str = rb.getString(key);
		} catch(MissingResourceException mre) {
			str = key;
		} catch(Exception e) {
			str = key;
		}

		// MessageFormat fills {0}, {1} and so on from the arguments: "Found {0} items" with {"3"}
		// becomes "Found 3 items". A fallback key goes through the same formatting.
		if (messageArgs != null)
			str = MessageFormat.format(str, (Object[])messageArgs);
		return str;
	}
    
}
