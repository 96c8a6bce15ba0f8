/*
 * Writes collected files into one zip archive. addFile streams a single file into a new entry,
 * addDirectory walks a folder tree and hands each plain file to addFile, and close finishes the
 * zip. The stream and the set of names already used are shared by every call, and close must come
 * last, after all adds.
 */
package com.ibm.director.logcollector.engine.impl;

import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.IFileHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The archive as a zip file. Entry names use '/' whatever the system's separator; a name that is
 * already in the archive gets a number (name.2, name.3, ...), so that what is collected again under
 * one target is kept too.
 */
public class ZipFileHandler implements IFileHandler {

    private final ZipOutputStream zip;

    /**
     * Every entry name written so far. Set.add returns false for a name that is already there, and
     * that drives the numbering in addFile.
     */
    private final Set<String> names = new HashSet<String>();

    public ZipFileHandler(String file) throws CollectorException {
        try {
            zip = new ZipOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            throw new CollectorException(e);
        }
    }

    public synchronized void addFile(String path, String entryName) throws CollectorException {
        // The source is opened before a name is reserved, so a file that cannot be read throws
        // without using up an entry name.
        try (InputStream in = new FileInputStream(path)) {
            String name = entryName.replace('\\', '/');
            // Each try appends the number to the original name, not to the last try. For example,
            // if "logs/a.txt" and "logs/a.txt.2" are taken, the next is "logs/a.txt.3".
            for (int n = 2; !names.add(name); n++) {
                name = entryName.replace('\\', '/') + "." + n;
            }
            zip.putNextEntry(new ZipEntry(name));
            in.transferTo(zip);
            zip.closeEntry();
        } catch (IOException e) {
            throw new CollectorException(e);
        }
    }

    public void addDirectory(String path, String entryName) throws CollectorException {
        // listFiles returns null when the path is not a directory or cannot be read.
        File[] files = new File(path).listFiles();
        if (files == null) {
            throw new CollectorException("Cannot list the directory " + path);
        }
        // This method is not synchronized, only each addFile call is, so entries from two walks
        // running at once can interleave in the archive.
        for (File file : files) {
            String name = entryName + "/" + file.getName();
            if (file.isDirectory()) {
                addDirectory(file.getPath(), name);
            } else {
                addFile(file.getPath(), name);
            }
        }
    }

    public synchronized void close() throws CollectorException {
        try {
            // Closing writes the zip's central directory. Without it the archive cannot be read.
            zip.close();
        } catch (IOException e) {
            throw new CollectorException(e);
        }
    }
}
