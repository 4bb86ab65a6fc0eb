package com.elmerel.cd.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a worker thread, then finished() on the event thread. get() waits for
 * the value that construct() returned.
 */
public abstract class SwingWorker {

    private Object value;
    private Thread thread;

    /**
     * Computes the value; runs on the worker thread.
     */
    public abstract Object construct();

    /**
     * Runs on the event thread once construct() has returned.
     */
    public void finished() {
    }

    /**
     * Waits for the worker thread and returns the value of construct(), or null when the
     * waiting thread is interrupted.
     */
    public Object get() {
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return value;
    }

    /**
     * Runs construct() and then finished() on the calling thread, so both are done on return.
     */
    public void run() {
        value = construct();
        finished();
    }

    public void start() {
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    value = construct();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finished();
                        }
                    });
                }
            }
        });
        thread.start();
    }
}
