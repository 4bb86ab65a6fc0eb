package com.eb.radi;

/**
 * Resource names of the icons and images used in the RADI.
 */
public interface IconConstants {

    /**
     * The RA titlebar icon.
     */
    public static final String ICON_RA = "ra_titlebar_icon";

    /**
     * The Tree icon for the expand button.
     */
    public static final String ICON_TREE_EXPANDED = "ra_arrow-open";

    /**
     * The Tree icon for the collapse button.
     */
    public static final String ICON_TREE_COLLAPSED = "ra_arrow-closed";

    /**
     * The splash screen logo.
     */
    public static final String IMAGE_LOGO = "ra_image_logo";

    /**
     * The icon to use for user's configuration data.
     */
    public static final String IMAGE_USER = "ra_image_splash";

    /**
     * The image to show when projects are selected.
     */
    public static final String IMAGE_PROJECT = "ra_image_project";

    /**
     * The image to show when search windows are shown.
     */
    public static final String IMAGE_HOWTO = "ra_howto";

    /**
     * The iconic image used for the base, unopened, user projects
     * and NoteContainers.
     */
    public static final String ICON_USER = "ra_icon_user";

    /**
     * The iconic image used for the base, unopened, projects
     * and NoteContainers.
     */
    public static final String ICON_PROJECT = "ra_icon_close-folder";

    /**
     * The iconic image used for the base, opened, projects and NoteContainers.
     */
    public static final String ICON_PROJECT_OPEN = "ra_icon_open-folder";

    /**
     * The base iconic image used for the base, text, NoteCard.
     */
    public static final String ICON_TEXT_NOTECARD = "ra_icon_notecard";

    /**
     * The base iconic image used for the base, image, NoteCard.
     */
    public static final String ICON_IMAGE_NOTECARD = "ra_icon_notecard-image";

    /**
     * The base iconic image used for the base BCD bookmarks.
     */
    public static final String ICON_BCD_BOOKMARK = "ra_icon_bookmark";

    /**
     * The base iconic image used for the base Web bookmarks.
     */
    public static final String ICON_WEB_BOOKMARK = "ra_icon_bookmark-web";

    /**
     * The icon used for the help toggle button
     */
    public static final String ICON_HELP = "ra_note_help";

    /**
     * The icon used for the trash can toggle button.
     */
    public static final String ICON_TRASH = "ra_note_trashcan";

    /**
     * The icon used for the ra toggle button.
     */
    public static final String ICON_RA_BUTTON = "ra_note_rabutton";

    /**
     * An image of scissors
     */
    public static final String ICON_TB_CUT = "ra_tool_cut";

    /**
     * An image of paper
     */
    public static final String ICON_TB_COPY = "ra_tool_copy";
    
    /**
     * An image of clipboard
     */
    public static final String ICON_TB_PASTE = "ra_tool_paste";

    /**
     * Toolbar image for delete. Each value here is a resource name, so it must match a resource
     * that the icon loader can find.
     */
    public static final String ICON_TB_DELETE = "ra_tool_delete";
    
    /**
     * Toolbar image for creating a new text note card.
     */
    public static final String ICON_TB_NEW_TEXT = "ra_tool_newcard";

    /**
     * Toolbar image for creating a new project.
     */
    public static final String ICON_TB_NEW_PROJECT = "ra_tool_newproject";

    /**
     * The three view images below switch between the note, outline and report views.
     */
    public static final String ICON_TB_VIEW_NOTE = "ra_tool_noteview";

    public static final String ICON_TB_VIEW_OUTLINE = "ra_tool_outlineview";

    public static final String ICON_TB_VIEW_REPORT = "ra_tool_reportview";

    /**
     * Toolbar images for export and print.
     */
    public static final String ICON_TB_EXPORT = "ra_tool_export";

    public static final String ICON_TB_PRINT = "ra_tool_print";

    /**
     * The text-formatting images below go with the bold, italic, justification and indent toolbar
     * buttons.
     */
    public static final String ICON_TB_BOLD = "ra_tool_bold";

    public static final String ICON_TB_ITALIC = "ra_tool_italic";

    public static final String ICON_TB_JUSTIFY_LEFT = "ra_tool_leftjust";

    public static final String ICON_TB_JUSTIFY_CENTER = "ra_tool_centerjust";

    public static final String ICON_TB_JUSTIFY_RIGHT = "ra_tool_rightjust";

    public static final String ICON_TB_INDENT = "ra_tool_indent";

    public static final String ICON_TB_OUTDENT = "ra_tool_outdent";
    
}
