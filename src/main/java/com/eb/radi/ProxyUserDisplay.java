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
		// The new title only goes to the listener as TITLE. The user is not changed here.
		if(listener!=null)
			listener.proxyAttributeChanged(this, TITLE, newTitle);
	}
	
	public Object getAttribute(int attribute) throws IllegalArgumentException{
		Object val=null;
		switch(attribute) {
		case TITLE:
			val= user.getTitle();
			break;
		default:
			throw new IllegalArgumentException("Unsupported attribute: "+attribute);
		}
		
		return val;
	}
	
	/**
	 * Only TITLE, the user's title, is supported. A value that is not a String throws
	 * ClassCastException.
	 */
	public void setAttribute(int attribute, Object newValue) throws ClassCastException, IllegalArgumentException {
		switch(attribute) {
		case TITLE:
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
