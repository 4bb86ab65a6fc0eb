/*
 * Acts as a static hub shared by the organizer windows and other Frontable clients. It keeps the
 * registry of clients and tracks which ResearchAssistant window is active, and it brings windows
 * to the front while notifying one listener. Clients register through init and leave through exit,
 * and when the last ResearchAssistant leaves, control passes to the exit handler. It also holds
 * the objects the windows share: the bookmark editor, note windows keyed by note, the current
 * article and its observers, the clipboard, the drag and drop tracker, and a cache folder that
 * maps content identifiers to files. Most of this state is created lazily on first use.
 */
package com.eb.radi;

import com.elmerel.cd.actions.LaunchBrowserAction;
import com.elmerel.cd.htmllayout.URLHandler;
import com.elmerel.cd.research.BookmarksFrame;
import com.elmerel.cd.research.CitationListEditor;
import com.elmerel.cd.research.Dialogs;
import com.elmerel.cd.research.ResearchAssistant;
import com.elmerel.cd.research.ResearchConstants;
import com.elmerel.cd.research.bookmark.BrowserToolkit;
import com.elmerel.cd.util.Platform;
import com.elmerel.cd.util.ResourceUtil;
import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.identifiers.URLIdentifier;
import com.eb.dnd.Autoscroll;
import com.eb.dnd.DragAndDropTracker;
import com.eb.dnd.DragGestureListener;
import com.eb.dnd.DragSource;
import com.eb.dnd.DropTarget;
import com.eb.dnd.DropTargetListener;
import com.eb.dnd.MouseDragGestureRecognizer;
import com.eb.util.DualClipboard;
import com.eb.util.EBToolkit;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;

public final class RadiToolkit implements IconConstants {

//// Private Member Data:

  private static Category _log = Category.getInstance(RadiToolkit.class);
  /**
   * These flavors let a NoteCard or a Project travel through the clipboard or drag and drop as a
   * Java object of that class, under the given readable name.
   */
  public static final DataFlavor noteCardDataFlavor = new DataFlavor(NoteCard.class, "NoteCard");
  public static final DataFlavor projectDataFlavor = new DataFlavor(Project.class, "Project");
  private static final int maxFilenameLength = 25;
  private static Properties properties = new Properties();
  /**
   * The defaults are the platform's menu shortcut mask and Alt, and setOSProperties can replace
   * both.
   */
  private static int menuModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
  private static int optMenuModifier = ActionEvent.ALT_MASK;
  /**
   * Maps each ContentIdentifier to its cache File, and is created on the first getCacheFile call.
   */
  private static Hashtable cache;
  /**
   * The program folder is the working directory when the class loads, and the data folder is its
   * research subfolder, which the static block creates.
   */
  private static File programDir = new File(System.getProperty("user.dir"));
  private static File dataDir = new File(programDir, "research");
  /**
   * Chosen on first use by getCacheDir.
   */
  private static File cacheDir;
  private static File htmlDir;
  private static File imageDir;

  //toolkit bug fix
  private static Clipboard bugFixClipboard;
  /**
   * Holds the last article given to setCurrentArticle; observers hear only when the reference
   * changes.
   */
  private static ContentIdentifier currentArticleID;
  /**
   * This is volatile so that the double-checked creation in addArticleObserver gives a fully built
   * object to threads that skip the lock.
   */
  private static volatile ArticleObservable articleObservable;
  private static ExitHandler exitHandler;
  private static PreferenceManager preferenceManager;
  private static Frontable.Listener toFrontListener;
  private static WindowFactory windowFactory;
  /**
   * Holds registered clients in registration order and is null until the first init;
   * getActiveResearchAssistant falls back to the first ResearchAssistant in this order.
   */
  static Vector clients;
  /**
   * True while an organizer window is the active window, as set by the window tracker below;
   * setResearchAssistantSelection acts only while it is true.
   */
  private static boolean researchAssistantInFront;
  private static ResearchAssistant activeResearchAssistant;
  /**
   * Holds open note windows keyed by their note; bcdWindowClosed removes entries.
   */
  private static Hashtable bcdNoteWindows;
  private static RadiWindow bookmarkEditor;
  private static RadiWindow articleNotesWindow;
  private static DragAndDropTracker dragAndDropTracker;
  /**
   * init installs this on each ResearchAssistant. Activation makes that window the active one,
   * which may close users that have no window, and deactivation only clears the front flag.
   */
  private static WindowAdapter researchAssistantWindowTracker = new WindowAdapter() {
    public void windowActivated(WindowEvent we) {
      researchAssistantInFront = true;
      setActiveResearchAssistant((ResearchAssistant) we.getWindow());
    }

    public void windowDeactivated(WindowEvent we) {
      researchAssistantInFront = false;
    }

  };
  /**
   * This handler receives content identifiers that are not sent to the external browser, as
   * decided in launchContentIdentifier.
   */
  private static URLHandler contentIdentifierHandler;
//// Initialization:

