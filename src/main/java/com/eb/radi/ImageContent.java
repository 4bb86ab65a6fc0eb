package com.eb.radi;

import com.elmerel.contentfactory.ContentElement;
import com.elmerel.contentfactory.ContentFactory;
import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.elements.BaseContentElement;
import com.elmerel.contentfactory.elements.BinaryElement;
import com.elmerel.contentfactory.identifiers.PageIdentifier;
import com.elmerel.contentfactory.identifiers.URLIdentifier;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;

/**
 * Image content of a NoteCard. _image and _cache are transient, so writeObject embeds the image
 * bytes in the stream and readObject writes them back to a cache file.
 */
public class ImageContent extends Content {  
  /*    Field Summary   */
  /**Logging service for radi*/
  protected final static Category _log = Category.getInstance(ImageContent.class);
    
  /**Serialization id.  Should be updated everytime serialized data format changes*/
  private static final long serialVersionUID = -8648647062564984652L;
  
  /**Internal use only: images created from database*/
  private transient Image _image;
  
  /**Internal use only: Cache file for serialization and temporary image load*/
  private transient File _cache;
                  
  /**
   * Internal use only: temporarily used for image write
   */
  private String _extension;

  /**The note this content belongs too*/
  private NoteCard _owner;
  
  /**Contains the identification string used for locating image 
   *once it is restored from database
   */
  private ContentIdentifier _id;
  
  /************************************************************************************/
  /*                *******   Constructor  *******                                    */
  /************************************************************************************/
  ImageContent(NoteCard owner) {
    super();
    _owner = owner;
  }

  ImageContent(NoteCard owner, ContentIdentifier id){
    this(owner);
    // Copies the image data into a cache file when the content is created.
    setImage(id, true);
  }


  public Object clone(Note cloneOwner){
    ImageContent content = new ImageContent((NoteCard)cloneOwner);
    // The clone shares the identifier and the cache file, so it writes the same image bytes
    // even when the identifier's source is gone.
    content.setImage(_id, false);
    content._cache = _cache;
    content._extension = _extension;
    return content;
  }
  
  public Note getOwner(){
    return _owner;
  }
  
  public String getExportText(){
    return "[IMAGE]";
  }

  public String getIconName(){
    return IconConstants.ICON_IMAGE_NOTECARD;
  }

  /************************************************************************************/
  /*                *******   Image Content    *******                                 */
  /************************************************************************************/
  /**Gets the image identifer*/
  public ContentIdentifier getImageIdentifier(){
    return _id;
  }

  /**Get a local identifier for the image*/
  public ContentIdentifier getLocalImageIdentifier(){
    if (_cache==null) return getImageIdentifier();
    try{
      return new URLIdentifier(new URL("file","", _cache.toString()));
    }
    catch(IOException ex){
      _log.error("getLocalImageURL using cached file '"+_cache+"' exception ->"+ex);
      if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
      // The cache is dropped so that later calls skip straight to the original identifier.
      _cache = null;
      return getImageIdentifier();
    }
  }

  /**Loads the image, preferring the local cache file when there is one
  */
  public Image getImage(){
    if (_image!=null) {
      _log.debug("getImage already loaded '"+_id+"'");
      return _image;
    }
    //use cached file
    if (_cache!=null){
      try{
        _image = Toolkit.getDefaultToolkit().getImage(new URL("file","", _cache.toString()));
        // The status expression is evaluated even when debug is off, and building an ImageIcon
        // waits for the image to load.
        _log.debug("getImage from cached file '"+_cache+"' status is "+(MediaTracker.COMPLETE==new ImageIcon(_image).getImageLoadStatus()));
        return _image;
      }
      catch(Exception ex){
        _log.error("getImage from cached file '"+_cache+"' exception -> "+ex);
        if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
      }
    }
    //Check if pageidentifer. If is, then use Factory to get real id
    if (_id instanceof PageIdentifier){
      try{
        PageIdentifier pageId = (PageIdentifier)_id;
        ContentFactory factory = com.elmerel.contentbundle.ContentManager.getInstance().getContentBundle(pageId.getLibraryName()).getChainedContentFactory();
        ContentElement element = factory.getContentElement(pageId);
        String mimeType = ((BaseContentElement)element).getMimeType();
        // The extension is the MIME subtype, e.g. "image/jpeg" gives "jpeg". With no "/", indexOf
        // gives -1, so the whole type is kept.
        _extension = mimeType.substring(mimeType.indexOf("/")+1);
        // A non-binary element fails this cast, is logged below, and the URL attempt follows.
        byte[] bytes = ((BinaryElement)element).getAsByteArray();
        _image = Toolkit.getDefaultToolkit().createImage(bytes);
        _log.debug("getImage from ContentFactory id '"+_id+"' status is "+(MediaTracker.COMPLETE==new ImageIcon(_image).getImageLoadStatus()));
        return _image;
      }
      catch(Exception ex){
        _log.error("getImage for id '"+_id+"' is not from content factory", ex);
      }
    }
    //try default toolkit
    try{
      // A PageIdentifier fails this cast and a null id throws, so both end with a null image.
      _image = Toolkit.getDefaultToolkit().getImage(((URLIdentifier)_id).getURL());
      _log.debug("getImage from default toolkit id '"+_id+"' status is "+(MediaTracker.COMPLETE==new ImageIcon(_image).getImageLoadStatus()));
      return _image;
    }
    catch(Exception ex){
      _log.error("getImage from default toolkit id '"+_id+"' exception -> "+ex);
      if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
      _image = null;
      return _image;
    }
  }

