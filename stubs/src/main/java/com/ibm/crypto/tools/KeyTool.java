/*
 * Stand-in for the key tool: hands its arguments to the JDK's keytool (java.home/bin/keytool) as
 * a child process that shares this process's standard input and output, and returns when it
 * ends, whatever its exit code, as the callers go on to their next step.
 */
package com.ibm.crypto.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyTool {

    public static void main(String[] args) {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(Arrays.asList(args));
        System.out.flush();
        try {
            new ProcessBuilder(command).inheritIO().start().waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