  static {
    // Creates the data folder and any missing parents; a failure here is not reported.
    dataDir.mkdirs();
    // Bookmarks are imported through the toolkit the setting browser.toolkit names, else the
    // native one on Windows, else the stand-in that reads the files of a bookmarks folder; set
    // here, as the bookmarks window can open before any organizer window.
    BrowserToolkit.setToolkitName(System.getProperty("browser.toolkit", Platform.instance().isWindows()
            ? "com.elmerel.cd.research.bookmark.WindowsBrowserToolkit" : "com.elmerel.cd.research.bookmark.FileBrowserToolkit"));
  }

  public static void setURLHandler(URLHandler handler) {
    contentIdentifierHandler = handler;
  }

  public static URLHandler getURLHandler() {
    return contentIdentifierHandler;
  }

//// Public Member Functions:

  private RadiToolkit() {
    // don't instantiate
  }

//// Toolkit Client Functions:

  /**
   * Registers a Frontable client of the toolkit.
   */
  public static synchronized void init(Frontable client)
          throws IllegalStateException {
    // The Vector is created on the first registration, so the duplicate check applies from the
    // second call on. Registering the same client twice throws and leaves the list unchanged.
    if (clients == null) {
      clients = new Vector();
    } else if (clients.contains(client)) {
      throw new IllegalStateException("Client already registered.");
    }

    clients.addElement(client);

    // Only organizer windows get the activation tracker and join drag and drop, and exit undoes
    // both.
    if (client instanceof ResearchAssistant) {
      ResearchAssistant ra = (ResearchAssistant) client;

      ra.addWindowListener(researchAssistantWindowTracker);
      addDragAndDropComponent(ra);
    }
  }

  /**
   * Unregisters a client.  Closes the bookmark editor once only
   * ResearchAssistant clients remain, and calls the exit handler once
   * no ResearchAssistant client remains.
   */
  public static synchronized void exit(Frontable client, int val) {
    // Unknown or already removed clients are ignored. For a non-organizer client the bookmark
    // editor also closes when no clients remain at all, because the loop then finds nothing that
    // blocks it.
    if (clients != null && clients.removeElement(client)) {
      if (!(client instanceof ResearchAssistant)) {
        boolean closeBookmarks = true;

        for (int c = 0; c < clients.size(); c++) {
          if (!(clients.elementAt(c) instanceof ResearchAssistant)) {
            closeBookmarks = false;
            break;
          }
        }

        if (closeBookmarks) {
          closeBookmarkEditorWindow();
        }

        // Because of this return, removing a non-organizer window never calls the exit handler.
        return;
      }

      ResearchAssistant ra = (ResearchAssistant) client;

      ra.removeWindowListener(researchAssistantWindowTracker);
      removeDragAndDropComponent(ra);

      // Clearing the active window also runs the user cleanup in setActiveResearchAssistant, which
      // keeps the current user when given null.
      if (ra == activeResearchAssistant) {
        setActiveResearchAssistant(null);
      }

      // Once the last organizer window has quit, the exit handler ends the program.
      if (getActiveResearchAssistantWindows().length == 0 && exitHandler != null) {
        exitHandler.exit(val);
      }
    }
  }

  public static void setExitHandler(ExitHandler handler) {
    exitHandler = handler;
  }

  /**
   * Sends quit to the active organizer window again and again. The loop goes on while a quit
   * leaves no active window, and then getActiveResearchAssistant picks the next registered one.
   * Example: with windows A and B that both quit, A goes, then B, then ra is null and the result
   * is true. If a quit leaves a window still active, the loop stops and the result is false.
   */
  public static synchronized boolean requestResearchAssistantExit() {
    ResearchAssistant ra;

    do {
      ra = getActiveResearchAssistant();
      if (ra != null) {
        ra.doMenuCommand(ResearchConstants.FILE_QUIT);
      }
    } while (ra != null && activeResearchAssistant == null);

    return (activeResearchAssistant == null);
  }

//// Frontable Event Firing:

