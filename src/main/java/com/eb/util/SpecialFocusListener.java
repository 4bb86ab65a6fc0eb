package com.eb.util;

import java.awt.event.FocusListener;

/**
  Marker interface for "special" focus listeners.
**/
public interface SpecialFocusListener extends FocusListener {
}
