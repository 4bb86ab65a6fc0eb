/*
 * Keeps the note cards that refer to one article for the current user, loading them lazily from
 * RadiToolkit and passing changes on to its own observers. It follows the current article only
 * when built without a fixed one, and it registers with the user source once a user is set; update
 * sends their events to setArticle, setUser or updateNoteCards. A change of article or user drops
 * the cached notes so the next read reloads them, while note events edit the cache in place and
 * report a two-slot Vector array of added and removed cards.
 */
package com.eb.radi;

import com.elmerel.contentfactory.ContentIdentifier;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Class that represents the set of notes pertaining to a given article.
 */
public class ArticleNotesModel extends Observable implements Observer {
  /**
   * ADDED and REMOVED are the slot indexes of the Vector array sent to observers for note changes.
   */
  public static final int ADDED = 0;
  public static final int REMOVED = 1;

  private ContentIdentifier articleID;
  private User user;
  /**
   * Null means not yet loaded; any notification with reset clears it again.
   */
  private Vector notes;

  private Observable userObservable;
  private Observable articleObservable;

  /**
   * Constructs an ArticleNotesModel for the given article (or the current article if
   * null) and the current user. The notes are loaded lazily. If non-null, the observer
   * is notified of changes to the article, to the current user and to the matching notes.
   */
  public ArticleNotesModel(ContentIdentifier contentID, Observer articleObserver) {
    if (articleObserver != null) addObserver(articleObserver);
    setArticle(contentID, true);
    setUser();
  }

  synchronized public void dispose() {
    deleteObservers();
    if (articleObservable != null) {
      RadiToolkit.deleteArticleObserver(this);
      articleObservable = null;
    }
    if (userObservable != null) {
      User.deleteUserObserver(this);
      userObservable = null;
    }
    notes = null;
    user = null;
  }

  /**
   * A non-null id pins the model to that article and stops following the current one; null follows
   * the current article. The check below compares references, so an equal but distinct identifier
   * still counts as a change. firstTime suppresses the notice during construction.
   */
  protected synchronized void setArticle(ContentIdentifier articleID, boolean firstTime) {
    if (articleID != null) {
      if (articleObservable != null) {
        RadiToolkit.deleteArticleObserver(this);
        articleObservable = null;
      }
    } else {
      if (articleObservable == null)
        articleObservable = RadiToolkit.addArticleObserver(this);
      articleID = RadiToolkit.getCurrentArticle(); // Get current
    }
    if (this.articleID != articleID) {
      this.articleID = articleID;
      if (!firstTime) {
        notifyObservers(articleID, true);
      }
    }
  }

  final public void setArticle(ContentIdentifier articleID) {
    setArticle(articleID, false);
  }

  /**
   * Registers for user events only on the first user change, then notifies with reset so the notes
   * reload for the new user.
   */
  final protected void setUser() {
    if (user != User.getCurrentUser()) {
      if (userObservable == null) userObservable = User.addUserObserver(this);
      user = User.getCurrentUser();
      notifyObservers(user, true);
    }
  }

  /**
   * NOTE_CHANGED allows both directions, so a changed card may leave the list or join it; other
   * event types are ignored.
   */
  protected final void updateNoteCards(NoteContainerEvent ev) {
    boolean add = false, remove = false;
    switch (ev.getType()) {
      case NoteContainerEvent.NOTE_ADDED:
        add = true;
        break;
      case NoteContainerEvent.NOTE_REMOVED:
        remove = true;
        break;
      case NoteContainerEvent.NOTE_CHANGED:
        add = true;
        remove = true;
        break;
      default:
        return;
    }
    Vector[] delta = tallyDelta(null, ev.getChanged(), add, remove);
    if (delta != null) notifyObservers(delta, false);
  }

  /**
   * Recurses into Project children and builds the delta lazily, returning null if nothing changed.
   * Example: a changed card in the list whose reference moved elsewhere lands in delta[REMOVED],
   * leaving delta[ADDED] null.
   */
  private Vector[] tallyDelta(Vector[] delta, Note[] changed, boolean add, boolean remove) {
    for (int ii = 0; ii < changed.length; ii++) {
      Note n = changed[ii];
      if (n instanceof Project)
        delta = tallyDelta(delta, ((Project) n).getChildren(), add, remove);
      else if (n instanceof NoteCard) {
        if (notes.contains(n)) {
          if (remove &&
              (!articleID.equals(((NoteCard) n).getReference()) ||
              !user.isAncestorOf(n))) {
            if (notes.contains(n)) {
              notes.removeElement(n);
              delta = addDelta(delta, REMOVED, n);
            }
          }
        } else if (add &&
            articleID.equals(((NoteCard) n).getReference()) &&
            !notes.contains(n)) {
          notes.addElement(n);
          delta = addDelta(delta, ADDED, n);
        }
      }
    }
    return delta;
  }

  /**
   * Array and slot are created on demand, so observers can receive a null slot.
   */
  private Vector[] addDelta(Vector[] delta, int index, Object note) {
    if (delta == null) delta = new Vector[2];
    if (delta[index] == null) delta[index] = new Vector();
    delta[index].addElement(note);
    return delta;
  }

  /**
   * Returns null when there is no article, else a fresh array copied from the cache.
   */
  synchronized public NoteCard[] getNoteCards() {
    if (notes == null) {
      if (articleID == null) return null;
      notes = RadiToolkit.getArticleNotes(articleID);
    }
    NoteCard[] n = new NoteCard[notes.size()];
    notes.copyInto(n);
    return n;
  }

  synchronized public int numMatchingNotes() {
    if (notes == null) {
      if (articleID == null) return 0;
      notes = RadiToolkit.getArticleNotes(articleID);
    }
    return notes.size();
  }

  /**
   * Note events are skipped while notes is null, because the next load reads the current set
   * anyway.
   */
  synchronized public void update(Observable obs, Object arg) {
    if (obs == articleObservable) setArticle(null);
    else if (obs == userObservable) {
      if (arg instanceof User) setUser();
      else if (arg instanceof NoteContainerEvent && notes != null)
        updateNoteCards((NoteContainerEvent) arg);
    }
  }

  /**
   * setChanged is needed, since Observable.notifyObservers does nothing unless the changed flag is
   * set.
   */
  private void notifyObservers(Object arg, boolean reset) {
    if (reset) notes = null;
    setChanged();
    notifyObservers(arg);
  }
}
