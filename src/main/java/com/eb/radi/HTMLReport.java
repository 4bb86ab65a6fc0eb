package com.eb.radi;

import com.elmerel.cd.util.ResourceUtil;
import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.identifiers.Cid2UrlConverter;
import com.elmerel.contentfactory.identifiers.RelativeLocationIdentifier;
import com.elmerel.contentfactory.identifiers.URLIdentifier;
import com.eb.util.EBToolkit;
import com.eb.util.TextTemplate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * This class (HTMLReport) builds a report for the Project
 *
 * This class also handles changes to HTML templates, and control of the cache of 
 * HTML templates. It keeps templates for all reports, citations and notes in memory.
 * Before the report is handed out, this class checks to see whether anything in the
 * report has changed and based on this, it either returns the existing report or
 * calls a generator method which generates a new report.
 * The generator method generateHTML is only called if the HTML report is dirty, i.e.
 * if anything in the report has changed since it was last generated.
 */
public class HTMLReport extends Observable
                        implements NoteContainerListener, ProxyListener {

    static final Category _log = Category.getInstance(HTMLReport.class);
    
    //reportTemplate  is the template for the entire report.
    private ReportTemplate reportTemplate;
    public static final String reportTemplateFile = "reportview.html";
    
    static final String[] reportTempStr = { "ProjectTitle", "CreationDate",
        "ReportBody", "Citations" };
	
	// projectTemplate is the template for a section of the report containing notes.
	private ReportTemplate projectTemplate;
	static final String projectTemplateFile = "project.html";
	
    static final String[] projectTempStr = { "ProjectTitle" };
    
    // bookmarkTemplate is the template for a section of the report containing a book mark.
    private ReportTemplate bookmarkTemplate;
    static final String bookmarkTemplateFile = "bookmark.html";
    static final String[] bookmarkTempStr = { "BookmarkLink", "Ref" };
    
    // textNoteTemplate is the template for a section of the report containing a text note.
    private ReportTemplate textNoteTemplate;
    static final String textNoteTemplateFile = "notetext.html";
    static final String[] textNoteTempStr = { "NoteTitle", "NoteText", "Ref", "NoteAlignment" };
    
    // imageNoteTemplate is the template for a section of the report containing an image note.
    private ReportTemplate imageNoteTemplate;
    static final String imageNoteTemplateFile = "noteimage.html";
    static final String[] imageNoteTempStr = { "NoteTitle", "NoteImageTag", "Ref", "NoteAlignment" };
    
    // citationTemplates holds the blank citation templates, keyed by citation form.
    private Hashtable citationTemplates;
    /**
     * Index i must line up with Citation.forms[i], because loadTemplates pairs the two by
     * position. The null at index 0 leaves that form without a template, and its citations produce
     * no reference.
     */
    static final String[] citationTemplateFiles = { null, "bcd.html", "url.html",
		"book.html", "periodical.html", "interview.html", "unpublished.html",
		"media.html", "customcitation.html" };
	
	// citationTempStr is the list of the MetaData fields that may be part of a particular citation.
    static final String[] citationTempStr = { "URL", "Author", "Interviewee", "Article",
        "Title", "Publication", "Edition", "Editor", "City", "Publisher",
        "Year", "Date", "Pages", "Document Type", "Interview Type", "Citation Text"};
        
    // templates holds the templates cloned for the individual notes, subprojects and
    // citations of the current report.
    private Hashtable templates;
    private File _directory;
    private File _cache;
    private boolean _dirty;
    private Vector imageIDs;
    private Vector citations;
    private Project project;
    private ProxyProjectDisplay projectTitleDisplay;
    private static File _templateDir;
	
	private HTMLReport(Project project, File directory)
	throws IOException {
	    _directory = directory;
	    this.project = project;
	    project.addNoteContainerListener(this);
	    try {
	        // If the display cannot be created, projectTitleDisplay stays null, and title changes
	        // reported through proxyAttributeChanged no longer mark the report dirty.
	        projectTitleDisplay = (ProxyProjectDisplay)project.createDisplay(Display.proxyDisplay,this);
	        projectTitleDisplay.setProxyListener(this);
	    } catch (DisplayCreationException ex) {
	        _log.error("constructor ->" + ex);
            if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
	    }
	}
	
	/**
	 * Gets the HTML report for a Project.
	 * The format of the report depends on whether it is meant for display or not:
	 * for display the simple format is used, otherwise the project's default
	 * report template.
     * @param	project	the Project for which the Report Builder is building the report.
     * @param	forDisplay	whether the report is meant for display.
     * @param	owner	the Observer calling getReport.
	 */
	public static synchronized HTMLReport getReport(Project project, boolean forDisplay, Observer owner)
	throws IOException {
		File dir = new File(getTemplateDirectory(),
							(forDisplay ? "simple" : project.getDefaultReportTemplate()));
		HTMLReport report = new HTMLReport(project, dir);
		report.addObserver(owner);
        // setDirty runs after addObserver so that owner receives the first change notification,
        // and the first accessor then generates the report.
        report.setDirty();
		return report;
	}
	
	/**
	 * Initializes the HTML report. It is called whenever the report is regenerated.
	 * It first establishes the cached file of this report, named after the report
	 * so that the reports of other projects leave it alone,
	 * into which the reportTemplate will subsequently be exported
	 * Then it calls the procedure loadTemplates
	 */
	private void init() {
		try {
            _cache = new File(RadiToolkit.getCacheDir(),"index" + System.identityHashCode(this) + ".html");
            loadTemplates();
		} catch (IOException ex) {
            _log.error("init -> " + ex);
            if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
		}
	}
	
	/**
	 * Every time a new HTML report is initialized, this procedure loads a series of 
	 * templates into memory.
	 */
	private void loadTemplates()
		throws IOException {
		templates = new Hashtable(11);
		reportTemplate = loadTemplate(reportTemplateFile, reportTempStr);
		projectTemplate = loadTemplate(projectTemplateFile, projectTempStr);
        bookmarkTemplate = loadTemplate(bookmarkTemplateFile,bookmarkTempStr);
        textNoteTemplate = loadTemplate(textNoteTemplateFile,textNoteTempStr);
        imageNoteTemplate = loadTemplate(imageNoteTemplateFile,imageNoteTempStr);
        // Capacity is 2 * 9 - 1 = 17 for the nine entries of citationTemplateFiles.
        citationTemplates = new Hashtable((citationTemplateFiles.length * 2) - 1);
		for (int i = 0; i < citationTemplateFiles.length; i++) {
			String filename = citationTemplateFiles[i];
			if (filename != null) {
				citationTemplates.put(Citation.forms[i], loadTemplate(filename, citationTempStr));
			}
		}
	}
	
	/**
	 * This procedure is called every time one of the templates is loaded.
	 * It creates a new ReportTemplate from an html file, using the parameters
	 *1st param:  name of html file (reportTemplateFile, an entry of citationTemplateFiles, etc.)
	 *2nd: param: name of the corresponding string array for replacing variables (textNoteTempStr etc.)
	 */

	private ReportTemplate loadTemplate(String fileName, String[] substitutions)
		throws IOException {
        
		try {
            File file = new File(_directory,fileName);
            URL url = new URL("file", "", file.toString());
            // A bad URL, or a missing or unreadable file, falls back to the bundled simple
            // template.
            return loadTemplate(url.openStream(), substitutions);
		} catch (IOException ex) {

	  		_log.error("loadTemplate '" + fileName + "' exception -> " + ex);
            if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
            // Load default (simple)
		    return loadTemplate(ResourceUtil.instance().getInputStream("ra/template/simple/"+fileName),
			substitutions);
		}
	}
	
	/**
	 * This procedure is called by loadTemplate, to load an InputStream
	 * It creates a new ReportTemplate.
	 */

	private ReportTemplate loadTemplate(InputStream in, String[] substitutions)
		throws IOException {
		int cnt = substitutions.length;
		String[] subs = new String[cnt];
		String[][] blks = new String[cnt][2];
		for (int i = 0; i < cnt; i++) {
			String name = substitutions[i];
			// Markers take the form of HTML comments. For "Ref", the substitution point is "<!--
			// Ref -->", and the optional block runs from "<!-- *Ref -->" to "<!-- /Ref -->".
			subs[i] = "<!-- " + name + " -->";
			blks[i][0] = "<!-- *" + name + " -->";
			blks[i][1] = "<!-- /" + name + " -->";
		}
		ReportTemplate template = new ReportTemplate(this,new InputStreamReader(in),subs,blks);
		in.close();
		return template;
	}
	
	/**
	 * This procedure checkDirty is used by the accessors of the report, 
	 * to decide whether or not to regenerate the entire HTML report
	 */
	synchronized private boolean checkDirty() {
		boolean result = _dirty;
		if (result) {
			generateHTML();
			// _dirty is cleared only after generateHTML returns. updateHTML, called at the end of
			// generateHTML, writes the cache file only while _dirty is still true; if the flag
			// were cleared first, it would merely notify observers and the file would never be
			// written.
			_dirty = false;
		}
		return result;
	}
	
	/**
	 * This procedure is called by a procedure listening for changes to the project
	 * or its Notes, and marks the current report as dirty.
	 */

	synchronized private void setDirty() {
	    // Observers are notified only when the flag changes from false to true, so a burst of note
	    // events yields a single notification until the report is regenerated.
	    if (!_dirty) {
	        _dirty = true;
	        setChanged();
	        notifyObservers();
	    }
	}
	
	/**
	 * This procedure generates HTML which it uses to update the existing 
	 * cachedfile with the current report.
	 * The procedure is called from checkDirty, which is called by methods whenever
	 * they want an updated version of the report.
	 */
	public void generateHTML() {
		// init reloads every template and replaces the templates table, so clones from an earlier
		// generation are not reused.
		init();
		DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
		String date = format.format(project.getCreationDate());
		reportTemplate.replace("ProjectTitle", htmlString(project.getTitle()));
		reportTemplate.replace("CreationDate", htmlString(date));
		// Citations are collected afresh during each generation, so their numbering restarts at 1.
		// The body must be generated before getCitationContents, because getCitationReference
		// fills the citations vector as the notes are written.
		citations = null;
		// So are the image identifiers, which generateProjectContents adds as it writes the notes.
		imageIDs = null;
		StringBuffer sb = new StringBuffer(anchorTag(project));
		generateProjectContents(sb, project);
		reportTemplate.replace("ReportBody", sb.toString());
		reportTemplate.replace("Citations", getCitationContents());
		updateHTML();
	}
	
	/**
	 * This procedure returns the File that is in the cache. 
	 * It is the File that the user sees which displays the HTML report.
	 */
    public File getFile() {
		checkDirty();
        return _cache;
    }
	
	/**
	 * This procedure returns a copy of the cached File in print format:
	 * JavaScript is added to the body tag of the copy, which shows the print dialog
	 * when the page is loaded.
	 */
	synchronized public File getPrintFile() {
		checkDirty();
		File copy = new File(_cache.getParentFile(), "print.html");
		// Both are closed at the end, so the copy is complete also when it has no body tag.
		try (Reader in = new BufferedReader(new FileReader(_cache));
			 Writer out = new BufferedWriter(new FileWriter(copy))) {
			int c; // character read, EOF=-1
			/*
			 * bodyCount 0: no tag start seen yet
			 * bodyCount n > 0: "<" and the first n - 1 letters of "body" have been read
			 */
			char[] printBody = "body".toCharArray();
			int bodyCount = 0;
			while ((c = in.read()) >= 0) {
				out.write(c);
				if (bodyCount == 0) {
					if (c == '<') {
						// Start recognizing body
						bodyCount = 1;
					}
				} else {
					// bodyCount - 1 indexes the next expected letter of "body". Each letter
					// matches in lower or upper case, so "<BODY" and "<Body" are found as well.
					char bc = printBody[bodyCount - 1];
					if ((c == bc) || (c == Character.toUpperCase(bc))) {
						// bodyCount reaches 5 once "<" and all four letters have been read. The
						// attribute is then written directly after the tag name, before any
						// existing attributes.
						if (++bodyCount > printBody.length) {
							out.write(" onLoad=\"window.print()\"");
							// Voila, the body tag: "<body onLoad=..."
							break;
						}
					} else {
						// Fail to recognize, start over
						bodyCount = 0;
					}
				}
			}
			// c is still non-negative only when the loop broke at the body tag, so the rest of the
			// file is copied unchanged. At end of file, or when no body tag exists, the copy is
			// already complete and has no print call.
			if (c >= 0) {
				EBToolkit.copyReader(in, out);
			}
		} catch (IOException ex) {
			_log.error("getPrintFile -> " + ex);
            if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
		}
		return copy;
	}
    
    synchronized public Vector getImageIDs() {
        checkDirty();
        return imageIDs;
    }

    public URL getURL() {
		checkDirty();
        try {
            // Backslashes are turned into forward slashes so that a Windows path forms a valid
            // file URL path.
            return new URL("file", "", _cache.toString().replace('\\','/'));
        } catch (Exception ex) {
            _log.error("getURL '" + _cache + "' exception -> " + ex);
            if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
            return null;
        }
    }
    
    public URL getURL(Note note) {
		checkDirty();
        URL cacheURL = getURL();
        // A note outside this project falls back to the URL of the whole report.
        if ((note == null) || !project.isAncestorOf(note)) {
            return cacheURL;
        }
        try {
            // The fragment equals the anchor name that anchorTag writes for the note, so the URL
            // scrolls to that note.
            return new URL(cacheURL, "#" + System.identityHashCode(note));
        } catch (MalformedURLException ex) {
            _log.error("getURL note exception -> " + ex);
            if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
            return null;
        }
    }
    
    /**
     * When an Observer of the HTMLReport exits, the observer calls this method to nofity the HTMLReport
     * that it no longer has an Observer. If there are no Observers left, the HTMLReport frees the memory
     * taken up by the cached version of the HTML report.
     */
    synchronized public void deleteObserver(Observer obs) {
        _log.debug("deleteObserver");
        super.deleteObserver(obs);
        // When the last observer leaves, the report stops listening to the project and drops its
        // templates and cache reference.
        if (countObservers() <= 0) {
            // Locks the HTMLReport class object, which is the same lock the static synchronized
            // getReport holds, so clearing a report cannot interleave with creating one.
            synchronized (HTMLReport.class) {
                project.removeNoteContainerListener(this);
                project.removeDisplay(this);
                templates = null;
                _cache = null;
                reportTemplate = null;
                projectTemplate = null;
                bookmarkTemplate = null;
                textNoteTemplate = null;
                imageNoteTemplate = null;
                imageIDs = null;
            }
        }
    }
	
	/**
	 * The buffer that is going into the HTML report may contain HTML codes that need to 
	 * be turned into HTML entities. This procedure returns the HTML string with entities.
	 */
	private String htmlString(String text) {
        StringBuffer sb = new StringBuffer(100);
        boolean special = false;
		for (int ii = 0, lim = text.length(); ii < lim; ii++) {
            char c = text.charAt(ii);
			switch (c) {
				case '<':
					special = true;
					sb.append("&lt;");
					break;
				case '>':
					special = true;
					sb.append("&gt;");
					break;
				case '&':
					special = true;
					sb.append("&amp;");
					break;
				case '\"':
					special = true;
					sb.append("&quot;");
					break;
				default:
					// Characters at 128 or above become numeric references; for example, 'é' (233)
					// becomes "&#233;". text must not be null.
					if (c < 128) {
						sb.append(c);
					} else {
						special = true;
						sb.append("&#").append((int)c).append(';');
					}
					break;
			}
		}
		// Returns the original string when nothing needed escaping, which avoids a copy.
		return (special ? sb.toString() : text);
	}
	
	/**
	 * The HTML report contains various URLs.
	 * This procedure produces a link tag.
	 */
	private String linkTag(ContentIdentifier ref, String text) {
        String urlString;
		if (ref instanceof URLIdentifier) {
	        urlString = ((URLIdentifier)ref).getURL().toExternalForm();
		} else if (ref instanceof RelativeLocationIdentifier) {
		    urlString = ((RelativeLocationIdentifier)ref).getLocation();
		} else {
			try {
				urlString = Cid2UrlConverter.convert(ref);
			} catch (Exception ex) {
				_log.warn("Couldn't create link tag", ex);
				// When conversion fails, the identifier's toString is used as the link target.
				urlString = ref.toString();
			}
		}
		return new StringBuffer("<a href=\"").append(htmlString(String.valueOf(urlString))).append("\">").append(htmlString(text)).append("</a>").toString();
	}
	
	/**
	 * The HTML report contains various anchors for hyperlinks.
	 * This procedure produces an anchor tag for a particular object.
	 */
    private String anchorTag(Object obj) {
        // The identity hash code serves as the anchor name. getURL(Note) and getCitationReference
        // build their fragments the same way.
        return "<a name=\"" + String.valueOf(System.identityHashCode(obj))+"\">";
    }
	
	/**
	 * This procedure is called by generateHTML and recursively for subprojects,
	 * and writes the contents of the Project into the report. 
	 * As it loops through the Project, it uses procedures upon Content 
	 * in calling the appropriate fields of the note into the HTML report.
	 * It also handles ImageNotes, indentation and alignment, and subprojects.
	 */
	private void generateProjectContents(StringBuffer sb, NoteContainer nc) {
		Note[] children = nc.getChildren();
		for (int ii = 0; ii < children.length; ii++) {
			Note child = children[ii];
			sb.append(anchorTag(child));
			if (!(child instanceof NoteContainer)) {
				Content c = child.getContent();
				ReportTemplate childTemplate;
				if (templates.contains(child)) {
                    childTemplate = (ReportTemplate)templates.get(child);
                } else {
                    try {
                        if (child instanceof Bookmark) {
                            childTemplate = (ReportTemplate)bookmarkTemplate.clone();
                        } else if (c instanceof TextContent) {
                            childTemplate = (ReportTemplate)textNoteTemplate.clone();
                        } else if (c instanceof ImageContent) {
                            childTemplate = (ReportTemplate)imageNoteTemplate.clone();
                        } else {
                            continue;
                        }
                        templates.put(child, childTemplate);
                    } catch (CloneNotSupportedException cnse) {
                        continue;
                    }
				}
                childTemplate.replace("NoteTitle", htmlString(child.getTitle()));
				// Every child that is not a NoteContainer is cast to NoteCard here; any other kind
				// would throw ClassCastException.
				childTemplate.replace("Ref", getCitationReference((NoteCard)child));
                if (child instanceof Bookmark) {
                      Bookmark bm = (Bookmark)child;
                      ContentIdentifier ref = bm.getReference();
                      if (ref != null) {
                          childTemplate.replace("BookmarkLink", linkTag(ref, bm.getTitle()));
                      }
				} else {
					if (c instanceof TextContent) {
						childTemplate.replace("NoteText", htmlString(((TextContent)c).getText()));
					} else if (c instanceof ImageContent) {
						ContentIdentifier id = ((ImageContent)c).getLocalImageIdentifier();
						if (id != null) {
                            // Created on first use, so the vector stays null when the project has
                            // no local images.
                            if (imageIDs == null) {
                                imageIDs = new Vector(); 
                            }
                            imageIDs.addElement (id);
                            _log.debug("generateProjectContents where ImageContent.getLocalImageIdentifier is "+id);
							String imageTag="<img src=\""+EBToolkit.getURLResourceName(id)+"\" border=\"2\"></img>";
							childTemplate.replace("NoteImageTag", imageTag);
						}
					}
				}
                // The "indent" attribute must be a Number. An indent of n wraps the note in n
                // blockquotes, and 0 or a negative value adds none.
                int indent = ((Number)child.getAttribute(Note.Attributes.INDENT)).intValue();
                for (int icnt = 0; icnt < indent; icnt++) {
						sb.append("<blockquote>");
				}
				Number justifyAttribute = (Number)child.getSetAttribute(Note.Attributes.JUSTIFICATION);
				if (justifyAttribute != null)
				{
						// When justify is set, the alignment comes from the surrounding div, so
						// the template's NoteAlignment block is removed.
						childTemplate.replace("NoteAlignment",null);
						// 0, 1 and 2 give left, center and right. Any other value adds no div, and
						// the closing switch below mirrors this so the tags stay balanced.
						switch (justifyAttribute.intValue())
						{
								case Note.Attributes.JUSTIFICATION_LEFT: sb.append("<div align=\"left\">"); break;
								case Note.Attributes.JUSTIFICATION_CENTER: sb.append("<div align=\"center\">"); break;
								case Note.Attributes.JUSTIFICATION_RIGHT: sb.append("<div align=\"right\">"); break;
								default: break;
						}
				}
				sb.append(childTemplate.toString());  
                if (justifyAttribute != null)
                {
                    switch (justifyAttribute.intValue())
                    {
                        case Note.Attributes.JUSTIFICATION_LEFT:
                        case Note.Attributes.JUSTIFICATION_CENTER:
                        case Note.Attributes.JUSTIFICATION_RIGHT: sb.append("</div>"); break;
                        default: break;
                    }
                }
                for (int icnt = 0; icnt < indent; icnt++) {
                        sb.append("</blockquote>");
                } 
			} else {
				NoteContainer subProject = (NoteContainer) child;
				
				try {
                    ReportTemplate projTemplate;
                    if (templates.contains(subProject)) {
						projTemplate = (ReportTemplate)templates.get(subProject);
                    } else {
                        projTemplate = (ReportTemplate)projectTemplate.clone();
						templates.put(subProject, projTemplate);
					}
					projTemplate.replace("ProjectTitle", htmlString(subProject.getTitle()));
					sb.append(projTemplate.toString());
				} catch (CloneNotSupportedException cnse) {
				}
				// Subprojects are written depth-first, with each heading placed before its own
				// notes.
				generateProjectContents(sb, subProject);
			}
		}
	}
	
	/**
	 * This procedure returns (if available) the part of the citation that appears in the HTML file.
	 * The particulars of the citation that appear in the HTML file depend on the template used.
	 */
	private String getCitationReference(NoteCard note) {
		Citation citation = note.getCitation();
		ReportTemplate citationTemplate = null;
		if (citation == null) {
			_log.debug("getCitationReference no citation available");
		} else if (templates.contains(citation)) {
			citationTemplate = (ReportTemplate)templates.get(citation);
			_log.debug("getCitationReference using stored templates");
		} else {
			Citation.Form form = citation.getForm();
			if (form == null) {
				_log.debug("getCitationReference no citation form available");
			} else {
				ReportTemplate blankTemp = (ReportTemplate)(citationTemplates.get(form));
				if (blankTemp == null) {
					_log.debug("getCitationReference no blank citation template available");
				} else {
					try {
						citationTemplate = (ReportTemplate)blankTemp.clone();
						templates.put(citation, citationTemplate);
						_log.debug("getCitationReference using template from CitationTemplate");
					} catch (CloneNotSupportedException ex) {
					  	_log.error("getCitationReference exception -> " + ex);
                        if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
					}
				}
			}
		}
		if (citationTemplate != null) {
			boolean aFieldHasBeenSet = false;
			for (int tt = 0; tt < citationTempStr.length; tt++) {
				String field = citationTempStr[tt];
				Object fieldValue;
                NoteCard owner;
				// The URL field is taken from the owning note's reference when the citation has an
				// owner, not from the citation's own fields.
				if ("URL".equals(field) && ((owner = citation.getOwner()) != null)) {
               		fieldValue = owner.getReference();
                } else {
					fieldValue = citation.getFieldValue(field);
                }
				String s;
				
				// A null or empty value is passed as null, which removes the field's optional
				// block from the citation.
				if ((fieldValue == null) || ((s = fieldValue.toString()).length() == 0)) {
                    citationTemplate.replace(field, null);
                } else if (citationTemplate.replace(field, htmlString(s)) > 0) {
					aFieldHasBeenSet = true;
                }
			}
			if (aFieldHasBeenSet) {
				if (citations == null) {
					citations = new Vector();
				}
				int index;
				// A citation shared by several notes keeps its first number, which is 1-based. For
				// example, the second distinct citation is shown as "(2)".
				if (citations.contains(citation)) {
					index = citations.indexOf(citation) + 1;
				} else {
					citations.addElement(citation);
					index = citations.size();
				}
                // The "#" + identityHashCode target matches the anchor that anchorTag(citation)
                // writes in getCitationContents.
                return linkTag(new RelativeLocationIdentifier("#" + String.valueOf(System.identityHashCode(citation))),
                                "(" + index + ")");
			}
		}
		return null;
	}
	
	/**
	 * This procedure returns the HTML for the citations referenced in the report,
	 * each preceded by its anchor.
	 */
	private String getCitationContents() {
		if (citations == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(citations.size() * 256);
		for (Enumeration enumeration = citations.elements(); enumeration.hasMoreElements(); ) {
			Citation citation = (Citation)(enumeration.nextElement());
			ReportTemplate template = (ReportTemplate) templates.get(citation);
			sb.append(anchorTag(citation));
			sb.append(template.toString());
		}
		// Clears the collected citations once they have been written. When no citation was
		// referenced, null is returned and the Citations placeholder and its block are removed.
		citations = null;
		return sb.toString();
	}
	
	/**
	 * Updates the HTML file in the Cache. It is called by generateHTML, and by
	 * methods called by observers after generateHTML has done its work.
	 */
	synchronized public void updateHTML() {
		_log.debug("updateHTML when dirty is " + _dirty);
		// A clean report is not rewritten; observers are notified instead.
		if (_dirty) {
			try {
 				Reader in = new StringReader(reportTemplate.toString());
				Writer out = new FileWriter(_cache);
				EBToolkit.copyReader(in, out);
			} catch (IOException ex) {
                _log.error("updateHTML -> " + ex);
                if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
			}
		} else {
			setChanged();
			notifyObservers();
		}
	}
		  
	/**
	 * Regenerates the report if it is dirty; otherwise it calls
	 * updateHTML, which notifies the observers.
	 */
	synchronized public void showHTML() {
		// When nothing has changed, observers are still notified through updateHTML so they reload
		// the existing file.
		if (!checkDirty()) {
			updateHTML();
		}
	}
	
	/** 
	 * If notes are added to the Project, this procedure
	 * sets the report as dirty.
    */
	public void noteAdded(NoteContainerEvent event) {
		setDirty();
	}
	
	/** 
	 * If notes are removed from the Project, this procedure
	 * sets the report as dirty.
	 */
	public void noteRemoved(NoteContainerEvent event) {
		setDirty();
	}
	
	/** 
	 * If notes are changed in the Project, this procedure
	 * sets the report as dirty.
	 */
	public void noteChanged(NoteContainerEvent event) {
		setDirty();
	}
	
	/** 
	 * If a note container is moved in the Project, this procedure
	 * sets the report as dirty.
	 */
    public void noteContainerMoved(NoteContainerEvent event) {
        setDirty();
    }
        
	public void proxyAttributeChanged(Display proxy, int attribute, Object newValue) {
		// Only the title from this report's own project display marks the report dirty.
		if ((proxy == projectTitleDisplay) && (attribute == Note.Attributes.TITLE)) {
            setDirty();
	    }
        
    }
    
	public void proxyNoteDeleted(Display proxy, NoteContainer parent, int index) {
				
	}
	
	/**
	 * This procedure first establishes TemplateDirectory. TemplateDirectory
	 * is where the folders of templates "simple" and "elegant" are stored, on disk.
	 * It then copies each of the templates from the application resources
	 * into these folders.
	 * The Report Builder needs disk based html templates.
	 */
	public static File getTemplateDirectory() {
        File templateDirectory = new File(RadiToolkit.getDataDirectory(), "template");
		// Copies the templates again when none are recorded, when the directory has been deleted,
		// or when the data directory has changed. On failure, _templateDir keeps its previous
		// value, which may be null.
		if ((_templateDir == null) || !_templateDir.exists() ||
			!(_templateDir.equals(templateDirectory))) {
			try {
				copyTemplateFilesFromResource(templateDirectory);
				_templateDir = templateDirectory;
			} catch (Exception ex) {
				_log.error("getTemplateDirectory -> " + ex);
                if (_log.isDebugEnabled()) ex.printStackTrace(System.err);
			}
		}
		return _templateDir;
	}
	
	private static void copyTemplateFilesFromResource(File destination)
	throws IOException {
		destination.mkdirs();
        String[] files={
            "bookmark.html",
            "media.html",
            "periodical.html",
            "printmain.html",
            "unpublished.html",
            "bcd.html",
            "customcitation.html",
            "noteimage.html",
            "preview.gif",
            "project.html",
            "url.html",
            "book.html",
            "interview.html",
            "notetext.html",
            "printhidden.html",
            "reportview.html"};
            
        File current  = new File(destination, "simple");
            current.mkdirs();
        // Existing files are overwritten on every copy. The simple and elegant folders receive the
        // same file list.
        for (int i=0, cnt=files.length; i < cnt; i++) {
            EBToolkit.copyStream(
			ResourceUtil.instance().getInputStream("ra/template/simple/"+files[i]),
			new FileOutputStream(new File(current, files[i])));
		}
        current  = new File(destination, "elegant");
            current.mkdirs();
        for (int i=0, cnt=files.length; i < cnt; i++) {
            EBToolkit.copyStream(
			ResourceUtil.instance().getInputStream("ra/template/elegant/"+files[i]),
			new FileOutputStream(new File(current, files[i])));
		}
	}
	
	protected static class ReportTemplate extends TextTemplate {
		
		protected String enclosingHTMLstart;
		protected String enclosingHTMLend;
        private final HTMLReport report;
        
        protected ReportTemplate(HTMLReport report) {
            this.report = report;
        }
        
        protected ReportTemplate(	HTMLReport report,
                                    Reader reader,
                                    String[] subStrings,
									String[][] subBlocks)
		throws IOException {
            super(reader,subStrings,subBlocks);
            this.report = report;
        }

		public int replace(String name, String str) {
            // Returns the count reported by TextTemplate.replace; getCitationReference treats a
            // count above zero as a field that was actually filled.
            int count = super.replace("<!-- "+name+" -->", str);
			// A null value also removes the block that starts with "<!-- *name -->", so an empty
			// field drops its surrounding text along with its placeholder.
			if (str == null) {
				count = super.replace("<!-- *"+name+" -->", null);
			}
            return count;
        }
		
		protected TextTemplate newCloneInstance() {
            // Clones keep a reference to the same report as their original.
            return new ReportTemplate(report);
        }
						
		public String toString() {
			String s = super.toString();
			// Either wrapper may be null, and only the non-null parts are added around the
			// template text.
			if (enclosingHTMLstart != null)
			{
				if (enclosingHTMLend != null)
				{
					StringBuffer buf = new StringBuffer(enclosingHTMLstart.length()+s.length()+enclosingHTMLend.length());
					buf.append(enclosingHTMLstart);
					buf.append(s);
					buf.append(enclosingHTMLend);
					s = buf.toString();
				}
				else
				{
					s = enclosingHTMLstart + s;	 
				}
			}
			else if (enclosingHTMLend != null)
			{
				s = s + enclosingHTMLend;
			}
			return s;
		}
	}
}
