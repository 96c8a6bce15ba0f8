package com.ibm.usmi.server.security.cts.services;

import java.util.Locale;

/**
 * Carries a message ID and optional substitution values rather than a formatted text; getMessage
 * returns the ID itself.
 */
public class CTSException
    extends Exception
{
    /**
     * Message ID for unexpected exception
     */
    public static String MSGID_UNEXPECTED                        = "AVESEC250E";

    /**
     * Message ID for Input parameters were null or empty or
     * did not pass validation.
     */
    public static String MSGID_PARM_REQUIRED                     = "AVESEC251E";

    /**
     * Message ID when the source user already exists
     */
    public static String MSGID_SOURCE_USER_EXISTS                = "AVESEC252E";

    /**
     * Message ID for Invalid Registrytype
     */
    public static String MSGID_INVALID_REGTYPE                   = "AVESEC253E";

    /**
     * Message ID for Application Id exists
     */
    public static String MSGID_APP_EXISTS                        = "AVESEC254E";

    /**
     * Message ID when the Registryid already exists
     */
    public static String MSGID_REG_EXISTS                        = "AVESEC255E";

    /**
     * Message ID when a class cannot be found
     */
    public static String MSGID_CLASS_NOT_FOUND                   = "AVESEC256E";

    /**
     * Message ID when a required key is missing
     */
    public static String MSGID_KEY_REQUIRED                      = "AVESEC257E";

    /**
     * Message ID when the source user is null
     */
    public static String MSGID_SOURCE_USER_CANNOT_BE_NULL        = "AVESEC258E";

    /**
     * Message ID for Failed because getSourceUserIdentity could not return
     * a valid sourceUserIdentifier
     */
    public static String MSGID_SOURCE_USER_CANNOT_BE_EMPTY_OR_NULL_STRING = "AVESEC259E";

    /**
     * Message ID when the source user does not exist
     */
    public static String MSGID_SOURCE_USER_DOES_NOT_EXIST        = "AVESEC260E";

    /**
     * Message ID - The mapping does not exist.
     */
    public static String  MSGID_MAPPING_DOES_NOT_EXIST           = "AVESEC261E";

    /**
     * Message ID when an input parameter is null or empty string
     */
    public static String  MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING = "AVESEC262E";

    /**
     * Message ID when the registry cannot be found
     */
    public static String  MSGID_REGISTRY_NOT_FOUND               = "AVESEC263E";

    /**
     * Message ID when the Identity cannot be found
     */
    public static String  MSGID_IDENTITY_NOT_FOUND               = "AVESEC264E";
    
    /**
     * These IDs continue the numbering above; each new ID takes the next unused number so no two
     * constants share one.
     */
    public static String  MSGID_MAPPING_NOT_FOUND                = "AVESEC265E";
    
    public static String  MSGID_NOT_COMMON_REGISTRY_FOR_TARGET_IDENTITY_AND_TARGET_SERVICE = "AVESEC266E";
    public static String  MSGID_TARGETSERVICE_NOT_ASSOCIATED_WITH_REGISTRY = "AVESEC267E";
    /**
     * The name starts with MSGIN, not MSGID; callers must use it as spelled.
     */
    public static String  MSGIN_DEFAULT_REGISTRY_ALREADY_SET_FOR_TARGETSEVICE = "AVESEC268E";
    public static String  MSGID_TARGETSERVICE_ALREADY_ASSOCIATED_WITH_SAME_REGISTRY_TYPE = "AVESEC269E";
    public static String  MSGID_REGISTRY_URL_ALREADY_EXIST = "AVESEC270E";
    public static String  MSGID_REGISTRY_NOT_SAME_TYPE = "AVESEC271E";
    public static String  MSGID_MAPPING_ALREADY_EXIST_FOR_SUPPLIED_IDENTITIES = "AVESEC272E";
    public static String  MSGID_USERPRINCIPAL_ALREADY_EXIST_IN_SUPPLIED_AUTHENTICATION_REGISTRY = "AVESEC273E";
    public static String  MSGID_IDENTITY_AUTHENTICATION_REGISTRY_NOT_SAME = "AVESEC274E";
    public static String  MSGID_UNABLE_TO_RETRIEVE_CURRENT_USER_FROM_CONTEXT = "AVESEC275E";
    public static String  MSGID_INVALID_SNMPv3_AUTHENTICATION_PROTOCOL = "AVESEC276E";
    /**
     * The name reads PRIVACRY; callers must use it as spelled.
     */
    public static String  MSGID_INVALID_SNMPv3_PRIVACRY_PROTOCOL = "AVESEC277E";
    
    public static String  MSGID_INVALID_KEYPAIR_FILE = "AVESEC278E";
    public static String  MSGID_INVALID_KEYSTORE_FILE = "AVESEC279E";
    
    public static String  MSGID_REGISTRY_CAN_NOT_BE_REMOVED_HAS_IDENTITIES = "AVESEC280E";
    public static String  MSGID_IDENTITY_CAN_NOT_BE_REMOVED_IS_ASSOCIATED_WITH_MAPPING = "AVESEC281E"; 

    /**
     * serial version id
     */
    static final long serialVersionUID = -860968412461295557L;

    /**
     * Message ID
     */
    String            m_msgid          = null;

    /**
     * substitutions
     */
    Object[]          m_substitutions  = null;

    /**
     * root exception
     */
    Throwable         m_rootException  = null;

    /**
     * constructor
     * @param msgId
     * @param substitutions
     */
    public CTSException( String msgId, Object substitutions[] )
    {
        // Exception's implicit no-argument constructor runs first, so the inherited detail message
        // and cause stay null here.
        m_msgid = msgId;
        m_substitutions = substitutions;
    }

    /**
     * constructor
     * @param msgId
     * @param substitutions
     * @param t
     */
    public CTSException( String msgId, Object substitutions[], Throwable t )
    {
        m_msgid = msgId;
        m_substitutions = substitutions;
        // Routed through setRootException so a null cause leaves both m_rootException and the
        // inherited cause unset.
        this.setRootException( t );
    }

    /**
     * constructor
     * @param msgId
     */
    public CTSException( String msgId ) {
        super();
        m_msgid = msgId;
    }

    /**
     * constructor
     * @param wrapMsgId
     * @param e
     */
    public CTSException( String wrapMsgId, Throwable e )
    {
        // The cause is set before the ID; setRootException calls initCause, which can only succeed
        // once per instance.
        this.setRootException( e );
        m_msgid = wrapMsgId;
    }

    /**
     * constructor
     * @param rootCause
     */
    public CTSException( Throwable rootCause )
    {
        // The message ID stays null here, so getMessage() returns null for exceptions built only
        // from a cause.
        this.setRootException( rootCause );
    }

    /**
     *
     * @return Object[]: array of substitutions
     */
    public Object[] getSubstitutions()
    {
        return m_substitutions;
    }

    /**
     *
     * @return String: Message id
     */
    public String getMsgid()
    {
        return m_msgid;
    }

    /**
     *
     * @return Throwable: root exception
     */
    public Throwable getRootException()
    {
        return m_rootException;
    }

    /**
     * Returns the detail message string of this throwable.
     *
     * @return the error detail message
     */
    @Override
    public String getMessage()
    {
        // Delegates with a null locale; the result is the raw message ID in every case.
        return getMessage( null );
    }

    /**
     * Returns the detail message string of this throwable.
     *
     * @param locale
     *            the locale to use to get the error message
     * @return String message
     */
    public String getMessage( Locale locale )
    {
        // The locale and the substitutions are not used; the result is exactly m_msgid, for
        // example "AVESEC251E".
        String result = m_msgid;
        return result;
    }

    /**
     * accessor method
     * @param substitutions
     */
    public void setSubstitutions( Object[] substitutions )
    {
        this.m_substitutions = substitutions;
    }

    /**
     * accessor method
     *
     * @param msgid
     *            The msgid to set.
     */
    public void setMsgid( String msgid )
    {
        this.m_msgid = msgid;
    }

    /**
     * Associate existing Throwable with the current Throwable.
     *
     * @param t
     *            existing Throwable
     */
    public void setRootException( Throwable t )
    {
        // A null argument is ignored, so passing null never clears an existing root exception.
        if ( t == null )
        {
            return;
        }
        m_rootException = t;
        // initCause throws IllegalStateException if a cause is already set, so calling this a
        // second time with a non-null Throwable fails after m_rootException has been overwritten.
        initCause( t );
    }

}
