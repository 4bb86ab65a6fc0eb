package com.eb.radi;

/**
 * ProxyDisplay is a interface for displays which report their changes
 * to a ProxyListener.
 */

interface ProxyDisplay 	{

	/**
	 * Passing null stops notifications, because every implementation checks for null before
	 * firing.
	 */
	public void setProxyListener(ProxyListener listener);

}
