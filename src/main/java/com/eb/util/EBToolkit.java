package com.eb.util;

import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.identifiers.URLIdentifier;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleContext;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Category;

/**
 * Provides miscellaneous services and utilities.
 */
public final class EBToolkit {

    /**
     * Logger for the debug output of getURLResourceName.
     */
    static final Category _log = Category.getInstance(EBToolkit.class);

    /*
     * Private constructor prevents instantiation.
     */
    private EBToolkit() {}

    /*
     * We only need one instance and it's shared by
     * all components.
     */
    private static WindowAdapter windowCloser;

    /**
     * Returns a WindowListener that calls <code>window.dispose()</code>
     * whenever the window is closed.
     */
    public static WindowListener getWindowCloser() {
	// Double-checked lazy creation. The outer test skips locking once the adapter exists. The
	// inner test stops two threads that both saw null from each making an adapter.
	if (windowCloser == null) {
	    synchronized (EBToolkit.class) {
		if (windowCloser == null) {
		    // One adapter serves every window: it keeps no per-window state and disposes whichever
		    // window sent the event.
		    windowCloser = new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
			    ((Window)we.getSource()).dispose();
			}
		    };
		}
	    }
	}
	return windowCloser;
    }

    /**
     * Copies from <code>in</code> to <code>out</code>.  Any error while
     * copying ends the copy and is thrown; both streams are closed afterwards.
     */
    public static long copyStream(InputStream in, OutputStream out)
	    throws IOException {
	// A read or write failure ends the loop and reaches the caller, so a partial copy is never
	// taken for a whole one.
	long total = 0;
	byte[] bytes = new byte[4096];
	int len = 0;
	try {
	    while ((len = in.read(bytes)) != -1) {
		out.write(bytes,0,len);
		total += len;
	    }
	    out.flush();
	} finally {
	    // Close runs whether or not the copy failed; out is closed before in, and in is closed
	    // even when closing out fails.
	    try {
		out.close();
	    } finally {
		in.close();
	    }
	}
	return total;
    }

    /**
     * Copies from <code>in</code> to <code>out</code>.
     */
    public static long copyReader(Reader in, Writer out) throws IOException {
	// Same as copyStream, counting chars instead of bytes.
	long total = 0;
	char [] chars = new char[4096];
	int len = 0;
	try {
	    while ((len = in.read(chars)) != -1) {
		out.write(chars,0,len);
		total += len;
	    }
	    out.flush();
	} finally {
	    try {
		out.close();
	    } finally {
		in.close();
	    }
	}
	return total;
    }

    /**
     * Copies <code>original</code> to <code>copy</code>.
     * Previous contents of <code>copy</code> are discarded.
     */
    public static long copyFile(File original, File copy) throws IOException {
	// FileOutputStream truncates an existing copy; copyStream closes both streams, and the input
	// is closed here too when the copy cannot be opened.
	InputStream in = new FileInputStream(original);
	try {
	    return copyStream(in, new FileOutputStream(copy));
	} finally {
	    in.close();
	}
    }

    /**
     * Returns a shallow or deep copy of an array.  <p>
     *
     * A shallow copy contains new copies of the top array and its
     * any any Objects contained directly in an Object or Cloneable
     * array.  Subcollections or non-Cloneable Objects in the array
     * are copied by reference.  <p>
     *
     * A deep copy contains new copies of all objects, subcollections,
     * and any Objects inside collections down to those that are not
     * Clonable.  <p>
     *
     * For primitive arrays, it doesn't matter if the copy is shallow
     * or deep.
     */
    public static Object cloneArray(Object array, Class arrayType, 
				    boolean cloneElements) { 
	// A null array yields null. arraycopy first makes a shallow copy, and the loop below only
	// replaces slots that get new objects.
	if (array == null) return null;
	int len = Array.getLength(array);
	Object clone = Array.newInstance(arrayType, len);
	System.arraycopy(array, 0, clone, 0, len);
	boolean arrayElements;
	// Deep: every element of a non-primitive array goes through cloneObject. Shallow: elements are
	// still visited when the component type is Object, Cloneable or an array, but with
	// onlyCloneContainers set. Only nested Vectors, Hashtables and arrays are then copied, and
	// other elements stay shared. For an int[] both flags end false and the loop is skipped.
	if (cloneElements) {
	    arrayElements = cloneElements = !arrayType.isPrimitive();
	} else {
	    arrayElements = (arrayType == objectClass ||
			     arrayType == cloneableInterface ||
			     arrayType.isArray());
	}
	if (cloneElements || arrayElements) {
	    for (int ndx = 0; ndx < len; ndx++) {
		Object element = Array.get(clone, ndx);
		if (element != null) {
		    Object newElement = 
			cloneObject(element, cloneElements, !cloneElements);
		    // Unchanged references are already in place from arraycopy.
		    if (element != newElement) {
			Array.set(clone, ndx, newElement);
		    }
		}
	    }
	}
	return clone;
    }

    /**
     * Returns a shallow or deep copy of a Vector.  <p>
     *
     * A shallow copy contains a new copy of the top Vector but its
     * contents are copied by reference.  A deep copy contains new
     * copies of any objects that are Cloneable, and any subcollections
     * down to collections with non-Cloneable contents.
     */
    public static Vector cloneVector(Vector vector, boolean cloneElements) { 
	if (vector == null) return null;
	// Vector.clone copies the element list, not the elements.
	Vector clone = (Vector) vector.clone();
	int len = clone.size();
	// Even with cloneElements false, nested Vectors, Hashtables and arrays are copied, since
	// onlyCloneContainers is then true; other elements stay shared.
	for (int ndx = 0; ndx < len; ndx++) {
	    Object element = clone.elementAt(ndx);
	    if (element != null) {
		Object newElement = 
		    cloneObject(element, cloneElements, !cloneElements);
		if (element != newElement) {
		    clone.setElementAt(newElement, ndx);
		}
	    }
	}
	return clone;
    }

    /**
     * Returns a shallow or deep copy of a Hashtable.  <p>
     *
     * A shallow copy contains a new copy of the top Hashtable but
     * its contents are copied by reference.  A deep copy contains new
     * copies of any objects that are Cloneable, and any subcollections
     * down to collections with non-Cloneable contents.
     */
    public static Hashtable cloneHashtable(Hashtable hashtable, 
					   boolean cloneElements) { 
	if (hashtable == null) return null;
	// Only values are cloned; keys are shared with the source.
	Hashtable clone = (Hashtable) hashtable.clone();
	for (Enumeration keys = clone.keys(); keys.hasMoreElements(); ) {
	    Object key = keys.nextElement();
	    Object element = clone.get(key);
	    if (element != null) {
		Object newElement = 
		    cloneObject(element, cloneElements, !cloneElements);
		if (element != newElement) {
		    // put on a key already present adds no entry, so the key enumeration is unaffected.
		    clone.put(key, newElement);
		}
	    }
	}
	return clone;
    }

    /**
     * Returns a shallow or deep clone of <code>object</code>.
     *
     * @param cloneElements if true, this routine will return collection
     * objects with new copies of their contents.
     */
    public static Object cloneObject(Object object, boolean cloneElements) {
	// A top-level Cloneable object is cloned even when cloneElements is false; only nested
	// elements get the containers-only rule.
	return cloneObject(object, cloneElements, false);
    }

    // Backdoor routine that allows cloneArray() and cloneVector to
    // call cloneObject() without failing due to nested String objects.
    private static Object cloneObject(Object object, 
				      boolean cloneElements, 
				      boolean onlyCloneContainers) {
	if (object == null) return null;
	Object clone;
	// Vector and Hashtable are tested before the generic Cloneable path so their contents follow
	// the element rules rather than a plain clone().
	if (object instanceof Vector) {
	    clone = cloneVector((Vector) object, cloneElements);
	} else if (object instanceof Hashtable) {
	    clone = cloneHashtable((Hashtable) object, cloneElements);
	} else {
	    Class objectClass = object.getClass();
	    // Non-null only for array classes.
	    Class arrayType = objectClass.getComponentType();
	    try {
		if (arrayType != null) {
		    clone = cloneArray(object, arrayType, cloneElements);
		} else if (onlyCloneContainers || !(object instanceof Cloneable)) {
		    clone = object;
		} else {
		    if (object instanceof PubliclyCloneable) {
			clone = ((PubliclyCloneable) object).clone();
		    } else {
			try {
			    // getMethod finds only a public clone(). A class relying on the protected
			    // Object.clone lands in the catch and is shared, not copied.
			    Method cloneMethod = 
				objectClass.getMethod("clone");
			    clone = cloneMethod.invoke(object);
			} catch (Exception e) {
			    clone = object;
			}
		    }
		}
	    } catch (CloneNotSupportedException cnse) {
		clone = object;
	    }
	}
	return clone;
    }

    /**
     * Returns the simple class name for the specified class, eg,
     * <code>com.eb.lang.String</code> would return simply
     * <code>String</code>.
     */
    public static String getSimpleClassName(Class c) {
	// Nested classes keep their outer prefix: java.util.Map.Entry gives "Map$Entry".
	String simpleClassName = c.getName();
	int lastDot = simpleClassName.lastIndexOf('.');
	if (lastDot >= 0) {
	    simpleClassName = simpleClassName.substring(lastDot+1);
	}
	return simpleClassName;
    }

    /**
     * Returns true if the hosts of the specified URLs are equal.  This 
     * method resolves the IP address of the host of each URL so that
     * alternate names for the same host can be detected as the same.
     * If the hosts can't be resolved, their names are compared without
     * regard to case.
     * <p>
     * The scheme (protocol) portion of the URLs is not examined.
     *
     * @return true if all URLs have the same host.
     */
    public static boolean URLHostsEqual(URL u1, URL u2) {
	String h1 = u1.getHost();
	String h2 = u2.getHost();
	if (h1 != null && h2 != null) {
	    try {
		// Both lookups may block on name resolution. An empty host, as in file: URLs, resolves to
		// the loopback address.
		InetAddress a1 = InetAddress.getByName(h1);
		InetAddress a2 = InetAddress.getByName(h2);
		return a1.equals(a2);
	    } catch (UnknownHostException ex) {
		// Fall through to string comparison.
	    } catch (SecurityException se) {
		// Fall through to string comparison.
	    }
	    // Reached only when a lookup failed or was refused.
	    return h1.equalsIgnoreCase(h2);
	} else {
	    // A null host equals only another null host.
	    return h1 == null && h2 == null;
	}
    }

    /**
     * Returns true if the protocols of the specified URLs are equal, eg,
     * "http://localhost" and "http://www.host.example" are equal, but "ftp://localhost"
     * and "http://localhost" aren't.  The protocols are not case-sensitive.
     *
     * @return true if all URLs have the same protocol.
     */
    public static boolean URLProtocolsEqual(URL u1, URL u2) {
	String p1 = u1.getProtocol();
	String p2 = u2.getProtocol();
	return p1.equalsIgnoreCase(p2);
    }

    /**
     * Replaces spaces in <code>s</code> with the string "%20".
     * If no conversions are necessary, the original string is 
     * returned.  If any conversions are necessary, the new
     * string is returned.
     */
    public static String encodeURL(String s) {
	if (s == null) return s;
	boolean anyConverted = false;
	// Nine spare chars absorb four spaces (two extra chars each) before the buffer grows.
	StringBuffer sb = new StringBuffer(s.length()+9);
	for (int ii = 0; ii < s.length(); ii++) {
	    char c = s.charAt(ii);
	    if (c == ' ') {
		anyConverted = true;
		sb.append("%20");
	    } else {
		sb.append(c);
	    }
	}
	// The same instance comes back when there were no spaces; "a b" gives "a%20b".
	return anyConverted ? sb.toString() : s;
    }

    /**
     * Returns the index of <code>str</code> in <code>sb</code>.
     */
    public static int indexOf(StringBuffer sb, String str) {
	return indexOf(sb, str, 0);
    }

    /**
     * Returns the index of <code>str</code> in <code>sb</code> starting
     * at <code>fromIndex</code>.
     */
    public static int indexOf(StringBuffer sb, String str, int fromIndex) {
	int strLen = str.length();
	int sbLen = sb.length();
	// A start at or past the end returns -1, except that an empty str in an empty buffer at 0
	// gives 0.
	if (fromIndex >= sbLen) {
	    // Note: fromIndex might be invalid, but if we allow one past
	    // the end with an empty string it's OK
	    return (sbLen == 0 && fromIndex == 0 && strLen == 0) ? 0 : -1;
	}
	// Negative starts are clamped to 0.
	if (fromIndex < 0) {
	    fromIndex = 0;
	}
	if (strLen == 0) {
	    return fromIndex;
	}
	char first = str.charAt(0);
	int i = fromIndex;
	// Last start where str still fits. For sbLen 10 and strLen 3, max is 7, so charAt never reads
	// past the end.
	int max = sbLen - strLen;
	while (true) {
	    // Look for first character.
	    while (i <= max && sb.charAt(i) != first) {
		i++;
	    }
	    if (i > max) {
		return -1;
	    }
	    // Found first character, now look at the rest of str
	    int j = i + 1;
	    int end = j + strLen - 1;
	    for (int k = 1; j < end; j++, k++) {
		if (sb.charAt(j) != str.charAt(k)) {
		    break;
		}
	    }
	    // j reaches end only if every remaining char matched.
	    if (j == end) {
		// Found whole string.
		return i;
	    }
	    i++;
	}
    }

    /**
     * Returns the index of <code>str</code> in <code>sb</code>.
     */
    public static int indexOf(StringBuilder sb, String str) {
	return indexOf(sb, str, 0);
    }

    /**
     * Returns the index of <code>str</code> in <code>sb</code> starting
     * at <code>fromIndex</code>.
     */
    public static int indexOf(StringBuilder sb, String str, int fromIndex) {
	// Same search as the java.lang.StringBuffer overload above; keep the two in step.
	int strLen = str.length();
	int sbLen = sb.length();
	if (fromIndex >= sbLen) {
	    // Note: fromIndex might be invalid, but if we allow one past
	    // the end with an empty string it's OK
	    return (sbLen == 0 && fromIndex == 0 && strLen == 0) ? 0 : -1;
	}
	if (fromIndex < 0) {
	    fromIndex = 0;
	}
	if (strLen == 0) {
	    return fromIndex;
	}
	char first = str.charAt(0);
	int i = fromIndex;
	int max = sbLen - strLen;
	while (true) {
	    // Look for first character.
	    while (i <= max && sb.charAt(i) != first) {
		i++;
	    }
	    if (i > max) {
		return -1;
	    }
	    // Found first character, now look at the rest of str
	    int j = i + 1;
	    int end = j + strLen - 1;
	    for (int k = 1; j < end; j++, k++) {
		if (sb.charAt(j) != str.charAt(k)) {
		    break;
		}
	    }
	    if (j == end) {
		// Found whole string.
		return i;
	    }
	    i++;
	}
    }

    /**
     * Expands a JTree down to the specified depth.  Note that depth 0
     * corresponds to the tree root.
     */
    public static void expandJTree(JTree tree, int depth) {
	// depth counts levels below the root: 0 expands only the root, 1 also its children. Row 0 is
	// taken as the root's row.
	TreeModel model = tree.getModel();
	expandJTreeNode(tree, model, model.getRoot(), 0, depth);
    }

    /**
     * Recursive helper routine for {@link #expandJTree}.
     */
    public static int expandJTreeNode(JTree tree, TreeModel model, Object node, int row,
				      int depth) {
	// Leaves and null nodes are not expanded; the row comes back unchanged so the caller keeps its
	// place.
	if (node == null || model.isLeaf(node)) return row;
	tree.expandRow(row);
	if (depth == 0) return row;
	Object child;
	int index = 0;
	// row is the node's visible row; after expansion its children appear below it. Each child's
	// row is found by scanning forward past rows of earlier siblings' expanded subtrees. The loop
	// stops when rows or children run out.
	while (row+1 < tree.getRowCount() && index < model.getChildCount(node)) {
	    row++;
	    child = model.getChild(node, index);
	    if (child == null) break;
	    TreePath path;
	    // The match is by identity against the model's child object.
	    while ((path = tree.getPathForRow(row)) != null) {
		Object comp = path.getLastPathComponent();
		if (comp == child) break;
		row++;
	    }
	    // No visible row shows this child, so the remaining children are skipped.
	    if (path == null) break;
	    // The child's subtree returns its last row, and the next scan starts after it.
	    row = expandJTreeNode(tree, model, child, row, depth-1);
	    index++;
	}
	return row;
    }

    /**
     * Returns the tree object that represents the icon at the specified location,
     * or null if there is no object at the location or the location isn't on an
     * icon.
     */
    public static Object getTreeObjectForIconAt(JTree tree, Point location) {
	Object result = null;
	// location and the path bounds are both in tree coordinates, so the icon rectangle can be
	// tested against location directly.
	TreePath nodePath = tree.getPathForLocation(location.x, location.y);
	if (nodePath != null) {
	    Rectangle nodeBounds = tree.getPathBounds(nodePath);
	    if (nodeBounds != null) {
		result = nodePath.getLastPathComponent();
		int row = tree.getRowForPath(nodePath);
		boolean selected = tree.isPathSelected(nodePath);
		boolean expanded = tree.isExpanded(nodePath);
		boolean leaf = tree.getModel().isLeaf(result);
		// The renderer builds the component as it would draw this row, so icon, text and alignment
		// match the display.
		Component nodeComponent =
		    tree.getCellRenderer().
		    getTreeCellRendererComponent(tree,
						 result,
						 selected,
						 expanded,
						 leaf,
						 row,
						 selected && tree.hasFocus());
		// Only JLabel renderers are measured; for other renderers any point on the row returns the
		// node.
		if (nodeComponent instanceof JLabel) {
		    Rectangle icon = new Rectangle();
		    Rectangle text = new Rectangle();
		    JLabel label = (JLabel) nodeComponent;
		    Font f = label.getFont();
		    // A label without a font gives no metrics, so SansSerif plain 12 is used for layout.
		    if (f == null) {
			StyleContext sc = StyleContext.getDefaultStyleContext();
			f = sc.getFont("SansSerif", Font.PLAIN, 12);
		    }
		    // Fills icon and text with their rectangles inside nodeBounds.
		    SwingUtilities.layoutCompoundLabel(
			 label,
			 label.getFontMetrics(f),
			 label.getText(),
			 label.getIcon(),
			 label.getVerticalAlignment(),
			 label.getHorizontalAlignment(),
			 label.getVerticalTextPosition(),
			 label.getHorizontalTextPosition(),
			 nodeBounds,
			 icon,
			 text,
			 label.getIconTextGap());
		    if (!icon.contains(location)) {
			result = null;
		    }
		}
	    }
	}
	return result;
    }

    /**
     * Returns the index of <code>searchForPath</code> in <code>inPath</code>,
     * ignoring case and treating backslashes as forward slashes.
     */
    public static int pathIndexOf(String searchForPath, String inPath) {
	// A search for "Dir\A" matches inside "c:/dir/a.txt".
	String slashSearchForPath = searchForPath.toLowerCase();
	String slashInPath = inPath.toLowerCase();
	slashSearchForPath = slashSearchForPath.replace('\\','/');
	slashInPath = slashInPath.replace('\\','/');
	return slashInPath.indexOf(slashSearchForPath);
    }

    /**
     * Returns true if the two paths are equal, ignoring case and treating
     * backslashes as forward slashes.
     */
    public static boolean pathEquals(String path1, String path2) {
	// "C:\Dir" and "c:/dir" compare equal.
	String slashPath1 = path1.toLowerCase();
	String slashPath2 = path2.toLowerCase();
	slashPath1 = slashPath1.replace('\\','/');
	slashPath2 = slashPath2.replace('\\','/');
	return slashPath1.equals(slashPath2);
    }

    /**
     * Splits the specified string into multiple strings along the
     * specified delimiter.
     *
     * @return an array of strings where each string is now separated by
     * the delimiter.
     */
    public static String[] split(char delim, String splitStr) {
	// Starting capacity for end positions. It doubles when full, so there is no limit on parts.
	int cMaxStrs = 20;
	int endPosArray[] = new int[cMaxStrs];
	int maxPos = splitStr.length();
	int startPos = 0;
	int endPos;
	int numStrs = 0;
	// Adjacent delimiters give empty parts, and a leading one gives an empty first part. A
	// trailing delimiter adds no empty last part, and an empty string gives a zero-length array.
	// split(',', "a,,b,") is {"a", "", "b"}.
	while (startPos < maxPos) {
	    endPos = splitStr.indexOf(delim, startPos);
	    if (endPos == -1) {
		endPos = maxPos;
	    }
	    if (numStrs == endPosArray.length) {
		int grown[] = new int[numStrs * 2];
		System.arraycopy(endPosArray, 0, grown, 0, numStrs);
		endPosArray = grown;
	    }
	    endPosArray[numStrs++] = endPos;
	    startPos = endPos + 1;
	}
	String splitResult[] = new String[numStrs];
	startPos = 0;
	for (int i = 0; i < numStrs; i++) {
	    endPos = endPosArray[i];
	    splitResult[i] = splitStr.substring(startPos, endPos);
	    startPos = endPos + 1;
	}
	return splitResult;
    }

    /**
     * Interruption ends the sleep early and is swallowed; Thread.sleep clears the interrupt status
     * when it throws.
     */
    public static void sleep(int msec) {
	try {
	    Thread.sleep(msec);
	} catch (InterruptedException e) {
	}
    }

    public static String getURLResourceName(ContentIdentifier id) {
	if (id instanceof URLIdentifier) {
	    URL url = ((URLIdentifier)id).getURL();
	    String name = url.getFile();
	    // Searching from length-2 ignores a final separator, so "/a/b/" yields "b/" rather than
	    // "". Slash, backslash and the platform's file and path separators all count.
	    int idx = name.lastIndexOf('/', name.length()-2);
	    int backslashIdx = name.lastIndexOf('\\', name.length()-2);
	    int separatorIdx = name.lastIndexOf(File.separatorChar, name.length()-2);
	    int pathSepIdx = name.lastIndexOf(File.pathSeparatorChar, name.length()-2);
	    int lastSep = Math.max(Math.max(idx, backslashIdx), Math.max(separatorIdx, pathSepIdx));
	    if (lastSep != -1) {
		name = name.substring(lastSep+1);
	    }
	    // Drops everything from '#' on.
	    idx = name.indexOf('#');
	    if (idx != -1) {
		name = name.substring(0, idx);
	    }
	    // Prepend host name to ensure uniqueness
	    String host = url.getHost();
	    if (host != null && !"".equals(host)) {
		name = host.replace('.','_') + "_" + name;
	    }
	    // If there's a query in the url, convert query chars to proper
	    // characters so that filing works correctly.
	    idx = name.indexOf('?');
	    // The query is only logged. The name itself is rewritten, so "page?a=1&b=2" becomes
	    // "page_a-1_b-2".
	    if (idx != -1) {
		String query = url.getQuery();
		_log.debug("query is '" + query + "'");
		name = name.replace('?','_').replace('=','-').replace('&', '_');
	    }
	    _log.debug("getURLResourceName -> '" + url + "' -> '" + name + "'");
	    return name;
	} else {
	    // Other identifiers map to their hash code as a decimal string, possibly negative.
	    return new Integer(id.hashCode()).toString();
	}
    }

    /**
     * cloneArray compares component types against these two by identity.
     */
    public static Class objectClass = Object.class;
    public static Class cloneableInterface = Cloneable.class;

    /**
     * Platform line separator, read once at class load.
     */
    public static String newline = System.getProperty("line.separator");
}
