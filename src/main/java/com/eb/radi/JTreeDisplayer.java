package com.eb.radi;

import javax.swing.JTree;

/**
 * A JTreeDisplayer gives access to the JTree it displays.
 */
public interface JTreeDisplayer {

  /**
   * Returns the tree this displayer shows.
   */
  public JTree getJTree();

}
