/*
 * Gives a drop target a per-target context. It exposes the DropTarget and its component, and
 * stores the target's allowed action bits. Each accept, reject and completion call is forwarded to
 * the tracker that the DropTarget supplies. Data-flavor queries go through a lazily cached
 * Transferable taken from that same tracker.
 */
package com.eb.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class DropTargetContext{

  /**
   * Package-private, so only code in com.eb.dnd creates contexts.
   */
  DropTargetContext(DropTarget dt) {
      dropTarget = dt;
  }

  /**
   * Return the DropTarget associated with this DropTargetContext
   * @return the DropTarget associated with this DropTargetContext
   */

  public DropTarget getDropTarget() {
    return dropTarget;
  }

  /**
   * return the Component associated with this DropTargetContext
   * @return the Component associated with this DropTargetContext
   */

  public Component getComponent() {
    return dropTarget.getComponent();
  }

  protected void setTargetActions(int actions) { this.actions = actions; }
  protected int  getTargetActions()            { return actions; }

  public void dropComplete(boolean success)  throws DnDOperationException { dropTarget.getTracker().dropComplete(success);}
  /**
   * Each call looks up the tracker again at the moment of the call rather than holding one.
   */
  protected void acceptDrag(int dragOperation)                            { dropTarget.getTracker().acceptDrag(dragOperation); }
  protected void rejectDrag()                                             { dropTarget.getTracker().rejectDrag(); }
  protected void acceptDrop(int dropOperation)                            { dropTarget.getTracker().acceptDrop(dropOperation);}
  protected void rejectDrop()                                             { dropTarget.getTracker().rejectDrop();}
  /**
   * With no Transferable this returns an empty array rather than null, and isDataFlavorSupported
   * below answers false.
   */
  protected DataFlavor[] getCurrentDataFlavors()                          { Transferable t = getTransferable(); return t != null ? t.getTransferDataFlavors() : new DataFlavor[0]; }
  protected boolean isDataFlavorSupported(DataFlavor df)                  { Transferable t = getTransferable(); return t != null ? t.isDataFlavorSupported(df) : false; }
  /**
   * Only a non-null result is cached, so each call asks the tracker again until one arrives;
   * synchronized keeps concurrent callers from fetching twice.
   */
  protected synchronized Transferable getTransferable() throws DnDOperationException { if (transferable == null) transferable = dropTarget.getTracker().getTransferable(); return transferable; }

  private DropTarget  dropTarget;
  private Transferable transferable;
  protected int actions;
}
