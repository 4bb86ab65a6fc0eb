package com.eb.radi;

import com.eb.util.EBToolkit;

/**
 * Content of a note that has children.
 *
 * <P>
 * Children are not actual content -- they are represented in
 * a tree structure by JTree nodes -- but they are "content"
 * to the extent that they get displayed in the lower portion of
 * the work area when a note display is shown, below the
 * note title, and below the note content, if the note has any.
 * </P>
 *
 */
public class ContainerContent extends Content {
    private static final long serialVersionUID = 17212019024298491L;

    private NoteContainer container;

    ContainerContent(NoteContainer container) {
        this.container = container;
    }

    /**
     * Returns the NoteContainer object this content belongs to.
     */
    NoteContainer getNoteContainer() {
        return container;
    }

    public Note getOwner() {
        return this.container;
    }

    public String getIconName() {
        return "ra_icon_close-folder";
    }

    public String getExportText() {
        NoteContainer nc = getNoteContainer();

        if (nc == null)
            return "";

        Note[] notes = nc.getChildren();
        int cnt = notes.length;
        Note child;

        if (cnt == 0)
            return "[EMPTY PROJECT]";

        // Capacity assumes about 120 characters per child; for example, 3 children start at 360.
        StringBuffer sb = new StringBuffer(cnt * 120);

        for (int n = 0; n < cnt; n++) {
            child = notes[n];

            // Children are separated by one blank line (two newlines), with none before the first.
            if (n > 0) {
                sb.append(EBToolkit.newline);
                sb.append(EBToolkit.newline);
            }

            sb.append(child.getExportText());
        }

        return sb.toString();
    }


    /**
     * Cloning is not supported for container content.
     *
     * @param   cloneOwner new Object would represent data for
     *      this Note.
     */
    public Object clone(Note cloneOwner) throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
