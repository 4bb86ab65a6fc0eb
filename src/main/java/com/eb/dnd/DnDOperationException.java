/*
 * Signals a drag-and-drop request made in the wrong state, using a default message when none is
 * given.
 */
package com.eb.dnd;

public class DnDOperationException extends IllegalStateException {
    private static final String dft_msg =
            "The operation requested cannot be performed by the drag-and-drop system since it is not in the appropriate state";

    public DnDOperationException() {
        super(dft_msg);
    }

    public DnDOperationException(String msg) {
        super(msg);
    }

}
