/*
 * Runs the log collector as a separate program through Programs.run, passing the shipped logging
 * setup on each run, then checks its exit code, output streams and the entries of the zip it
 * writes. Each test builds its own collector file from XML elements, and the zip entries are read
 * back as UTF-8 text by name.
 */
package com.ibm.director.logcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.usmi.server.Programs;

/** The log collector program, run as its command line runs it, with the shipped logging setup. */
public class LogCollectorTest {

    /**
     * The path is relative, so every run needs collectors/logging.properties under its working
     * directory.
     */
    private static final String LOGGING = "-Djava.util.logging.config.file=collectors/logging.properties";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theShippedCollectorFileWritesTheZip() throws Exception {
        File out = folder.newFolder("out");
        // Without -c the program uses its shipped collector file, and since -o names a folder the
        // program picks the zip's name inside it.
        Programs run = Programs.run("", LogCollector.class.getName(), LOGGING, "-o", out.getPath());
        assertEquals(run.err, 0, run.exitCode);
        File[] zips = out.listFiles();
        assertEquals(1, zips.length);
        String host = InetAddress.getLocalHost().getHostName();
        // The expected name is dirlogs-, the host name, a dash, then 19 digits or dashes, then
        // .zip.
        assertTrue(zips[0].getName(), zips[0].getName().matches("dirlogs-" + host + "-[-0-9]{19}\\.zip"));
        Map<String, String> entries = entries(zips[0]);
        assertTrue(entries.keySet().toString(), entries.get("system/uname.txt").contains(System.getProperty("os.name")));
        // A command's error stream goes to an entry named after its output with -err added, which
        // is where the java version text is expected.
        assertTrue(entries.keySet().toString(), entries.get("system/java-version-err.txt").contains("version"));
        assertTrue(entries.get("logcollector.log").contains("Collecting"));
    }

    @Test
    public void collectsFilesFoldersWildcardsAndCommandStreams() throws Exception {
        File logs = folder.newFolder("logs");
        Files.writeString(new File(logs, "a.log").toPath(), "first");
        Files.writeString(new File(logs, "b.log").toPath(), "second");
        Files.writeString(new File(logs, "notes.txt").toPath(), "notes");
        // The three copies check three forms: a path relative to basedir lands as notes.txt, a
        // folder copied to target all keeps its file names under all/, and a wildcard copies only
        // the matching .log files under wild/.
        File collector = collector("<copy file='logs/notes.txt' basedir='" + folder.getRoot() + "'/>",
            "<copy file='" + logs + "' target='all'/>",
            "<copy file='" + logs + "/*.log' target='wild/*.log'/>",
            "<command name='echo' args='hello' output='cmd/echo.txt'/>",
            "<command name='echo' args='again' output='cmd/echo.txt'/>",
            "<command name='ls' args='" + logs + "/missing' output='cmd/ls.txt'/>");
        File zip = new File(folder.getRoot(), "out.zip");

        // Here -o names the zip file itself rather than a folder.
        Programs run = Programs.run("", LogCollector.class.getName(), LOGGING, "-c", collector.getPath(), "-o", zip.getPath());

        assertEquals(run.err, 0, run.exitCode);
        Map<String, String> entries = entries(zip);
        assertEquals("notes", entries.get("notes.txt"));
        assertEquals("first", entries.get("all/a.log"));
        assertEquals("notes", entries.get("all/notes.txt"));
        assertEquals("second", entries.get("wild/b.log"));
        assertFalse(entries.containsKey("wild/notes.txt"));
        // Two commands with the same output keep both, the second as echo.txt.2, so the first
        // command's text must come first in this joined string.
        assertEquals("hello\nagain\n", entries.get("cmd/echo.txt") + entries.get("cmd/echo.txt.2"));
        // The failing ls writes to its error stream, which lands in ls-err.txt and names the
        // missing path.
        assertTrue(entries.get("cmd/ls-err.txt"), entries.get("cmd/ls-err.txt").contains("missing"));
    }

    @Test
    public void aCommandThatCannotRunIsReportedAsFailed() throws Exception {
        File collector = collector("<command name='no-such-program' args='x' output='none.txt'/>",
            "<command name='echo' args='after' output='after.txt'/>");
        File zip = new File(folder.getRoot(), "out.zip");

        Programs run = Programs.run("", LogCollector.class.getName(), LOGGING, "-v", "-c", collector.getPath(), "-o", zip.getPath());

        // A program that cannot start does not end the run: with -v the error output holds Java's
        // cannot-run message, and the next command still writes after.txt.
        assertTrue(run.err, run.err.contains("Cannot run program \"no-such-program\""));
        assertEquals("after\n", entries(zip).get("after.txt"));
    }

    @Test
    public void helpPrintsTheUsageAndAMissingCollectorFileIsReported() throws Exception {
        // -h prints the usage on standard output, including the long form of the -c option.
        Programs help = Programs.run("", LogCollector.class.getName(), LOGGING, "-h");
        assertTrue(help.out, help.out.contains("usage: logcollector"));
        assertTrue(help.out, help.out.contains("--collector-file"));

        // A -c path that does not exist is reported on the error stream; the exit code is not
        // checked here.
        Programs run = Programs.run("", LogCollector.class.getName(), LOGGING, "-c", "no-such-collector",
            "-o", new File(folder.getRoot(), "out.zip").getPath());
        assertTrue(run.err, run.err.contains("No valid collector file was found."));
    }

    @Test
    public void aCommandThatNeedsTheServerRunsOnlyWhileItIsActive() throws Exception {
        File collector = collector("<command name='echo' args='server' output='server.txt' require_active_server='true'/>");
        File zip = new File(folder.getRoot(), "out.zip");
        File root = folder.newFolder("root");

        // The root is an empty folder with no status script, so the command that needs an active
        // server is skipped, and -v makes the skip show on the error stream.
        Programs inactive = Programs.run("", LogCollector.class.getName(), LOGGING, "-Dtwg.directory.root=" + root,
            "-v", "-c", collector.getPath(), "-o", zip.getPath());
        assertTrue(inactive.err, inactive.err.contains("Skipping 'echo server'"));
        assertFalse(entries(zip).containsKey("server.txt"));

        // A status script at lwi/bin/lwistatus.sh under the root that exits 0 makes the next run
        // treat the server as active; it must be executable to be run.
        File status = new File(root, "lwi/bin/lwistatus.sh");
        status.getParentFile().mkdirs();
        Files.writeString(status.toPath(), "#!/bin/sh\nexit 0\n");
        status.setExecutable(true);
        // The same zip path is written again, so the entries read next come from this run.
        Programs active = Programs.run("", LogCollector.class.getName(), LOGGING, "-Dtwg.directory.root=" + root,
            "-c", collector.getPath(), "-o", zip.getPath());
        assertEquals(active.err, "server\n", entries(zip).get("server.txt"));
    }

    /**
     * Wraps the elements in one collector element; the file name is fixed and TemporaryFolder
     * refuses an existing name, so each test can call this only once.
     */
    private File collector(String... commands) throws Exception {
        File file = folder.newFile("collector.xml");
        Files.writeString(file.toPath(), "<collector>" + String.join("", commands) + "</collector>");
        return file;
    }

    /**
     * Reads every entry fully into memory as UTF-8 text, keyed by its name in the zip.
     */
    private static Map<String, String> entries(File zip) throws Exception {
        Map<String, String> entries = new HashMap<String, String>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(file.entries())) {
                entries.put(entry.getName(), new String(file.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
