/*
 * Adds one path to the collector passed to execute: a whole directory, a single file, or the set
 * of files matched by * and ? wildcards in the last name component. The constructor normalises the
 * source name and the archive target through Util.formatFilePath for the command's OS type.
 * execute resolves a relative source against the base directory and picks the archive name, which
 * is the target or else the source's own file name. It then sends directories to addDirectory,
 * wildcard names to handleWildCast and plain files to addFile. Failures set returnCode and return
 * false instead of throwing.
 */
package com.ibm.director.logcollector.engine.impl.command;

import com.ibm.director.logcollector.Util;
import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.ICollectorCommand;
import com.ibm.director.logcollector.engine.IFileHandler;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class CopyFile extends ICollectorCommand {

    /**
     * Source path after formatting; it may be absolute or relative to the base directory.
     */
    private String fileName;

    /**
     * Name the copy gets inside the collection; empty means the source's own file name is used.
     */
    private String target = "";

    private static final String CLASS = CopyFile.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CopyFile.class.getPackage().getName());

    public CopyFile(String fileName, String target) {
        this.fileName = Util.formatFilePath(fileName, this.getOSType());
        this.target = Util.formatFilePath(target, this.getOSType());
    }

    @Override
    public boolean execute(IFileHandler collector) {

        final String METHOD = "execute";
        
        // The superclass check runs first, and a failure there is reported as return code 1, apart
        // from the -1 used for collection failures below.
        if ( !super.execute(collector)) {
            returnCode = 1;
            return false;
        }

        String absolutePath = "";

        //if this is already an absolute path, use it.  
        if (Util.isAbsolutePath(this.fileName)) {
            absolutePath = this.fileName;
        }
        //if not, add on the base directory
        else if ( !this.getBaseDirectory().equals("")) {
            absolutePath = this.getBaseDirectory() + File.separator + this.fileName;
        } else {
            // With no base directory a relative name stays relative, so File resolves it against
            // the process working directory.
            absolutePath = fileName;
        }

        String relativePath = "";
        File path = new File(absolutePath);
        // Example: source /var/log/app.log with an empty target is stored as app.log, and with
        // target logs/app.log it is stored under that name.
        if ( !target.equals(""))
            relativePath = target;
        else
            relativePath = path.getName();

        StringBuffer msg = new StringBuffer();
        msg.append("  Collecting '");
        msg.append(path.getAbsolutePath());
        msg.append('\'');

        LOGGER.logp(Level.INFO, CLASS, METHOD, msg.toString());

        try {
            if (path.isDirectory()) {
                collector.addDirectory(absolutePath, relativePath);
                return true;
            } else {
                String name = path.getName();
                // Wildcards are only looked for in the last name component, and this test comes
                // before isFile, so a name like a*.log is never tried as a literal file.
                if(name.contains("*") || name.contains("?"))
                    return handleWildCast(collector, path, absolutePath, relativePath);
                if (path.isFile()) {
                    collector.addFile(absolutePath, relativePath);
                    return true;
                }
                // Reached when the path is neither an existing directory nor an existing regular
                // file; the catch below turns this into return code -1.
                throw new CollectorException("The path is neither a file nor a directory.");
            }
        } catch (CollectorException e) {
            // The exception is kept in the inherited error field for callers to report.
            error = e;
            returnCode = -1;
            return false;
        }
    }

    public boolean handleWildCast(IFileHandler collector, File path, String absolutePath, String relativePath){
        final String METHOD = "handleWildCast";
        //do wildcast
        String name = path.getName();
        String regex = name.replace("*", ".*").replace("?", ".");
        File parent = path.getParentFile();
        if (parent != null) {
            // listFiles gives null when the parent cannot be listed, which leads to the "contains
            // no files" branch.
            File[] subFiles = parent.listFiles();
            boolean match = false;
            if (subFiles != null) {
                for (File subFile : subFiles) {
                    // Pattern.matches requires the whole name to match, not just a part of it.
                    if (Pattern.matches(regex, subFile.getName())) {
                        match = true;
                        try {
                            collector.addFile(subFile.getAbsolutePath(),
                                    relativePath.replace(name, subFile.getName()));
                        } catch (CollectorException e) {
                            LOGGER.logp(Level.FINE, CLASS, METHOD, "failed to copy file: " + subFile.getAbsolutePath(), e);
                        }
                    }
                }
                if (!match) {
                    LOGGER.logp(Level.FINE, CLASS, METHOD, absolutePath + " no match files.");
                    this.returnCode = -1;
                    return false;
                }
                return true;
            } else {
                LOGGER.logp(Level.FINE, CLASS, METHOD, absolutePath + " contains no files.");
                this.returnCode = -1;
                return false;
            }
        } else {
            LOGGER.logp(Level.FINE, CLASS, METHOD, absolutePath + " has no parent.");
            this.returnCode = -1;
            return false;
        }
    }

    
    
    /**
     * Builds a multi-line summary of the command's settings, each field after the first on its own
     * tab-indented line.
     */
    public String getCommandDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append("Copy file: ").append(this.fileName).append('\n');
        sb.append("\ttarget: ").append(this.target).append('\n');
        sb.append("\tbasedir: ").append(this.getBaseDirectory()).append('\n');
        sb.append("\tostype: ").append(this.getOSType()).append('\n');
        return sb.toString();
    }

}
