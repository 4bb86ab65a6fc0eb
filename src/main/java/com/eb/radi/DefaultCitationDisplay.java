/*
 * Builds the Swing view of one citation: a header row holding an optional expander label, a form
 * combo box and, when the citation belongs to a user, a saved-template combo box, plus an optional
 * central panel with one labelled editor per field of the current form. Edits flow from the
 * editors into the citation through setFieldValue, setForm and setCitationTemplate, while
 * setFieldValue, setForm and setTemplate here push citation state back into the widgets. Nothing
 * is built until getJComponent is first called; before that, setForm and setTemplate only record
 * curForm and curTemplate. The fieldComponents map ties field names to the editors of the current
 * expanded panel and is discarded whenever that panel is rebuilt or disposed.
 */
package com.eb.radi;

import com.elmerel.cd.gui.RoundRectangleButton;
import com.elmerel.cd.research.CitationListEditor;
import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.identifiers.URLIdentifier;
import com.eb.util.CompactScrollPaneLayout;
import com.eb.util.JTextEditListener;
import com.eb.util.SeparatorComboBoxRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Category;

/**
* DefaultCitationDisplay displays citations in a human-readable fashion.
*/
public class DefaultCitationDisplay extends CitationDisplay {

    /**
     * Used to log URLs that cannot be parsed, both in setFieldJComponentValue and in LinkEditor.
     */
    protected static final Category _log = Category.getInstance(DefaultCitationDisplay.class);

    /**
     * These three strings are both the labels of the fixed template-selector entries and the keys
     * the selector's item listener matches against, so changing one changes the label and the
     * action it triggers.
     */
    private static final String NO_TEMPLATE = "New source";
    private static final String ADD_TO_LIST = "Save this source";
    private static final String EDIT_LIST = "Edit saved sources...";
    /**
     * Counts the fixed selector rows before the saved templates: three entries plus the "-"
     * separator; for example, selector row 5 is saved template 1.
     */
    private static final int FIRST_SELECTOR_TEMPLATE_INDEX = 4;
    /**
     * Pixel width given to every field label so the editors in the expanded panel line up in one
     * column.
     */
    private static final int fieldLabelWidth = 102;

    private JPanel citationPanel;
    private Container expandedPanel;
    private JLabel expander;
    /**
     * Starts false, so a new display is collapsed; setExpandedPanel reads it to decide whether to
     * add or remove the field panel.
     */
    boolean expanded;
    /**
     * Lets the first setExpanded after the panel is built run even when the requested state equals
     * the current one.
     */
    private boolean expandedHasBeenSet;
    private boolean hasExpander = true;
    private Dimension expanderDimensions;

    private JComboBox formSelector;
    /**
     * Last form applied; setExpandedPanel compares it with the incoming form to decide whether the
     * field panel must be rebuilt.
     */
    private Citation.Form curForm;

    private boolean showTemplate = true;
    private User user;
    private JComboBox templateSelector;
    private CitationTemplate curTemplate;
    private CitationComboBoxModel templateSelectorModel;

    protected JLabel emptyCitationLabel;

    private Font smallFont;
    /**
     * Maps field names to their editor components in the current expanded panel; null until a
     * panel with fields is built and reset by disposeExpandedFields.
     */
    protected Hashtable fieldComponents;

    /**
     * citation is inherited; setForm and setTemplate run here before any panel exists, so they
     * only record the form and template and build nothing.
     */
    public DefaultCitationDisplay(Citation citation) {
        super();
        this.citation = citation;
        setForm(citation.getForm());
        setTemplate(citation.getCitationTemplate());
    }

    /**
     * Refreshes the editor of one field; it does nothing while no expanded panel exists or when
     * the current form has no editor for that field.
     */
    void setFieldValue(Field field) {
        JComponent fcomp;
        if (fieldComponents != null)
            if ((fcomp = (JComponent)fieldComponents.get(field.getName())) != null)
                setFieldJComponentValue(field, fcomp);
    }

