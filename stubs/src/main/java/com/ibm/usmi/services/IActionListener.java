/*
 * Stand-in for the management server's action listener: it is told how an action ends.
 */
package com.ibm.usmi.services;

import java.util.Locale;

public interface IActionListener {

    void actionResultNotification(Object requestId, int result);

    String getResultMessage(Locale locale);

    int getResult();
}
