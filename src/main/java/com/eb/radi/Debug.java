package com.eb.radi;

import com.eb.util.EBToolkit;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

/**
 * Class that simplifies debug output and includes methods
 * intended to assist in debugging. (This is as opposed
 * to com.eb.util.EBToolkit, which includes other
 * commonly-used utilities.) 
 *
 */
public class Debug {

    public static final boolean ON = true;
    public static final boolean VERBOSE = false;
    /**
     * With CONSOLE true, the static block sends all debug output to a console window from class
     * load on.
     */
    public static final boolean CONSOLE = true;

    /**
     * Flag for load diagnostics.
     */
    public static final boolean LOAD_ANALYSIS = false;

    /**
     * Runtime switch checked by every print and println; it starts at ON.
     */
    public static boolean on = ON;
    private static PrintStream err;

    static {
        err = System.err;

        // The console frame is not shown until its first line of output arrives.
        if (CONSOLE)
            new Console().connect();
    }

    /**
     * Set the PrintStream to be used for displaying
     * debug output. DO NOT SET NULL.  Pass System.err
     * or System.out to use the default.
     *
     * @param  errorPS PrintStream to receive debug output.
     */
    public static void setPrintStream(PrintStream errorPS) {
        // A null stream makes every later print throw while on is true.
        err = errorPS;
    }


    public static PrintStream getPrintStream() {
        return err;
    }


    public static class Console extends Frame {

        private TextArea text;
        private PrintStream out;
        private ConsoleRelay relay;

        public Console() {
            super("Debug Console");
        }


        public void connect() {
            // Points Debug output at this console's pipe, or at System.err if the pipe could not
            // be made.
            Debug.setPrintStream(getPrintStream());
        }

        public synchronized void dispose() {
            // Restores System.err only if Debug still writes to this console, so a stream set
            // since then is kept.
            if (out != null
            &&  Debug.getPrintStream() == out)
                Debug.setPrintStream(System.err);
            stopRelay();
            super.dispose();
        }

        private void stopRelay() {
            if (relay != null) {
                // Interrupting is the only way this class stops the relay.
                relay.interrupt();
                relay = null;
            }
        }


        private TextArea getTextArea() {
            // The frame is built and shown on first use, 600 by 120 pixels at position (20, 390).
            if (text == null) {
                synchronized (this) {
                    if (text == null) {
                        text = new TextArea();
                        text.setEditable(false);

                        add(text, BorderLayout.CENTER);
                        addWindowListener(EBToolkit.getWindowCloser());
                        pack();
                        setBounds(20, 390, 600, 120);
            	        show();
                    }
                }
            }

            return text;
        }

        /**
         * Get a suitable PrintStream for this Console.
         */
        public PrintStream getPrintStream() {
            // One pipe per console; later calls return the same stream.
            if (out == null) {
                try {
                    PipedOutputStream outPipe = new PipedOutputStream();
                    PipedInputStream inPipe = new PipedInputStream(outPipe);

                    // Any earlier relay is stopped so that only one thread reads this console's
                    // pipe.
                    stopRelay();
                    relay = new ConsoleRelay(this, inPipe);

                    // Autoflush is on, so each println reaches the relay right away.
                    out = new PrintStream(outPipe, true);
                }
                catch (IOException ioe) {
                    // out stays null on failure, so the next call tries again.
                    return System.err;
                }
            }

            return out;
        }


        protected static class ConsoleRelay extends Thread {

            private BufferedReader in;

            private final Console console;

            ConsoleRelay(Console console, InputStream in) {
                this.console = console;
                this.in = new BufferedReader(new InputStreamReader(in));
                // A daemon thread, so the relay never keeps the JVM running.
                setDaemon(true);
                start();
            }


            public void run() {
                StringBuffer sb = new StringBuffer();
                int ch;
                char c;

                try {
                    while (true) {
                        try {
                            ch = in.read();
                        }
                        catch (InterruptedIOException iioe) {
                            // stopRelay interrupted the read: the relay ends
                            throw iioe;
                        }
                        catch (IOException ioe) {
                            // The last thread that wrote has ended. The pipe takes the writes of
                            // the next one, so the relay waits for them.
                            sleep(1000);
                            continue;
                        }

                        // A negative value means the pipe was closed, and the loop ends.
                        if (ch < 0)
                            break;

                        c = (char)ch;

                        sb.append(c);

                        // Text is passed to the window one line at a time; "\r\n" gives two
                        // appends.
                        if (c == '\r' || c == '\n') {
                            console.getTextArea().append(sb.toString());
                            sb.setLength(0);
                        }
                    }
                }
                catch (IOException ioe) {
                    // probably due to close or disconnect; ignore
                }
                catch (InterruptedException ie) {
                    // stopRelay interrupted the wait
                }
            }
        }
    }


