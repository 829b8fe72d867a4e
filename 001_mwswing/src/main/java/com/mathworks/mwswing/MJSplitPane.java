package com.mathworks.mwswing;

import java.awt.Insets;

import javax.swing.JSplitPane;

/**
 * Split pane that can keep its divider at the same proportion of its size when it is resized.
 */
public class MJSplitPane extends JSplitPane {

    private boolean fProportionalResizeEnabled;
    /**
     * Share of the resizable size before the divider, or -1 while none has been recorded.
     */
    private double fProportion = -1;
    private int fLastSize;
    private boolean fIsLayingOut;

    public MJSplitPane(int orientation, boolean continuousLayout) {
        super(orientation, continuousLayout);
    }

    /**
     * While proportional resizing is on, each divider location set from outside the layout
     * records its proportion, and a resize moves the divider back to that proportion.
     */
    public void setProportionalResizeEnabled(boolean enabled) {
        fProportionalResizeEnabled = enabled;
        fProportion = -1;
        fLastSize = getResizableSize();
    }

    @Override
    public void setDividerLocation(int location) {
        super.setDividerLocation(location);
        int size = getResizableSize();
        if (fProportionalResizeEnabled && !fIsLayingOut && size > 0) {
            fProportion = (double) (location - getLeadingInset()) / size;
        }
    }

    @Override
    public void doLayout() {
        fIsLayingOut = true;
        try {
            super.doLayout();
            int size = getResizableSize();
            // Only a change of size moves the divider, so a location the layout had to bound by
            // the minimum sizes does not cause a layout on every pass.
            if (fProportionalResizeEnabled && fProportion >= 0 && size > 0 && size != fLastSize) {
                super.setDividerLocation(getLeadingInset() + (int) Math.round(fProportion * size));
                super.doLayout();
            }
            fLastSize = size;
        } finally {
            fIsLayingOut = false;
        }
    }

    private int getLeadingInset() {
        Insets insets = getInsets();
        return getOrientation() == HORIZONTAL_SPLIT ? insets.left : insets.top;
    }

    private int getResizableSize() {
        Insets insets = getInsets();
        int size = getOrientation() == HORIZONTAL_SPLIT
                ? getWidth() - insets.left - insets.right
                : getHeight() - insets.top - insets.bottom;
        return size - getDividerSize();
    }
}
