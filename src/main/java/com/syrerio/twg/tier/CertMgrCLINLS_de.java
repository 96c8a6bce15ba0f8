/*
 * Supplies the bundle that ResourceBundle.getBundle picks ahead of the root CertMgrCLINLS table
 * when the requested language is German. It defines 23 keys, and 22 of them also exist in the
 * root. The ten root keys it lacks, such as msg.verbose.keytoolRC and the
 * msg.verbose.trustCredential messages, are answered from the root through the parent link. The
 * wording of shared keys can differ from the root's. For example, usage.fileexists here reads "The
 * file {0} already exists." where the root reads "The file already exists: {0}".
 */
package com.syrerio.twg.tier;

import java.util.ListResourceBundle;

/**
 * No parent is set in this class; getBundle links the root CertMgrCLINLS bundle as its parent when
 * it loads both. That link is what fills in the keys missing from this table. For the same reason,
 * keySet() on this bundle reports the keys of both tables, while handleKeySet() reports only the
 * 23 defined here.
 */
public class CertMgrCLINLS_de extends ListResourceBundle
{
    /**
     * Read once by ListResourceBundle on the first lookup and copied into its map, so each row
     * must be a non-null String key followed by a non-null value. One row has a key made of a
     * single newline, mapped to an empty string. A lookup for exactly that one-character key
     * returns "", and the row also counts among this bundle's own keys.
     */
    public Object[][] getContents()
    {
        // Returns the shared static array itself. Every instance of this bundle loads its map from
        // the same table.
        return contents;
    }