  /**Safely changes the image identifer*/
  public synchronized void setImage(ContentIdentifier newId){
    setImage(newId, true);
  }

  /**
   * Changes the image identifier and, if copyData is set, copies the
   * image data into a local cache file.
   */
  synchronized void setImage(ContentIdentifier newId, boolean copyData){
    if (_log.isDebugEnabled()) _log.debug("setImage("+newId+","+copyData+")");
    // Old image and cache are cleared first, so a failed copy leaves no stale data behind.
    _id = newId;
    _image = null;
    _cache = null;
    if (copyData){
      File file = RadiToolkit.getCacheFile(newId);
      if(newId instanceof PageIdentifier){
        try{
          ContentFactory factory = com.elmerel.contentbundle.ContentManager.getInstance().getContentBundle(((PageIdentifier)newId).getLibraryName()).getChainedContentFactory();
          ContentElement element = factory.getContentElement(_id);
          String mimeType = ((BaseContentElement)element).getMimeType();
          _extension = mimeType.substring(mimeType.indexOf("/")+1);
          // withExtension throws if the extension would move the file out of the cache folder,
          // e.g. a subtype such as "../x".
          file = withExtension(file, _extension);
          java.io.InputStream in = ((BinaryElement)element).getAsInputStream();
          com.eb.util.EBToolkit.copyStream(in, new java.io.FileOutputStream(file));
          _cache = file;
        }
        catch(com.elmerel.contentfactory.ContentFactoryException ex){
          _log.error("setImage using original id '"+_id, ex);
        }
        catch(IOException ex){
          _log.error("setImage using original id '"+_id, ex);
        }
      }
      else{
        try{
          // Other ids take their extension from the cache file name. An unknown name gets ".gif"
          // appended.
          String lowerf = file.getPath().toLowerCase();
          if (lowerf.endsWith(".gif")) _extension="gif";
          else if (lowerf.endsWith(".jpg") || lowerf.endsWith(".jpeg")) _extension="jpeg";
          else {
            _extension="gif";
            file = new File(file.getParentFile(), file.getName()+"."+_extension);
          }
          java.io.InputStream in = ((URLIdentifier)_id).getURL().openStream();
          com.eb.util.EBToolkit.copyStream(in, new java.io.FileOutputStream(file));
          _cache = file;
        }
        catch(IOException ex){
          _log.error("setImage using original id '"+_id+"' exception -> "+ex);
        }
      }
    }
  }

  synchronized void setImage(Image newImage){
    //Changed events not neccessary if image is reloaded.
    boolean modified = (_image!=null);
    _image = newImage;
    if (displays!=null){
      for(Enumeration enumeration=displays.elements(); enumeration.hasMoreElements();){
        ImageContentDisplay display = (ImageContentDisplay)enumeration.nextElement();
        display.setImage(newImage);
      }
    }
    // The owner marks itself modified only if this is still its content.
    _owner.contentChanged(this, modified);
  }
  /**Writes the image data to the stream.  This is a time consuming method*/
  private void writeObject(ObjectOutputStream out) throws IOException {
    //get image bytes, which also sets the extension written with the attributes
    if (_cache==null && _id!=null) setImage(_id, true);
    //defaultWriteObject writes attributes, this is all that we need currently
    out.defaultWriteObject();
    // writeObject always writes one byte array after the fields, empty when there is no cache, and
    // readObject relies on that order.
    if (_cache!=null){
      // The whole file is read with one read call into an array sized by an int cast of its
      // length.
      byte[] img = new byte[(int)_cache.length()];
      InputStream in=null;
      try {
        in = new FileInputStream(_cache);
        in.read(img);
        out.writeObject(img);
      }
      finally{
        if (in!=null) in.close();
      }
    }
    else out.writeObject(new byte[0]); //write empty array
  }


  /**Appends the extension to the file name, keeping the file in the same folder*/
  private static File withExtension(File file, String extension) throws IOException {
    File parent = file.getParentFile();
    File result = new File(parent, file.getName()+"."+extension);
    File base = (parent==null)? new File(".") : parent;
    File resultParent = result.getCanonicalFile().getParentFile();
    // The canonical parent must equal the original folder, or the name has escaped it.
    if (resultParent==null || !resultParent.equals(base.getCanonicalFile())){
      throw new IOException("Invalid image extension '"+extension+"'");
    }
    return result;
  }

  /**Reads the image data from the stream.  This is a time consuming method*/
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    //defaultReadObject reads attributes, this is all that we need currently
    in.defaultReadObject();
    //retrieve file name for cache
    setImage(_id, false);
    // The id is restored without fetching data. Instead, the saved bytes become the new cache file
    // under the id's cache name.
    File file = RadiToolkit.getCacheFile(_id);
    String lowerf = file.getPath().toLowerCase();
    if (!lowerf.endsWith(".gif") && !lowerf.endsWith(".jpg") && !lowerf.endsWith(".jpeg")){
      file = withExtension(file, _extension);
    }
    _cache = file;
    //get image bytes
    byte[] img = (byte[]) in.readObject();
    if (img.length==0){
      // No image was copied when the content was written, so getImage goes to the identifier.
      _cache = null;
      return;
    }
    OutputStream out = null;
    try{
      out = new FileOutputStream(_cache);
      out.write(img);
    }
    finally{
      if (out!=null) out.close();
    }
  }
}
