/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentfactory;

import com.elmerel.contentfactory.elements.BinaryElement;
import com.elmerel.contentfactory.identifiers.PageIdentifier;
import com.elmerel.contentfactory.identifiers.RelativeLocationIdentifier;
import com.elmerel.contentfactory.identifiers.URLIdentifier;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Serves files as content elements. Files come from the content folder, named by the system
 * property "content.dir" (default "stubs/content", relative to the working directory), which is
 * read on every lookup.
 * <ul>
 * <li>A URLIdentifier with a host-less http URL, e.g. "http:///articles/volcano.html", names
 * the file at that path in the content folder.</li>
 * <li>A URLIdentifier with a file URL names that file.</li>
 * <li>A RelativeLocationIdentifier names a file relative to the content folder.</li>
 * <li>A PageIdentifier is served as the identifier it wraps.</li>
 * </ul>
 */
public class ContentFactory {

    /**
     * Returns the bytes and MIME type of the identified file as a BinaryElement.
     *
     * @throws ContentFactoryException when the identifier is of no known kind, names something
     *         outside the content folder or a missing file, or the file cannot be read
     */
    public ContentElement getContentElement(ContentIdentifier id) throws ContentFactoryException {
        File file = resolve(id);
        if (!file.isFile()) {
            throw new ContentFactoryException("No content for '" + id + "' (" + file + ")");
        }
        try {
            return new BinaryElement(mimeType(file.getName()), Files.readAllBytes(file.toPath()));
        } catch (IOException ex) {
            throw new ContentFactoryException("Cannot read content for '" + id + "'", ex);
        }
    }

    private static File resolve(ContentIdentifier id) throws ContentFactoryException {
        if (id instanceof PageIdentifier) {
            return resolve(((PageIdentifier) id).getIdentifier());
        }
        if (id instanceof RelativeLocationIdentifier) {
            return inContentDir(((RelativeLocationIdentifier) id).getLocation(), id);
        }
        if (id instanceof URLIdentifier) {
            URL url = ((URLIdentifier) id).getURL();
            String protocol = url.getProtocol();
            if ("http".equals(protocol) && "".equals(url.getHost())) {
                return inContentDir(url.getPath(), id);
            }
            if ("file".equals(protocol)) {
                File file = new File(url.getPath());
                if (!file.exists() && url.getPath().indexOf('%') >= 0) {
                    file = new File(decode(url.getPath()));
                }
                return file;
            }
        }
        throw new ContentFactoryException("Unknown content identifier '" + id + "'");
    }

    /** A file in the content folder; the path may not lead out of it. */
    private static File inContentDir(String path, ContentIdentifier id) throws ContentFactoryException {
        int cut = indexOfAny(path, "?#");
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.length() == 0) {
            throw new ContentFactoryException("No content for '" + id + "'");
        }
        File dir = new File(System.getProperty("content.dir", "stubs/content"));
        File file = new File(dir, path);
        if (!file.exists() && path.indexOf('%') >= 0) {
            file = new File(dir, decode(path));
        }
        try {
            File canonicalDir = dir.getCanonicalFile();
            for (File f = file.getCanonicalFile().getParentFile(); ; f = f.getParentFile()) {
                if (f == null) {
                    throw new ContentFactoryException("'" + id + "' is outside the content folder");
                }
                if (f.equals(canonicalDir)) {
                    return file;
                }
            }
        } catch (IOException ex) {
            throw new ContentFactoryException("Cannot resolve '" + id + "'", ex);
        }
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** Decodes %xx escapes; a '+' stays a '+'. */
    private static String decode(String path) {
        try {
            return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return path;
        }
    }

    private static String mimeType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        if (type != null) {
            return type;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html";
        if (lower.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }
}