  /**
   * Sets the listener notified when a window is brought to the front.
   */
  public static void setFrontableListener(Frontable.Listener listener) {
    toFrontListener = listener;
  }

  /**
   * Notifies the listener that a window is brought to the front; a frame's
   * title is padded with spaces while the listener runs.
   */
  private static void fireToFrontEvent(Object arg) {
    // Reads the field once, so the check and the call use the same listener. The original title is
    // put back after the listener returns.
    Frontable.Listener listener = toFrontListener;
    if (listener != null) {
      Frame frame = null;
      String title = null;

      if (arg instanceof Frame) {
        frame = (Frame) arg;
        title = frame.getTitle();
        frame.setTitle("  " + title + "  ");
      }

      listener.toFrontEvent(arg);

      if (frame != null) {
        frame.setTitle(title);
      }
    }
  }

//// ResearchAssistant Throughput Functions:

  public static ResearchAssistant getActiveResearchAssistant() {
    // When no window is active, this takes the first registered ResearchAssistant and makes it
    // active, which also runs the user cleanup. It returns null when no organizer window is
    // registered.
    ResearchAssistant ra = activeResearchAssistant;

    if (ra == null && clients != null) {
      for (int c = 0; c < clients.size(); c++) {
        Object client = clients.elementAt(c);

        if (client instanceof ResearchAssistant) {
          ra = (ResearchAssistant) client;
          setActiveResearchAssistant(ra);

          break;
        }
      }
    }

    return ra;
  }

  /**
   * Besides recording the active window, this deletes each open user that has no registered
   * organizer window. It spares the active window's user (or the current user when ra is null) and
   * any user whose window is still being built.
   */
  static void setActiveResearchAssistant(ResearchAssistant ra) {
    activeResearchAssistant = ra;

    // close all users w/o an RA window

    ResearchAssistant activeRA[] = getActiveResearchAssistantWindows();
    User activeUser[] = User.getUsers();
    User raUser = ra == null ? User.getCurrentUser() : ra.getUser();

    // for each user other than the active one
    for (int userIndex = 0; userIndex < activeUser.length; userIndex++) {
      User user = activeUser[userIndex];

      if (user != raUser && !user.isBuildingRAWindow()) {
        int raIndex = 0;

        // This is a linear search in which a match sets raIndex to Integer.MAX_VALUE as a found
        // flag. A value below that after the loop means no window belongs to the user; for
        // example, two windows with no match leave raIndex at 2.
        while (raIndex < activeRA.length) {
          if (user == activeRA[raIndex].getUser()) {
            raIndex = Integer.MAX_VALUE;
          } else {
            raIndex++;
          }
        }

        // if we didn't find a RA window for this user, close the user
        if (raIndex < Integer.MAX_VALUE) {
          try {
            // delete(true) may refuse with UnremovableNoteException, and the user then stays open.
            user.delete(true);
          } catch (UnremovableNoteException une) {
          }
        }
      }
    }
  }

  /**
   * Returns a new array of the organizer windows in registration order; it is empty, not null,
   * when there are none.
   */
  public static synchronized ResearchAssistant[] getActiveResearchAssistantWindows() {
    Vector v = new Vector();

    if (clients != null) {
      for (int c = 0; c < clients.size(); c++) {
        Object client = clients.elementAt(c);

        if (client instanceof ResearchAssistant) {
          v.addElement(client);
        }
      }
    }

    int cnt = v.size();
    ResearchAssistant[] ras = new ResearchAssistant[cnt];

    if (cnt > 0) {
      v.copyInto(ras);
    }

    return ras;
  }

  public static synchronized ResearchAssistant getResearchAssistantWindowForUser(User user) {
    if (clients != null) {
      for (int c = 0; c < clients.size(); c++) {
        Object client = clients.elementAt(c);

        if (client instanceof ResearchAssistant) {
          ResearchAssistant ra = (ResearchAssistant) client;

          // Compares by identity and returns the first window whose user is that object, or null.
          if (ra.getUser() == user) {
            return ra;
          }
        }
      }
    }

    return null;
  }

