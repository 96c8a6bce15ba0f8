/*
 * Stand-in for the engine's command: a command code, input parameters, output parameters (bytes,
 * or objects carried serialized), a return code, a destination and a timeout, kept as given. A
 * service node answers it when its listener is done, or later when the reply was postponed; a
 * command sent without waiting then runs its CommandComplete.
 */
package com.syrerio.twg.libs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class Command {

    private final long code;
    private final List<byte[]> inputs = new ArrayList<byte[]>();
    private final List<byte[]> outputs = new ArrayList<byte[]>();
    private long returnCode;
    private String destination;
    private int timeout;
    boolean postponed;
    boolean asynch;
    private boolean answered;

    public Command(long code) {
        this.code = code;
    }

    public long CommandCode() {
        return code;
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

    public void AddObjectAsInputParm(Object parm) throws NotSerializableException {
        inputs.add(serialize(parm));
    }

    public Object GetObjectFromInputParm(int index) throws ObjectStreamException, ClassNotFoundException {
        return deserialize(inputs.get(index));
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

    public void AddObjectAsOutputParm(Object parm) throws NotSerializableException {
        outputs.add(serialize(parm));
    }

    public Object GetObjectFromOutputParm(int index) throws ObjectStreamException, ClassNotFoundException {
        return deserialize(outputs.get(index));
    }

    public void SetReturnCode(long returnCode) {
        this.returnCode = returnCode;
    }

    public long ReturnCode() {
        return returnCode;
    }

    public String ReturnCodeToString(long returnCode) {
        return "0x" + Long.toHexString(returnCode);
    }

    public void SetDestinationAddress(String destination) {
        this.destination = destination;
    }

    public String DestinationAddress() {
        return destination;
    }

    /** How long a sender waits for the answer, in milliseconds; 0 waits as long as it takes. */
    public void SetTimeOut(int timeout) {
        this.timeout = timeout;
    }

    public int TimeOut() {
        return timeout;
    }

    /** The reply is not sent when the command ends but later (see ServiceNode.SendPostponedReply). */
    public void PostponeReply() {
        postponed = true;
    }

    /** Runs when a command sent without waiting has been answered. */
    public void CommandComplete() {
    }

    /** Answers the command once; a later answer (a postponed reply sent before its listener returned) is none. */
    void answer() {
        synchronized (this) {
            if (answered) {
                return;
            }
            answered = true;
            notifyAll();
        }
        if (asynch) {
            CommandComplete();
        }
    }

    synchronized boolean awaitAnswer() throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (!answered) {
            long left = end - System.currentTimeMillis();
            if (timeout > 0 && left <= 0) {
                return false;
            }
            wait(timeout > 0 ? left : 0);
        }
        return true;
    }

    private static byte[] serialize(Object parm) throws NotSerializableException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(parm);
        } catch (NotSerializableException e) {
            throw e;
        } catch (IOException e) {
            throw new NotSerializableException(e.toString());
        }
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] parm) throws ObjectStreamException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(parm))) {
            return in.readObject();
        } catch (ObjectStreamException e) {
            throw e;
        } catch (IOException e) {
            throw new StreamCorruptedException(e.toString());
        }
    }

    public String toString() {
        return "Command " + code + " to " + destination + ": " + inputs.size() + " input, " + outputs.size()
            + " output parameters, return code " + returnCode;
    }
}
