package com.ibm.director.logcollector;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats console messages as their bare text, one a line.
 */
public class MessageFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        // formatMessage fills in the record's parameters; the level, time and logger name are left
        // out of the line.
        return formatMessage(record) + System.lineSeparator();
    }
}
