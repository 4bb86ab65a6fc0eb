/*
 * Declares clone() public, letting callers clone through this interface type, unlike protected
 * Object.clone().
 */
package com.eb.util;

public interface PubliclyCloneable extends Cloneable {

   public Object clone() throws CloneNotSupportedException;
   
}
