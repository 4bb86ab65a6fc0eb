/*
 * A project display whose content is shown with the outline display type.
 */
package com.eb.radi;

class OutlineProjectDisplay extends ContentProjectDisplay
{
 public OutlineProjectDisplay(Project project)
  { super(project);
  }

protected Display.Type getContentDisplayType() { return Display.outlineDisplay; }
}
