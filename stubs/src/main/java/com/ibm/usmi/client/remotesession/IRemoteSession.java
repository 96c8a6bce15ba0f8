/*
 * Stand-in for the remote-session client's session: an open session to a managed system, with the
 * password it was opened with (kept for commands that ask for it again), ended by endSession.
 */
package com.ibm.usmi.client.remotesession;

public interface IRemoteSession {

    byte[] getPassword();

    void setPassword(byte[] password);

    void endSession();
}
