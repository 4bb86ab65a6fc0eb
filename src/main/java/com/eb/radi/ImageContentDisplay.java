/*
 * Base for image displays; ImageContent.setImage(Image) pushes each new image to every registered
 * display through setImage.
 */
package com.eb.radi;

import java.awt.Image;

abstract class ImageContentDisplay extends ContentDisplay{
    
    protected ImageContent imageContent;
    
    abstract void setImage(Image image);
    
    public Displayable getDisplayable(){
        return imageContent;
    }
    
}
