/*
 * Callbacks a drop target receives as a drag enters, moves over, changes action, leaves or drops.
 */
package com.eb.dnd;

import java.util.EventListener;

public interface DropTargetListener extends EventListener {
  void dragEnter(DropTargetDragEvent dtde);
  void dragOver(DropTargetDragEvent dtde);
  void dropActionChanged(DropTargetDragEvent dtde);
  void dragExit(DropTargetEvent dte);
  void drop(DropTargetDropEvent dtde);
}
