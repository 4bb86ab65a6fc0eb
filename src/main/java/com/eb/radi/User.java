/*
 * Holds one research user's notes as a root note container and keeps a static registry of every
 * created or loaded user, plus one current user. Users made by the constructors and users read
 * from serialized streams are both added to the shared users list. The current user is fetched
 * lazily and falls back to a bundled default resource. Changes of current user, and note
 * additions, removals and changes on that user, reach observers through one lazily built
 * observable, which also clears the shared article-note cache. Each user also keeps a name-sorted
 * list of citation templates with listeners, and remembers its file for saving.
 */
package com.eb.radi;

import com.elmerel.cd.research.CitationListEditor;
import com.elmerel.cd.research.ResearchAssistant;
import com.elmerel.cd.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Category;

public class User extends NoteContainer
{
  private static final long serialVersionUID = 3164723649651823650L;
  public static final String PROPERTY_OPEN_BOOKMARKS = "bookmarks.open";
  public static final String defaultProjectName = "Unfiled Note Cards";
  public static final String fileNameType = "user";
  /**
   * Carries the user that failed to save along with the underlying I/O error.
   */
  public static class SaveIOException extends IOException
  {
    public User user;
    public IOException exception;
    SaveIOException(User u, IOException ioe)
    {
      super("Can't save user!");
      this.user = u;
      this.exception = ioe;
    }
  }

  /**
   * Registry of users in creation or load order, created on first addUser; null means none have
   * been registered yet.
   */
  private static Vector users = null;
  private static User defaultUser = null;
  private static User currentUser = null;
  private static UserObservable userObservable = null;
  /**
   * Shared cache that is reset to null whenever the observable notifies, so it never outlives a
   * user or note change.
   */
  static Hashtable articleNoteTable = null;

  /**
   * True as soon as any registered user, counting its bookmarks, reports unsaved changes.
   */
  public static synchronized boolean anyModified()
  {
    if (users != null)
      for (Enumeration e = users.elements(); e.hasMoreElements();)
      {
        User u = (User)e.nextElement();
        if (u.isModified()) return true;
      }
    return false;
  }

  /**
   * Duplicates are not checked, so registering the same user twice lists it twice.
   */
  public static synchronized void addUser(User newUser)
  {
    if (users == null) users = new Vector(4);
    users.addElement(newUser);
  }

  /**
   * Matches by File.equals and returns the first registered user with that file, or null when none
   * match or the file is null.
   */
  public static User getUserForFile(File file)
  {
    if (users != null && file != null)
      for (Enumeration e = users.elements(); e.hasMoreElements();)
      {
        User user = (User)e.nextElement();
        if (file.equals(user.file)) return user;
      }
    return null;
  }

  public static User loadUser(InputStream in) throws IOException, ClassCastException, ClassNotFoundException, InvalidClassException
  {
    return loadUser(new ObjectInputStream(in));
  }

  /**
   * Closes the stream even when reading or the cast fails; a successful result is registered
   * before it is returned.
   */
  public static User loadUser(ObjectInputStream ois) throws IOException, ClassCastException, ClassNotFoundException, InvalidClassException
  {
    try
    {
      User user = (User)ois.readObject();
      addUser(user);
      return user;
    }
    finally
    {
      if (ois != null) ois.close();
    }
  }

  /**
   * The file field is transient, so it is set here after reading to tie the loaded user back to
   * its source file.
   */
  public static User loadUser(File file) throws IOException, ClassCastException, ClassNotFoundException, InvalidClassException
  {
    FileInputStream fis = new FileInputStream(file);
    try
    {
      User user = loadUser(new NoteObjectInputStream(fis));
      user.setFile(file);
      return user;
    }
    finally
    {
      // Also closed when the file holds no user stream.
      fis.close();
    }
  }

  /**
   * Reads the bundled default user each time it is called; any failure falls back to a fresh user,
   * and both paths register the result.
   */
  public static synchronized User getDefaultUser()
  {
    try
    {
      return loadUser(ResourceUtil.instance().getInputStream("ra/default.rau"));
    }
    catch (Exception ex)
    {
      return new User("new user");
    }
  }

  public static synchronized User getCurrentUser()
  {
    if (currentUser == null) setCurrentUser(getDefaultUser());
    return currentUser;
  }

