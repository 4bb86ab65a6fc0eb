/*
 * A Frontable window that RadiToolkit can close by request.
 */
package com.eb.radi;

public interface RadiWindow extends Frontable {

  public void closeWindow();

}
