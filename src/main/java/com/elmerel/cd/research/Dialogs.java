/*
 * Wraps JOptionPane in modal warning alerts and yes/no confirmations. With newThread true, the
 * alert opens from a new thread, so the caller returns without waiting for it to close.
 */
package com.elmerel.cd.research;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Dialogs {

	public static void showAlert(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
	}
	
	public static void showAlert(final Component parent, final String message, boolean newThread) {
		if (!newThread) {
			showAlert(parent, message);
		} else {
			new Thread() {
				public void run() {
					JOptionPane.showMessageDialog(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
				}
			}.start();
		}
	}
	
	public static boolean showConfirm(Component parent, String message) {
		int choice = JOptionPane.showConfirmDialog(parent, message, "", JOptionPane.YES_NO_OPTION);
		// Closing the dialog without choosing counts as no, since only YES_OPTION gives true.
		return (choice == JOptionPane.YES_OPTION);
	}
	
}
