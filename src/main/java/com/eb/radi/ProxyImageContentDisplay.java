package com.eb.radi;

import com.elmerel.contentfactory.ContentIdentifier;

import java.awt.Image;

import javax.swing.JComponent;

/**
 * 
 * ProxyImageContentDisplay is the display for the ProxyImage portion of a NoteCard
 * It alllows the ImageIdentifier and the Image to be appended to the the NoteCard
 */
public class ProxyImageContentDisplay extends ImageContentDisplay implements ProxyContentDisplay {
	
	public ProxyImageContentDisplay(ImageContent imageContent) {
		this.imageContent = imageContent;
	}
	
	private ProxyListener proxyListener;
	
	public void setProxyListener(ProxyListener listener) {
		proxyListener = listener;
	}
	
	//Called when a new image is loaded. Fires a notification of an image changed.

	void setImage(Image newImage) {
		// The listener is read once into a local, so clearing the field between the check and the
		// call cannot cause a null dereference.
		ProxyListener listener = proxyListener;
		if (listener != null) {
			// The value reported is a new ProxyImage built from the content, not newImage.
			listener.proxyAttributeChanged(this, NoteCard.Attributes.CONTENT_VALUE, getProxyImage());
		}
	}

	public ProxyImage getProxyImage() {
		ProxyImage pImage = new ProxyImage();
		pImage.image = imageContent.getImage();
		pImage.imageID = imageContent.getImageIdentifier();
		pImage.localImageID = imageContent.getLocalImageIdentifier();
		return pImage;
	}

	public class ProxyImage {
		public Image image;
		public ContentIdentifier imageID;
		public ContentIdentifier localImageID;
	}

	public JComponent getJComponent() {
		return null;
	}
	
	
	/**
	 * Image and ContentIdentifier values are applied; any other type, including null, is ignored.
	 */
	public void contentChanged(Object newContent) {
		if (newContent instanceof Image)
			imageContent.setImage((Image)newContent);
		else if (newContent instanceof ContentIdentifier)
			imageContent.setImage((ContentIdentifier) newContent);
	}
	
}
