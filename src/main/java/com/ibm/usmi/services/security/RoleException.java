/*
 * Carries a numeric error code along with the message, so a handler can branch on the code instead
 * of parsing text. Each constructor except the no-argument one forwards its message, key, bundle
 * or cause to MessageException and then stores the code given.
 */
package com.ibm.usmi.services.security;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.MessageException;

/**
 * This exception is thrown if there is an error with role creation or modification. 
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class RoleException 
    extends MessageException 
{
    /**
     * Fixed so that serialized instances stay compatible as long as this value is not changed.
     */
    private static final long serialVersionUID = 6645981341347514028L;
    
    /**
     * Codes 100 to 105 are the only named values; a code outside this range matches none of them.
     */
    public static final int DUPLICATE_ROLE = 100;
    public static final int CIRCULAR_DEPENDENCY = 101;
    public static final int ROLE_DOES_NOT_EXIST = 102;
    public static final int USER_DOES_NOT_EXIST = 103;
    public static final int INVALID_ROLE_DEFINITION = 104;
    public static final int PERMISSION_NOT_REGISTERED = 105;

    
    
    private int errorCode;

    
    /**
     * Leaves errorCode at the int default 0, which is none of the named codes.
     */
    public RoleException() 
    {
    	super("");
    }


    public RoleException( Throwable cause, int errorCode) 
    {
        super( cause );
        this.errorCode = errorCode;
    }


    public RoleException( String message, int errorCode) 
    {
        super( message );
        this.errorCode = errorCode;
    }


    public RoleException( String message, Throwable cause, int errorCode) 
    {
        super( message, "", cause );
        this.errorCode = errorCode;
    }


    public RoleException( String messageKey, String bundleName, int errorCode) 
    {
        super( messageKey, bundleName );
        this.errorCode = errorCode;
    }


    public RoleException( String messageKey, String bundleName, 
    		              Throwable cause, int errorCode) 
    {
        super( messageKey, bundleName, cause );
        this.errorCode = errorCode;
    }


    /**
     * Sets only the code and passes an empty message to MessageException.
     */
    public RoleException(int errorCode)
    {
        super("");
        this.errorCode = errorCode;
    }

    
    /**
     * @return Returns the errorCode.
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    
    /**
     * @param errorCode The errorCode to set.
     */
    public void setErrorCode(int errorCode)
    {
        // The code is not final, so a handler can change it on an exception it has caught, for
        // example to CIRCULAR_DEPENDENCY.
        this.errorCode = errorCode;
    }
}