    /**
     * setExpandedPanel must run before curForm is updated, because it compares the old curForm
     * with the new form to decide on a rebuild; updating curForm first would leave stale fields
     * shown.
     */
    void setForm(Citation.Form form) {
        if (curForm != form) {
            if (formSelector != null) {
                formSelector.setSelectedItem(form);
            }
            setExpandedPanel(form);
            curForm = form;
        }
    }

    /**
     * A null template is shown as the "New source" entry, since the selector has no null row.
     */
    void setTemplate(CitationTemplate template) {
        if (curTemplate != template) {
            if (templateSelector != null) {
                templateSelector.setSelectedItem(template==null ? NO_TEMPLATE : template);
            }
            curTemplate = template;
        }
    }

    /**
     * Builds the view once and returns the same panel afterwards; expandedHasBeenSet is cleared so
     * setExpanded(expanded) takes effect even with an unchanged state, setting the expander text
     * and icon and adding the field panel if already expanded.
     */
    public JComponent getJComponent() {
        if (citationPanel == null) {

            citationPanel = new JPanel(new BorderLayout());

            Container selectorPanel = Box.createHorizontalBox();

            createFormSelector(selectorPanel);
            createTemplateSelector(selectorPanel);

            citationPanel.add(selectorPanel, BorderLayout.NORTH);
            expandedHasBeenSet = false;
            setExpanded(expanded);

            // do this so citationPanel.getMinimumSize() will return
            // correct results immediately after this first call
            citationPanel.doLayout();
        }
        return citationPanel;
    }

