/*
 * A note that carries at most one content object (text or image), an optional citation and a
 * reference identifier. The first content setter fixes the content kind, and later setters of
 * another kind throw IllegalStateException. The static factories build a titled card and give it
 * content. When they get a PageIdentifier, they also attach a citation filled from the library,
 * the configurator and the card's creation date. Changing the reference pushes the new id to each
 * registered display before the card is marked modified.
 */
package com.eb.radi;

import com.elmerel.cd.configurator.CdConfigurator;
import com.elmerel.cd.model.Library;
import com.elmerel.contentbundle.ContentManager;
import com.elmerel.contentfactory.ContentElement;
import com.elmerel.contentfactory.ContentFactory;
import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.elements.BaseContentElement;
import com.elmerel.contentfactory.identifiers.PageIdentifier;

import java.awt.Image;
import java.text.DateFormat;
import java.util.Enumeration;

import org.apache.log4j.Category;

public class NoteCard extends Note {
    protected final static Category _log = Category.getInstance(NoteCard.class);
    public NoteCard() { }
    public NoteCard(String newTitle) {
	title = newTitle;
    }
    public Object clone() throws CloneNotSupportedException {
	NoteCard x = new NoteCard();
	clone(x);
	return x;
    }
    /**
     * Copies the superclass state first, then the id and both dates. Content and citation are
     * cloned only when present, and each clone call receives the new card x rather than this one.
     */
    protected void clone(NoteCard x) throws CloneNotSupportedException {
	super.clone(x);
	x.id = id;		
	x.createdDate = createdDate;
	x.modifiedDate = modifiedDate;
	if (content != null) {
            _log.debug("cloning content");
	    x.content = (Content)content.clone(x);
        }
	if (citation != null) {
            _log.debug("cloning citation");
	    x.citation = (Citation)citation.clone(x);
        }
    }
    public interface Attributes extends Note.Attributes {
	public static final int CONTENT = 10;
	public static final int CONTENT_VALUE = 11;
	public static final int REFERENCE = 12;
    }  
    /**
     * A card with no content yet gets the generic notecard icon; otherwise the content decides.
     */
    public String getIconName() { 
	if (content == null)
	    return("ra_icon_notecard");
	else
	    return(content.getIconName()); 
    }
    /**
     * The first call creates TextContent and later calls update it in place. If image content is
     * already present the call throws, so a card cannot switch from image to text.
     */
    public void setText(String newText) throws IllegalStateException {
	if (content == null)
	    content = new TextContent(this, newText);
	else if (content instanceof TextContent)
	    ((TextContent)content).setText(newText);
	else
	    throw new IllegalStateException("NoteCard.setText(): incompatible content already exists");
    }
    /**
     * Mirrors setText: it creates ImageContent when empty, updates it when present, and throws if
     * text content exists.
     */
    public void setImage(ContentIdentifier contentId) throws IllegalStateException {
        if(_log.isDebugEnabled())_log.debug("setImage, contentId: "+contentId);
	if (content == null)
	    content = new ImageContent(this, contentId);
	else if (content instanceof ImageContent)
	    ((ImageContent)content).setImage(contentId);
	else
	    throw new IllegalStateException("NoteCard.setImage(): incompatible content already exists");
    }
    /**
     * Precondition: any existing content must be ImageContent, because it is cast without the type
     * check the other setters make.
     */
    public void setImage(Image newImage) {
	if (content == null)
	    content = new ImageContent(this);

	((ImageContent)content).setImage(newImage);
    }
    public Content getContent() { return(content); }
    public Citation getCitation() { return(citation); }
    /**
     * Acts whenever the new citation is a different object, even one that equals the current one.
     * Passing the citation already held does nothing, since the equals test then sees the same
     * object.
     */
    public void setCitation(Citation citation) {
	if (citation != this.citation || 
	    (citation != null && !citation.equals(this.citation))) {
	    Citation oldCitation = this.citation;
	    this.citation = citation;
	    citationChanged(citation, oldCitation);
	}
    }
    /**
     * Passes the citation as both new and old. A non-null current citation therefore takes the
     * setModified() path, while a null one only sets the flag.
     */
    void citationChanged(Citation citation) {
        citationChanged(citation, citation);
    }
    /**
     * Ignored unless the argument is still the card's citation. Attaching a first citation (old is
     * null) just raises the modified flag; replacing one goes through setModified().
     */
    protected void citationChanged(Citation citation, Citation oldCitation) {
	if (getCitation() == citation) {
            if (oldCitation == null) {
                modified = true;
            } else {
                setModified();
            }
        }
    }
    public ContentIdentifier getReference() { return(id); }
    /**
     * A null id, or one equal to the current id, is ignored, so the reference cannot be cleared
     * here. Every element of displays must be a NoteCardDisplay, because each one is cast before
     * it receives the new id.
     */
    public synchronized void setReference(ContentIdentifier newId) {
	if ((id == null || !id.equals(newId)) && newId != null) {
	    id = newId;
	    if (displays != null) {
		for (Enumeration enumeration=displays.elements(); enumeration.hasMoreElements(); )
		    ((NoteCardDisplay)enumeration.nextElement()).setReference(newId);
	    }
	    setModified();
	}
    }
    public String getFileNameType() {
	return fileNameType;
    }
    /**
     * Returns null when imageId is null or when any step throws. pageIdentifier is used to pick
     * the content bundle before anything else, so in practice it must be non-null.
     */
    public static NoteCard createImageNoteCard(ContentIdentifier imageId, String title, PageIdentifier pageIdentifier) {
        
        if(_log.isDebugEnabled())_log.debug("createImageNoteCard("+imageId+", "+title+", "+pageIdentifier+")");

	if (imageId == null) {
            _log.warn("null image id");
	    return null;
	}
	
	try {
	    /*
	     * Verify that the id is something ImageContent
	     * will accept.
	     */
	    ContentFactory factory =
		ContentManager.getInstance().getContentBundle(pageIdentifier.getLibraryName()).getChainedContentFactory();


	    // Wraps the raw id in a PageIdentifier tied to the page's library, so the lookup and the
	    // stored image both resolve against that library.
	    PageIdentifier wrappedImageId = new PageIdentifier(imageId);
            wrappedImageId.setLibraryName(pageIdentifier.getLibraryName());
                      
	    // Beyond the debug log below, the element is not used. An exception from the lookup falls
	    // through to the catch and the method returns null.
	    ContentElement element = factory.getContentElement(wrappedImageId);

            if(_log.isDebugEnabled()){
                BaseContentElement base = (BaseContentElement)element;
		String mimeType = base.getMimeType();
                _log.debug("createImageNoteCard for "+imageId+" is mime/type "+mimeType);
            }
            // A null title becomes "image".
            NoteCard note = new NoteCard(title == null ? "image" : title);
            note.setImage(wrappedImageId);
            if(pageIdentifier != null){
                NoteCard.attachCitation(note,pageIdentifier);
            }
            return note;
        }
        catch (Exception ex) {
            _log.error("exception creating note card",ex);
            return null;
        }
    }
     
