package com.ibm.director.logcollector.engine.impl.command.classes;

import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.ICollectorCommand;
import com.ibm.director.logcollector.engine.IFileHandler;
import com.ibm.director.logcollector.engine.impl.command.InvokeCommand;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This command issues the collection of data from an agent manager.
 * The command issues the getAgentManagers command to find the agent managers known to the director server.
 * Then for each manager found, this command collects additional data using the getAgents command.
 * 
 */
public class CollectAgentManagerData extends ICollectorCommand {
	private static final String CLASS = CollectAgentManagerData.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CollectAgentManagerData.class
			.getPackage().getName());

	@Override
	public boolean execute(IFileHandler collector) {
		final String METHOD = "execute";

		try {
			// The first smcli call must succeed before any manager id can be read; its failure
			// ends the whole command with that call's code and exception.
			InvokeCommand cmd = new InvokeCommand("smcli", "getAgentManagers",
					"server/smcli/getAgentManagers.txt", true, "", "", true);
			boolean get = cmd.execute(collector);
			// if we weren't able to get the command output
			if (get == false){
				LOGGER.logp(Level.FINE, CLASS, METHOD,
						"Failed to run CollectAgentManagerData");
				returnCode = cmd.getReturnCode();
				error = (CollectorException) cmd.getException();
				return false; 
			}
			
			List<String> commandoutput = cmd.getCommandOutput();

			for (String lineOuput : commandoutput) {
				// Only lines carrying "id/name" name a manager; the id is taken as the last
				// space-separated word, so trailing text would be passed as the id.
				if(lineOuput.contains("id/name")){
					String[] words = lineOuput.split(" ");
					String id = words[words.length -1];
					InvokeCommand subcmd = new InvokeCommand("smcli", "getAgents " + id,
							"server/smcli/getAgents.txt", true, "", "", true);
					// All getAgents runs write to the same target path, and the first failing one
					// stops the loop, leaving later managers uncollected.
					boolean result = subcmd.execute(collector);	
					if(result == false){
						LOGGER.logp(Level.FINE, CLASS, METHOD,
						"Failed to run CollectAgentManagerData");
						returnCode = subcmd.getReturnCode();
						error = (CollectorException) subcmd.getException();
						return false; 
					}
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
