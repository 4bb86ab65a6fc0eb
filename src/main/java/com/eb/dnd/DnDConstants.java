package com.eb.dnd;

/**
 * The DnDConstants class enumerates the constants designed to be used by DnD
 * components.
 */
public interface DnDConstants {
	/**
	 * Bit flags meant to be combined with | and tested with &; COPY_OR_MOVE is 1 | 2 = 3.
	 */
	static final int ACTION_NONE = 0;
	static final int ACTION_COPY = 1;
	static final int ACTION_MOVE = 1 << 1;
	static final int ACTION_COPY_OR_MOVE = (ACTION_COPY | ACTION_MOVE);
}
