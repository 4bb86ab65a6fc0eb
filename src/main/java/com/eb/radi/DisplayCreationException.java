/*
 * Signals that a display could not be created; the Exception constructor keeps the cause in
 * exception and uses its text as the message.
 */
package com.eb.radi;

public class DisplayCreationException extends Exception {

public Exception exception;

public DisplayCreationException(Exception e) {
	super(e.toString());
	exception = e;
	}

public DisplayCreationException() {
	}

public DisplayCreationException(String msg) {
	super(msg);
	}
}
