/*
 * Gives the program one private Clipboard, separate from the system clipboard, created on first
 * getClipboard call; the private constructor prevents other instances.
 */
package com.elmerel.cd.research;

import java.awt.datatransfer.Clipboard;

public class ContentIdentifierClipboard extends Clipboard {

	private static ContentIdentifierClipboard _instance = null;

	public static Clipboard getClipboard() {
		if (_instance == null)
			_instance = new ContentIdentifierClipboard("BritannicaCD");
		return _instance;
	}

	private ContentIdentifierClipboard(String name) {
		super(name);
	}
}
