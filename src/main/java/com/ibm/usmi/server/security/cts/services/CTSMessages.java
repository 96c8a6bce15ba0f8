package com.ibm.usmi.server.security.cts.services;

/**
 * Contains the message related to the simple runtime exceptions that would be
 * thrown by CTS.
 */

public class CTSMessages
{
    /** Message id related to invalid registry Password. **/
    public static String MSGID_INVALID_REG_PASSWORD                    = "The registry password cannot be null or empty.";

    /** Message id related to invalid registry name. **/
    public static String MSGID_INVALID_REG_NAME                        = "The registry name cannot be null or empty.";

    /** Message id related to invalid registry type. **/
    public static String MSGID_INVALID_REG_TYPE                        = "The registry type cannot be null or empty.";

    /** Message id related to invalid registry id. **/
    public static String MSGID_INVALID_REG_ID                          = "The registry ID cannot be null.";

    /** Message id related to invalid registry id not found. **/
    public static String MSGID_REG_ID_NOT_FOUND                        = "The registry with the supplied ID cannot be found.";

    /** Message id related to registry not same. */
    public static String MSGID_REG_NOT_SAME                            = "The registry types are not the same.";

    /** Message id related to invalid registry object. **/
    public static String MSGID_REG_OBJECT_CANNOT_BE_NULL               = "The registry object cannot be null.";

    /** Message id related to invalid identity object userPrincipal. */
    public static String MSGID_INVALID_IDENTITY_USERPRINCIPAL          = "The user principal cannot be null.";

    /** Message id related to invalid identity id */
    public static String MSGID_INVALID_IDENTITY_ID                     = "The identity ID is invalid.";

    /** Message id related to id not found. */
    public static String MSGID_IDENTITY_ID_NOT_FOUND                   = "The identity with the supplied ID cannot be found.";

    /** Message id related to updating invalid identity registry. */
    public static String MSGID_IDENTITY_REG_CANNOT_BE_UPDATED          = "The authentication registry for the identity cannot be updated.";

    /** Message id related to invalid identity object. */
    public static String MSGID_IDENTITY_OBJECT_CANNOT_BE_NULL          = "The identity object can not be null.";

    /** Message id related to a target service without a registry. **/
    public static String MSGID_TARGETSERVICE_NOT_ASSOCIATED_WITH_REG  = "The target service is not associated with an authentication registry.";

    /** Message id related to association of same type registry. */
    public static String MSGID_TARGETSERVICE_ALREADY_ASSOCIATED_WITH_SAME_REG_TYPE = "The target service is already associated with that registry type.";

    /** Message id related to invalid target service. */
    public static String MSGID_INVALID_TARGETSERVICE                   = "The targetService value cannot be null.";

    /** Message id -Unable to retrieve current user from Security context. **/
    public static String MSGID_UNABLE_TO_RETRIEVE_CURRENT_USER_FROM_CONTEXT = "The current user cannot be fetched from the SecurityContext.";

    /** Message id related to invalid sourceid. */
    public static String MSGID_INVALID_SOURCE_IDENTITY                 = "The source identity for mapping cannot be null.";

    /** Message id related to invalid target identity. */
    public static String MSGID_INVALID_TARGET_IDENTITY                 = "The target identity for mapping cannot be null.";

    /** Message id related to no common registry. */
    public static String MSGID_NO_COMMON_REG                           = "The target identity and target service do not have a common authentication registry.";

    /** Message id related to invalid mapping. */
    public static String MSGID_MAPPING_OBJECT_CANNOT_BE_NULL           = "The mapping object cannot be null.";

    /** Message id related to mapping id not found. */
    public static String MSGID_MAPPING_ID_NOT_FOUND                    = "The mapping with the supplied ID cannot be found.";

    /** Message id related to invalid mapping id. */
    public static String MSGID_INVALID_MAPPING_ID                     = "The mapping id can not be null or empty string. ";
    
    /** Message id related to invalid SNMPv3 protocol */
    public static String MSGID_INVALID_SNMPv3_AUTHENTICATION_PROTOCOL                     = "The SNMPv3 authentication protocol must be either " +
    		" 0, 1, 2  ( None, MD5 or SHA )";
    
    /**
     * Message text only; the numbering that the code relies on is 0, 1 and 2, and the text must
     * stay in step with any validation that uses them.
     */
    public static String MSGID_INVALID_SNMPv3_PRIVACRY_PROTOCOL = "The SNMPv3 privacy protocol must be either 0 , 1 ,2 (None, DES or EAS)";

    /** Message id related to invalid keypair file */
    public static String MSGID_INVALID_KEYPAIR_FILE = "Invalid keypair file";
    
    /** Message id related to invalid keystore file */
    public static String MSGID_INVALID_KEYSTORE_FILE = "Invalid keystore file";
    
    /**
     * The concatenated pieces have no space between the two sentences, so the text reads
     * "removed.It has".
     */
    public static String MSGID_REGISTRY_CAN_NOT_BE_REMOVED_HAS_IDENTITIES = "Authentication registry can not be removed." +
    		"It has Identities associated with it. Remove the Identities first.";
    
    /**
     * The second piece supplies the leading space, giving "It is associated with a identity
     * mapping".
     */
    public static String MSGID_IDENTITY_CAN_NOT_BE_REMOVED_IS_ASSOCIATED_WITH_MAPPING = "The identity can not be removed. It is" +
    		" associated with a identity mapping";
}