    /**
     * Blank or whitespace-only text such as "   " is stored as "". A citation is attached only for
     * a non-null identifier, and attachCitation further ignores ids that are not PageIdentifiers.
     */
    public static NoteCard createTextNoteCard(String text, String title, ContentIdentifier identifier){
        _log.debug("createTextNoteCard(" + title+", "+identifier+")");
        NoteCard note = new NoteCard(title == null ? "text" : title);
        if(text == null || text.trim().length() == 0)
            note.setText("");
        else
            note.setText(text);
        if(identifier != null){
            NoteCard.attachCitation(note,identifier);
        }
        return(note);
    }
    
    
    /**
     * Non-PageIdentifier ids are logged and the card is left without a citation. Title comes from
     * the library's display text, Publication from the configured product name, Publisher is a
     * fixed string, and Date is the card's creation date in the default locale's long format.
     */
    private static void attachCitation(NoteCard note, ContentIdentifier identifier){
        if (!(identifier instanceof PageIdentifier)) {
            _log.error("Please send me wrapped id, can't handle: "+identifier);
            return;
        }
        PageIdentifier wrappedId = (PageIdentifier)identifier;
        Citation citation = new Citation(note, Citation.BCD_CITATION);
        citation.setContentIdentifier(wrappedId);                
        String libraryId = wrappedId.getLibraryName();
	citation.setFieldValue("Title",
			       Library.getLibraryForId(libraryId).getDisplayText());
        citation.setFieldValue("Publication",
                               CdConfigurator.getInstance().getProductName(),
                               false,
                               false
                               );
        citation.setFieldValue("Publisher",
                               "Sample Reference Publishers, Inc.",
                               false,
                               false
                               );
	// The Article field is set only when the card has a title.
	String title = note.getTitle();
	if (title != null)
	    citation.setFieldValue("Article", title,
                                   false,
                                   false
                                   );
                      

	DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG);
	citation.setFieldValue("Date", fmt.format(note.getCreationDate()));

        // Stored last, so listeners see the finished citation. For a new card the old citation is
        // null, and citationChanged simply sets modified = true.
        note.setCitation(citation);
    }
    private Content content;
    private Citation citation;
    private ContentIdentifier id;

   private	static final long	serialVersionUID = 963709234638120433L;
    public final static String	fileNameType = "note";	//string used to identify file name
}