    /**
     * Print on error PrintStream without newline.
     *
     * @param  x value to print.
     */
    public static void print(boolean x) {
        // Every print and println in this class does nothing while on is false.
        if (on)
            err.print(x);
    }

    /**
     * Print on error PrintStream without newline.
     *
     * @param  x value to print.
     */
    public static void print(char x) {
        if (on)
            err.print(x);
    }

    /**
     * Print on error PrintStream without newline.
     *
     * @param  x value to print.
     */
    public static void print(int x) {
        if (on)
            err.print(x);
    }

    /**
     * Print on error PrintStream without newline.
     *
     * @param  x value to print.
     */
    public static void print(long x) {
        if (on)
            err.print(x);
    }

    /**
     * Print on error PrintStream without newline.
     *
     * @param  x value to print.
     */
    public static void print(float x) {
        if (on)
            err.print(x);
    }

    /**
     * Print on error PrintStream without newline.
     *
     * @param  x value to print.
     */
    public static void print(double x) {
        if (on)
            err.print(x);
    }

    /**
     * Print on error PrintStream without newline.
     *
     * @param  x value to print.
     */
    public static void print(char[] x) {
        if (on)
            err.print(x);
    }

    /**
     * Print on error PrintStream without newline.
     *
     * @param  x String to print.
     */
    public static void print(String x) {
        if (on)
            err.print(x);
    }

    /**
     * Print on error PrintStream without newline.
     *
     * @param  x value to print.
     */
    public static void print(Object x) {
        if (on)
            err.print(x);
    }


    /**
     * Print a newline on error PrintStream.
     */
    public static void println() {
        if (on)
            err.println();
    }

    /**
     * Print on error PrintStream with newline.
     *
     * @param  x value to print.
     */
    public static void println(boolean x) {
        if (on)
            err.println(x);
    }

    /**
     * Print on error PrintStream with newline.
     *
     * @param  x value to print.
     */
    public static void println(char x) {
        if (on)
            err.println(x);
    }

    /**
     * Print on error PrintStream with newline.
     *
     * @param  x value to print.
     */
    public static void println(int x) {
        if (on)
            err.println(x);
    }

    /**
     * Print on error PrintStream with newline.
     *
     * @param  x value to print.
     */
    public static void println(long x) {
        if (on)
            err.println(x);
    }

    /**
     * Print on error PrintStream with newline.
     *
     * @param  x value to print.
     */
    public static void println(float x) {
        if (on)
            err.println(x);
    }

    /**
     * Print on error PrintStream with newline.
     *
     * @param  x value to print.
     */
    public static void println(double x) {
        if (on)
            err.println(x);
    }

    /**
     * Print on error PrintStream with newline.
     *
     * @param  x value to print.
     */
    public static void println(char[] x) {
        if (on)
            err.println(x);
    }

    /**
     * Print on error PrintStream with newline.
     *
     * @param  x String to print.
     */
    public static void println(String x) {
        if (on)
            err.println(x);
    }

    /**
     * Print on error PrintStream with newline.
     *
     * @param  x value to print.
     */
    public static void println(Object x) {
        if (on)
            err.println(x);
    }

    /**
     * Wait the given number of milliseconds.
     *
     * <P>
     * InterruptedExceptions are ignored.
     * </P>
     *
     * @param  milliseconds to wait before returning.
     *
     * @see  Thread#sleep
     */
    public static void delay(long milliseconds) {
        try {
            // An interrupt ends the wait early and is swallowed; sleep also clears the thread's
            // interrupt status.
            Thread.sleep(milliseconds);
        }
        catch (InterruptedException ie) {}
    }

    public static String objStr(Object obj) {
        // Gives the class name plus the identity hash in brackets, unaffected by an overridden
        // toString or hashCode; null gives "null".
        return (obj == null) ? "null" :
            obj.getClass().getName()
            + "[" + System.identityHashCode(obj) + "]";
    }

}