  /**
   * Switching users closes the bookmark editor and BCD note windows before observers are told, so
   * no window stays bound to the old user.
   */
  public static synchronized void setCurrentUser(User newCurrentUser)
  {
    if (currentUser != newCurrentUser)
    {
      currentUser = newCurrentUser;
      RadiToolkit.closeBookmarkEditorWindow();
      RadiToolkit.closeBCDNoteWindows();
      if (userObservable != null) userObservable.setUser(currentUser);
    }
  }

  public static synchronized int getUserCount()
  {
    if (users == null) return 0;
    return users.size();
  }

  /**
   * Returns a snapshot copy, so callers may iterate while users are added or removed.
   */
  public static synchronized User[] getUsers()
  {
    if (users == null) return new User[0];
    User[] ua = new User[users.size()];
    users.copyInto(ua);
    return ua;
  }

  public static synchronized void initialize(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
  }

  /**
   * Inserts just after the current note in the current project: if the current note sits at index
   * 2, the new note goes to index 3. Non-bookmark notes aimed into the bookmarks tree are sent to
   * the end of the default project instead.
   */
  public static void addUserNote(Note note)
  {
    User user = getCurrentUser();
    NoteContainer nc = user.getCurrentProject();
    int index = nc.getChildIndex(user.getCurrentNote()) + 1;
    if ((nc == user.getBookmarks() || user.getBookmarks().isAncestorOf(nc)) &&
        !(note instanceof Bookmark))
    {
      nc = user.getDefaultProject();
      index = nc.getChildCount();
    }
    // An index at or past the end appends, because insertNote is only used for a position inside
    // the list.
    if (index >= nc.getChildCount()) nc.addNote(note);
    else nc.insertNote(note, index);

    RadiToolkit.setResearchAssistantSelection(note);
  }

  public static void addUserBookmark(Note note)
  {
    User user = getCurrentUser();
    NoteContainer bm = user.getBookmarks();
    bm.addNote(note);
  }

  /**
   * Tells every registered user's template listeners about the rename; users that do not hold the
   * template send nothing.
   */
  public static synchronized void renameUserTemplate(CitationTemplate template)
  {
    if (users != null)
    {
      for (Enumeration e = users.elements(); e.hasMoreElements();)
      {
        User user = (User)e.nextElement();
        user.renameTemplate(template);
      }
    }
  }

  /**
   * Double-checked creation under the class lock builds exactly one observable, which starts out
   * following the current user.
   */
  public static Observable addUserObserver(Observer observer)
  {
    if (userObservable == null)
    {
      synchronized (User.class)
      {
        if (userObservable == null) userObservable = new UserObservable();
      }
    }
    userObservable.addObserver(observer);
    return userObservable;
  }

  public static void deleteUserObserver(Observer observer)
  {
    if (userObservable != null) userObservable.deleteObserver(observer);
  }

  private static class UserObservable extends Observable implements NoteContainerListener
  {
    private User user;
    UserObservable()
    {
      setUser(currentUser);
    }

    /**
     * Moves the container listener from the old user to the new one, so only the current user's
     * note events are relayed.
     */
    void setUser(User newUser)
    {
      if (user != newUser)
      {
        if (user != null) user.removeNoteContainerListener(this);
        user = newUser;
        if (newUser != null) newUser.addNoteContainerListener(this);
        notifyObservers(user);
      }
    }

    /**
     * setChanged is required because Observable only notifies after it; the shared cache is
     * cleared first under the class lock.
     */
    public void notifyObservers(Object arg)
    {
      synchronized (User.class)
      {
        articleNoteTable = null;
      }
      setChanged();
      super.notifyObservers(arg);
    }

    public void noteAdded(NoteContainerEvent event)
    {
      notifyObservers(event);
    }

    public void noteRemoved(NoteContainerEvent event)
    {
      notifyObservers(event);
    }

    public void noteChanged(NoteContainerEvent event)
    {
      notifyObservers(event);
    }

    public void noteContainerMoved(NoteContainerEvent event)
    {
      notifyObservers(event);
    }
  }

  /**
   * The first user built through this constructor is remembered as the default user.
   */
  protected User()
  {
    this("<default user>");
    if (defaultUser == null) defaultUser = this;
  }

  public User(String name)
  {
    this(name, false);
  }