  /**
   * With no organizer window, this restarts window numbering and opens a new one; otherwise it
   * restores the active window from the iconified state. Either way the window is raised and the
   * front listener is notified.
   */
  public static synchronized ResearchAssistant switchToResearchAssistant() {
    ResearchAssistant ra = getActiveResearchAssistant();

    if (ra == null) {
      ResearchAssistant.resetWindowNum();
      ra = new ResearchAssistant();
      setActiveResearchAssistant(ra);
    } else {
      ra.setState(Frame.NORMAL);
    }

    ra.toFront();
    fireToFrontEvent(ra);

    return ra;
  }

  /**
   * Loads a saved note file on a new thread, so the caller returns at once. The method lock covers
   * only starting the thread, not the load.
   */
  public static synchronized void switchToResearchAssistant(final String fileSpec) {
    Assert.check(fileSpec != null);

    new Thread() {
      public void run() {
        File file = new File(fileSpec);

        try {
          ObjectInputStream in = null;

          try {
            in = new NoteObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            // The first object in the file decides what happens. A User opens a window for that
            // user, and any other note is added to the current user as a bookmark or a note after
            // an organizer window is brought up.
            Note note = (Note) in.readObject();

            if (note instanceof User) {
              // If a user is already open for this file, the dialog asks about a second window.
              // Declining raises that user's existing window, and if none is found, a new window
              // opens anyway.
              User user = User.getUserForFile(file);

              if (user != null) {
                // open already - ask...
                if (!Dialogs.showConfirm(null, "User " + user.getTitle() + " is already open.  Open new window?")) {
                  // bring that window forward
                  if (clients != null) {
                    for (int c = 0; c < clients.size(); c++) {
                      Object client = clients.elementAt(c);

                      if (client instanceof ResearchAssistant) {
                        if (((ResearchAssistant) client).getUser() == user) {
                          RadiToolkit.setActiveResearchAssistant((ResearchAssistant) client);
                          RadiToolkit.switchToResearchAssistant();

                          return;
                        }
                      }
                    }
                  }
                }
              } else {
                // A user that is not yet open is registered and tied to the file before its window
                // is built.
                user = (User) note;
                User.addUser(user);
                user.setFile(file);
              }

              RadiToolkit.setActiveResearchAssistant(new ResearchAssistant(user));
              RadiToolkit.switchToResearchAssistant();
            } else {
              RadiToolkit.switchToResearchAssistant();

              if (note instanceof Bookmark) {
                User.addUserBookmark(note);
              } else {
                User.addUserNote(note);
              }
            }
          } finally {
            // The stream is closed even when reading fails. Any failure, including a cast to the
            // wrong type, is logged and shown as an alert.
            if (in != null) {
              in.close();
            }
          }
        } catch (Exception e) {
          Debug.println("ERROR LOADING FILE: " + e);
          e.printStackTrace(Debug.getPrintStream());
          Dialogs.showAlert(null, "File could not be loaded.");
        }
      }

    }.start();
  }

//// BCD Throughput Functions:

  public static synchronized void switchToBCD() {
  }

  /**
   * Launch the browser if it's an external URL, otherwise, pass
   * the request to the client app
   */
  public static void launchContentIdentifier(ContentIdentifier id) {
    if (id == null) {
      return;
    }

    if (id instanceof URLIdentifier) {
      URL url = ((URLIdentifier) id).getURL();

      // An http URL with an empty host goes to the URL handler when one is set. If the handler
      // throws, the code falls through to the external browser, and every other URL goes straight
      // to the browser.
      if ("http".equals(url.getProtocol()) &&
              "".equals(url.getHost()) &&
              getURLHandler() != null) {
        try {
          getURLHandler().handleNavigate(id);
          if (_log.isDebugEnabled()) {
            _log.debug("launchURL '" + url + "' using content factory");
          }
          return;
        } catch (Exception ex) { /* fall thru and launch external */
        }
      }
      launchURL(url);
    } else {
      getURLHandler().handleNavigate(id);
    }
  }

  public static void launchURL(URL url) {
    // The browser action receives the URL text as the action command. Its source is the URL
    // handler when one is set, otherwise this class.
    LaunchBrowserAction.getInstance().
            actionPerformed(new ActionEvent(getURLHandler() != null ? getURLHandler() : RadiToolkit.class,
            0,
            url.toExternalForm()));
    if (_log.isDebugEnabled()) {
      _log.debug("launchURL '" + url + "' w/ external browser");
    }
  }

  /**
   * Marks itself changed before notifying, because Observable delivers nothing unless the changed
   * flag is set.
   */
  private static class ArticleObservable extends Observable {

