/*
 * Holds the certmgr help, usage and progress text for the zh_TW locale in a ListResourceBundle
 * that ResourceBundle.getBundle selects when zh_TW is requested. The manpage.* keys are the
 * sections of the long help, usage.* the short usage screen and the argument errors, msg.verbose.*
 * the progress lines and exec.error.* the failure line. Values containing {0} or {1} must have
 * those positions filled by the caller, for example with a managed object or a count. A key not
 * found in this table is resolved through the parent bundles sharing the base name.
 */
package com.syrerio.twg.tier;

import java.util.ListResourceBundle;

/**
 * The class name, base name plus _zh_TW, is how ResourceBundle locates this bundle, and it is
 * created reflectively; keep it public with a public no-argument constructor, here the implicit
 * one, and keep the package, or this locale will no longer resolve to it.
 */
public class CertMgrCLINLS_zh_TW extends ListResourceBundle 
{
    
    
    /**
     * Read by ListResourceBundle the first time any key is requested, to fill its lookup table;
     * every row therefore needs exactly a String key and a non-null value, and a null in either
     * place causes a NullPointerException during that load. Duplicate keys resolve to the last
     * row. Matching is exact, so getString("msg.verbose.moip") returns its text with the {0} slot
     * unfilled.
     */
    public Object[][] getContents(){
        // Returns the shared static array directly, the same one on every call, so its contents
        // must stay unchanged once the class is loaded. The long usage.display.certmgr entry is a
        // single value built by concatenating literals that each end in a newline.
        return contents;
    }
    /** 
    * Contains the locale specific strings.
    */
    private static final Object[][] contents = {
        {"manpage.certmgr.header.synopsis","\nSynopsis:\n       certmgr [-h |--help] [-L language]\n\n       certmgr [-v] [-t type] [-L language]\n              {-a | -w string | -n object list | -N group list | -f file} [-t type]\n              <-g | -i | -r | -p> [-c certificate file]\n"}, //$NON-NLS-1$
        {"usage.filenotabs.certmgr", "The file parameter for -c must be an absolute path.\n"}, //$NON-NLS-1$
        {"msg.verbose.moip","The IP of the managed object is {0}.\n"}, //$NON-NLS-1$
        {"manpage.certmgr.header.operands","\nOperands:\n       <power_operation> is an operand and must be one of the following\n        values:\n           o  PowerOffNow - Powers the system off\n           o  PowerOn - Powers on the system\n           o  PowerOnHold - Power on and hold initializing.\n           o  PowerOnRelease - Resume power on from a power-on-hold.\n           o  Restart - Restarts the operating system\n           o  RestartNow - Forces the operating system to restart\n                           (equivalent to Ctrl+Alt+Delete)\n           o  Resume - Resumes the operating system\n           o  ShutDown - Shuts down the operating system\n           o  ShutDownAndPowerOff - Shuts down the operating system and then\n                                    powers off the system\n           o  Support - Lists the power operations supported for the\n                        targeted systems\n           o  Suspend - Suspends the operating system\n       All  values are case insensitive.\n\nOptions:"}, //$NON-NLS-1$
        {"manpage.certmgr.header.main","\ncertmgr command\n\nPurpose:\n       certmgr - Director Server certificate management utility\n"}, //$NON-NLS-1$
        {"msg.verbose.mofailure","The new certificate was not successfully registered with {0}.\n"}, //$NON-NLS-1$
        {"usage.missingcertarg.certmgr", "A file -c must be specified with the -i import or -e export commands.\n"}, //$NON-NLS-1$
        {"usage.nomo.certmgr", "No Managed Object Targetting may be used with the -e export command.\n"}, //$NON-NLS-1$
        {"msg.verbose.CommandComplete","{0} was completed on the following managed object: {1}\n"}, //$NON-NLS-1$
        {"manpage.option.all.certmgr","\n       -a | --all\n              Targets all managed objects."}, //$NON-NLS-1$
        {"usage.fileexists.certmgr","The file {0} already exists.\n"}, //$NON-NLS-1$
        {"msg.verbose.mosuccess","The new certificate was successfully registered with {0}.\n"}, //$NON-NLS-1$
        {"msg.verbose.motostring","Managed Object : {0}\n"}, //$NON-NLS-1$
        {"msg.verbose.RunningCmd","Running {0} on the following managed object: {1}\n"}, //$NON-NLS-1$
        {"usage.display.certmgr",     //$NON-NLS-1$
        "\n" +  //$NON-NLS-1$
        "Usage:\n"  +  //$NON-NLS-1$
        "       certmgr [-h |--help] [-L language]\n" +  //$NON-NLS-1$
        "\n" +  //$NON-NLS-1$
        "       certmgr [-v] [-t type]  [-L language]\n" +  //$NON-NLS-1$
        "              {-a | -w string | -n list | -N list | -f file} [-t type]\n" +  //$NON-NLS-1$
        "              <power_operation>\n" +  //$NON-NLS-1$
        "\n" +  //$NON-NLS-1$
        "       -a | --all\n" +  //$NON-NLS-1$
        "              Targets all managed objects.\n" +  //$NON-NLS-1$                                
        "       -f | --file file\n" +  //$NON-NLS-1$
        "              Targets the managed objects specified in a file or standard\n" +  //$NON-NLS-1$
        "              input pipe.\n" + //$NON-NLS-1$
        "       -g | --generate\n" + //$NON-NLS-1$
        "              Generate a self-signed certificate to be applied to the specified managed objects.\n" +//$NON-NLS-1$
        "       -h | -?\n" +  //$NON-NLS-1$
        "              Lists short help.\n" +  //$NON-NLS-1$
        "       --help\n" +  //$NON-NLS-1$
        "              Lists full help (equivalent to a man page).\n" +  //$NON-NLS-1$
        "       -i | --import\n" +  //$NON-NLS-1$
        "              Import a certificate signed by a customer or third-party CA to be used by all specified managed objects.\n" +  //$NON-NLS-1$
        "       -L | --lang language\n" +  //$NON-NLS-1$
        "              Specifies the locale under which the command is run.\n" +  //$NON-NLS-1$
        "       -N | --groups list\n" +  //$NON-NLS-1$
        "              Targets the groups specified in a list of group names or IDs.\n" +  //$NON-NLS-1$
        "       -n | --names list\n" +  //$NON-NLS-1$
        "              Targets the managed objects specified in a list of\n" +  //$NON-NLS-1$
        "              managed-object names or IDs.\n" +  //$NON-NLS-1$    
        "       -p | --push\n" +  //$NON-NLS-1$
        "              Push the Director Server certificate onto the specified managed objects.\n" +  //$NON-NLS-1$
        "              This option should be used whenever the Director Server certificate is updated,\n" +  //$NON-NLS-1$
        "              for example, after a -g or -i request.\n" +       //$NON-NLS-1$
        "       -r | --revoke\n" +       //$NON-NLS-1$
        "              Revoke the Director Server certificate on the specified managed objects.\n" +  //$NON-NLS-1$
        "       -t | --type type\n" +  //$NON-NLS-1$
        "              Filters the targeted managed objects to include only a\n" +  //$NON-NLS-1$
        "              specific type of managed object.\n" +  //$NON-NLS-1$
        "       -v | --verbose\n" +  //$NON-NLS-1$
        "              Writes verbose messages to standard output.\n" +  //$NON-NLS-1$
        "       -w | --where string\n" +  //$NON-NLS-1$
        "              Targets managed objects based on attributes specified in\n" +  //$NON-NLS-1$        
        "              a select statement.\n" +  //$NON-NLS-1$       
        "       <power_operation>\n" +  //$NON-NLS-1$
        "              Identifies the power-management operation. It must be one of\n" +  //$NON-NLS-1$
        "              the following values: PowerOffNow, PowerOn, PowerOnHold,\n" +  //$NON-NLS-1$
        "              PowerOnRelease, Restart, RestartNow, Resume, ShutDown,\n" +  //$NON-NLS-1$
        "              ShutDownAndPowerOff, Support, Suspend\n"},  //$NON-NLS-1$
        {"usage.invalidcertarg.certmgr", "The -c option can only be specified with the -i import or -e export commands.\n"},  //$NON-NLS-1$
        {"\n",""},  //$NON-NLS-1$
        {"msg.verbose.mocmdmatches","There are {0} managed objects that are compatible with the specified operation.\n"},  //$NON-NLS-1$
        {"manpage.certmgr.trailer","\nExit status:\n       0  =  The power-management operation started successfully.\n       1  =  A usage error occurred.\n       10 =  A file was not found.\n       20 =  A managed object was not found.\n       21 =  A group was not found.\n       25 =  A number-formatting error occurred.\n       27 =  An invalid attribute was specified.\n       50 =  An invalid power-management operation was specified.\n       51 =  The power-management operation failed.\n       52 =  One or more managed objects were locked.\n\nExamples:\n"},  //$NON-NLS-1$         
        {"msg.verbose.motargetmatches","There are {0} managed objects that match the input targets.\n"},  //$NON-NLS-1$
        {"manpage.certmgr.header.description","\nDescription:\n       The certmgr command provides a way to manage the Director Server certificate."}, //$NON-NLS-1$
        {"exec.error.CommandFailed","Execution error: {0} failed on the following managed object: {1}\n"},  //$NON-NLS-1$
        {"usage.filenotfound.certmgr","The file {0} could not be found.\n"} 
        
    };

}
