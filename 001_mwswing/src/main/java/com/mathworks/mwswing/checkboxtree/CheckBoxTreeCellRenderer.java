/*
 * Draws each Selectable tree node as one checkbox next to whatever a delegate renderer produces,
 * laid out together in a single shared panel; other values go straight to the delegate. The same
 * checkbox and panel are reused for every row, so each render first copies the node's selection
 * state and the tree's enabled flag, colors and font onto them. The programmatic-selection flag is
 * raised only while the checkbox is set from the model, so item listeners added through
 * addItemListener can tell a render refresh from a user click.
 */
package com.mathworks.mwswing.checkboxtree;

import com.mathworks.mwswing.MJCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class CheckBoxTreeCellRenderer implements TreeCellRenderer {

    /**
     * Key of the checkbox client property that holds the node's SelectionState; it is rewritten on
     * every render and by updateClientProperty after an edit.
     */
    final static String SELECTION_STATE_PROPERTY = "selectionState";
    private final JCheckBox fCheckBox;
    private final TreeCellRenderer fRenderer;
    private final JPanel fPanel;

    /** false if the checkbox should be shown disabled. */
    private boolean fEnabled;

    /** true while the checkbox is being updated programmatically. */
    private boolean fProgrammaticSelection;

    /**
     * Creates a new renderer.
     */
    public CheckBoxTreeCellRenderer() {
        this(new DefaultTreeCellRenderer());
    }

    /**
     * Create a new renderer.
     * 
     * @param renderer
     *            a delegate to which the rendering on the label must be done
     */
    public CheckBoxTreeCellRenderer(final TreeCellRenderer renderer) {
        // Every render path calls the delegate, so a null delegate is rejected here rather than
        // failing later during painting.
        if (renderer == null) {
            throw new IllegalArgumentException("'renderer' cannot be null");
        }

        fRenderer = renderer;
        fCheckBox = createCheckBox();
        fEnabled = true;

        // The checkbox sits on the WEST edge and the delegate's component goes into CENTER on each
        // render; a non-opaque panel lets the tree's row background show through.
        fPanel = new JPanel(new BorderLayout());
        fPanel.add(fCheckBox, BorderLayout.WEST);
        fPanel.setOpaque(false);
    }

    /**
     * Show or hide the default open, closed, and leaf icons. The icons will normally be visible.
     * 
     * @param b
     *            true if the icons should be shown, false otherwise.
     */
    public void setShowDefaultIcons(final boolean b) {
        // Only a DefaultTreeCellRenderer delegate has icons to change; for any other delegate this
        // call does nothing. Passing null removes an icon, and true puts back the look-and-feel
        // defaults.
        if (fRenderer instanceof DefaultTreeCellRenderer) {
            final DefaultTreeCellRenderer r = (DefaultTreeCellRenderer) fRenderer;

            r.setOpenIcon(b ? r.getDefaultOpenIcon() : null);
            r.setClosedIcon(b ? r.getDefaultClosedIcon() : null);
            r.setLeafIcon(b ? r.getDefaultLeafIcon() : null);
            fPanel.revalidate();
        }
    }

    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
    }

    public boolean isSelected() {
        return fCheckBox.isSelected();
    }

    public boolean isProgrammaticSelection() {
        return fProgrammaticSelection;
    }

    public void addItemListener(ItemListener itemListener) {
        fCheckBox.addItemListener(itemListener);
    }

    public Component getTreeCellRendererComponent(final JTree tree,
                                                  final Object value,
                                                  final boolean selected,
                                                  final boolean expanded,
                                                  final boolean isLeaf,
                                                  final int row,
                                                  final boolean hasFocus) {
        Component component;

        if (value instanceof Selectable) {
            update(tree, (Selectable) value);
            component = fPanel;
            // A focused row is passed to the delegate as selected, so it is drawn with the
            // selection highlight even when it is not selected.
            final Component renderer = fRenderer.getTreeCellRendererComponent(tree,
                                                                              value,
                                                                              selected | hasFocus,
                                                                              expanded,
                                                                              isLeaf,
                                                                              row,
                                                                              hasFocus);

            fPanel.add(renderer, BorderLayout.CENTER);

            // keep the checkbox enabled state in line with the delegate renderer
            if (fRenderer instanceof Component) {
                // Runs after update(), so it replaces the tree-enabled check made there: the
                // checkbox is enabled only when this renderer is enabled and the delegate
                // component is enabled.
                fCheckBox.setEnabled(fEnabled && ((Component) fRenderer).isEnabled());
            }
        }
        else {
            // if it is not a check box node, just delegate to default renderer
            component = fRenderer.getTreeCellRendererComponent(tree,
                                                               value,
                                                               selected,
                                                               expanded,
                                                               isLeaf,
                                                               row,
                                                               hasFocus);
        }

        return component;
    }

    public void updateClientProperty(final SelectionState v) {
        fCheckBox.putClientProperty(SELECTION_STATE_PROPERTY, v);
    }

    protected TreeCellRenderer getDelegate() {
        return fRenderer;
    }

    private void update(final JTree tree, final Selectable selectable) {
        // The client property is set before setSelected so the UI can tell MIXED from SELECTED
        // when both show as checked.
        updateClientProperty(selectable.getSelectionState());

        // Listeners are notified synchronously inside setSelected, so they see the flag as true
        // only for this model-driven change.
        fProgrammaticSelection = true;
        fCheckBox.setSelected((selectable.getSelectionState() == SelectionState.SELECTED) ||
                (selectable.getSelectionState() == SelectionState.MIXED));
        fProgrammaticSelection = false;
        fCheckBox.setEnabled(tree.isEnabled() && fEnabled);
        fCheckBox.setForeground(tree.getForeground());
        fCheckBox.setBackground(tree.getBackground());
        fCheckBox.setFont(tree.getFont());

        if (fRenderer instanceof DefaultTreeCellRenderer) {
            final DefaultTreeCellRenderer r = (DefaultTreeCellRenderer) fRenderer;

            // The delegate gets the tree's colors and font as well, so the label matches the
            // checkbox beside it.
            r.setForeground(tree.getForeground());
            r.setBackgroundNonSelectionColor(tree.getBackground());
            r.setFont(tree.getFont());
        }
    }

    private static MJCheckBox createCheckBox() {
        final MJCheckBox checkBox = new MJCheckBox();

        final TriStateButtonUI ui = new TriStateButtonUI(checkBox.getUI());

        checkBox.setUI(ui);
        // Keeps the rendered checkbox from asking for focus when clicked.
        checkBox.setRequestFocusEnabled(false);

        return checkBox;
    }
}
