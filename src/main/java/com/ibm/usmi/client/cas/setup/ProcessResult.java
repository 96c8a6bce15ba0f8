package com.ibm.usmi.client.cas.setup;

/**
 * What a process that CasSetupUtils ran gave: its exit code and its standard output (which holds
 * its error output too when the caller joined the two). A process that could not be started has
 * no output and the exit code -1.
 */
public class ProcessResult {

	private final int exitCode;
	private final String stdout;

	public ProcessResult(int exitCode, String stdout) {
		this.exitCode = exitCode;
		this.stdout = stdout;
	}

	public int getExitCode() {
		return exitCode;
	}

	/**
	 * Null when the process could not be started.
	 */
	public String getStdout() {
		return stdout;
	}

	/** Whether the process ended with 0. */
	public boolean succeeded() {
		// The -1 given for a process that could not be started counts as failure.
		return exitCode == 0;
	}
}
