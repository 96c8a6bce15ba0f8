package com.ibm.director.logcollector.engine.impl;

import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.IFileHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The archive as a zip file. Entry names use '/' whatever the system's separator; an entry name
 * that is already in the archive is refused.
 */
public class ZipFileHandler implements IFileHandler {

    private final ZipOutputStream zip;

    public ZipFileHandler(String file) throws CollectorException {
        try {
            zip = new ZipOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            throw new CollectorException(e);
        }
    }

    public synchronized void addFile(String path, String entryName) throws CollectorException {
        try (InputStream in = new FileInputStream(path)) {
            zip.putNextEntry(new ZipEntry(entryName.replace('\\', '/')));
            in.transferTo(zip);
            zip.closeEntry();
        } catch (IOException e) {
            throw new CollectorException(e);
        }
    }

    public void addDirectory(String path, String entryName) throws CollectorException {
        File[] files = new File(path).listFiles();
        if (files == null) {
            throw new CollectorException("Cannot list the directory " + path);
        }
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
            zip.close();
        } catch (IOException e) {
            throw new CollectorException(e);
        }
    }
}
