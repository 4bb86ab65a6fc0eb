package com.eb.radi;

import com.eb.util.EBToolkit;
import com.eb.util.PubliclyCloneable;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Note is a functional object which can persist and manage itself.
 */
public abstract class Note
            implements Displayable , Serializable, PubliclyCloneable{
  /*    Field Summary   */
  
  /**Serialization id.  Should be updated everytime serialized data format changes*/
  private static final long serialVersionUID =  -650489702143219862L;
  /**
   * Defaults shared by all notes. getAttribute falls back to them when a note has no value of its
   * own.
   */
  protected static Hashtable defaultAttributes = new Hashtable(7);
  
  /**The user defined label for this Note*/
  protected String title;
  
  /**
   * The enclosing container, or null for a root. save clears it while writing.
   */
  protected NoteContainer parent;
  
  /**Supports updatable attributes which can be displayed by components*/
  protected Hashtable attributes;
  
  /**Indicates whether note can be deleted*/
  protected boolean removable = true;
  
  /**The date this note was created*/
  protected Date createdDate = new Date();
  
  /**
   * The date this note was created, or the last time the date was
   * updated.
   */
  protected Date modifiedDate = createdDate;

  /**Indicates if this has changed since last save or load*/
  protected transient boolean modified;

  /**Fact of deletion*/
  protected transient boolean deleted;

  /**
   *Inidcates deletion has started.
   *Set only while the deletion is in progress; cleared once
   *deleted is set.
   */
  protected transient boolean beingDeleted;

  /**
   * Displays keyed by their owner object, at most one per owner. Null when there are none.
   */
  protected transient Hashtable displays;
  
  /**Attributes support*/
  public interface Attributes {
    /**
     * Field identifiers for the note's own properties.
     */
    int TITLE = 1;
    int PARENT = 2;
    int REMOVABLE = 3;
    int CREATION_DATE = 4;
    int MODIFIED_DATE = 5;
    int ATTRIBUTE = 6;
    
    /**
     * String keys stored in the attribute table. The justification value is one of the three ints
     * below.
     */
    String JUSTIFICATION = "justify";
      int JUSTIFICATION_LEFT = 0;
      int JUSTIFICATION_CENTER = 1;
      int JUSTIFICATION_RIGHT = 2;
    String INDENT = "indent";
  }
  
  static {
    defaultAttributes.put(Attributes.JUSTIFICATION, new Integer(Attributes.JUSTIFICATION_LEFT));
    defaultAttributes.put(Attributes.INDENT, new Integer(0));
  }
  public boolean isRemovable(){
    return removable;
  }
  
  public boolean isModified(){
    return modified;
  }

  /**Determines if the note has been deleted*/
  public boolean isDeleted(){
    return deleted;
  }
  
  /**Determines if the note has begun to be deleted*/
  public boolean isBeingDeleted(){
    return beingDeleted;
  }
  //Must keep overloaded.  Internal methods use setModified which also
  //sets the timestamp
  public void setModified(boolean value){
    // Setting false only clears the flag. The date, displays and listeners are left untouched.
    if (value) setModified();
    else this.modified = value;
  }
  
  protected void setModified(){
    modified = true;
    modifiedDate = new Date();
    //Update the modified date on all date displays
    if (displays!=null){
      for(Enumeration enumeration=displays.elements(); enumeration.hasMoreElements();){
        Object display = enumeration.nextElement();
        if (display instanceof DateDisplayer)
          ((DateDisplayer)display).setModifiedDate(modifiedDate);
      }
    }
    // Every ancestor takes the same flag and date, but only this note fires an event.
    for(NoteContainer parent=this.parent; parent!=null; parent=parent.parent){
      parent.modified = true;
      parent.modifiedDate = modifiedDate;
    }
    fireNoteChangedEvent();
  }
  
  public Date getCreationDate(){
    // A copy is returned, so callers cannot change the stored date.
    return new Date(createdDate.getTime());
  }
  
  public Date getModifyDate(){
    return new Date(modifiedDate.getTime());
  }
  
  public String getTitle(){
    return title;
  }
  
  public synchronized void setTitle(String newTitle){
    // A null title throws here. An equal title changes nothing and fires nothing.
    if (!newTitle.equals(title)){
      title = newTitle;
      if (displays!=null){
        for(Enumeration enumeration=displays.elements(); enumeration.hasMoreElements();){
          NoteDisplay display = (NoteDisplay)enumeration.nextElement();
          display.setTitle(newTitle);
        }
      }
      setModified();
    }
  }
  /**Can be called by setTitle, setModified, etc....*/
  protected void fireNoteChangedEvent(){
    int[] indicies;
    NoteContainer target = parent;
    if (parent==null){
      // A parentless container notifies itself with null indices. A parentless plain note has
      // nobody to notify.
      if (this instanceof NoteContainer) target = (NoteContainer) this;
      else return; //have to exit
      indicies = null;
    } else{
      indicies = new int[] {parent.getChildIndex(this)} ;
    }
    //Do notification
    if (target!=null) target.changeNotify(new NoteContainerEvent(target,
      NoteContainerEvent.NOTE_CHANGED,indicies,new Note[] {this}));
  }
  
  /**Content notifies its owner note that the underlying data has changed*/
  void contentChanged(Content content, boolean contentModified){
    // Changes from replaced content, or changes flagged as unmodified, are ignored.
    if (getContent()==content && contentModified)
      setModified();
  }

  /**Forces all views to update*/
  public synchronized void updateDisplays(){
    if (displays!=null){
      for(Enumeration enumeration=displays.elements(); enumeration.hasMoreElements();){
        Display display = (Display)enumeration.nextElement();
        display.update();
      }
    }
  }
  public synchronized Display createDisplay(Display.Type type, Object owner)
          throws DisplayCreationException{
    if (deleted) throw new DisplayCreationException("Note deleted "+this);
    // An owner may hold only one display for each note.
    if (displays!=null && displays.containsKey(owner)) throw new DisplayCreationException("Owner already owns a display for "+this);
    Display display = Display.createDisplay(this,type);
    if (displays==null) displays = new Hashtable();
    displays.put(owner, display);
    return display;
  }
  
  /**Gets the requested display from the note*/
  public synchronized Display getDisplay(Object owner){
    Display display = null;
    if (displays!=null)
      display = (Display) displays.get(owner);
    return display;
  }
  
  /**Removes and disposes the owner's display*/
  public synchronized Display removeDisplay(Object owner){
    if (displays==null) return null;
    Display display = (Display)displays.remove(owner);
    // The table is dropped when empty, so a null table always means no displays.
    if (displays.size()==0) displays = null;
    if (display!=null){
      display.dispose();
    }
    return display;
  }


  public Note prevNote(){
    Note prev = null;
    NoteContainer parent = getParent();
    if (parent!=null) prev = parent.prevChild(this);
    return prev;
  }
  
  public Note nextNote(){
    Note next = null;
    NoteContainer parent = getParent();
    if (parent!=null) next = parent.nextChild(this);
    return next;
  }
  
  public NoteContainer getParent(){
    return parent;
  }
  
  protected void setParent(NoteContainer newParent){
    if (parent!=newParent){
      parent = newParent;
      if (displays!=null){
        for(Enumeration enumeration=displays.elements(); enumeration.hasMoreElements();){
          Object display = enumeration.nextElement();
          if (display instanceof ParentDisplayer)
            ((ParentDisplayer)display).setParent(newParent);
        }
      }
    }
  }
  
  /**Gets the default value of the attribute*/
  public Object getDefaultAttribute(String attribute){
    return defaultAttributes.get(attribute);
  }
  /**Gets the value set on this note for the attribute, or null*/
  public Object getSetAttribute(String attribute){
    Hashtable ht = attributes;
    return (ht==null)? null:ht.get(attribute);
  }
  /**Gets the value of the attribute.  If not found, then defaultAttributes are checked*/
  public Object getAttribute(String attribute){
    Object value = getSetAttribute(attribute);
    if (value==null) value = getDefaultAttribute(attribute);
    return value;
  }
  public synchronized Object setAttribute(String attribute, Object value){
    Object result = null;
    boolean changed = false;
    // A null value removes the attribute, and the table is dropped once it is empty.
    if (value==null){
      if (attributes==null){
        //nothing needs to be done
      }
      else{
        result = attributes.remove(attribute);
        if (attributes.size()==0) attributes=null;
        changed = (result!=null);
      }
    }
    else {
      if (attributes==null)
        attributes = new Hashtable();
      result = attributes.put(attribute, value);
      // result is the previous value. Storing an equal value fires no update.
      changed =  !value.equals(result);
    }
    if (changed){
      //update registers to change
      if (displays!=null){
        for(Enumeration enumeration=displays.elements(); enumeration.hasMoreElements();){
          NoteDisplay display = (NoteDisplay)enumeration.nextElement();
          display.setAttribute(attribute, value);
        }
      }
      setModified();
    }
    return result;
  }
  /**This is a dangerious method, please use delete(boolean)*/
  public final void delete() throws UnremovableNoteException{
    delete(false);
  }

  /**Internal use only: allows for removal of unremovable notes*/
  synchronized void delete(boolean ignoreRemovable) throws UnremovableNoteException{
    // beingDeleted is set before removal so handlers can tell a deletion from a move. The index is
    // taken first because it is lost once the note is removed.
    beingDeleted=true;
    NoteContainer parent = this.parent;
    int index = -1;
    if (parent!=null){
      index = parent.getChildIndex(this);
      try {
        parent.removeNote(this, ignoreRemovable);
      } catch (UnremovableNoteException ex) {
        // The note stays where it is, so no deletion is in progress any more.
        beingDeleted=false;
        throw ex;
      }
    }
    if (displays!=null){
      //Notify both the display owners and the displays
      for(Enumeration enumeration=displays.keys(); enumeration.hasMoreElements();){
        Object key = enumeration.nextElement();
        if (key instanceof DeletedNoteHandler)
          ((DeletedNoteHandler)key).noteDeleted(this, parent, index);
        Object display = displays.get(key);
        if (display instanceof DeletedNoteHandler)
          ((DeletedNoteHandler)display).noteDeleted(this, parent, index);
      }
    }
    // deleted is set only after all handlers ran. From then on createDisplay refuses this note.
    deleted = true;
    beingDeleted=false;
  }

  
  public NoteContainer getRoot(){
    Note child = this;
    NoteContainer parent =  getParent();
    while (parent !=null){
      child = parent ;
      parent =  parent.getParent();
    }
    // A plain note without a parent has no root and returns null.
    return (child instanceof NoteContainer)?(NoteContainer)child:null;
  }

  /**Returns the top-level Project below the root that this note is within*/
  public Project getRootProject(){
    Note child = this;
    NoteContainer parent = getParent();
    // Climbs while the parent is a Project but stops below the top. For Root > A > B > note, with
    // A and B Projects, it returns A.
    while (parent instanceof Project){
      NoteContainer newParent =  parent.getParent();
      if (newParent==null) break;
      child = parent;
      parent = newParent;
    }
    return (child instanceof Project)?(Project)child:null;
  }
  synchronized public void save(ObjectOutputStream out) throws IOException {
    //Write without the parent reference
    NoteContainer p = this.parent;
    try {
      // The parent is cleared so the stream does not pull in the ancestors, and it is restored
      // even if writing fails.
      this.parent=null;
      out.writeObject(this);
    }
    finally {
      this.parent=p;
    }
  }
  /*    Exportable Interface    */
  
  public String getExportText(){
    StringBuffer sb = new StringBuffer(120);
    String title = getTitle();
    String content = getContentExportText();
    if (title!=null){
      sb.append(title);
      // A blank line separates the title from the content only when both are present.
      if (!"".equals(content)){
        sb.append(EBToolkit.newline);
        sb.append(EBToolkit.newline);
      }
    }
    sb.append(content);
    return sb.toString();
  }
  public String getContentExportText(){
    Content c = getContent();
    return (c == null)? "":c.getExportText();
  }

  /*    INTERNAL METHODS    */
  public abstract Object clone() throws CloneNotSupportedException;
  protected void clone(Note x) throws CloneNotSupportedException {
    x.title = title;
    // Only the title and attributes are copied. Parent, dates and displays are not.
    x.attributes = EBToolkit.cloneHashtable(attributes, true);
  } 
  public String toString(){
    return getTitle();
  }
  public abstract Content getContent();  
  public abstract String getFileNameType();
  /**
   * The suffix defaults to the file name type.
   */
  public String getFileNameSuffix(){
    return getFileNameType();
  }
}
