package com.ibm.director.logcollector.engine;

/**
 * A command of a collector file. A command runs only on the operating system its OS type names
 * (the start of os.name, ignoring case; an empty type runs everywhere), and resolves relative paths
 * against its base directory. After execute, the return code and the exception tell how it went.
 */
public abstract class ICollectorCommand {

    protected int returnCode = 0;

    /**
     * Null until a failure is recorded. getException returns it typed as a plain Exception.
     */
    protected CollectorException error = null;

    private String baseDirectory = "";

    private String osType = "";

    /**
     * Collects into the handler what the command lists. This base part only tells whether the
     * command is meant for this system; subclasses call it first.
     */
    public boolean execute(IFileHandler collector) {
        // A prefix match that ignores case. ostype "win" runs on "Windows 10" and "linux" runs on
        // "Linux", and neither runs on the other.
        return osType.length() == 0
            || System.getProperty("os.name").toLowerCase().startsWith(osType.toLowerCase());
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public Exception getException() {
        return error;
    }

    public void setException(CollectorException error) {
        this.error = error;
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    public void setBaseDirectory(String baseDirectory) {
        // An empty base directory leaves relative paths as given, so they resolve against the
        // working directory.
        this.baseDirectory = baseDirectory;
    }

    public String getOSType() {
        return osType;
    }

    public void setOSType(String osType) {
        this.osType = osType;
    }
}