    /**
     * The combo box's minimum width is halved and used as both minimum and preferred size, e.g.
     * 200 becomes 100; the row count equals the number of forms so the list opens without
     * scrolling.
     */
    protected void createFormSelector(Container panel) {
        expander = getExpander();
        formSelector = new JComboBox(Citation.forms);
        Dimension d = formSelector.getMinimumSize();
        d.width /= 2;
        formSelector.setMinimumSize(d);
        formSelector.setPreferredSize(d);
        formSelector.setEditable(false);
        formSelector.setMaximumRowCount(Citation.forms.length);
        if (curForm != null) {
            formSelector.setSelectedItem(curForm);
        }
        if (expander != null) {
            panel.add(expander);
        }
        panel.add(formSelector);
        formSelector.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent ie) {
                // Only SELECTED events are acted on, since each change also fires a DESELECTED
                // event for the previous item.
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    Citation.Form form = (Citation.Form)ie.getItem();
                    citation.setForm(form);
                }
            }
        });
    }

    /**
     * The template selector is created only when showTemplate is set and the citation's owner card
     * has a User root; otherwise templateSelector stays null and setTemplate only records the
     * template.
     */
    protected void createTemplateSelector(Container panel) {
        if (!showTemplate) return;
        NoteCard card = citation.getOwner();
        if (card == null) return;
        NoteContainer nc = card.getRoot();
        if (!(nc instanceof User)) return;
        user = (User)nc;
        templateSelectorModel = new CitationComboBoxModel(this, user);
        templateSelector = new JComboBox(templateSelectorModel);
        Dimension d = templateSelector.getMinimumSize();
        d.width /= 2;
        templateSelector.setMinimumSize(d);
        templateSelector.setPreferredSize(d);
        if (curTemplate != null) {
            templateSelector.setSelectedItem(curTemplate);
        }
        templateSelector.setRenderer(new SeparatorComboBoxRenderer());
        templateSelector.addActionListener(new SeparatorComboBoxRenderer.BlockComboListener(templateSelector));
        templateSelector.setEditable(false);
        templateSelector.setMaximumRowCount(20);
        JLabel templateLabel = new JLabel(" Uses:");
        templateLabel.setLabelFor(templateSelector);
        panel.add(templateLabel);
        panel.add(templateSelector);
        templateSelector.addItemListener(new ItemListener() {

            // A CitationTemplate row applies that template; the string rows clear it, create a new
            // template from the citation, or open the list editor; the "-" separator matches none
            // of them and does nothing.
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    if (ie.getItem() instanceof CitationTemplate) {
                        CitationTemplate ct = (CitationTemplate)ie.getItem();
                        citation.setCitationTemplate(ct);
                    } else {
                        String name = ie.getItem().toString();
                        if (NO_TEMPLATE.equals(name))
                            citation.setCitationTemplate(null);
                        else if (ADD_TO_LIST.equals(name)) {
                            citation.setCitationTemplate(new CitationTemplate(citation));
                        } else if (EDIT_LIST.equals(name)) {
                            CitationListEditor editor =
                            CitationListEditor.showEditor(user);
                            if (curTemplate != null) {
                                editor.setSelection(curTemplate, false);
                            }
                            // Selects the current template again so the "Edit saved sources..."
                            // row does not stay shown as the selection after the editor opens.
                            templateSelector.setSelectedItem(curTemplate==null ? NO_TEMPLATE : curTemplate);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null when hasExpander is false, leaving no way to toggle the panel; setHasExpander
     * therefore has to be called before getJComponent builds the header.
     */
    protected JLabel getExpander() {
        if (!hasExpander) return null;
        JLabel label = new JLabel();
        label.setHorizontalAlignment(JLabel.CENTER);
        expanderDimensions = new Dimension(45, 16);
        label.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent me) {
                setExpanded(!expanded);
            }
        });
        return label;
    }

    /**
    * Defines whether or not to display the expander label.
    */
    void setHasExpander(boolean hasExpander) {
        this.hasExpander = hasExpander;
    }

    void setShowTemplate(boolean showTemplate) {
        this.showTemplate = showTemplate;
    }

    /**
     * A null form is treated as Citation.NO_CITATION; a field the citation lacks gets a blank
     * Field so its editor opens empty.
     */
    protected Container getExpandedPanel(Citation.Form form) {
        Container panel = Box.createVerticalBox();
        if (form == null) {
            form = Citation.NO_CITATION;
        }
        String fields[] = form.fieldNames;
        for (int i = 0; i < fields.length; i++) {
            String fieldName = fields[i];
            Field field = citation.getField(fieldName);
            if (field == null) {
                field = new Field(fieldName);
            }
            // getFieldJComponent returns null for names it does not recognise, so such fields get
            // no row at all.
            JComponent fieldComponent = getFieldJComponent(field);

            // IF no field component for a given field name,
            // can't display it, so skip it
            if (fieldComponent == null) continue;

            // Initialize the field label and size it
            JLabel label = new JLabel(form.getFieldLabel(fieldName) + ": ", JLabel.RIGHT);
            // The label keeps the height of the display's inherited preferred size and has its
            // width fixed at fieldLabelWidth.
            Dimension d = super.getPreferredSize();
            d.width = fieldLabelWidth;
            label.setMinimumSize(d);
            label.setPreferredSize(d);
            label.setLabelFor(fieldComponent);

            // Hashtable of field names to components
            if (fieldComponents == null)
                fieldComponents = new Hashtable(fields.length*2);
            fieldComponents.put(field.getName(), fieldComponent);

            // Add this field label/display to the panel
            Container fieldPanel = Box.createHorizontalBox();
            fieldPanel.add(label);
            fieldPanel.add(fieldComponent);
            panel.add(fieldPanel);

            // When the citation has a content identifier, the "URL" row keeps its editor but hides
            // its label.
            if ("URL".equals(field.getName()) &&
                    citation.getContentIdentifier() != null) {
                label.setVisible(false);
            }
        }
        // With no fields there is nothing to scroll, so the plain box holding the empty-citation
        // label is returned without a scroll pane.
        if (fields.length == 0) {
            JComponent empty = getEmptyCitationComponent();
            if (empty != null) {
                JPanel p = new JPanel(new BorderLayout());
                p.add(empty, BorderLayout.NORTH);
                panel.add(p);
            }
            return panel;
        }
        // Add the panel to a scrolling region
        // in case so many fields are defined that there is not enough
        // room in the window to display them all.
        JScrollPane pane = new JScrollPane(panel) {

            // JScrollPane's constructor calls setLayout, so overriding it replaces every layout
            // installed, the default one included, with CompactScrollPaneLayout.
            public void setLayout(LayoutManager layout) {
                super.setLayout(new CompactScrollPaneLayout());
            }

            // Returning false stops revalidation at this scroll pane, so size changes of the
            // fields propagate up to the enclosing containers.
            public boolean isValidateRoot() {
                return false;
            }
        };
        // Scrolls 8 pixels per arrow click in both directions.
        setScrollBarIncrement(pane.getVerticalScrollBar(), 8);
        setScrollBarIncrement(pane.getHorizontalScrollBar(), 8);
        return pane;
    }

    private void setScrollBarIncrement(JScrollBar scrollBar, int increment) {
        if (scrollBar != null)
            scrollBar.setUnitIncrement(increment);
    }

    /**
     * Receives the new form while curForm still holds the old one; when expanded it rebuilds only
     * if no panel exists or the form changed, and when collapsed it removes the panel but keeps it
     * for reuse unless the form changed.
     */
    protected void setExpandedPanel(Citation.Form form) {
        if (citationPanel != null) {
            if (expanded) {
                if (expandedPanel == null || curForm != form) {
                    disposeExpandedFields();
                    expandedPanel = getExpandedPanel(form);
                }
                // BorderLayout keeps one component per region, so adding at CENTER replaces
                // whatever panel was there.
                citationPanel.add(expandedPanel, BorderLayout.CENTER);
            } else if (expandedPanel != null) {
                citationPanel.remove(expandedPanel);
                if (curForm != form) {
                    expandedPanel = null;
                }
            }
            // Validates the window's content pane so the added or removed panel is laid out; if
            // the panel is not yet in a window this step is skipped.
            JRootPane root = citationPanel.getRootPane();
            if (root != null) {
                root.getContentPane().validate();
            }
        }
    }

    /**
     * Builds the label once, as an italic version of its default font, falling back to 12-point
     * Helvetica italic when no font is set.
     */
    protected JComponent getEmptyCitationComponent() {
        if (emptyCitationLabel == null) {
            emptyCitationLabel = new JLabel("No citation data", JLabel.CENTER);
            Font font = emptyCitationLabel.getFont();
            if (font == null) {
                font = new Font("Helvetica", Font.ITALIC, 12);
            } else if (font.getStyle() != Font.ITALIC) {
                font = new Font(font.getName(), Font.ITALIC, font.getSize());
            }
            emptyCitationLabel.setFont(font);
        }
        return emptyCitationLabel;
    }

    /**
     * Picks an editor by field name: person names get a NameEditor, known text fields a
     * JTextField, "URL" a LinkEditor and "Citation Text" a scrolling text area; each writes edits
     * back to the citation.
     */
    protected JComponent getFieldJComponent(Field field) {
        String fname = field.getName();
        Object value = field.getValue();
        if ("Author".equals(fname)
        || "Editor".equals(fname)
        || "Interviewee".equals(fname)) {
            return new NameEditor(this, fname, (Citation.Name)value);
        } else if ("Article".equals(fname)
        || "Title".equals(fname)
        || "Publication".equals(fname)
        || "Edition".equals(fname)
        || "City".equals(fname)
        || "Publisher".equals(fname)
        || "Year".equals(fname)
        || "Date".equals(fname)
        || "Pages".equals(fname)
        || "Document Type".equals(fname)
        || "Interview Type".equals(fname)) {
            final JTextField tfield = new JTextField(8);
            if (value != null) {
                tfield.setText(value.toString());
                tfield.setCaretPosition(0);
            }
            new JTextEditListener(tfield, new ChangeListener() {

                public void stateChanged(ChangeEvent cev) {
                    citation.setFieldValue(fname, tfield.getText());
                }
            });
            return tfield;
        } else if ("URL".equals(fname)) {
            // The URL editor shows the owner card's reference, not the field's value, so the
            // citation must have an owner here.
            return new LinkEditor(this, citation.getOwner().getReference());
        } else if ("Citation Text".equals(fname)) {
            final JTextArea tarea = new JTextArea(4, 8);
            tarea.setForeground(Color.black);
            tarea.setBackground(Color.white);
            tarea.setOpaque(true);
            if (value != null) {
                tarea.setText(value.toString());
                tarea.setCaretPosition(0);
            }
            new JTextEditListener(tarea, new ChangeListener() {

                public void stateChanged(ChangeEvent cev) {
                    citation.setFieldValue(fname, tarea.getText());
                }
            });
            // The text area is returned inside a scroll pane. That scroll pane, not the area, is
            // what ends up stored in fieldComponents; setFieldJComponentValue looks through it.
            return new JScrollPane(tarea);
        }
        return null;
    }

    /**
     * Dispatches on the component type; a JScrollPane is unwrapped to its viewport view and
     * handled again, reaching the wrapped text area, and a null value clears a text component.
     */
    protected void setFieldJComponentValue(Field field, JComponent comp) {
        Object fieldValue = field.getValue();
        if (comp instanceof JTextComponent) {
            ((JTextComponent)comp).setText(fieldValue==null ? null : fieldValue.toString());
        } else if (comp instanceof JScrollPane) {
            setFieldJComponentValue(field, (JComponent)((JScrollPane)comp).getViewport().getView());
        } else if (comp instanceof NameEditor) {
            ((NameEditor)comp).setName((Citation.Name)fieldValue);
        } else if (comp instanceof LinkEditor) {
            // For the "URL" field the owner's reference is shown, matching getFieldJComponent; any
            // other field's value is parsed as a URL string, and a malformed one is logged and
            // leaves the editor unchanged.
            if ("URL".equals(field.getName())) {
                ((LinkEditor)comp).setLink(citation.getOwner().getReference());
            } else {
                try {
                    ((LinkEditor)comp).setLink(new URLIdentifier((String)fieldValue));
                } catch (MalformedURLException ex) {
                    _log.warn("Couldn't setLink", ex);
                }
            }
        }
    }

    public final boolean isExpanded() {
        return expanded;
    }

    /**
     * Returns early when the state is unchanged after the first call; otherwise it updates the
     * expander text and icon and applies the state through setExpandedPanel with the current form,
     * which rebuilds only when no panel exists yet.
     */
    public void setExpanded(boolean state) {
        if (expanded == state && expandedHasBeenSet) return;
        JLabel label = expander;
        expanded = state;
        if (label != null) {
            label.setText(state ? "Close Citation:" : "Open Citation:");
            label.setIcon(RadiToolkit.getIcon(state ? "ra_arrow-open" : "ra_arrow-closed"));
        }
        setExpandedPanel(curForm);
        expandedHasBeenSet = true;
    }

    /**
     * Computes a 9-point plain font from the first component passed and caches it; later calls
     * ignore their argument.
     */
    private Font getSmallFont(Component c) {
        if (smallFont == null) {
            smallFont = c.getFont();
            int size = 9;
            if (smallFont == null) {
                smallFont = new Font("Helvetica", Font.PLAIN, 9);
            } else {
                if (smallFont.getSize() != size || smallFont.getStyle() != Font.PLAIN) {
                    smallFont = new Font(smallFont.getName(), Font.PLAIN, size);
                }
            }
        }
        return smallFont;
    }

    /**
     * Detaches and forgets the field panel and drops the name-to-editor map, so setFieldValue no
     * longer updates editors that are no longer shown.
     */
    private void disposeExpandedFields() {
        if (expandedPanel != null) {
            Container parent = expandedPanel.getParent();
            if (parent != null)
                parent.remove(expandedPanel);
            expandedPanel = null;
        }
        fieldComponents = null;
    }

    /**
     * Also releases the template selector's model when one was created.
     */
    void dispose() {
        disposeExpandedFields();
        if (templateSelectorModel!=null)
            templateSelectorModel.dispose();
        super.dispose();
    }

    /**
     * Wraps the user's template list with the four fixed rows in front; with 3 saved templates
     * getSize returns 7, and row 4 is saved template 0. The selection is held here and starts at
     * "New source".
     */
    protected static class CitationComboBoxModel extends CitationListModel implements ComboBoxModel {

        private final DefaultCitationDisplay outer;

        CitationComboBoxModel(DefaultCitationDisplay outer, User user) {
            super(user);
            this.outer = outer;
            selection = NO_TEMPLATE;
        }

        public int getSize() {
            return super.getSize() + FIRST_SELECTOR_TEMPLATE_INDEX;
        }

        public Object getElementAt(int index) {
            switch (index) {
                case 0:
                return NO_TEMPLATE;

                case 1:
                return ADD_TO_LIST;

                case 2:
                return EDIT_LIST;

                case 3:
                return "-";

                default:
                return super.getElementAt(index-FIRST_SELECTOR_TEMPLATE_INDEX);
            }
        }

        /**
         * When the template this display uses is added to this model's user, for example after
         * "Save this source", it is selected so the selector shows it.
         */
        public void templateAdded(User user, CitationTemplate template, int index) {
            super.templateAdded(user, template, index);
            if (user==this.user && template==outer.curTemplate) {
                setSelectedItem(template);
            }
        }

        /**
         * When the template in use is removed from the user's list, the selector falls back to
         * "New source".
         */
        public void templateRemoved(User user, CitationTemplate template, int index) {
            super.templateRemoved(user, template, index);
            if (user==this.user && template==outer.curTemplate) {
                setSelectedItem(NO_TEMPLATE);
            }
        }

        protected Object selection;

        public Object getSelectedItem() {
            return selection;
        }

        /**
         * Firing contentsChanged with indices -1, -1 is how a Swing ComboBoxModel reports that its
         * selection changed.
         */
        public void setSelectedItem(Object selection) {
            this.selection = selection;
            fireContentsChanged(this, -1, -1);
        }
    }

    /**
     * Edits a name as four text fields (first, middle, last, generation); this editor listens to
     * all four and stores a rebuilt name on each change.
     */
    protected static class NameEditor extends JPanel implements ChangeListener {

        private String fieldName;
        private Citation.Name name;
        private JTextField JTFfirst;
        private JTextField JTFmiddle;
        private JTextField JTFlast;
        private JTextField JTFgen;
        private final DefaultCitationDisplay outer;

        NameEditor(DefaultCitationDisplay outer, String fieldName, Citation.Name name) {
            this.outer = outer;
            this.fieldName = fieldName;
            JTFfirst = createTextField(8);
            JTFmiddle = createTextField(2);
            JTFlast = createTextField(8);
            JTFgen = createTextField(2);
            setName(name);
            JTFfirst.setCaretPosition(0);
            JTFmiddle.setCaretPosition(0);
            JTFlast.setCaretPosition(0);
            JTFgen.setCaretPosition(0);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(createLabel(JTFfirst, "First "));
            add(JTFfirst);
            add(createLabel(JTFmiddle, " Middle "));
            add(JTFmiddle);
            add(createLabel(JTFlast, " Last "));
            add(JTFlast);
            add(createLabel(JTFgen, " Jr./Sr. "));
            add(JTFgen);
        }

        /**
         * Rebuilds the name from all four parts on each edit. A name whose text is blank is stored
         * as null.
         */
        public void stateChanged(ChangeEvent cev) {
            name = new Citation.Name(JTFfirst.getText(), JTFmiddle.getText(), JTFlast.getText(), JTFgen.getText());
            if (name.toString().trim().length() == 0) {
                name = null;
            }
            outer.citation.setFieldValue(fieldName, name);
        }

        /**
         * Does nothing for the same object; null clears all four fields, and otherwise parts are
         * compared by reference, so a field is rewritten only when its part is a different String
         * object.
         */
        void setName(Citation.Name newName) {
            if (newName == name) return;
            if (newName == null) {
                JTFfirst.setText(null);
                JTFmiddle.setText(null);
                JTFlast.setText(null);
                JTFgen.setText(null);
            } else {
                if (name==null || newName.first != name.first)
                    JTFfirst.setText(newName.first);
                if (name==null || newName.middle != name.middle)
                    JTFmiddle.setText(newName.middle);
                if (name==null || newName.last != name.last)
                    JTFlast.setText(newName.last);
                if (name==null || newName.generation != name.generation)
                    JTFgen.setText(newName.generation);
            }
            name = newName;
        }

        private JTextField createTextField(int size) {
            final JTextField tf = new JTextField(size);
            new JTextEditListener(tf, this);
            return tf;
        }

        private JLabel createLabel(JTextField tfield, String text) {
            JLabel label = new JLabel(text);
            label.setFont(outer.getSmallFont(label));
            label.setLabelFor(tfield);
            return label;
        }
    }

    /**
     * Shows a URL text field and a Launch button; the text field is only visible when the
     * citation's form is URL_CITATION.
     */
    protected static class LinkEditor extends JPanel implements ChangeListener, ActionListener {

        private ContentIdentifier id;
        private JTextField urlEdit;
        private final DefaultCitationDisplay outer;

        LinkEditor(DefaultCitationDisplay outer, ContentIdentifier id) {
            super();
            this.outer = outer;
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            urlEdit = new JTextField(8);
            setLink(id);
            urlEdit.setCaretPosition(0);
            new JTextEditListener(urlEdit, this);
            add(urlEdit);
            JButton launcher = new RoundRectangleButton("Launch");
            launcher.addActionListener(this);
            Dimension d = launcher.getPreferredSize();
            // Gives the button the text field's preferred height so the two sit level in the row.
            d.height = urlEdit.getPreferredSize().height;
            launcher.setMinimumSize(d);
            launcher.setPreferredSize(d);
            add(launcher);
            urlEdit.setVisible(outer.citation.getForm() == Citation.URL_CITATION);
        }

        /**
         * The link is chosen in this order: the citation's content identifier, then the owner's
         * reference, then the link last set here. launchContentIdentifier shows a content link in
         * the reader and opens a web link in the browser.
         */
        public void actionPerformed(ActionEvent e) {
            ContentIdentifier id;
            if (outer.citation.getContentIdentifier() != null) {
                id = outer.citation.getContentIdentifier();
            } else if (outer.citation.getOwner().getReference() != null) {
                id = outer.citation.getOwner().getReference();
            } else {
                id = this.id;
            }
            RadiToolkit.launchContentIdentifier(id);
        }

        /**
         * Only a URLIdentifier changes the text; any other identifier is stored for launching but
         * leaves the text as it was.
         */
        void setLink(ContentIdentifier link) {
            id = link;
            if (id instanceof URLIdentifier) {
                urlEdit.setText(((URLIdentifier)id).getURL().toExternalForm());
            }
        }

        /**
         * Parses the typed text as a URL on every edit and stores it as the owner's reference;
         * text that does not parse is logged and the reference is left unchanged.
         */
        public void stateChanged(ChangeEvent cev) {
            String urlString = urlEdit.getText();
            try {
                outer.citation.getOwner().setReference(new URLIdentifier(urlString));
            } catch (MalformedURLException ex) {
                DefaultCitationDisplay._log.warn("Couldn't set reference", ex);
            }
        }
    }
}
