package com.ibm.director.logcollector;

import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.ICollectorCommand;
import com.ibm.director.logcollector.engine.IFileHandler;
import com.ibm.director.logcollector.engine.impl.CommandFileParser;
import com.ibm.director.logcollector.engine.impl.ZipFileHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.commons.cli.AlreadySelectedException;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 *
 * Collector of log files
 *  
 */
public class LogCollector {	
	
	private static final String CLASS = LogCollector.class.getName();
	private static final Logger LOGGER = 
		Logger.getLogger(LogCollector.class.getPackage().getName());
	
	private static final String DEFAULT_DIR = "collectors";
	
	/** The file handler for the archive to store all the log files */
	private IFileHandler archive   = null;	
	
	/** Paths of the command files containing the predefined commands */	
	private List<String> commandFileList = new ArrayList<String>();
			
	/** Path to the collector directory */
	private File commandDir = null;

	/** By default, run in plugin mode */
	private boolean pluginMode = true;
	
	
	// Version constants
    private static final String PROGRAM_VERSION = "1.0.0";
    private static final String PROGRAM_NAME    = "logcollector";
		
	
	/**
	 * It creates the file to store all the log files.	  
	 *
	 * @param  file
	 *            The path of the archive
	 * @exception CollectorException
	 *            Error creating collection file
	 */
	private void createArchive(String file) throws CollectorException {
		final String METHOD = "createArchive";
		LOGGER.entering(CLASS, METHOD, file);
		
		// Create the archive file to hold contents of zipped up logs
		try {
			archive = new ZipFileHandler(file);			
		} catch (CollectorException e) {
			LOGGER.logp(Level.SEVERE, CLASS, METHOD, 
				"Failed to create the archive file.", e);
			LOGGER.exiting(CLASS, METHOD, "fail");
			throw new CollectorException(e);
		}						
		LOGGER.exiting(CLASS, METHOD);		
	}
	
	
	/**
	 * It closes the file to store all the log files.
	 * @exception CollectorException
	 *            Error closing the collection file
	 */
	private void closeArchive() throws CollectorException {
		final String METHOD = "closeArchive";
		LOGGER.entering(CLASS, METHOD);
		
		// Close archive file
		try {			
			archive.close();
		} catch (CollectorException e) {
			LOGGER.logp(Level.SEVERE, CLASS, METHOD, 
				"Failed to close the archive file.", e);
			LOGGER.exiting(CLASS, METHOD, "fail");
			throw new CollectorException(e);
		}						
		LOGGER.exiting(CLASS, METHOD);		
	}
	
	
	
	/**
	 * Load the collector files, or the files in the collector directory.
	 * @param collectors
	 * @throws CollectorException 
	 */
	private void loadCollectors(String collectors) throws CollectorException {
		final String METHOD = "loadCollectors";
		LOGGER.entering(CLASS, METHOD, collectors);
				
		// The argument is tried first as one existing path, either a directory or a single file;
		// only if nothing exists at that path is it split as a comma-separated list.
		commandDir = new File(collectors);		
		if (!commandDir.exists()) {			
			// Empty entries from doubled or trailing commas are skipped. An entry with no dot gets
			// ".xml" appended, so "base" becomes "base.xml".
			String[] filesArray = collectors.split(",");
			for (String file : filesArray) {
				if (!file.equals("")) {
					int pos = file.lastIndexOf(".");
					if (pos == -1) {
						// file extension is missing so add one.
						file = file + ".xml";
					}
					// Entries holding a separator are taken as given without checking that they
					// exist; a missing file only shows up later, when parsing fails.
					if (file.contains("\\") || file.contains("/")) {
						// we have a path so just use this file.
					} else {
						// we don't have a path so check to see if the file exists
						// in the current directory.  If not, then prepend the 
						// collector dir.
						File f = new File(file);
						// A bare name is looked up in the working directory first, then under
						// "collectors", so "base.xml" that is absent locally becomes
						// "collectors/base.xml".
						if (!f.exists()) {
							// add default dir
							file = DEFAULT_DIR + File.separator + file;
							File f2 = new File(file);
							if (!f2.exists()) {
								// no collector file found
								LOGGER.logp(Level.FINE, CLASS, METHOD, 
									"Could not find collector file.");
								continue;
							}
						}
					}
					LOGGER.logp(Level.FINE, CLASS, METHOD, 
						"Adding " + file + " to list of collectors.");
					commandFileList.add(file);
				}
			}
		} else {
			// we found at least 1 or more files
			if (commandDir.isDirectory()) {
				File[] files = commandDir.listFiles();
				// Only plain files ending in ".xml" are picked up, and subdirectories are not
				// searched.
				for (File file : files) {
					if (!file.isDirectory() && file.getName().endsWith(".xml")) {
						LOGGER.logp(Level.FINE, CLASS, METHOD, 
							"Adding " + file.getPath() + " to list of collectors.");
						commandFileList.add(file.getPath());
					}
				} 
			} else if (commandDir.getName().endsWith(".xml")) {
				LOGGER.logp(Level.FINE, CLASS, METHOD, 
					"Adding " + commandDir.getPath() + " to list of collectors.");
				commandFileList.add(commandDir.getPath());
			}			
		}
		if (commandFileList.isEmpty()) {
			LOGGER.exiting(CLASS, METHOD, "No valid collector file was found.");
			throw new CollectorException("No valid collector file was found.");
		}
		LOGGER.exiting(CLASS, METHOD);		
	}
	
