/*
 * Runs the external command line of an InvokeCommand and puts its output into the collection
 * through an IFileHandler. run starts the process, drains stdout and stderr into two temporary
 * files on separate threads, waits for the process and then for both threads, and records the exit
 * code on cmd. Non-empty stdout is also read into cmd.cmdOutput and stored under cmd.output.
 * Non-empty stderr is stored under a name derived from cmd.output, and a file named by cmd.file is
 * collected last. Errors are recorded on cmd and not thrown, and the finally block tries to delete
 * both temporary files.
 */
package com.ibm.director.logcollector.engine.impl.command;

import com.ibm.director.logcollector.LogCollector;
import com.ibm.director.logcollector.Util;
import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.ICollectorCommand;
import com.ibm.director.logcollector.engine.IFileHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends ICollectorCommand, but its work is done in run, which reads and changes fields of the
 * InvokeCommand it was given, not its own state.
 */
public class RunCommandThread extends ICollectorCommand implements Runnable {

    private InvokeCommand cmd;
    private IFileHandler collector;
    
    private static final String CLASS = LogCollector.class.getName();
    private static final Logger LOGGER = Logger.getLogger(LogCollector.class.getPackage().getName());
    
    protected RunCommandThread(InvokeCommand cmd, IFileHandler collector) {
        this.cmd = cmd;
        this.collector = collector;
    }

