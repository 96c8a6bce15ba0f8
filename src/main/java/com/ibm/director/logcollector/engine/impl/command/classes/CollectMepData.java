package com.ibm.director.logcollector.engine.impl.command.classes;

import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.ICollectorCommand;
import com.ibm.director.logcollector.engine.IFileHandler;
import com.ibm.director.logcollector.engine.impl.command.InvokeCommand;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This command issues the collection of data from the managed endpoints.
 * The command issues the lsmeps command to find the managed endpoints in the director server.
 * Then for each managed endpoint found, this command collects additional data using the lssystemdb
 * command.
 * 
 */
public class CollectMepData extends ICollectorCommand {
	private static final String CLASS = CollectMepData.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CollectMepData.class
			.getPackage().getName());

	@Override
	public boolean execute(IFileHandler collector) {
		final String METHOD = "execute";

		try {
			InvokeCommand cmd = new InvokeCommand("smcli", "lsmeps",
					"server/smcli/lsmeps.txt", true, "", "", true);
			boolean get = cmd.execute(collector);
			// if we weren't able to get the command output
			if (get == false) {
				LOGGER.logp(Level.FINE, CLASS, METHOD,
						"Failed to run CollectMepData");
				error = (CollectorException) cmd.getException();
				returnCode = cmd.getReturnCode();
				return false;
			}

			List<String> commandoutput = cmd.getCommandOutput();

			for (String printLine : commandoutput) {
				// Only lines with "GUID" are endpoints; the GUID is the last space-separated word
				// of that line.
				if (printLine.contains("GUID")) {
					String[] words = printLine.split(" ");
					String guid = words[words.length - 1];
					// Unlike the other commands, each endpoint gets its own file, named after the
					// GUID, for example lssystemdb_ABC.txt.
					InvokeCommand subcmd = new InvokeCommand("smcli",
							"lssystemdb " + guid, "server/smcli/lssystemdb_"
									+ guid + ".txt", true, "", "", true);
					boolean result = subcmd.execute(collector);
					// One failing lssystemdb ends the loop and reports that call's code and
					// exception, so later endpoints are skipped.
					if (result == false) {
						LOGGER.logp(Level.FINE, CLASS, METHOD,
								"Failed to run CollectMepData");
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
