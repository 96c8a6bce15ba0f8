/*
 * Stand-in for the server's listener of a pool that works through a list of addresses.
 */
package com.ibm.sysmgmt.utils;

public interface UnicastThreadPoolListener {

    void progressUpdate(int percentageComplete);

    void progressComplete();

    void cancel();
}