    public void run() {
        
        final String METHOD = "RunCommandThread run"; 
        LOGGER.entering(CLASS, METHOD);
        
        Runtime runtime = Runtime.getRuntime();
        Process process = null;

        OutputStreamCollector stdoutThread = null;
        ErrorStreamCollector stderrThread = null;
        File tmpOutFile = null;
        File tmpErrFile = null;
        // Set only after the process and both reader threads have finished; the finally block uses
        // it to decide whether to stop the readers and destroy the process.
        boolean cleanExit = false;
        
        try {
            // start process	
            process = runtime.exec(cmd.fullCommandLine);
            
            // use two threads (one for stdout, one for stderr) to handle asynchronous output
            LOGGER.logp(Level.FINE, CLASS, METHOD, "Collecting from stdout...");
            // createTempFile places the file in the default temporary directory under a unique
            // name; it only holds output until that output is added to the collection.
            tmpOutFile = File.createTempFile("collector-stdout-", ".txt");
            stdoutThread = new OutputStreamCollector(process, tmpOutFile);
            stdoutThread.start();
            
            LOGGER.logp(Level.FINE, CLASS, METHOD, "Collecting from stderr...");
            tmpErrFile = File.createTempFile("collector-stderr-", ".txt");
            stderrThread = new ErrorStreamCollector(process, tmpErrFile);
            stderrThread.start();
            
            //wait for the process to exit            
            process.waitFor();
            // exitValue is read right after waitFor, so the process has already ended.
            cmd.setReturnCode(process.exitValue());
            // wait for stdout and stderr threads to finish copying output

            stdoutThread.join();
            // Both readers are joined before the temporary files are read, so the files hold the
            // complete output and the readers have closed them.
            stderrThread.join();
            cleanExit = true;
            LOGGER.logp(Level.FINE, CLASS, METHOD, "Command has completed, now collecting output files.");
            
            //now collect this as a file
            if (tmpOutFile.length() > 0) {
            	if(LOGGER.isLoggable(Level.FINER)){
            		StringBuffer msg = new StringBuffer();
            		msg.append("Copying the stdout file '");
            		msg.append(tmpOutFile.getAbsolutePath());
            		msg.append("' contents into memory.");
            		LOGGER.logp(Level.FINER, CLASS, METHOD, msg.toString());
            	}
            	String line;
            	// The stdout text is kept in memory in cmd.cmdOutput as well as being stored as a
            	// file.
            	BufferedReader br = new BufferedReader(new FileReader(tmpOutFile));
            	while ((line = br.readLine()) != null) {
            		cmd.cmdOutput.add(line);
            	}
            	br.close();
                    
                if(LOGGER.isLoggable(Level.FINER)){
                	LOGGER.logp(Level.FINER, CLASS, METHOD, "Adding stdout file to collection.");
                }
                collector.addFile(tmpOutFile.getAbsolutePath(), cmd.output);
               
            }else if(LOGGER.isLoggable(Level.FINER)){
                StringBuffer msg = new StringBuffer();
                msg.append(tmpOutFile.getAbsolutePath());
                msg.append(" was empty.");
                LOGGER.logp(Level.FINER, CLASS, METHOD, msg.toString());
            }
            
            if(tmpErrFile.length() > 0){

                String outputFilename[] = new String[3];
                // Example: cmd.output disk.txt splits into disk and txt, giving disk-err.txt. A
                // name without a dot such as disk gives disk-err. with a trailing dot, and a.b.c
                // gives a-err.b because only the first two parts are used.
                outputFilename=cmd.output.split("\\."); //<name>.<typ>
                StringBuffer stderrFile = new StringBuffer();
                stderrFile.append( outputFilename[0] ); //<name>-err.<typ>
                stderrFile.append( "-err." );
                if(outputFilename.length > 1)
                    stderrFile.append(outputFilename[1]);
                    if(LOGGER.isLoggable(Level.FINER))
                        LOGGER.logp(Level.FINER, CLASS, METHOD, "Adding stderr file to collection.");
                    // Runs whenever stderr is non-empty; only the extension append depends on the
                    // length check above.
                    collector.addFile(tmpErrFile.getAbsolutePath(), stderrFile.toString() );
            }else if(LOGGER.isLoggable(Level.FINER)){                
                StringBuffer msg = new StringBuffer();
                msg.append(tmpErrFile.getAbsolutePath());
                msg.append(" was empty.");
                LOGGER.logp(Level.FINER, CLASS, METHOD, msg.toString());
            }
            
            //if this is a -output file, then collect that as well
            if ( !cmd.file.equals("")) {
                if(LOGGER.isLoggable(Level.FINER)){
                    StringBuffer msg = new StringBuffer();
                    msg.append("An output file was specified: ");
                    msg.append(cmd.file);
                    LOGGER.logp(Level.FINER, CLASS, METHOD, msg.toString());
                }
                // Example: absolute /tmp/x/out.log with an empty target is stored as out.log.
                // Relative logs/out.log keeps logs/out.log as its target and is read from the base
                // directory plus a separator plus logs/out.log when a base directory is set.
                if (Util.isAbsolutePath(cmd.file)) {
                    if (cmd.target.equals(""))
                        cmd.target = new File(cmd.file).getName();
                } else {
                    if (cmd.target.equals(""))
                        cmd.target = cmd.file;

                    // These assignments change cmd.file and cmd.target on the command itself, so
                    // the resolved values remain after run.
                    if ( !cmd.getBaseDirectory().equals(""))
                        cmd.file = cmd.getBaseDirectory() + File.separator + cmd.file;
                }
               
                //Generate a informational message
                if(LOGGER.isLoggable(Level.FINER)){
                    StringBuffer msg = new StringBuffer();
                    msg.append("Adding output file ");
                    msg.append(cmd.file);
                    msg.append(" to archive at ");
                    msg.append(cmd.target);
                    LOGGER.logp(Level.FINER, CLASS, METHOD, msg.toString());
                }
                collector.addFile(cmd.file, cmd.target);
            }
            
        } catch (IOException e) {
            // Includes IOExceptions from reading or adding the output files after a clean exit;
            // the error is recorded on cmd with setException.
            cmd.setException(new CollectorException(e));
            LOGGER.logp(Level.FINE, CLASS, METHOD, "Could not run command.", e);
        } catch (InterruptedException e) {
            cmd.setException(new CollectorException(e));
            // Thrown if this thread is interrupted while waiting on the process or a reader; it is
            // wrapped the same way.
            LOGGER.logp(Level.FINE, CLASS, METHOD, "A timeout occurect while running the command.", e);
        }catch (CollectorException e) {
            cmd.setException(e);
            LOGGER.logp(Level.FINE, CLASS, METHOD, "Could not run command.", e);
        }finally {
            // clean up threads and process, unless we exited normally
            if (!cleanExit) {
                // Only when the normal path did not finish: close asks each reader to leave its
                // loop, and destroy ends the child process.
                if (stdoutThread != null) {
                    LOGGER.logp(Level.FINE, CLASS, METHOD, "Interrupting stdout thread.");
                    stdoutThread.close();
                }
                if (stderrThread != null) {
                    LOGGER.logp(Level.FINE, CLASS, METHOD, "Interrupting stderr thread.");
                    stderrThread.close();
                }
                if (process != null) {                    
                    LOGGER.logp(Level.FINE, CLASS, METHOD, "Killing command process.");
                    process.destroy();
                }
            }
    
            // The temporary files are deleted whether or not the run succeeded, and a failed
            // delete is only logged.
            if (tmpOutFile != null && tmpOutFile.exists())
                if(!tmpOutFile.delete()){
                    LOGGER.logp(Level.FINE, CLASS, METHOD, "couldn't delete temp stdout file");
                }
    
            if (tmpErrFile != null && tmpErrFile.exists())
                if(!tmpErrFile.delete()){
                    LOGGER.logp(Level.FINE, CLASS, METHOD, "couldn't delete temp stderr file");
                }
        }
        LOGGER.exiting(CLASS, METHOD);    
    }
}
