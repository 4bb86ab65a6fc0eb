package com.eb.radi;

/** Simple interface to be used whenever some object can be
 * put to front.
 */
public interface Frontable {
	/** Will put this object to front.
	 */
	public void toFront();

	/** Simple listener interface for the front event.
	 */
	public static interface Listener {
		/** Will be fired upon toFront event. Frontable
		 * is supposed to be sender.
		 */
		public void toFrontEvent (Object sender);
	}
}
