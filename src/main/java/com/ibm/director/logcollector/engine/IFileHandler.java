package com.ibm.director.logcollector.engine;

/**
 * The archive that the collected files go into, each under an entry name.
 */
public interface IFileHandler {

    /** Adds the file at path under entryName. */
    public void addFile(String path, String entryName) throws CollectorException;

    /** Adds every file below the directory at path, under entryName followed by its relative path. */
    public void addDirectory(String path, String entryName) throws CollectorException;

    /** Finishes the archive. */
    public void close() throws CollectorException;
}