    void notifyObservers(ContentIdentifier articleID) {
      setChanged();
      super.notifyObservers(articleID);
    }
  }

//// Environment Property Functions:

  public static void setPreferenceManager(PreferenceManager manager) {
    preferenceManager = manager;
  }

  /**
   * Returns null when no preference manager is installed, and setPreferences then does nothing.
   */
  public static String getPreferences(String name) {
    if (preferenceManager == null) {
      return null;
    }

    return preferenceManager.getPreferences(name);
  }

  public static void setPreferences(String name,
          String preferences) {
    if (preferenceManager != null) {
      preferenceManager.setPreferences(name, preferences);
    }
  }

  public static void setOSProperties(int menuModifier,
          String menuModifierText,
          int optMenuModifier,
          String optMenuModifierText) {
    // Replaces the masks that getMenuModifier and getOptMenuModifier return.
    RadiToolkit.menuModifier = menuModifier;
    RadiToolkit.optMenuModifier = optMenuModifier;
  }

  public static int getMenuModifier() {
    return menuModifier;
  }

  public static int getOptMenuModifier() {
    return optMenuModifier;
  }

  public static String getBCDPublisherName() {
    return "Sample Reference Publishing Co.";
  }

  public static File getProgramDirectory() {
    return programDir;
  }

  public static File getDataDirectory() {
    return dataDir;
  }

  public static void setWindowFactory(WindowFactory factory) {
    windowFactory = factory;
  }

  public static WindowFactory getWindowFactory() {
    // Creates and installs a default WindowFactory the first time one is asked for when none was
    // set.
    WindowFactory factory = windowFactory;

    if (factory == null) {
      setWindowFactory(factory = new WindowFactory());
    }

    return factory;
  }

  public static ImageIcon getIcon(String name) {
    // Looks the name up as a GIF under ra/images/; for example, open becomes ra/images/open.gif.
    return ResourceUtil.instance().getImageIcon("ra/images/" + name + ".gif");
  }

//// BCD Note Functions:

  static synchronized void bcdWindowClosed(RadiWindow window) {
    // Clears whichever slot holds the closed window, and the bookmark editor is also dropped from
    // drag and drop. Otherwise a note window's entry is removed by its note.
    if (window == articleNotesWindow) {
      articleNotesWindow = null;
    } else if (window == bookmarkEditor) {
      bookmarkEditor = null;

      if (window instanceof Component) {
        removeDragAndDropComponent((Component) window);
      }
    } else if (window instanceof NoteWindow && bcdNoteWindows != null) {
      bcdNoteWindows.remove(((NoteWindow) window).getNote());
    }
  }

  public static synchronized void closeBCDWindows() {
    closeArticleNotesWindow();
    closeBCDNoteWindows();
  }

  public static synchronized void closeArticleNotesWindow() {
    if (articleNotesWindow != null) {
      articleNotesWindow.closeWindow();
    }
  }

  public static synchronized void closeBookmarkEditorWindow() {
    if (bookmarkEditor != null) {
      bookmarkEditor.closeWindow();
      // Clears the slot and the drag and drop registration here, so a later editBookmarks builds a
      // new editor.
      bcdWindowClosed(bookmarkEditor);
    }
  }

  public static synchronized void closeCitationEditor() {
    CitationListEditor.closeCitationListEditor(User.getCurrentUser());
  }

  public static synchronized void closeBCDNoteWindows() {
    if (bcdNoteWindows != null) {
      Enumeration enumeration = bcdNoteWindows.elements();

      while (enumeration.hasMoreElements()) {
        ((NoteWindow) enumeration.nextElement()).closeWindow();
      }
    }
  }

  public static boolean isBCDNoteWindowOpen(NoteCard noteCard) {
    return bcdNoteWindows != null && bcdNoteWindows.containsKey(noteCard);
  }

//// Bookmark Functions:

  public static synchronized Bookmark newBookmark(String title, ContentIdentifier id,
          String content) {
    // Builds the bookmark with a default citation, text and reference, then adds it to the current
    // user. Unless that user's bookmarks.open property is something other than TRUE (the default),
    // it opens the editor with the new bookmark selected. If the editor cannot be created, that is
    // ignored and the bookmark is still returned.
    Bookmark bookmark = new Bookmark(title);

    createDefaultCitation(bookmark, id);

    if (content != null) {
      bookmark.setText(content);
    }
    bookmark.setReference(id);

    User.addUserBookmark(bookmark);

    User user = User.getCurrentUser();

    if ("TRUE".equals(user.getProperty("bookmarks.open", "TRUE"))) {
      try {
        RadiWindow rw = editBookmarks();

        if (rw instanceof BookmarksFrame) {
          BookmarksFrame bmf = (BookmarksFrame) rw;

          bmf.setSelectedBookmark(bookmark);
          bmf.show();
        }
      } catch (WindowCreationException wce) {
      }
    }

    return bookmark;
  }

