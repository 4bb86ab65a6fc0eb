/*
 * Shows a project's HTML report in a read-only editor pane inside a scroll pane and reloads it
 * when the report notifies a change. While the pane is hidden, updateReport only marks the report
 * dirty, and the load waits until the pane shows. Each load goes through pageSetter on the event
 * dispatch thread, using the URL the report gives for the note last scrolled to. Activated links
 * scroll within the page, go to the document as frame events, or are launched as content
 * identifiers.
 */
package com.eb.radi;

import com.elmerel.contentfactory.identifiers.URLIdentifier;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.IOException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class ReportContainerDisplay extends ContainerDisplay
    implements Observer
{
    private MyJEditorPane	editor;
    private JScrollPane	textPane;
    private HTMLReport		report;
    private Note		displayedNote;
    /**
     * Starts true so the first showing loads the page; it is set again by each report change or
     * skipped load.
     */
    boolean reportIsDirty = true;
    
    /**
     * Asks the report for displayedNote's URL, and displayedNote is null until a note is scrolled
     * to; because loading is made synchronous in the constructor, setPage returns only once the
     * document is read.
     */
    private Runnable pageSetter = new Runnable() {
	public void run() {
	    try {
		URL url = report.getURL(displayedNote);
		editor.setPage(url);
	    }
	    
	    catch (IOException ex) {
            }
	}
    };
    
    public synchronized void updateReport() {
	if (! textPane.isShowing()) {
	    reportIsDirty = true;
        } 
        
        else if (reportIsDirty) {
            if (SwingUtilities.isEventDispatchThread()) 
            pageSetter.run();
	    else 
            SwingUtilities.invokeLater(pageSetter);

    	    // Cleared even when the load was only queued, so calls made before it runs queue no
    	    // second load.
    	    reportIsDirty = false;
        }
    }

    public ReportContainerDisplay(ContainerContent containerContent) { 
	this.containerContent = containerContent;
	editor = new MyJEditorPane(this);
	editor.setContentType("text/html");
	editor.setEditable(false);
        ((HTMLDocument)editor.getDocument())
            .setAsynchronousLoadPriority(-1); //make it synchronous loading
	textPane = new JScrollPane(editor);
	try {
	    report = HTMLReport.getReport((Project)containerContent.getOwner(),
					  true,
					  this);
	    if (editor.getPage() == null) {
		updateReport();
		if (report.getImageIDs() != null) { //pause before refreshing
		    // Runs the second load after 5000 ms off the event thread, so updateReport queues it
		    // with invokeLater, and it still waits while the pane is hidden.
		    new Thread() {
			public void run() {
                            try { 
                                Thread.sleep(5000); 
                            } catch(InterruptedException e) {
                            }

			    reportIsDirty = true;
			    updateReport();
			}
		    }.start();
		}
	    }
	} catch (IOException ioe) {
        }
	
	editor.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent hle) { 
                if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    if (hle instanceof HTMLFrameHyperlinkEvent) { 
                        // follow the frame's link.
                        String ref = hle.getURL().getRef();
                        if (ref != null) { //if it starts with #
                            editor.scrollToReference(ref);
                        } else {
                            HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent)hle;
                            HTMLDocument doc = (HTMLDocument)editor.getDocument();
                            doc.processHTMLFrameHyperlinkEvent(evt);
                        }
                        
                    } else { // launch the identifier
                        URL url = hle.getURL();
                        String ref = url.getRef();
                        // A link to the page already shown that has a fragment only scrolls; any
                        // other link is launched through RadiToolkit.
                        if (url.sameFile(editor.getPage()) && ref != null) {
                            // might not be a simple in-page url.
                            // might be a frame url - we won't test that.
                            editor.scrollToReference(ref);
                        } else {
                            RadiToolkit.launchContentIdentifier(new URLIdentifier(hle.getURL()));
                        }
                    }
                }
            }
	});
	
	// A load skipped while the pane was hidden runs when it comes to show, also when it is
	// added to a showing workspace, which fires no componentShown.
	textPane.addHierarchyListener(new HierarchyListener() { 
            public void hierarchyChanged(HierarchyEvent he) {
                if ((he.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && textPane.isShowing())
                    updateReport();
	    }
	});
    }

    public JComponent getJComponent() {
        return textPane;
    }

    void scrollToNote(Note note) {
	if (editor != null && note != null) {
	    displayedNote = note;
	    // Scrolls to the reference named by the note's identity hash code, e.g. a hash of 4711
	    // gives "4711"; storing displayedNote makes later reloads load this note's URL.
	    editor.scrollToReference
                (String.valueOf(System.identityHashCode(note)));
        }
    }

    protected void generateHTML() {
        if (report != null) {
            report.generateHTML();
        }
    }

    public void update(Observable obs, Object arg)
    {
        // Only changes from this display's own report cause a reload.
        if (obs == report) {
            if (editor != null) {
                reportIsDirty = true;
                updateReport();
            }
        }
    }
    
    void dispose() {
	if (report != null) {
	    report.deleteObserver(this);
        }
    }
    
    static class MyJEditorPane extends JEditorPane {
	private boolean settingPage;
        private final ReportContainerDisplay display;
	
	MyJEditorPane(ReportContainerDisplay rcd) {
	    display = rcd;
	}
	
	public void scrollToReference(String ref) {
	    super.scrollToReference(ref);
	}
	
	public synchronized void setPage(URL page)
	    throws IOException
	{
	    try {
		settingPage = true;
		super.setPage(page);
	    } finally {
		settingPage = false;
	    }
	}

	public synchronized URL getPage() {
	    // A getPage call made during super.setPage gets null, and only once, so the pane does not
	    // treat a URL equal to the shown page as already loaded and loads it again.
	    if (settingPage) {
		settingPage = false;
		return null;
	    }
	    return super.getPage();
	}
    }
}