  /**
   * The default project is added as the first child and is not removable, which getDefaultProject
   * relies on; bookmarks live outside the children.
   */
  public User(String name, boolean markBuilding)
  {
    setTitle(name);
    bookmarks = new Project("Bookmarks");
    bookmarks.removable = false;

    Project defaultProject = new Project(defaultProjectName);
    defaultProject.removable = false;
    addNote(defaultProject);
    buildingRAWindow = markBuilding;

    addUser(this);

    setModified();
  }

  /**
   * Unregisters the user and closes its citation list editor before the container itself is
   * deleted.
   */
  synchronized void delete(boolean ignoreRemovable) throws UnremovableNoteException
  {
    users.removeElement(this);
    CitationListEditor.closeCitationListEditor(this);
    super.delete(ignoreRemovable);
  }

  protected Project bookmarks;
  private int untitledCardCount;
  private int untitledProjectCount;
  /**
   * Templates kept in ascending case-insensitive name order; null when empty.
   */
  private Vector templates;
  private Properties properties;
  /**
   * Transient fields are not serialized, so after loading they start null or false and are rebuilt
   * lazily or set by the loader.
   */
  protected transient Note currentNote;
  protected transient Project currentProject;
  private transient File file;
  private transient Vector templateListListeners;
  private transient boolean buildingRAWindow;

  final boolean isBuildingRAWindow()
  {
    return buildingRAWindow;
  }

  public void doneBuildingRAWindow()
  {
    buildingRAWindow = false;
  }

  public String getIconName(boolean open)
  {
    return "ra_icon_user";
  }

  public String getProperty(String name)
  {
    if (properties == null) return null;
    else return properties.getProperty(name);
  }

  public String getProperty(String name, String defaultValue)
  {
    if (properties == null) return defaultValue;
    else return properties.getProperty(name, defaultValue);
  }

  /**
   * Setting a property marks the user as modified, so it counts toward anyModified.
   */
  public void setProperty(String name, String value)
  {
    if (properties == null) properties = new Properties();
    properties.put(name, value);
    modified = true;
  }

  public File getFile()
  {
    return file;
  }

  public void setFile(File file)
  {
    this.file = file;
  }

  /**
   * Bookmarks are not among the children, so their changes are combined in here.
   */
  public boolean isModified()
  {
    return super.isModified() || bookmarks.isModified();
  }

  public Project getBookmarks()
  {
    return bookmarks;
  }

  public Project getDefaultProject()
  {
    if (children != null && children.size() > 0) return (Project)children.elementAt(0);
    else return null;
  }

  /**
   * Falls back to the default project when no project is set or the set one was deleted.
   */
  public Project getCurrentProject()
  {
    if (currentProject == null || currentProject.isDeleted()) setCurrentProject(getDefaultProject());
    return currentProject;
  }

  public void setCurrentProject(Project newCurrentProject)
  {
    currentProject = newCurrentProject;
  }

  /**
   * Falls back to the current project, and so on to the default project.
   */
  public Note getCurrentNote()
  {
    if (currentNote == null || currentNote.isDeleted()) setCurrentNote(getCurrentProject());
    return currentNote;
  }

  public void setCurrentNote(Note newCurrentNote)
  {
    currentNote = newCurrentNote;
  }

  /**
   * The counter is serialized, so numbering carries on across saves: the first call gives
   * "<untitled project 1>".
   */
  public String getNewProjectName()
  {
    return "<untitled project " + (++untitledProjectCount) + ">";
  }

  public String getNewNoteCardName()
  {
    return "<untitled card " + (++untitledCardCount) + ">";
  }

  public synchronized CitationTemplate[] getTemplates()
  {
    if (templates == null) return new CitationTemplate[0];
    CitationTemplate[] t = new CitationTemplate[templates.size()];
    templates.copyInto(t);
    return t;
  }

  /**
   * Duplicates are ignored. Example: with "alpha" and "gamma", adding "Beta" stops at index 1 and
   * is inserted there; "zeta" ends the loop with t equal to 2 and is appended, so t is always the
   * new position given to listeners.
   */
  public synchronized void addTemplate(CitationTemplate template)
  {
    if (templates == null) templates = new Vector();
    else if (templates.contains(template)) return;

    String name = template.getName().toLowerCase();
    boolean inserted = false;
    int t=0, len = templates.size();
    for (; t < len; t++)
    {
      CitationTemplate temp = (CitationTemplate)templates.elementAt(t);
      if (name.compareTo(temp.getName().toLowerCase()) < 0)
      {
        templates.insertElementAt(template, t);
        inserted = true;
        break;
      }
    }
    if (!inserted) templates.addElement(template);
    if (templateListListeners != null)
      for (int tll = 0; tll < templateListListeners.size(); tll++)
      {
        ((TemplateListListener)templateListListeners.elementAt(tll)).templateAdded(this, template, t);
      }
  }

