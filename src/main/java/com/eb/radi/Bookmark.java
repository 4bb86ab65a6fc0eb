/*
 * A note card that marks content or a web address, reporting its own file-name type and refusing
 * any image. Its icon depends on whether the citation names content, and its export text is the
 * reference turned into a URL.
 */
package com.eb.radi;

import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.identifiers.Cid2UrlConverter;

public class Bookmark extends NoteCard {

  private static final long serialVersionUID = 463819637092320432L;

  //***** CLASS VARIABLES
  public static final String fileNameType = "bmrk";

  //***** CONSTRUCTORS
  public Bookmark() {
  }
  public Bookmark(String newTitle) {
    super(newTitle);
  }

  /**
   * Creates a new Bookmark and copies this bookmark's state into it.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    Bookmark x = new Bookmark();
    clone(x);
    return x;
  }

  public String getIconName() {
    Citation citation = getCitation();
    // A missing citation, or one without a content identifier, gives the web icon.
    if (citation == null) return "ra_icon_bookmark-web";
    return (citation.getContentIdentifier() == null)
        ? "ra_icon_bookmark-web" : "ra_icon_bookmark"; // $NON-NLS-1$ // $NON-NLS-2$
  }
  public String getContentExportText() {
    ContentIdentifier id = getReference();
    try {
      // A null reference exports as empty text; if URL conversion fails, the identifier's own
      // string is used.
      return (id == null) ? "" : Cid2UrlConverter.convert(id);
    } catch (Exception ex) {
      _log.warn("Couldn't create export text", ex);
      return id.toString();
    }
  }
  public void setImage(ContentIdentifier id) throws IllegalStateException {
    throw new java.lang.IllegalStateException("Bookmark.setImage(): no image content allowed");
  }

  @Override
  public String getFileNameType() {
    return fileNameType;
  }

}
