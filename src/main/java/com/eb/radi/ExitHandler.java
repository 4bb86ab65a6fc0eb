package com.eb.radi;

/**
 * Interface for the exit() method. */
public interface ExitHandler {

/**
 * Both methods take an int status; the interface fixes no meaning for its values.
 */
public void exit(int status);

public void exitCancel(int status);

} // ExitHandler
