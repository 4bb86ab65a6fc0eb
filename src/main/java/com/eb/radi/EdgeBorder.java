/*
 * A border that draws a one-pixel line in the matte color along each side whose given inset is
 * non-zero. For such sides it reports an inset of 1, and 0 otherwise, whatever size the
 * constructor was given, so a larger value only switches a side on.
 */
package com.eb.radi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

public class EdgeBorder extends EmptyBorder {

	protected Color color;

//---------------------------------------------------------------------------

public EdgeBorder(int top, int left, int bottom, int right, Color matteColor) {
	super(top, left, bottom, right);
	color = matteColor;
}

public EdgeBorder(Insets borderInsets, Color matteColor) {
	super(borderInsets);
	color = matteColor;
}

//---------------------------------------------------------------------------

public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
	// With a null color nothing is painted, though the insets are still reported.
	if (color != null) {
		// Save the current color of the Graphics
		Color oldColor = g.getColor();

		g.translate(x, y);

		// The lines end on the last pixel inside the area, so a width of 100 draws up to x 99.
		width--;
		height--;

		g.setColor(color);

		if (top != 0) g.drawLine(0, 0, width, 0);
		if (left != 0) g.drawLine(0, 0, 0, height);
		if (right != 0) g.drawLine(width, 0, width, height);
		if (bottom != 0) g.drawLine(0, height, width, height);

		g.translate(-x, -y);

		// Restore the old color of the Graphics
		g.setColor(oldColor);
	}
}

//---------------------------------------------------------------------------

public Insets getBorderInsets(Component c) {
	return getBorderInsets();
}

//---------------------------------------------------------------------------

public Color getMatteColor() {
	return color;
}

//---------------------------------------------------------------------------

public boolean isBorderOpaque() {
	return true;
}

//---------------------------------------------------------------------------

public Insets getBorderInsets(Component c, Insets insets) {
	// Fills in and returns the Insets object passed in rather than a new one.
	return computeInsets(insets);
}

//---------------------------------------------------------------------------

public Insets getBorderInsets() {
	return computeInsets(new Insets(0, 0, 0, 0));
}

//---------------------------------------------------------------------------

protected Insets computeInsets(Insets insets) {
	// For example, EdgeBorder(4, 0, 0, 2, c) reports top 1, left 0, bottom 0 and right 1.
	insets.left = (left != 0? 1 : 0);
	insets.top	= (top  != 0? 1 : 0);
	insets.right	= (right  != 0? 1 : 0);
	insets.bottom	= (bottom != 0? 1 : 0);

	return insets;
}

} // EdgeBorder
