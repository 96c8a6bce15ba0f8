package com.ibm.director.logcollector.engine.impl.command.classes;

import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.ICollectorCommand;
import com.ibm.director.logcollector.engine.IFileHandler;
import com.ibm.director.logcollector.engine.impl.command.InvokeCommand;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This command runs the slp_query tool for each IP address of the AIX system.
 * You can get the ip addresses on AIX using the following command:
 * ifconfig -a | grep inet | grep -v '127.0.0.1' | awk '{print $2}'
 * Then the following command returns the slp information:
 * /opt/freeware/cimom/pegasus/bin/slp_query --type="*" --address={ipaddress}
 * 
 */
public class CollectAixSlpQuery extends ICollectorCommand {
	private static final String CLASS = CollectAixSlpQuery.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CollectAixSlpQuery.class
			.getPackage().getName());

	@Override
	public boolean execute(IFileHandler collector) {
		final String METHOD = "execute";

		try {
			// The pipeline is passed as arguments to ifconfig, so each output line is expected to
			// be one address with the loopback entry removed.
			InvokeCommand cmd = new InvokeCommand("ifconfig", "-a | grep inet | grep -v '127.0.0.1' | awk '{print $2}'",
					"platform_agent/system_info/ip.txt", true, "", "", true);
			boolean get = cmd.execute(collector);
			if (get == false){
				LOGGER.logp(Level.FINE, CLASS, METHOD,
						"Failed to run" + CLASS);
				error = (CollectorException) cmd.getException();
				returnCode = cmd.getReturnCode();
				return false; 
			}
			
			List<String> commandoutput = cmd.getCommandOutput();

			for (String ip : commandoutput) {
				// One slp_query per address, all into the same target file; an empty output list
				// means no query runs and the command still reports success.
				InvokeCommand subcmd = new InvokeCommand("/opt/freeware/cimom/pegasus/bin/slp_query", 
						"--type=\"*\" --address=" + ip,
						"platform_agent/slp_query.txt", true, "", "", true);
				boolean result = subcmd.execute(collector);	
				// The first failing query aborts the rest and copies that query's code and
				// exception.
				if(result == false){
					LOGGER.logp(Level.FINE, CLASS, METHOD,
							"Failed to run" + CLASS);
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
