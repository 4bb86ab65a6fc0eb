package com.eb.radi;

/**
 * UnremovableNoteException is an exception thrown
 * when someone attempts to remove a Note from another
 * Note that the removed Note is unremovable.
 */
public class UnremovableNoteException
    extends Exception
{

    /**
     * Build an UnremovableNoteException.
     */
    public UnremovableNoteException() 
    {
    }

    /**
     * Build an UnremovableNoteException with quickMessage as 
     * its message.
     *
     * @param quickMessage The message to be attached to the 
     *        exception.
     */
    public UnremovableNoteException(String quickMessage) 
    {
        // The message is passed to Exception and is returned by getMessage.
        super(quickMessage);
    }
}
