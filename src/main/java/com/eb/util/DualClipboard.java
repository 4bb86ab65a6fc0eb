/*
 * Clipboard that copies each setContents to the system clipboard as well and reads from whichever
 * holds the newest contents. setContents points activeClipboard at this object. When the system
 * clipboard takes ownership away, the inner Owner points it at the system clipboard and passes the
 * loss on to this clipboard's owner.
 */
package com.eb.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

public class DualClipboard extends Clipboard {

  private Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
  private Clipboard activeClipboard = systemClipboard;
  private Owner systemOwner = new Owner();

  private class Owner implements ClipboardOwner {
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
      synchronized(DualClipboard.this) {
        activeClipboard = clipboard;
        if (getOwner() != null)
          getOwner().lostOwnership(DualClipboard.this, contents);
      }
    }
  }

  // **************** Constructors ****************


  public DualClipboard(String name) {
    super(name);
  }

  // **************** Instance Methods ****************

  public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
    super.setContents(contents, owner);
    systemClipboard.setContents(contents, systemOwner);
    activeClipboard = this;
  }

  public synchronized Transferable getContents(Object requestor) {
    if (activeClipboard == this)
      return super.getContents(requestor);
    return systemClipboard.getContents(requestor);
  }

  /**
   * Exposes the inherited owner field so the inner Owner can forward lost ownership.
   */
  protected ClipboardOwner getOwner() {return owner;}

}
