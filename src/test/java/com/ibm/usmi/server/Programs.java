package com.ibm.usmi.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs a program's main in a JVM of its own, as its command line does, and keeps what it printed. */
public final class Programs {

    public final int exitCode;
    public final String out;
    public final String err;

    private Programs(int exitCode, String out, String err) {
        this.exitCode = exitCode;
        this.out = out;
        this.err = err;
    }

    /** Runs mainClass with args, -D settings first ("-Dname=value"), and input on its standard input. */
    public static Programs run(String input, String mainClass, String... args) throws Exception {
        // The child runs on this JVM's java.home and class path. The export opens sun.net.dns to
        // code on the class path. Any later -Dtwg.directory.data overrides the default given here.
        List<String> command = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "--add-exports", "java.base/sun.net.dns=ALL-UNNAMED",
            "-Dtwg.directory.data=" + System.getProperty("twg.directory.data"),
            "-cp", System.getProperty("java.class.path")));
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        // Only leading -D arguments become JVM settings; everything after the first other argument
        // is passed to the program.
        while (!rest.isEmpty() && rest.get(0).startsWith("-D")) {
            command.add(rest.remove(0));
        }
        command.add(mainClass);
        command.addAll(rest);
        Process process = new ProcessBuilder(command).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The pumps start before the input is written, so a child that prints a lot cannot block
        // on a full pipe.
        Thread outPump = pump(process.getInputStream(), out);
        Thread errPump = pump(process.getErrorStream(), err);
        // Closing stdin gives the child end of input, which is what makes Server stop.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // After 120 seconds the child is killed, and the failure shows what it had printed so far.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError(mainClass + " did not end; it printed " + out);
        }
        // Joining makes sure the buffers hold all output before they are read.
        outPump.join();
        errPump.join();
        return new Programs(process.exitValue(), out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8));
    }

    /**
     * A data directory of its own in the folder, for programs started one after another on it: the
     * agent manager settings of the tests' data directory, SNMP requests to the port given and traps
     * received on any free port.
     */
    public static File dataDirectory(File folder, int snmpPort) throws IOException {
        // Creates data/snmp and returns data.
        Path data = Files.createDirectories(folder.toPath().resolve("data/snmp")).getParent();
        for (String name : new String[] {"agentmanagerconfig.properties", "agentmanagers.properties"}) {
            Files.copy(Paths.get(System.getProperty("twg.directory.data"), name), data.resolve(name));
        }
        // A trap port of 0 means any free port, so runs one after another do not clash.
        Files.write(data.resolve("snmp/SNMPServer.properties"),
            ("snmp.comm.port=" + snmpPort + "\nsnmp.trap.port=0\n").getBytes(StandardCharsets.UTF_8));
        return data.toFile();
    }

    private static Thread pump(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            try {
                // The read fails when the process ends and its streams close, which is expected
                // here.
                from.transferTo(to);
            } catch (Exception e) {
                // the process ended
            }
        });
        thread.start();
        return thread;
    }
}
