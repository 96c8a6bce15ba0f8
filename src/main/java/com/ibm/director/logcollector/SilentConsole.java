package com.ibm.director.logcollector;

/**
 * While it runs, keeps overwriting what is typed on the console with a blank, so a password being
 * typed does not stay visible. halt() stops it.
 */
public class SilentConsole extends Thread {

    private volatile boolean running = true;

    public SilentConsole() {
        // A daemon thread, so a console that is never halted does not keep the JVM from exiting.
        setDaemon(true);
    }

    @Override
    public void run() {
        while (running) {
            // Backspace then space rubs out the last character shown. This repeats about every
            // millisecond.
            System.out.print("\b ");
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void halt() {
        running = false;
    }
}
