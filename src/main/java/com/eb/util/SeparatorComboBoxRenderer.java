package com.eb.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Combo box renderer that draws the row "-" as a horizontal separator line; every other row is
 * drawn as usual. Pair it with a BlockComboListener so the separator cannot stay selected.
 */
public class SeparatorComboBoxRenderer extends BasicComboBoxRenderer {

    public static final String SEPARATOR = "-";

    /**
     * The line with a little space above and below it.
     */
    private JPanel separator;

    public SeparatorComboBoxRenderer() {
        super();
        separator = new JPanel(new BorderLayout());
        separator.setBorder(new EmptyBorder(3, 2, 3, 2));
        separator.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.CENTER);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        if (SEPARATOR.equals(value)) {
            separator.setBackground(list.getBackground());
            return separator;
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    /**
     * Keeps the separator row from being chosen: when "-" becomes the selection, the previous
     * selection is put back. The combo box does not fire a second action event while this one is
     * handled, so the put-back does not loop.
     */
    public static class BlockComboListener implements ActionListener {

        private JComboBox combo;
        private Object previous;

        public BlockComboListener(JComboBox combo) {
            this.combo = combo;
            previous = combo.getSelectedItem();
        }

        public void actionPerformed(ActionEvent e) {
            Object selected = combo.getSelectedItem();
            if (SEPARATOR.equals(selected))
                combo.setSelectedItem(previous);
            else
                previous = selected;
        }
    }
}
