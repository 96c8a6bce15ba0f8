package com.ibm.director.logcollector.engine.impl.command.classes;

import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.ICollectorCommand;
import com.ibm.director.logcollector.engine.IFileHandler;
import com.ibm.director.logcollector.engine.impl.command.InvokeCommand;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This command issues the collection of High Job logs from the director server.  
 * First, the command runs a 'smcli lsjob' command to get all the job logs, from which a list
 * of job ids are collected. Then for each job, the 'smcli lsjob -J high [oid]' command is run
 * to get that jobs logs.
 * 
 */
public class CollectJobLogs extends ICollectorCommand {
	private static final String CLASS = CollectJobLogs.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CollectJobLogs.class
			.getPackage().getName());

	@Override
	public boolean execute(IFileHandler collector) {
		final String METHOD = "execute";

		try {
			// Each output line of lsjob -o is expected to end in ",0x" followed by the job oid.
			InvokeCommand cmd = new InvokeCommand("smcli", "lsjob -o",
					"server/smcli/lsjob.txt", true, "", "", true);
			boolean get = cmd.execute(collector);
			// if we weren't able to get the command output
			if (get == false ){
				LOGGER.logp(Level.FINE, CLASS, METHOD,
						"Failed to run CollectJobLogs");
				error = (CollectorException) cmd.getException();
				returnCode = cmd.getReturnCode();
				return false;
			}
			
			List<String> commandoutput = cmd.getCommandOutput();

			for (Iterator iterator = commandoutput.iterator(); iterator.hasNext(); ){
				
				String printLine = (String) iterator.next();
				// The text after the last ",0x" gets "0x" put back, so for "job1,0x1A2B" the oid
				// is "0x1A2B". A line without ",0x" passes its whole text as the oid.
				String[] words = printLine.split(",0x");
				String oid = "0x" + words[words.length -1];
				
				InvokeCommand subcmd = new InvokeCommand("smcli", "lsjob -J high " + oid,
						"server/smcli/lsjob_logs.txt", true, "", "", true);
				// All job logs go to one target file, and the first failing lsjob stops the
				// remaining jobs.
				boolean result = subcmd.execute(collector);
				if(result == false){
					LOGGER.logp(Level.FINE, CLASS, METHOD,
					"Failed to run CollectJobLogs");
					returnCode = subcmd.getReturnCode();
					error = (CollectorException) subcmd.getException();
					return false; 
				}				
			}

			return true;

		} catch (Exception e) {
			error = new CollectorException(e);
			returnCode = -1;
			return false;
		}
	}
}