  public static synchronized RadiWindow editBookmarks()
          throws WindowCreationException {
    // The editor is created once and reused, and each call raises it and notifies the front
    // listener.
    if (bookmarkEditor == null) {
      bookmarkEditor = getWindowFactory().createBookmarkEditWindow();

      if (bookmarkEditor instanceof Component) {
        addDragAndDropComponent((Component) bookmarkEditor);
      }
    }

    bookmarkEditor.toFront();
    fireToFrontEvent(bookmarkEditor);

    return bookmarkEditor;
  }

//// Article Functions:

  public static Observable addArticleObserver(Observer observer) {
    // This is double-checked creation under the class lock. It returns the observable so the
    // caller can keep it.
    if (articleObservable == null) {
      synchronized (RadiToolkit.class) {
        if (articleObservable == null) {
          articleObservable = new ArticleObservable();
        }
      }
    }

    articleObservable.addObserver(observer);

    return articleObservable;
  }

  public static void deleteArticleObserver(Observer observer) {
    if (articleObservable != null) {
      articleObservable.deleteObserver(observer);
    }
  }

  public static ContentIdentifier getCurrentArticle() {
    return currentArticleID;
  }

  public static synchronized void setCurrentArticle(ContentIdentifier articleID) {
    // Compares by reference, so an equal but distinct identifier still counts as a change and
    // notifies observers.
    if (currentArticleID != articleID) {
      currentArticleID = articleID;

      if (articleObservable != null) {
        articleObservable.notifyObservers(articleID);
      }
    }
  }

  /**
   * Returns a Vector of notes associated with an article.
   */
  static Vector getArticleNotes(ContentIdentifier articleID) {
    Hashtable table = null;

    // On first use this builds User.articleNoteTable by marking the current user's notes, locking
    // on User.class so that only one thread builds it. The table maps an article to a single note
    // or to a Vector of notes.
    synchronized (User.class) {
      if (User.articleNoteTable == null) {
        // mark all notes with articles

        User.articleNoteTable = new Hashtable();

        table = User.articleNoteTable;

        User user = User.getCurrentUser();

        if (user != null) {
          user.markArticleNotes(table);
        }
      }

      table = User.articleNoteTable;
    }

    Object notes = table.get(articleID);

    // No entry gives an empty Vector, a stored Vector is returned as the table's own object, and a
    // single note is wrapped in a new one-element Vector.
    if (notes == null) {
      return new Vector(0);
    } else if (notes instanceof Vector) {
      return (Vector) notes;
    } else {
      Vector note = new Vector(1);

      note.addElement(notes);

      return note;
    }
  }

  public static int countArticleNotes(ContentIdentifier articleID) {
    return getArticleNotes(articleID).size();
  }

  public static RadiWindow getArticleNotesWindowIfOpen() {
    return articleNotesWindow;
  }

//// Toolkit Bug Fix:

  /**
   * Returns the application clipboard, creating it on first use.
   */
  public static Clipboard getClipboard() {
    if (bugFixClipboard == null) {
      bugFixClipboard = new DualClipboard("DualSystem");
    }

    return bugFixClipboard;
  }

//// Drag and Drop

  private static DragAndDropTracker getDragAndDropTracker() {
    // One tracker is shared by every drag source, drop target and registered window.
    if (dragAndDropTracker == null) {
      dragAndDropTracker = new DragAndDropTracker();
    }

    return dragAndDropTracker;
  }

  /**
   * Creates a drag source bound to the drag and drop tracker.
   */
  private static DragSource createDragSource() {
    return new DragSource(getDragAndDropTracker());
  }

  /**
   * Registers a component with the drag and drop tracker.
   */
  private static void addDragAndDropComponent(Component window) {
    getDragAndDropTracker().addComponent(window);
  }

  private static void removeDragAndDropComponent(Component window) {
    getDragAndDropTracker().removeComponent(window);
  }

