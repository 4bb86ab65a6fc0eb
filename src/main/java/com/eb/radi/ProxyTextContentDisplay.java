package com.eb.radi;

import javax.swing.JComponent;

/**
 * 
 * ProxyTextContentDisplay is the proxy display for text content; it reports
 * text changes to a ProxyListener.
 */
public class ProxyTextContentDisplay extends TextContentDisplay implements ProxyContentDisplay {
	
	public ProxyTextContentDisplay(TextContent textContent) {
		this.textContent = textContent;
	}
	
	private ProxyListener proxyListener;
	
	public void setProxyListener(ProxyListener listener) {
		proxyListener = listener;
	}

	//	Called when the text changes. Fires a notification of a content change.

	void setText(String newText) {
		// Text changes are reported under the CONTENT_VALUE attribute, the same ID used for all card
		// content.
		ProxyListener listener = proxyListener;
		if (listener != null) 
			listener.proxyAttributeChanged(this, NoteCard.Attributes.CONTENT_VALUE, newText);
	}

	public JComponent getJComponent() {
		return null;
	}
	
	public void contentChanged(Object newContent) {
		// A non-String value throws ClassCastException.
		textContent.setText((String)newContent);
	}
	
}
