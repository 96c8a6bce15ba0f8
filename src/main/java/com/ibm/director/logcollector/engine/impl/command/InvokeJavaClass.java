/*
 * Runs a collector command written as a Java class, loaded by name from the command classes
 * package and created reflectively. execute first applies the superclass check. When the command
 * requires the server and Util.isISDActive() is false, it skips with return code 1. The loaded
 * command gets this command's base directory and OS type and runs against the same IFileHandler,
 * and its result, exception and return code become this command's own. Any failure to load,
 * create, cast or run it is wrapped in a CollectorException with return code -1.
 */
package com.ibm.director.logcollector.engine.impl.command;

import com.ibm.director.logcollector.LogCollector;
import com.ibm.director.logcollector.Util;
import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.ICollectorCommand;
import com.ibm.director.logcollector.engine.IFileHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InvokeJavaClass extends ICollectorCommand {

    private String className;
    private static final String CLASS = LogCollector.class.getName();
    private static final Logger LOGGER = Logger.getLogger(LogCollector.class.getPackage().getName());
    private boolean requireDirServer;
    
    /**
     * Prefix added to short class names; names that already start with it are used as they are.
     */
    public static final String CLASSES_PACKAGE = "com.ibm.director.logcollector.engine.impl.command.classes";
    
    public InvokeJavaClass(String className, boolean requireDirServer) {
        // The class name goes through the same path formatting the other commands apply to file
        // names.
        this.className = Util.formatFilePath(className, this.getOSType());
        this.requireDirServer = requireDirServer;
    }
    @Override
    public boolean execute(IFileHandler collector) {
        /** Logger method name */
        final String METHOD = "execute";
        

        /*
         * Exit if there was a problem while initializing the command.
         */
        if ( !super.execute(collector)) {
            this.returnCode = 1;
            return false;
        }
        
        //if this command requires an active ISD, then 
        //make sure that is active.
        if ( this.requireDirServer && !Util.isISDActive()) {
            StringBuilder msg = new StringBuilder();
            msg.append("  Skipping '").append(this.className).append('\'');
            LOGGER.logp(Level.CONFIG, CLASS, METHOD, msg.toString());
            this.returnCode = 1;
            return false;
        }  
        
        try {
             
            String cls = null;
            
            // Example: a name X resolves to CLASSES_PACKAGE + ".X", while a name already qualified
            // in that package is kept unchanged.
            if(this.className.startsWith(CLASSES_PACKAGE))
                cls = this.className;
            else
                cls = CLASSES_PACKAGE + "." + this.className; 
            
            // newInstance needs an accessible no-argument constructor. A missing class, a failed
            // construction or a class that is not an ICollectorCommand all end in the catch below.
            ICollectorCommand cmd =
                (ICollectorCommand) Class.forName(cls).newInstance();
            // Base directory and OS type are copied before execute, because the instance made here
            // gets these settings only through these two calls.
            cmd.setBaseDirectory(this.getBaseDirectory());
            cmd.setOSType(this.getOSType());
            if (LOGGER.isLoggable(Level.CONFIG)) {
                StringBuffer msg = new StringBuffer();
                msg.append("  Collecting '");
                msg.append(this.className).append('\'');
                LOGGER.logp(Level.CONFIG, CLASS, METHOD, msg.toString());

            }
            if(LOGGER.isLoggable(Level.FINE)){
                StringBuffer msg = new StringBuffer();
                msg.append("\tostype: ").append(this.getOSType()).append("\n");
                LOGGER.logp(Level.FINE, CLASS, METHOD, msg.toString());
            }
            boolean ret = cmd.execute(collector);
            // Copies the delegate's outcome, so callers inspecting this command see the inner
            // command's error and return code.
            this.error = (CollectorException)cmd.getException(); 
            this.returnCode = cmd.getReturnCode();
            return ret;
        } catch (Exception e) {
            
            error = new CollectorException(e);
            
            this.returnCode = -1;
            return false;                     
        } 
    }
}