  /**
   * Creates a drag gesture recognizer for a component.
   */
  public static MouseDragGestureRecognizer createDragGestureRecognizer(Component comp,
          int srcActions,
          DragGestureListener dgl) {
    // Each recognizer gets a new DragSource, and all of them are bound to the shared tracker.
    return createDragSource().createDragGestureRecognizer(comp, srcActions, dgl);
  }

  /**
   * Sets up a drop target.  no autoscroll.
   */
  public static DropTarget createDropTarget(Component comp,
          int dropActions,
          DropTargetListener dtl) {
    return createDropTarget(comp, dropActions, dtl, null);
  }

  /**
   * Sets up a drop target.  Uses autoscroll.
   */
  public static DropTarget createDropTarget(Component comp,
          int dropActions,
          DropTargetListener dtl,
          Autoscroll as) {
    DragAndDropTracker dndTracker = getDragAndDropTracker();

    if (as != null) {
      // Autoscroll is registered on the tracker for this component before the target is created.
      dndTracker.setComponentAutoscroll(comp, as);
    }

    return new DropTarget(dndTracker, comp, dropActions, dtl, true);
  }

//// Utility Functions:

  public static boolean setResearchAssistantSelection(Note note) {
    // Selects the note only when an organizer window is in front and the note's root is that
    // window's user, and returns whether it did.
    if (researchAssistantInFront) {
      ResearchAssistant ra = getActiveResearchAssistant();

      if (ra != null && note.getRoot() == ra.getUser()) {
        ra.setSelection(note);

        return true;
      }
    }

    return false;
  }

//// Cache Functions:

  static synchronized File getCacheDir() {
    // Picks the first name in the series cache, cache1, cache2, ... under the data folder that is
    // either an existing directory, whose files it empties, or does not exist, in which case it
    // creates it. A name taken by a plain file is skipped; for example, if cache is a file and
    // cache1 is missing, cache1 is created.
    if (cacheDir == null) {
      String dirName = "cache";
      int count = 1;

      while (true) {
        cacheDir = new File(getDataDirectory(), dirName);

        if (cacheDir.exists()) {
          if (cacheDir.isDirectory()) {
            deleteCacheFiles();

            break;
          }
        } else {
          cacheDir.mkdirs();

          break;
        }

        dirName = "cache" + count++;
      }
    }

    return cacheDir;
  }

  private static void deleteCacheFiles() {
    if (cacheDir != null) {
      // Deletes only plain files directly inside, so subfolders stay.
      String[] files = cacheDir.list();

      for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
        File file = new File(cacheDir, files[fileIndex]);

        if (file.isFile()) {
          file.delete();
        }
      }
    }
  }

  /**
   * Each identifier maps to one File for the session. The name comes from
   * EBToolkit.getURLResourceName, and later calls return the same object. A null id gives null,
   * and the file itself is not created here.
   */
  static synchronized File getCacheFile(ContentIdentifier id) {
    if (id == null) {
      return null;
    }

    if (cache == null) {
      cache = new Hashtable();
    }

    File file = (File) cache.get(id);

    if (file == null) {
      String name = EBToolkit.getURLResourceName(id);

      file = new File(getCacheDir(), name);
      cache.put(id, file);
    }
    _log.debug("getCacheFile -> '" + file + "'");
    return file;
  }

//// Miscellaneous Utility Functions:

  static void createDefaultCitation(NoteCard card, ContentIdentifier id) {
    Citation.Form form;

    // Without an identifier the card gets a NO_CITATION citation. With one, it gets a URL citation
    // filled with the card's title as Article and its creation date in the default locale's long
    // date format.
    if (id == null) {
      form = Citation.NO_CITATION;
    } else {
      form = Citation.URL_CITATION;
    }

    Citation citation = new Citation(card, form);

    if (form != Citation.NO_CITATION) {
      String title = card.getTitle();

      if (title != null) {
        citation.setFieldValue("Article", title);
      }

      DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG);

      citation.setFieldValue("Date", fmt.format(card.getCreationDate()));
    }

    card.setCitation(citation);
  }

  public static File setFileType(File file, String extension) {
    // Appends the extension unless the name already ends with it, matching case exactly. For
    // example, notes with rad gives notes.rad, and notes.rad comes back unchanged.
    if (file.getName().endsWith("." + extension)) {
      return file;
    } else {
      return new File(file.getParentFile(), file.getName() + "." + extension);
    }
  }

}
