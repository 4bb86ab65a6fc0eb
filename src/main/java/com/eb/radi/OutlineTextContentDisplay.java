package com.eb.radi;

import com.eb.util.FocusJTextArea;
import com.eb.util.JTextEditListener;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OutlineTextContentDisplay extends TextContentDisplay implements ChangeListener {

	protected FocusJTextArea textArea;

	static class TextContentTextArea extends FocusJTextArea {

		protected JTree tree;
		protected int row;

		boolean doSetSize;

		TextContentTextArea(String value) {
			super(value);
			doSetSize = true;
			setForeground(Color.black);
			setBackground(Color.white);
			setOpaque(true);
		}

		void setTreeInfo(JTree tree, int row) {
			this.tree = tree;
			this.row  = row;
		}

		/**
		 * Width is pinned at 360 pixels. Sizing the area to that width first lets wrapping happen,
		 * so the second preferred-size query returns a height that counts the wrapped lines.
		 */
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			if (doSetSize) {
				//--- Fixed width; the height follows from it.
				int wid = 360;
				if (wid != d.width) {
					d.width = wid;
					setSize(d);

					// Re-query value now that width has been set.
					d = super.getPreferredSize();
					d.width = wid;
				}
			}
			return d;
		}
	}

	/** Creates a text area display for the given text content. */
	
	public OutlineTextContentDisplay(TextContent textContent) {
		this.textContent = textContent;
		textArea = new TextContentTextArea(textContent.getText());
		textArea.setLineWrap(textContent.getWrap());
		textArea.setWrapStyleWord(true);
		textArea.setTabSize(4);
		// This sizing runs the fixed-width layout once, so the initial height already fits the
		// wrapped text.
		textArea.setSize(textArea.getPreferredSize());
		
		// Reports edits of the text area back through stateChanged
		new JTextEditListener(textArea, this);
	}
	
	// Puts a text value into a textArea
	
	void setText(String newText) {
		textArea.setText(newText);
	}
	
	void setWrap(boolean newWrap) {
		textArea.setLineWrap(newWrap);
	}
	
	/* <b>Overrides Display:</b> getJComponent */
	
	public JComponent getJComponent() {
		return textArea;
	}
	
	/* Copies the edited text back into the content. */
	public void stateChanged(ChangeEvent ce) {
		// Runs through the edit listener on every edit and copies the whole text, not just the
		// change, into the content.
		textContent.setText(textArea.getText());
	}

}