	/**
	 * It executes the command defined in every command file.
	 */
	private void executeCommands() {
		final String METHOD = "executeCommands";
		LOGGER.entering(CLASS, METHOD);
				
		// Each command file runs independently; a file that fails to parse or has no commands is
		// logged and skipped without stopping the rest.
		for (String commandFile : commandFileList) {
						
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLASS, METHOD, 
						"Parsing " + commandFile);
			}
			
			// Create a CollectorCommandParser to parse command files		
			CommandFileParser parser = null;
			List<ICollectorCommand> commands = null;			
			try {
				parser = new CommandFileParser(commandFile);
				commands = parser.parse();
			} catch (CollectorException e) {
				// This command file is not a valid file.  Continue with next 
				// file in the list.				
				LOGGER.logp(Level.SEVERE, CLASS, METHOD, 
					"Failed to parse command file " + commandFile, e);
				continue;
			}						
			
			if (commands.isEmpty()) {
				// The command file has no command. Continue with next 
				// file in the list.				
				LOGGER.logp(Level.WARNING, CLASS, METHOD,
						commandFile + " has no command defined.");
				continue;
			}
		
			// Make sure at least execute each command.
			for (ICollectorCommand command : commands) {
				// A failed command is not retried. Its exception, or its return code when that is
				// not 1, is logged at CONFIG, so the details appear on the console only with -v.
				if (!command.execute(archive)) {
					// If the log level is set high enough, then display some 
					// additional information if available.
					if (LOGGER.isLoggable(Level.CONFIG)) {
						Exception e = command.getException();
						if (e != null) {
							StringBuilder errorMessage = new StringBuilder();
							errorMessage.append("    ");
							errorMessage.append(e.getMessage());
							LOGGER.logp(Level.CONFIG, CLASS, METHOD, 
									errorMessage.toString());
						} else {
							if (command.getReturnCode() != 1) {
								StringBuilder errorMessage = new StringBuilder();
								errorMessage.append("    Command return code: ");
								errorMessage.append(command.getReturnCode());
								LOGGER.logp(Level.CONFIG, CLASS, METHOD, 
										errorMessage.toString());
								
							}
						}
					}
				}
			}			
		}
		LOGGER.exiting(CLASS, METHOD);		
	}
	
	
	/**
	 * It collects all the desired log files and put them into an archive 
	 * specified by the user.
	 * @param args the command line input arguments.
	 * @exception CollectorException
	 *            Error in collecting or archiving
	 */
	public void collect(String[] args) throws CollectorException {
		final String METHOD = "collect";
		
		// Display the current working directory
		String currentDir = System.getProperty("user.dir");
		LOGGER.logp(Level.FINE, CLASS, METHOD, 
			"current directory is: " + currentDir);
					
		// Setting LOGCOLLECTOR_DEBUG to any value, even an empty one, raises this logger to
		// FINEST.
		String debug = System.getenv("LOGCOLLECTOR_DEBUG");
		if (debug != null) {
			LOGGER.setLevel(Level.FINEST);
		}
        
		CommandLineParser parser = new PosixParser();
		Options options = new Options();
			
		Option opt;
		opt = new Option("u", "smcli-user", true, 
			"The username to use for smcli commands");
		options.addOption(opt);
		opt = new Option("p", "smcli-password", true, 
			"The password to use for smcli commands");
		options.addOption(opt);
		opt = new Option("o", "output", true, 
			"The output directory location and/or output filename.  " +
			"If a directory is specified, then put the default zip " +
			"filename into that directory.  If a filename is " +
			"specified then create the zip file with that path and " +
			"name.");
		options.addOption(opt);
		opt = new Option("c", "collector-file", true, 
			"Run the specified individual collector files instead " +
			"of the defaults.  A comma separated list of files " +
			"without spaces should be specified.");
		options.addOption(opt);
		opt = new Option("v", "verbose", false, "Display more detailed messages.");
		options.addOption(opt);
		opt = new Option("h", "help", false, "Display the usage information, " +				
				"and then exit.");
		options.addOption(opt);
		opt = new Option("V", "version", false, "Display the version of this "
				+ "program, and then exit.");
		options.addOption(opt);		
		opt = new Option("t", "timeout", true, 
				"Set the amount of time (in seconds) to wait for commands to " +
				"complete before giving up and moving on to the next command.  " +
				"The default value is 900 seconds (15 minutes).");
		options.addOption(opt);		
		
		CommandLine line = null;
		try {
			// Usage problems print help and return without an archive; any other parse error is
			// rethrown to the caller.
			line = parser.parse(options, args);			
		} catch (UnrecognizedOptionException exp) {
			LOGGER.logp(Level.WARNING, CLASS, METHOD, exp.getMessage());
			printUsage(options);
			return;
		} catch (MissingArgumentException exp) {
			LOGGER.logp(Level.WARNING, CLASS, METHOD, exp.getMessage());
			printUsage(options);
			return;
		} catch (MissingOptionException exp) {
			LOGGER.logp(Level.WARNING, CLASS, METHOD, exp.getMessage());
			printUsage(options);
			return;
		} catch (AlreadySelectedException exp) {
			LOGGER.logp(Level.WARNING, CLASS, METHOD, exp.getMessage());
			printUsage(options);
			return;
		} catch (ParseException exp) {
			LOGGER.logp(Level.SEVERE, CLASS, METHOD, exp.getMessage());
			throw new CollectorException (exp);
		}
		
		if (line.hasOption("V")) {
			StringBuilder sb = new StringBuilder();
			sb.append(PROGRAM_NAME);
			sb.append(" version ");
			sb.append(PROGRAM_VERSION);
			System.out.println(sb);
			return;
		}
		
		if (line.hasOption("h")) {
			printUsage(options);
			return;
		}
						
		// Displays messages to console at appropriate level.
		ConsoleHandler consoleHandler = new ConsoleHandler();
		MessageFormatter messageFormatter = new MessageFormatter();
		consoleHandler.setFormatter(messageFormatter);
		if (line.hasOption("v")) {
			consoleHandler.setLevel(Level.CONFIG);
		} else {
			consoleHandler.setLevel(Level.INFO);
		}
		LOGGER.addHandler(consoleHandler);		
				
		// When -u is given without -p, the password is read from standard input while
		// SilentConsole runs, which is meant to keep the typed text from showing.
		if (line.hasOption("u") && line.hasOption("p")){
			// Get the specified user and password		
			Credential.setUser(line.getOptionValue("u"));
			Credential.setPassword(line.getOptionValue("p"));
		} else if (line.hasOption("u") && !line.hasOption("p")){
			// If only the user is specified, prompt for the password						
			System.out.print("password: ");
			InputStreamReader isr = new InputStreamReader(System.in);
			BufferedReader br = new BufferedReader(isr);
			// Don't display the password as the user types it in.
			SilentConsole silentConsole = new SilentConsole(); 
			silentConsole.start();
			try {
				Credential.setPassword(br.readLine());
			} catch (IOException e) {				
				LOGGER.logp(Level.SEVERE, CLASS, METHOD,
					"If a user is specified, a password must be also.  " +	
					"Please specify a password.", e);
				// This return skips silentConsole.halt(), so after a read error the silent console
				// is still running.
				return;
			} 
			silentConsole.halt();
		} else if (!line.hasOption("u") && line.hasOption("p")){
			// If the user is not specified but the password is, error.
			LOGGER.logp(Level.SEVERE, CLASS, METHOD,
				"If a password is specified, a user must be also.  " +	
				"Please specify a user.");
			printUsage(options);			
			return;
		}
				
		// Determine the output filename
		File ofile = null;
		if (line.hasOption("o")) {
			String output = line.getOptionValue("o");
			
			// If the value is a directory then generate a default output 
			// filename and put in that specified directory.
			ofile = new File(output);
			// When -o names an existing directory, a generated name goes inside it; otherwise the
			// value is the full archive path.
			if (ofile.isDirectory()) {
				ofile = new File(ofile, generateArchiveName());
			} else {
				// The specified output value is not a directory.  Just 
				// use it as the complete filename.
				ofile = new File(output);
			}
		} else {
			// If an output location is not specified then put the logs in
			// the temp directory.
			String path;
			if (Util.isWindows()) {
				// On Windows the archive goes to the TEMP environment directory and elsewhere to
				// /tmp, in both cases with a generated name.
				path = System.getenv("TEMP");
			} else {
				path = "/tmp";
			}
			ofile = new File(path, generateArchiveName());
		}
		
		// The archive is created before the collectors are loaded, so if loading throws, the file
		// is left behind and never closed.
		createArchive(ofile.getPath());
		
		if (line.hasOption("c")) {			
			String files = line.getOptionValue("c");			
			loadCollectors(files);
		} else {
			loadCollectors(DEFAULT_DIR);
		}
		
		// The value is read as whole seconds and multiplied by 1000 before it is passed on, so
		// "900" becomes 900000. A value that is not a number throws NumberFormatException.
		if (line.hasOption("timeout")) {
			Integer timeout = Integer.parseInt(line.getOptionValue("timeout"));
			timeout = timeout * 1000;
			Util.setTimeout(timeout);
		}
		
		// Determine if ISD is running.  Ignore any errors.
		Util.isISDActive();
		
		executeCommands();
		
		LOGGER.logp(Level.INFO, CLASS, METHOD, 
			"\n---------------------------------------------------------");
		LOGGER.logp(Level.INFO, CLASS, METHOD, 
			"The collection has been created in the following location");
		LOGGER.logp(Level.INFO, CLASS, METHOD, 
			"---------------------------------------------------------"); 
		LOGGER.logp(Level.INFO, CLASS, METHOD, ofile.getAbsolutePath());
				
		// The archive is closed in finally, so the log file is added, or fails, before the zip is
		// finalised.
		try {
			addLogFile();
		} catch (CollectorException e) {
			throw e;
		} finally {
			// Close the archive
			closeArchive();
		}		
	}
	
	
	private void addLogFile() throws CollectorException {
		final String METHOD = "addLogFile";
			
		LogManager lm = LogManager.getLogManager();
		String logFilePattern = lm.getProperty("java.util.logging.FileHandler.pattern");
		// replace %g with 0.  We only expect one file anyway.
		String logFileName = logFilePattern.replace("%g", "0");
		StringBuilder logFileFullPath = new StringBuilder();
		// The log file name is resolved against the working directory, not against the pattern's
		// own location tokens.
		logFileFullPath.append(System.getProperty("user.dir"));
		logFileFullPath.append(System.getProperty("file.separator"));
		logFileFullPath.append(logFileName);
		
        if (LOGGER.isLoggable(Level.FINER)){		
        	LOGGER.logp(Level.FINER, CLASS, METHOD, 
        			"Adding " + logFileFullPath.toString() + " to the collection.");
        }        
        
        archive.addFile(logFileFullPath.toString(), logFileName);
        File logFile = new File(logFileFullPath.toString());
        // The log file is deleted once it has been copied into the archive, whatever the result of
        // addFile.
        logFile.delete();
        
	}
			
	
	/**
	 * Prints the usage information for this program.
	 */
	private void printUsage(Options options) {		
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp(PROGRAM_NAME, options);
		
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("Examples:\n");
		sb.append(PROGRAM_NAME);
		sb.append(" -u user -o /tmp -c base\n");		
		sb.append("\n");
		sb.append("Environment Variables:\n");
        sb.append("SMCLI_USER\n");
        sb.append("SMCLI_PASSWORD\n");
        sb.append("LOGCOLLECTOR_DEBUG\n");
        System.out.println(sb.toString());
	}
	
	
	/**
	 * It creates a unique filename for the archive using current hostname and datetime.
	 * 
	 * @return the final name of the archive
	 */
	private String generateArchiveName() {
		// Example name: dirlogs-myhost-2011-03-04-15-30-00.zip. Names are unique only to the
		// second on one host.
		StringBuilder name = new StringBuilder("dirlogs-");
	
		try {
			InetAddress addr = InetAddress.getLocalHost();			
			String hostname = addr.getHostName();
			name.append(hostname);
		} catch (UnknownHostException e) {
			name.append("unknown_host");
		}
		
		name.append("-");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date date = new Date();
		String datetime = format.format(date);
		name.append(datetime);
		name.append(".zip");
		
		return name.toString();
	}
	
	
	public static void main(String[] args) {
		final String METHOD = "main";
		LogCollector lc = new LogCollector();
		try {
			// Only the command-line entry clears plugin mode; instances created elsewhere keep the
			// default of true.
			lc.pluginMode = false;
			lc.collect(args);
		} catch (CollectorException e) {
			LOGGER.logp(Level.SEVERE, CLASS, METHOD, "Error: " + e.getMessage());
			LOGGER.logp(Level.FINE, CLASS, METHOD, "main Failed.", e);
		}
		
	}

}
