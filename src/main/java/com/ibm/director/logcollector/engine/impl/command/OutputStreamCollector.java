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
 * This thread collects the output stream from the process.
 */
public class OutputStreamCollector extends Thread {

    private Process process;

    private File outFile;

    private boolean running = true;

    /**
     * Logs under the LogCollector class and package names, not this class's own.
     */
    private static final String CLASS = LogCollector.class.getName();
    private static final Logger LOGGER = Logger.getLogger(LogCollector.class.getPackage().getName());    

    public OutputStreamCollector() {
        super();
    }

    public OutputStreamCollector(Process process, File outFile) {
        this.process = process;
        this.outFile = outFile;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        
        final String METHOD = "OutputStreamCollector run";
        LOGGER.entering(CLASS, METHOD);
        PrintWriter out;        
        try {
            // The temp file is opened before reading starts. If it can't be opened, stdout is
            // never drained, and a command that writes a lot can block.
            out = new PrintWriter(new FileWriter(outFile));
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (LOGGER.isLoggable(Level.FINER)) {
                if(running){
            	    StringBuffer msg = new StringBuffer();
                	msg.append("Writing stdout to ");
                	msg.append(outFile.getAbsolutePath());               	
                	String logMsg = msg.toString();                	
                	LOGGER.logp(Level.FINER, CLASS, METHOD, logMsg);
                }else{
                	LOGGER.logp(Level.FINER, CLASS, METHOD, "OutputStreamCollector not running.");
                }
           }
            // Copies lines until end of stream. A blocked read is not ended by close(), only by
            // the process closing its output.
            while (running)  {
                final String outLine = stdout.readLine();
                if (outLine == null) 
                	running = false;
                else
                	out.println(outLine); 
            }
            stdout.close();
            out.close();
        } catch (IOException e) {
            LOGGER.logp(Level.FINE, CLASS, METHOD, "Could not capture stdout from command.", e);
        }
        LOGGER.exiting(CLASS, METHOD);
    }
    
    /**
     * Only clears the loop flag. It takes effect after the next line is read or the stream ends.
     */
    public void close(){
    	this.running = false;
    }

}