    /**
     * Order of rows is irrelevant, because lookups go by key. A worked case:
     * usage.filenotfound.certmgr formatted with /tmp/a.cert gives "The file /tmp/a.cert could not
     * be found." here, while the root gives "The file could not be found: /tmp/a.cert". The
     * synopsis and usage texts here list targeting options -a, -w, -n, -N, -f and -t plus -p and a
     * power_operation operand. option.all here documents only -a.
     */
    static private final Object[][] contents = {
        {"manpage.certmgr.header.synopsis",
            "\nSynopsis:\n" +
            "       certmgr [-h |--help] [-L language]\n\n" +
            "       certmgr [-v] [-t type] [-L language]\n" +
            "              {-a | -w string | -n object list | -N group list | -f file} [-t type]\n" +
            "              <-g | -i | -r | -p> [-c certificate file]\n"},

        {"usage.fileexists.certmgr",
            "The file {0} already exists.\n"
        },

        {"usage.filenotabs.certmgr",
            "The file parameter for -c must be an absolute path.\n"
        },


        {"msg.verbose.moip",
            "The IP of the managed object is {0}.\n"
        },

        {"manpage.certmgr.header.operands",
            "\nOperands:\n" +
            "       <power_operation> is an operand and must be one of the following\n" +
            "        values:\n" +
            "           o  PowerOffNow - Powers the system off\n" +
            "           o  PowerOn - Powers on the system\n" +
            "           o  PowerOnHold - Power on and hold initializing.\n" +
            "           o  PowerOnRelease - Resume power on from a power-on-hold.\n" +
            "           o  Restart - Restarts the operating system\n" +
            "           o  RestartNow - Forces the operating system to restart\n" +
            "                           (equivalent to Ctrl+Alt+Delete)\n" +
            "           o  Resume - Resumes the operating system\n" +
            "           o  ShutDown - Shuts down the operating system\n" +
            "           o  ShutDownAndPowerOff - Shuts down the operating system and then\n" +
            "                                    powers off the system\n" +
            "           o  Support - Lists the power operations supported for the\n" +
            "                        targeted systems\n" +
            "           o  Suspend - Suspends the operating system\n" +
            "       All  values are case insensitive.\n" +
            "\nOptions:"},

        {"manpage.certmgr.header.main",
            "\ncertmgr command\n\nPurpose:\n" +
            "       certmgr - Director Server certificate management utility\n"},

        {"msg.verbose.mofailure",
            "The new certificate was not successfully registered with {0}.\n"
        },

        {"msg.verbose.mosuccess",
            "The new certificate was successfully registered with {0}.\n"
        },

        {"msg.verbose.motostring",
            "Managed Object : {0}\n"
        },

        {"msg.verbose.RunningCmd",
            "Running {0} on the following managed object: {1}\n"},

        {"msg.verbose.CommandComplete",
            "{0} was completed on the following managed object: {1}\n"},

        {"usage.missingcertarg.certmgr",
            "A file -c must be specified with the -i import or -e export commands.\n",
        },

        {"usage.nomo.certmgr",
            "No Managed Object Targetting may be used with the -e export command.\n",
        },

        {"usage.invalidcertarg.certmgr",
            "The -c option can only be specified with the -i import or -e export commands.\n"
        },

        {"msg.verbose.mocmdmatches",
            "There are {0} managed objects that are compatible with the specified operation.\n"
        },

        {"manpage.certmgr.trailer",
            "\nExit status:\n" +
            "       0  =  The power-management operation started successfully.\n" +
            "       1  =  A usage error occurred.\n" +
            "       10 =  A file was not found.\n" +
            "       20 =  A managed object was not found.\n" +
            "       21 =  A group was not found.\n" +
            "       25 =  A number-formatting error occurred.\n" +
            "       27 =  An invalid attribute was specified.\n" +
            "       50 =  An invalid power-management operation was specified.\n" +
            "       51 =  The power-management operation failed.\n" +
            "       52 =  One or more managed objects were locked.\n" +
            "\nExamples:\n"},

        {"msg.verbose.motargetmatches",
            "There are {0} managed objects that match the input targets.\n"
        },


        {"manpage.certmgr.header.description",
            "\nDescription:\n" +
            "       The certmgr command provides a way to manage the Director Server certificate."
        },

        {"\n",""},

        {"exec.error.CommandFailed",
            "Execution error: {0} failed on the following managed object: {1}\n"},


        {"usage.filenotfound.certmgr",
            "The file {0} could not be found.\n"
        },


        {"manpage.option.all.certmgr",
            "\n       -a | --all\n" +
            "              Targets all managed objects."},


        {"usage.display.certmgr",
            "\nUsage:\n" +
            "       certmgr [-h |--help] [-L language]\n\n" +
            "       certmgr [-v] [-t type]  [-L language]\n" +
            "              {-a | -w string | -n list | -N list | -f file} [-t type]\n" +
            "              <power_operation>\n\n" +
            "       -a | --all\n" +
            "              Targets all managed objects.\n" +
            "       -f | --file file\n" +
            "              Targets the managed objects specified in a file or standard\n" +
            "              input pipe.\n" +
            "       -g | --generate\n" +
            "              Generate a self-signed certificate to be applied to the specified managed objects.\n" +
            "       -h | -?\n" +
            "              Lists short help.\n" +
            "       --help\n" +
            "              Lists full help (equivalent to a man page).\n" +
            "       -i | --import\n" +
            "              Import a certificate signed by a customer or third-party CA to be used by all specified managed objects.\n" +
            "       -L | --lang language\n" +
            "              Specifies the locale under which the command is run.\n" +
            "       -N | --groups list\n" +
            "              Targets the groups specified in a list of group names or IDs.\n" +
            "       -n | --names list\n" +
            "              Targets the managed objects specified in a list of\n" +
            "              managed-object names or IDs.\n" +
            "       -p | --push\n" +
            "              Push the Director Server certificate onto the specified managed objects.\n" +
            "              This option should be used whenever the Director Server certificate is updated,\n" +
            "              for example, after a -g or -i request.\n" +
            "       -r | --revoke\n" +
            "              Revoke the Director Server certificate on the specified managed objects.\n" +
            "       -t | --type type\n" +
            "              Filters the targeted managed objects to include only a\n" +
            "              specific type of managed object.\n" +
            "       -v | --verbose\n" +
            "              Writes verbose messages to standard output.\n" +
            "       -w | --where string\n" +
            "              Targets managed objects based on attributes specified in\n" +
            "              a select statement.\n" +
            "       <power_operation>\n" +
            "              Identifies the power-management operation. It must be one of\n" +
            "              the following values: PowerOffNow, PowerOn, PowerOnHold,\n" +
            "              PowerOnRelease, Restart, RestartNow, Resume, ShutDown,\n" +
            "              ShutDownAndPowerOff, Support, Suspend\n"
        }
    };
}