  /**
   * The index is taken before removal, so listeners get the position the template held.
   */
  public synchronized void deleteTemplate(CitationTemplate template)
  {
    boolean removed = false;
    int index = -1;
    if (templates != null)
    {
      index = templates.indexOf(template);
      removed = templates.removeElement(template);
      if (templates.size() == 0) templates = null;
    }
    if (removed && templateListListeners != null)
      for (int tll = 0; tll < templateListListeners.size(); tll++)
      {
        ((TemplateListListener)templateListListeners.elementAt(tll)).templateRemoved(this, template, index);
      }
  }

  public synchronized void renameTemplate(CitationTemplate template)
  {
    int index = -1;
    if (templates != null) index = templates.indexOf(template);
    if (index >= 0 && templateListListeners != null)
      for (int tll = 0; tll < templateListListeners.size(); tll++)
      {
        ((TemplateListListener)templateListListeners.elementAt(tll)).templateRenamed(this, template, index);
      }
  }

  public synchronized void addTemplateListListener(TemplateListListener tll)
  {
    if (templateListListeners == null) templateListListeners = new Vector();
    if (!templateListListeners.contains(tll)) templateListListeners.addElement(tll);
  }

  public synchronized void removeTemplateListListener(TemplateListListener tll)
  {
    if (templateListListeners != null &&
        templateListListeners.removeElement(tll) &&
        templateListListeners.size() == 0) templateListListeners = null;
  }

  /**
   * Collects the citation templates of added note cards before the base class handles the event;
   * addTemplate skips ones already listed.
   */
  protected void doAddNotify(NoteContainerEvent nce)
  {
    Note[] changed = nce.getChanged();
    for (int nn = 0; nn < changed.length; nn++)
    {
      if (changed[nn] instanceof NoteCard)
      {
        Citation c = ((NoteCard)changed[nn]).getCitation();
        if (c != null)
        {
          CitationTemplate t = c.getCitationTemplate();
          if (t != null) addTemplate(t);
        }
      }
    }
    super.doAddNotify(nce);
  }

  /**
   * When the last display is gone the user deletes itself, ignoring the removable flag; an
   * unremovable failure is swallowed.
   */
  public synchronized Display removeDisplay(Object owner)
  {
    Display d = super.removeDisplay(owner);
    if (displays == null || displays.size() == 0)
    {
      try
      {
        delete(true);
      }
      catch (UnremovableNoteException une)
      {
      }
    }
    return d;
  }

  /**
   * Clears current pointers to the removed note so the getters fall back to the default project.
   */
  void removeNote(Note note, boolean ignoreRemovable) throws NoSuchElementException, UnremovableNoteException
  {
    if (note == currentProject) currentProject = null;
    if (note == currentNote) currentNote = null;
    super.removeNote(note, ignoreRemovable);
  }

  /**
   * A user is the root of its note tree and has no parent.
   */
  public NoteContainer getParent()
  {
    return null;
  }

  public String getFileNameType()
  {
    return fileNameType;
  }

  public Object clone() throws CloneNotSupportedException
  {
    throw new CloneNotSupportedException();
  }

  /** Save this user to the specified file. A failure is logged and thrown to the caller. */
  public void save(File file) throws IOException
  {
    // Apply the user file name type.
    file = RadiToolkit.setFileType(file, getFileNameType());

    ObjectOutputStream out = null;
    try
    {
      // The file is recorded before writing, so it stays set even if the write fails.
      setFile(file);

      // create an output stream and save this user to that stream
      out = new ObjectOutputStream(new FileOutputStream(file));
      save(out);

      // Both flags are cleared because isModified combines the user with its bookmarks.
      setModified(false);
      bookmarks.setModified(false);
    }
    catch (IOException ex)
    {
      Category.getInstance(ResearchAssistant.class).error("save '"+file+"' exception -> "+ex);
      ex.printStackTrace(System.err);
      throw ex;
    }
    finally
    {
      // Close failures are swallowed so an earlier write error is the one thrown.
      try { if (out != null) out.close(); } catch(Exception ex) { }
    }
  }

}
