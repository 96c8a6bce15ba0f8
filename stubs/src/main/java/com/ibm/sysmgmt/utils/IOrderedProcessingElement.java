/*
 * Stand-in for the server's element of ordered work: what an OrderedProcessingThread runs.
 */
package com.ibm.sysmgmt.utils;

public interface IOrderedProcessingElement {

    void processElement();
}
