/*
 * Stand-in for the system runtime's environment: each value is read from the managed system by a
 * command run over SSH (the system's own files, environment and tools); a value the system does not
 * give raises SystemRuntimeException.
 */
package com.ibm.sysmgmt.core.runtime;

import java.io.IOException;

import com.ibm.net.ssh.SecureProcess;
import com.ibm.net.ssh.SecureSession;

public class SystemEnvironment {

    /** The agent's unique ID file, 8 bytes. */
    private static final String UID_FILE = "/etc/ibm/director/twgagent/twgagent.uid";
    private static final String DMI = "cat /sys/class/dmi/id/";

    private final SystemRuntime runtime;

    SystemEnvironment(SystemRuntime runtime) {
        this.runtime = runtime;
    }

    /** The command's trimmed standard output; a command that fails raises the exception. */
    private String read(String command) throws SystemRuntimeException {
        SecureSession session = runtime.connect();
        try {
            SecureProcess process = session.executeCommand(command);
            if (process == null) {
                throw new SystemRuntimeException("Could not run " + command);
            }
            String output = process.getStandardOutput().trim();
            int exitStatus = process.getExitStatus();
            process.close();
            if (exitStatus != 0) {
                throw new SystemRuntimeException(command + " ended with " + exitStatus);
            }
            return output;
        } catch (IOException e) {
            throw new SystemRuntimeException(command + ": " + e);
        } finally {
            session.disconnect();
        }
    }

    /** The variable's value, or null if it is not set. */
    public String getEnvVar(String name) throws SystemRuntimeException {
        try {
            return read("printenv " + name);
        } catch (SystemRuntimeException e) {
            return null;
        }
    }

    public String getHostName() throws SystemRuntimeException {
        return read("hostname");
    }

    public String getOSVersion() throws SystemRuntimeException {
        return read("uname -r");
    }

    /** 36 for Linux, 1 for any other or unknown system. */
    public int getBaseOSType() {
        try {
            return read("uname -s").equalsIgnoreCase("Linux") ? 36 : 1;
        } catch (SystemRuntimeException e) {
            return 1;
        }
    }

    /** The kernel's word size in bits, 0 if unknown. */
    public int getKernelType() {
        try {
            return Integer.parseInt(read("getconf LONG_BIT"));
        } catch (SystemRuntimeException | NumberFormatException e) {
            return 0;
        }
    }

    /** The agent's unique ID file in hexadecimal. */
    public String getSystemGUID() throws SystemRuntimeException {
        String uid = read("od -An -tx1 -v " + UID_FILE).replaceAll("\\s", "").toUpperCase();
        if (uid.isEmpty()) {
            throw new SystemRuntimeException(UID_FILE + " is empty");
        }
        return uid;
    }

    public String getSystemBoardUUID() throws SystemRuntimeException {
        return read(DMI + "product_uuid");
    }

    public String getMachineType() throws SystemRuntimeException {
        return read(DMI + "product_name");
    }

    public String getModelNumber() throws SystemRuntimeException {
        return read(DMI + "product_version");
    }

    public String getSerialNumber() throws SystemRuntimeException {
        return read(DMI + "product_serial");
    }

    public String getManufacturer() throws SystemRuntimeException {
        return read(DMI + "sys_vendor");
    }

    /** The logical partition's number. */
    public String getVMID() throws SystemRuntimeException {
        return read("sed -n 's/^partition_id=//p' /proc/ppc64/lparcfg");
    }

    public boolean getIsVirtual() throws SystemRuntimeException {
        String virt = read("systemd-detect-virt || true");
        if (virt.isEmpty()) {
            throw new SystemRuntimeException("systemd-detect-virt gave nothing");
        }
        return !virt.equals("none");
    }

    public boolean getIsMultiNode() throws SystemRuntimeException {
        throw new SystemRuntimeException("The system does not tell whether it has several nodes");
    }
}
