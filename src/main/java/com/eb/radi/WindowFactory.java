/*
 * Creates application windows and gives them a shared listener that disposes a window on close and
 * reports the closing to the toolkit.
 */
package com.eb.radi;

import com.elmerel.cd.research.BookmarksFrame;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class WindowFactory
{
  private WindowListener windowCloser;

  /**
   * One adapter is built lazily and shared by every window this factory creates.
   */
  protected synchronized WindowListener getDefaultWindowListener()
  {
    if (windowCloser == null)
    {
      windowCloser = new WindowAdapter()
      {
        public void windowClosing(WindowEvent we)
        {
          ((Window)we.getSource()).dispose();
          // The cast requires every window using this listener to be a RadiWindow.
          WindowFactory.this.windowClosed((RadiWindow) we.getSource());
        }
      };
    }
    return windowCloser;
  }
  public void windowClosed(RadiWindow window)
  {
    RadiToolkit.bcdWindowClosed(window);
  }
  /**
   * The bookmarks frame must be a RadiWindow for the shared closer to handle it.
   */
  public RadiWindow createBookmarkEditWindow() throws WindowCreationException
  {
    BookmarksFrame bookmarkFrame = new BookmarksFrame();
    bookmarkFrame.addWindowListener(this.getDefaultWindowListener());
    return bookmarkFrame;
  }
}
