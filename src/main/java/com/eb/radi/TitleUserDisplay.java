package com.eb.radi;


import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Title user display class, it displays the user's title in a JTree.
 */
public class TitleUserDisplay extends UserDisplay implements JTreeDisplayer {
    private JTree tree;
    private SingleNoteJTreeModel model;

    /**
     * Constructor with User.
     * @param user the user.
     */
    public TitleUserDisplay(User user) {
        this.user = user;
    }

    public JComponent getJComponent() {
        if (tree == null) {
            // The user is the only child of a hidden root, so the tree shows and edits just that
            // one row. The User is passed where a Note is expected.
            model = new SingleNoteJTreeModel(user);
            tree = new JTree(model);

            ProxyTreeCellRenderer renderer = new ProxyTreeCellRenderer();
            tree.setCellRenderer(renderer);
            tree.setCellEditor(new ProxyTreeCellEditor(tree, renderer));
            // When editing is interrupted, the edit is stopped and its value kept rather than
            // cancelled.
            tree.setInvokesStopCellEditing(true);
            tree.setRootVisible(false);
            tree.setEditable(true);

            tree.setBorder(new EmptyBorder(4, 2, 4, 2));
        }

        return tree;
    }

    /**
     * Builds the tree on first call.
     */
    public JTree getJTree() {
        return (JTree) getJComponent();
    }

    /**
     * Set the title that displayed.
     * @param newTitle the new title.
     */
    public void setTitle(String newTitle) {

        if (tree != null) {

            TreeModel model = tree.getModel();

            // The model ignores the path and renames its note, then fires treeNodesChanged to the
            // tree.
            model.valueForPathChanged(new TreePath(model.getRoot()), newTitle);

        }
    }
}
