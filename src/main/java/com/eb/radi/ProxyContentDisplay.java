/*
 * contentChanged pushes new content in: an Image or ContentIdentifier for image displays, a String
 * for text displays.
 */
package com.eb.radi;

interface ProxyContentDisplay extends ProxyDisplay {

	public void contentChanged(Object newContent);
}
