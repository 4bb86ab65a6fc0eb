/*
 * Compares two URL strings and derives a base URL from one.
 */
package com.eb.radi;

public interface URLComparer {

    boolean compareURLs(String item1, String item2);    
    String baseURL(String item1);
}
