/*
 * Base for note content that tracks the displays made for it, keyed by the object that owns each
 * display. The map is created on the first createDisplay and set back to null when its last entry
 * is removed. It is transient, so it is not serialized, and every method touching it is
 * synchronized on the content.
 */
package com.eb.radi;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class for all note content objects.
 */
public abstract class Content implements Displayable, Serializable {
    private static final long serialVersionUID = 71012564671610602L;

    protected transient Hashtable displays;

    public synchronized void updateDisplays() {
        if (displays != null) {
            Display display;

            for (Enumeration e = displays.elements(); e.hasMoreElements(); ) {
                display = (Display)e.nextElement();
                display.update();
            }
        }
    }

    public synchronized Display createDisplay(Display.Type type, Object owner)
    throws DisplayCreationException {
        // Each owner may hold only one display per content; a second request throws before any
        // display is built.
        if (displays != null && displays.containsKey(owner))
            throw new DisplayCreationException("Owner already"
                    + " owns a display for " + this);

        Display display = Display.createDisplay(this, type);

        if (displays == null)
            displays = new Hashtable();

        displays.put(owner, display);

        return display;
    }

    public synchronized Display getDisplay(Object owner) {
        Display display = null;

        if (displays != null)
            display = (Display)displays.get(owner);

        return display;
    }


    public synchronized Display removeDisplay(Object owner) {
        if (displays != null) {
            Display display = (Display)displays.remove(owner);

            if (displays.size() == 0)
                displays = null;

            // The removed display is disposed before it is returned; null means the owner had
            // none.
            if (display != null) {
                display.dispose();
                return display;
            }
        }

        return null;
    }


    /**
     * Returns the Note containing this content.
     */
    public abstract Note getOwner();

    public abstract String getIconName();

    public abstract String getExportText();


    /**
     * Append HTML representation to the given StringBuffer.
     *
     * @param htmlBuf StringBuffer to be appended to.
     *
     * @return number of characters appended.
     */
    public int appendHtml(StringBuffer htmlBuf) {
        String html = toString();

        htmlBuf.append("<P>");
        htmlBuf.append(html);
        htmlBuf.append("</P>");

        // Seven counts the added tags, three for the opening one and four for the closing one; for
        // "abc" it returns 10.
        return html.length() + 7;
    }


    public abstract Object clone(Note cloneOwner)
            throws CloneNotSupportedException;

}
