/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentfactory.identifiers;

import com.elmerel.contentfactory.ContentIdentifier;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Identifies content by URL. A host-less http URL such as "http:///articles/volcano.html" names a
 * file in the content folder; other URLs name outside resources. Two identifiers are equal when
 * their URL texts are equal.
 */
public class URLIdentifier implements ContentIdentifier {

    private static final long serialVersionUID = 1L;

    private final URL url;

    public URLIdentifier(URL url) {
        if (url == null) {
            throw new NullPointerException("url");
        }
        this.url = url;
    }

    public URLIdentifier(String url) throws MalformedURLException {
        this(new URL(url));
    }

    public URL getURL() {
        return url;
    }

    /** The path part of the URL, e.g. "/articles/volcano.html". */
    public String getPath() {
        return url.getPath();
    }

    public boolean equals(Object o) {
        return o instanceof URLIdentifier
                && url.toExternalForm().equals(((URLIdentifier) o).url.toExternalForm());
    }

    public int hashCode() {
        return url.toExternalForm().hashCode();
    }

    public String toString() {
        return url.toExternalForm();
    }
}
