package com.eb.util;

import java.io.File;
import java.util.Vector;

/**
 * maintains a file cache
 */
public class FileCache {
    private Vector m_fileNames;
    private String m_path;
    private int m_fileIndex;

    /**
     * Constructor that specifies the directory to maintain.  If it doesn't
     * exist, it will be created.
     */
    public FileCache(String path) {
	File pathFile = new File(path);
	// A failure to create the directory is not reported here.
	pathFile.mkdirs();
	m_path = path + "/";
	m_fileIndex = 0;
	m_fileNames = new Vector();
    }

    /**
     * Deletes all files cached
     */
    public void deleteCache() {
	// Only names issued by this instance are deleted. The list and counter are kept, so later
	// names do not reuse numbers.
	for (int ii = 0; ii < m_fileNames.size(); ii++) {
	    File f = new File((String)m_fileNames.elementAt(ii));
	    if (f.exists()) {
		f.delete();
	    }
	}
    }

    /**
     * Returns the next filename in the cache with the specified suffix.
     */
    public String createFileName(String suffix) {
	// Names run "<path>/0_temp<suffix>", "<path>/1_temp<suffix>" and so on; no file is created.
	String newName = m_path + m_fileIndex + "_temp" + suffix;
	m_fileIndex++;
	m_fileNames.add(newName);
	return newName;
    }
}
