/*
 * Runs cat on the planned CIM server configuration, then scans its output for the first line
 * containing traceFilePath and adds the file named there to the collection as the CIM server
 * trace. If cat fails, that command's exception and return code are copied. A trace path that is
 * not a regular file sets returnCode to -1. The method returns true only when such a line was
 * found and its file added.
 */
package com.ibm.director.logcollector.engine.impl.command.classes;

import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.ICollectorCommand;
import com.ibm.director.logcollector.engine.IFileHandler;
import com.ibm.director.logcollector.engine.impl.command.InvokeCommand;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This command issues the collection of the CIM server trace file.
 * The trace file location is read from the traceFilePath entry of:
 * /etc/opt/ibm/icc/cimserver_planned.conf
 * 
 */
public class CollectCimServerTrace extends ICollectorCommand {
	private static final String CLASS = CollectCimServerTrace.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CollectCimServerTrace.class
			.getPackage().getName());

	@Override
	public boolean execute(IFileHandler collector) {
		final String METHOD = "execute";

		try {
			InvokeCommand cmd = new InvokeCommand("cat", "/etc/opt/ibm/icc/cimserver_planned.conf",
					"platform_agent/cimom/cimserver_planned.txt", true, "", "", true);
			boolean get = cmd.execute(collector);
			if (get == false){
				LOGGER.logp(Level.FINE, CLASS, METHOD,
						"Failed to run" + CLASS);
				error = (CollectorException) cmd.getException();
				returnCode = cmd.getReturnCode();
				return false; 
			}

			List<String> commandoutput = cmd.getCommandOutput();
			// Stays false when no line mentions traceFilePath, so the method returns false while
			// leaving error and returnCode untouched.
			boolean foundTrace = false;
			String printLine = "";
			File path;
			
			for ( Iterator iterator = commandoutput.iterator(); iterator.hasNext(); ){
			
				printLine = (String) iterator.next();
				
				if(printLine.contains("traceFilePath")){
					foundTrace = true;
					// The last '='-separated piece is the path, e.g. "traceFilePath=/tmp/cim.trc"
					// gives "/tmp/cim.trc"; it is not trimmed.
					String[] words = printLine.split("=");
					path = new File(words[words.length -1]);
					
					//	write a detailed message (start-of message)
					StringBuffer msg = new StringBuffer();
					msg.append("  Collecting '");
					msg.append(path.getAbsolutePath());
					msg.append('\'');
					LOGGER.logp(Level.INFO, CLASS, METHOD, msg.toString());

					// A directory or missing path throws, which the first catch turns into
					// returnCode -1.
					if( path.isFile() ) {
						collector.addFile(path.getAbsolutePath(), "platform_agent/cimom/cimserver.trc"); 
					}
					else{
						throw new CollectorException("The path is neither a file nor a directory.");
					}
					// Only the first traceFilePath line is used.
					break;
				}
			}
			// no traceFilePath entry means nothing was collected
			return foundTrace;
		} catch (CollectorException e) {
			// Kept unwrapped so its own message survives, unlike other exceptions below.
			error = e;
			returnCode = -1;
			return false;
		} catch (Exception e) {
			error = new CollectorException(e);
			returnCode = -1;
			return false;
		}
	}
}
