package com.eb.radi;

import javax.swing.JComponent;

/**
 * ProxyUserDisplay is a proxy object for a user
 * 
 */
class ProxyUserDisplay extends UserDisplay implements ProxyNoteDisplay, Note.Attributes{
	private ProxyListener proxyListener;
	
	public ProxyUserDisplay(User user) {
		this.user=user;
	}
	
	public synchronized void setProxyListener(ProxyListener listener) {
		proxyListener=listener;
	}
	
	public ProxyListener getProxyListener() {
		return proxyListener;
	}
	
	public javax.swing.JComponent getJComponent() {
		return null;
	}
	
	public void setTitle(String newTitle){
		// Read the field once, so a concurrent setProxyListener(null) between the check and the
		// call cannot cause a NullPointerException.
		ProxyListener listener=proxyListener;
		// The new title only goes to the listener as attribute 1. The user is not changed here.
		if(listener!=null)
			listener.proxyAttributeChanged(this, 1, newTitle);
	}
	
	public Object getAttribute(int attribute) throws IllegalArgumentException{
		Object val=null;
		switch(attribute) {
		case 1:	
			val= user.getTitle();
			break;
		default:
			throw new IllegalArgumentException("Unsupported attribute: "+attribute);
		}
		
		return val;
	}
	
	/**
	 * Only attribute 1, the user's title, is supported. A value that is not a String throws
	 * ClassCastException.
	 */
	public void setAttribute(int attribute, Object newValue) throws ClassCastException, IllegalArgumentException {
		switch(attribute) {
		case 1:
			user.setTitle((String)newValue);
			break;
		default:
			throw new IllegalArgumentException("Unsupported attribute: "+attribute);
		}
		
	}

		
	void dispose() {
		setProxyListener(null);
		super.dispose();
	}

}
