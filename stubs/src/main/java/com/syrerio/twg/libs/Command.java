/*
 * Stand-in for the engine's command: a command code, input parameters, output parameters, a
 * return code and a destination, kept as given; a reply can be postponed until a service node
 * sends it.
 */
package com.syrerio.twg.libs;

import java.util.ArrayList;
import java.util.List;

public class Command {

    private final long code;
    private final List<byte[]> inputs = new ArrayList<byte[]>();
    private final List<byte[]> outputs = new ArrayList<byte[]>();
    private long returnCode;
    private String destination;
    boolean postponed;

    public Command(long code) {
        this.code = code;
    }

    public void AttachInputParm(byte[] parm) {
        inputs.add(parm);
    }

    public byte[] InputParm(int index) {
        return inputs.get(index);
    }

    public int NumInputParms() {
        return inputs.size();
    }

    public void AttachOutputParm(byte[] parm) {
        outputs.add(parm);
    }

    public byte[] OutputParm(int index) {
        return outputs.get(index);
    }

    public int NumOutputParms() {
        return outputs.size();
    }

    public void SetReturnCode(long returnCode) {
        this.returnCode = returnCode;
    }

    public void SetDestinationAddress(String destination) {
        this.destination = destination;
    }

    public String DestinationAddress() {
        return destination;
    }

    /** The reply is not sent when the command ends but later (see ServiceNode.SendPostponedReply). */
    public void PostponeReply() {
        postponed = true;
    }

    public String toString() {
        return "Command " + code + " to " + destination + ": " + inputs.size() + " input, " + outputs.size()
            + " output parameters, return code " + returnCode;
    }
}
