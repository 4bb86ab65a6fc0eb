package com.eb.radi;

import javax.swing.JLabel;

// Could be used for Notes as well as NoteCards
class NoteTitleJLabel extends JLabel
 { NoteTitleJLabel(Note n)
    {
    }
 }
