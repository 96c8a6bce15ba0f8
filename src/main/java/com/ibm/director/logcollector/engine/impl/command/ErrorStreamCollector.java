/*
 * A background thread copies a child process's standard error, line by line, into a file so that
 * the output is drained while the caller waits on the process. The caller builds it with the
 * process and the output file, starts it and joins it; run ends when readLine reports end of
 * stream. close clears the running flag from another thread so the loop stops once the current
 * read returns.
 */
package com.ibm.director.logcollector.engine.impl.command;

import com.ibm.director.logcollector.LogCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This thread collects the error stream from the process.
 */
public class ErrorStreamCollector extends Thread {

    private Process process;

    private File outFile;

    /**
     * Loop flag, cleared either at end of stream or by close.
     */
    private boolean running = true;

    /**
     * Messages go to the LogCollector class and package logger, shared with the rest of the
     * collector.
     */
    private static final String CLASS = LogCollector.class.getName();
    private static final Logger LOGGER = Logger.getLogger(LogCollector.class.getPackage().getName());    

    public ErrorStreamCollector() {
        super();
    }

    public ErrorStreamCollector(Process process, File outFile) {
        this.process = process;
        this.outFile = outFile;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        
        final String METHOD = "ErrorStreamCollector run";
        LOGGER.entering(CLASS, METHOD);
        PrintWriter out;        
        try {
            // FileWriter replaces any existing content of outFile.
            out = new PrintWriter(new FileWriter(outFile));
            BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            if (LOGGER.isLoggable(Level.FINER)) {
               if(running){
            	    StringBuffer msg = new StringBuffer();
                	msg.append("Writing stderr to ");
                	msg.append(outFile.getAbsolutePath());               	
                	String logMsg = msg.toString();                	
                	LOGGER.logp(Level.FINER, CLASS, METHOD, logMsg);
                }else{
                	LOGGER.logp(Level.FINER, CLASS, METHOD, "ErrorStreamCollector not running.");
                }
            }while (running) {
                final String outLine = stderr.readLine();
                if (outLine == null)
                	running =false;
                else
                	out.println(outLine);
            }
            stderr.close();
            out.close();
        } catch (IOException e) {
            // An IOException from opening, reading or writing is logged at FINE, and the thread
            // ends without rethrowing it.
            LOGGER.logp(Level.FINE, CLASS, METHOD, "Could not capture stderr from command.", e);
        }
        LOGGER.exiting(CLASS, METHOD);
    }
    
    public void close(){
    	this.running=false;
    }

}
