/*
 * Shared integer codes for the research window: a minimum window size in pixels and command
 * identifiers for the edit, file, format, note card and view menus. Every code is distinct across
 * all groups. The file menu's codes are spread over 1–10, 20–21 and 30–32, while the other menus
 * use the 100s, 200s and 300s. Implementing classes use the names unqualified.
 */
package com.elmerel.cd.research;

public interface ResearchConstants
{
    int MIN_SIZE_X = 640;
    int MIN_SIZE_Y = 480;

    // EditMenu
    int EDIT_CUT = 101;
    int EDIT_COPY = 102;
    int EDIT_PASTE = 103;
    int EDIT_DELETE = 104;
    int EDIT_CITATIONS = 105;

    // RA.FileMenu
    int FILE_QUIT = 1;
    int FILE_NEW_TEXT_NOTECARD = 20;
    int FILE_NEW_IMAGE_NOTECARD = 21;
    int FILE_NEW_PROJECT = 3;
    int FILE_NEW_USER = 4;
    int FILE_OPEN_USER = 5;
    int FILE_SAVE_USER = 6;
    int FILE_SAVE_USER_AS = 7;
    int FILE_SAVE_SELECTION_AS = 8;
    int FILE_PRINT = 9;
    int FILE_IMPORT = 10;
    int FILE_EXPORT_HTML = 30;
    int FILE_EXPORT_PLAIN = 31;
    int FILE_EXPORT_IMAGES = 32;

    // RA.FormatMenu
    int FORMAT_BOLD = 301;
    int FORMAT_ITALIC = 302;
    int FORMAT_JUSTIFY_LEFT = 303;
    int FORMAT_JUSTIFY_CENTER = 304;
    int FORMAT_JUSTIFY_RIGHT = 305;
    int FORMAT_INDENT = 306;
    int FORMAT_OUTDENT = 307;

    // Note Card Menu
    int VIEW_NOTECARD = 202;

    // View Menu
    int VIEW_REPORT = 203;
    int VIEW_OUTLINE = 204;
    int VIEW_SHOW_TOOLBAR = 205;
}
