/*
 * Shows an image content's picture as the icon of a single JLabel, which getJComponent returns.
 */
package com.eb.radi;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

class OutlineImageContentDisplay extends ImageContentDisplay
 {
  protected JLabel imageLabel;

public OutlineImageContentDisplay(ImageContent imageContent)
 { setImage(imageContent.getImage());
 }

void setImage(Image image)
 { ImageIcon icon = null;
   // The label is created on first use and then reused; a null image clears its icon.
   if (imageLabel == null)
    imageLabel = new JLabel();
   if (image != null)
    icon = new ImageIcon(image);
   imageLabel.setIcon(icon);
 }

public JComponent getJComponent()
 { return imageLabel;
 }

}
