/*
 * Builds the title bar of desktop frames: a Swing component that holds an optional icon, a title
 * (or a short title while acting as a tab) and up to five title buttons for close, dock, maximize,
 * minimize and furl. The bar only keeps state (active, selected tab, tab mode, title showing,
 * title limits, cached trimmed title), and one of three nested UI delegates reads that state to
 * size, lay out and paint it. The static initializer registers the delegates, and getUIClassID
 * picks one by look and platform. Layout writes the pixel limits of the title area and clears the
 * trimmed title, so the next paint trims the title again to fit the space left by the buttons.
 * Mouse handling turns double-clicks into close or maximize actions and builds a popup menu that
 * mirrors the buttons and that ancestor containers may add to; shared static borders draw
 * separators and tab outlines.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseLatch;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleRelation;
import javax.accessibility.AccessibleRelationSet;
import javax.accessibility.AccessibleRole;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;

/**
 * Title bar shown at the top of docked frames and of frames located within
 * the client area of the desktop.
 * <p>
 * Title trimming can be customized with {@link #setTrimmer(StringTrimmer)};
 * by default a {@link SimpleStringTrimmer} is used.
 * <p>
 * The UI is chosen by look: <b>"CompactTitleBarUI"</b> for the compact look,
 * <b>"MacTitleBarUI"</b> on the Mac and <b>"InternalTitleBarUI"</b> otherwise.
 */
public class DTTitleBar extends JComponent implements MouseListener,
                                                      Accessible, UIResource {
    /**
     * Painted at the left in the internal look and next to the centered title on the Mac; setIcon
     * keeps fIconRect in step with it.
     */
    protected Icon fIcon;
    protected String fTitle;
    /**
     * Replaces fTitle in hasTitle, sizing and drawing whenever fActAsTab is set, and is passed to
     * every button as its target name.
     */
    protected String fShortTitle;   /* title shown when acting as a tab */
    /**
     * Cleared by setTitle and doLayout and filled again lazily while painting. The code compares
     * it by reference with fTitle and treats an identical reference as a title that trimming left
     * untouched (tooltip choice, compact Mac centering).
     */
    protected String fTrimmedTitle; /* title after trimming (cached for performance) */
    protected boolean fIsActive;
    protected boolean fIsSelectedTab; /* used while acting as a tab */
    protected boolean fIsTitleShowing = true;
    /**
     * Left pixel bound of the title area; only MacUI.doLayout writes it, so in the other looks it
     * stays at its default of zero.
     */
    protected int fTitleLowerLimit;
    /**
     * Right pixel bound of the title area, written by every doLayout and read by trimming and grip
     * painting.
     */
    protected int fTitleUpperLimit;
    /**
     * -1 means the font has not been measured yet; updateFont treats it as a request to measure.
     */
    protected int fFontHeight = -1;
    /**
     * Initial value comes from the UIManager title font; updateFont replaces it when that default
     * changes.
     */
    protected Font fTitleFont;
    /**
     * Derived by updateFont in the compact look only, and null until then.
     */
    protected Font fCompactFont;
    /**
     * Hit area of the icon at (2, 1) with the icon's size, null without an icon; it drives
     * double-click close and the delayed icon menu.
     */
    protected Rectangle fIconRect;
    protected DTTitleButton fDockButton;
    protected DTTitleButton fMinimizeButton;
    protected DTTitleButton fMaximizeButton;
    protected DTTitleButton fCloseButton;
    protected DTTitleButton fFurlButton;
    /** Order in which we traverse buttons to compute placement, etc. */
    private DTTitleButton[] fButtons;
    /**
     * Fixed at construction; selects the gradient painting and separator border of InternalUI and
     * the taller minimum height.
     */
    protected boolean fSingletonLook;
    /**
     * Fixed at construction; makes getUIClassID choose CompactUI on every platform.
     */
    protected boolean fCompactLook;
    /**
     * Set only through setActAsTab, which also swaps the border and button visibility.
     */
    protected boolean fActAsTab;
    /**
     * Non-null while a left press on the icon waits out the double-click interval; a double-click
     * stops it and sets it to null, which keeps the menu from opening.
     */
    protected Timer fContextDelayTimer;
    /**
     * The press that started the delay; the timer later shows the menu at its location.
     */
    protected MouseEvent fPendingContextEvent;
    /**
     * Used by every paint path that trims the title; see setTrimmer for how null is handled.
     */
    protected StringTrimmer fTrimmer = new SimpleStringTrimmer();

    // Alpha channel pane colors.
    protected static final Color ALPHA_LIGHT_HIGHLIGHT = new Color(1.0f, 1.0f, 1.0f, 0.75f);
    /**
     * Alpha is zero, so this highlight side of the button border draws nothing visible.
     */
    protected static final Color ALPHA_HIGHLIGHT = new Color(0.5f, 0.5f, 0.5f, 0.0f);
    protected static final Color ALPHA_SHADOW = new Color(0.5f, 0.5f, 0.5f, 0.75f);
    protected static final Color ALPHA_DARK_SHADOW = new Color(0.0f, 0.0f, 0.0f, 0.75f);

    /**
     * Gradient colors for MacUI.paint: the middle color sits at 40% of the bar height and the
     * bottom color at the full height, and they swap for unselected inactive tabs.
     */
    public static final Color MAC_ACTIVE_BOTTOM_COLOR = new Color(165, 174, 189);
    public static final Color MAC_ACTIVE_MIDDLE_COLOR = new Color(235, 243, 255);
    public static final Color MAC_INACTIVE_BOTTOM_COLOR = new Color(200, 200, 200);
    public static final Color MAC_INACTIVE_MIDDLE_COLOR = new Color(245, 245, 245);

    // Border is created and shared based on the following parameters

    // Border used for the singleton look
    protected static final Border SINGLETON_BORDER = new SingletonBorder();
    // A frame that acts as a small tab
    protected static final Border TAB_BORDER = new TabBorder();
    // A compact tab has a border around the tab - otherwise looks similar to the above
    protected static final Border COMPACT_TAB_BORDER = new CompactTabBorder();
    /** Border on the Mac. */
    protected static final Border MAC_BORDER = new MacBorder();

    /**
     * One border instance shared by every button that InternalUI and CompactUI create; its
     * translucent colors let it blend over whatever the bar painted below.
     */
    protected static final Border INTERNAL_BUTTON_BORDER = new BasicBorders.ButtonBorder(ALPHA_SHADOW,
                                                                                         ALPHA_DARK_SHADOW,
                                                                                         ALPHA_HIGHLIGHT,
                                                                                         ALPHA_LIGHT_HIGHLIGHT);

    /**
     * Minimum heights: untitled bars (or hidden titles) use 6 and titled bars use 18 or 16
     * depending on fSingletonLook. CompactUI floors at 14 and MacUI at 18, and BasicUI.doLayout
     * never makes a button shorter than 14.
     */
    protected static final int MIN_UNTITLED_HEIGHT = 6;
    protected static final int MIN_SINGLETON_HEIGHT = 18;
    protected static final int MIN_TITLED_HEIGHT = 16;
    protected static final int MIN_COMPACT_HEIGHT = 14;
    protected static final int MIN_BAR_HEIGHT = 18;
    /**
     * Width used by calculateSize when the title is not measured, including every minimum-size
     * request for a frame.
     */
    final static int MIN_BAR_WIDTH = 100;
    protected static final int MIN_BUTTON_HEIGHT = 14;
    protected static final int DRAG_BAR_THICKNESS = 5;
    protected static final Dimension SIZING_MINIMUM = new Dimension(60, MIN_BAR_HEIGHT);
    /**
     * UIManager keys read while painting; the gradient keys are read only when the desktop
     * caption-gradient property is on.
     */
    protected static final String ACTIVE_BACKGROUND = "InternalFrame.activeTitleBackground";
    protected static final String ACTIVE_TEXT = "InternalFrame.activeTitleForeground";
    protected static final String ACTIVE_GRADIENT = "InternalFrame.activeTitleGradient";
    protected static final String INACTIVE_BACKGROUND = "InternalFrame.inactiveTitleBackground";
    protected static final String INACTIVE_TEXT = "InternalFrame.inactiveTitleForeground";
    protected static final String INACTIVE_GRADIENT = "InternalFrame.inactiveTitleGradient";
    protected static final String TITLE_FONT = "InternalFrame.titleFont";
    /**
     * Keys that the static initializer maps to the nested delegate classes.
     */
    protected static final String INTERNAL_UI_CLASS_ID = "InternalTitleBarUI";
    protected static final String COMPACT_UI_CLASS_ID = "CompactTitleBarUI";
    protected static final String MAC_UI_CLASS_ID = "MacTitleBarUI";

    /**
     * Always true here: in tab mode the short title sizes the bar, and the tooltip is hidden when
     * the full title equals the short title.
     */
    private static final boolean SHOW_SHORT_TITLE_WHEN_TAB = true;

    static {
        // Set the default UIs for all looks.
        UIDefaults defaults = UIManager.getDefaults();
        // UIManager.getUI looks up the class name under getUIClassID and calls its static
        // createUI. Registering at class load makes the three IDs known before any constructor
        // calls updateUI.
        defaults.put(INTERNAL_UI_CLASS_ID, "com.mathworks.mwswing.desk.DTTitleBar$InternalUI");
        defaults.put(COMPACT_UI_CLASS_ID, "com.mathworks.mwswing.desk.DTTitleBar$CompactUI");
        defaults.put(MAC_UI_CLASS_ID, "com.mathworks.mwswing.desk.DTTitleBar$MacUI");
    }

    public DTTitleBar() {
        // Singleton, non-compact bar with no buttons.
        this(true, false);
    }

    public DTTitleBar(boolean isSingletonLook, boolean isCompactLook) {
        this(null, null, null, null, isSingletonLook, isCompactLook);
    }

    public DTTitleBar(ActionListener dockListener,
                      ActionListener minimizeListener,
                      ActionListener maximizeListener,
                      ActionListener closeListener) {
        this(dockListener, minimizeListener, maximizeListener, closeListener, false, false);
    }

    public DTTitleBar(ActionListener dockListener,
                      ActionListener minimizeListener,
                      ActionListener maximizeListener,
                      ActionListener closeListener,
                      boolean isSingletonLook, boolean isCompactLook) {
        setName("DesktopTitleBar");
        setLayout(null);
        // Read before updateUI so painting and sizing have a font even before updateFont has
        // measured anything.
        fTitleFont = UIManager.getFont(TITLE_FONT);
        fSingletonLook = isSingletonLook;
        fCompactLook = isCompactLook;
        // The look flags must be set first because getUIClassID reads fCompactLook and
        // InternalUI.installUI reads fSingletonLook. The buttons come after it because every add
        // method calls getUI().createButton.
        updateUI();
        if (dockListener != null) {
            // New bars start in the undocked and unmaximized states (DOCK and MAXIMIZE types);
            // setIsDocked and setIsMaximized switch them later.
            addDockButton(dockListener, false);
        }
        if (minimizeListener != null) {
            addMinimizeButton(minimizeListener);
        }
        if (maximizeListener != null) {
            addMaximizeButton(maximizeListener, false);
        }
        if (closeListener != null) {
            addCloseButton(closeListener);
        }
        // The bar itself implements MouseListener but is handed to a MouseLatch here, and that
        // latch is the listener added.
        addMouseListener(new MouseLatch(this));
    }

    // Creates a title bar with the same singleton and compact look
    static DTTitleBar createSimilar(DTTitleBar orig) {
        // Copies only the two look flags: no buttons, title, icon or trimmer are carried over.
        return new DTTitleBar(orig.fSingletonLook, orig.fCompactLook);
    }

    public BasicUI getUI() {
        // The cast holds because all three registered delegates extend BasicUI; any other delegate
        // installed under these IDs would throw ClassCastException.
        return (BasicUI) ui;
    }

    public String getUIClassID() {
        // The compact look wins over the platform, so a compact bar on the Mac still uses
        // CompactUI, which has its own Mac branch when painting.
        if (fCompactLook) {
            return COMPACT_UI_CLASS_ID;
        }
        if (PlatformInfo.isMacintosh()) {
            return MAC_UI_CLASS_ID;
        }
        return INTERNAL_UI_CLASS_ID;
    }

    public void updateUI() {
        setUI(UIManager.getUI(this));
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        // Created lazily; setIcon and setTitle fire accessibility events only once this exists.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleTitleBar();
        }
        return accessibleContext;
    }

    private DTTitleButton[] getButtons() {
        // Refilled from the fields on every call, so removed buttons show up as null and callers
        // must skip them. The array is reused, so a caller must not keep it across calls. Order
        // close, dock, maximize, minimize, furl is the right-to-left placement order of
        // BasicUI.doLayout.
        if (fButtons == null) {
            fButtons = new DTTitleButton[5];
        }
        fButtons[0] = fCloseButton;
        fButtons[1] = fDockButton;
        fButtons[2] = fMaximizeButton;
        fButtons[3] = fMinimizeButton;
        fButtons[4] = fFurlButton;
        return fButtons;
    }

    // DTTitleButton types: DOCK, UNDOCK, MINIMIZE, MAXIMIZE, RESTORE, CLOSE, DYNAMIC (action).
    private void addDockButton(ActionListener listener, boolean isDocked) {
        // The listener is added to a fixed-type button; the docked state only picks whether it
        // starts as UNDOCK or DOCK.
        if (isDocked) {
            fDockButton = getUI().createButton(this, DTTitleButton.UNDOCK, listener);
        } else {
            fDockButton = getUI().createButton(this, DTTitleButton.DOCK, listener);
        }
        add(fDockButton);
    }

    private void addMinimizeButton(ActionListener listener) {
        // An Action listener becomes the button's action (DYNAMIC) rather than a plain listener.
        final int type = listener instanceof Action ? DTTitleButton.DYNAMIC : DTTitleButton.MINIMIZE;
        fMinimizeButton = getUI().createButton(this, type, listener);
        add(fMinimizeButton);
    }

    private void addMaximizeButton(ActionListener listener, boolean isMaximized) {
        // Example: a plain listener with isMaximized true gives RESTORE, and any Action gives
        // DYNAMIC whatever the state.
        final int type = listener instanceof Action ? DTTitleButton.DYNAMIC : (isMaximized ? DTTitleButton.RESTORE : DTTitleButton.MAXIMIZE);
        fMaximizeButton = getUI().createButton(this, type, listener);
        add(fMaximizeButton);
    }

    private void addCloseButton(ActionListener listener) {
        fCloseButton = getUI().createButton(this, DTTitleButton.CLOSE, listener);
        add(fCloseButton);
    }

    public Icon getIcon() {
        return fIcon;
    }

    public void setIcon(Icon icon) {
        if (fIcon != icon) {
            Icon oldValue = fIcon;
            fIcon = icon;
            // x = 2 matches where InternalUI paints the icon, and y = 1 matches it when the top
            // inset is zero.
            fIconRect = icon == null ? null : new Rectangle(2, 1, icon.getIconWidth(), icon.getIconHeight());
            if (accessibleContext != null) {
                // Listeners get the old and new icons as the visible-data change.
                accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, oldValue, fIcon);
            }
            // Hidden bars skip the repaint; they paint with the new icon once shown.
            if (isShowing()) {
                repaint();
            }
        }
    }

    boolean isOnIcon(int x, int y) {
        return fIconRect != null && fIconRect.contains(x, y);
    }

    public String getTitle() {
        return fTitle;
    }

    public void setTitle(String title) {
        // Reference comparison: an equal but distinct string still resets the cache and tooltip,
        // and only the same instance returns early.
        if (fTitle == title) {
            return;
        }
        // Read before fTitle changes because AccessibleTitleBar.getAccessibleName falls back to
        // the title.
        String oldAccessibleName = (accessibleContext == null) ? null : accessibleContext.getAccessibleName();
        fTitle = title;
        // Forces the next paint to trim the new title again.
        fTrimmedTitle = null;
        // Registers the bar with the ToolTipManager for a non-null title; the text actually shown
        // comes from the getToolTipText override.
        setToolTipText(title);
        if (accessibleContext != null) {
            accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, oldAccessibleName, accessibleContext.getAccessibleName());
        }
        if (isShowing()) {
            // Revalidation is needed because the preferred width depends on the title's width.
            revalidate();
            repaint();
        }
    }

    public String getShortTitle() {
        return fShortTitle;
    }

    public void setShortTitle(String title) {
        if (fShortTitle == title) {
            return;
        }
        fShortTitle = title;
        // Each existing button gets the new short title as its target name; createButton gives it
        // to buttons made later.
        for (DTTitleButton button : getButtons()) {
            if (button != null) {
                button.setTargetName(title);
            }
        }
        // The layout is redone only in tab mode, the only mode where the short title affects size.
        if (isShowing() && fActAsTab) {
            revalidate();
            repaint();
        }
    }

    public StringTrimmer getTrimmer() {
        return fTrimmer;
    }

    /**
     * null restores the default trimmer, but a current SimpleStringTrimmer with direction BACKWARD
     * and start index -1 is kept as is.
     */
    public void setTrimmer(StringTrimmer trimmer) {
        // The cached fTrimmedTitle is not cleared, so a new trimmer takes effect after the next
        // setTitle or layout.
        if (trimmer == null) {
            // Only replace the current trimmer if it isn't already a default one.
            if (!(fTrimmer instanceof SimpleStringTrimmer) || ((SimpleStringTrimmer) fTrimmer).getDirection() != SimpleStringTrimmer.BACKWARD ||
                ((SimpleStringTrimmer) fTrimmer).getStartIndex() != -1) {
                fTrimmer = new SimpleStringTrimmer();
            }
        } else {
            fTrimmer = trimmer;
        }
    }

    public void setActive(boolean isActive) {
        // Each button mirrors the active state so its appearance follows the bar.
        if (fIsActive != isActive) {
            fIsActive = isActive;
            for (DTTitleButton button : getButtons()) {
                if (button != null) {
                    button.setActive(isActive);
                }
            }
            if (isShowing()) {
                repaint();
            }
        }
    }

    public boolean isActive() {
        return fIsActive;
    }

    public void setIsSelectedTab(boolean isSelected) {
        if (fIsSelectedTab != isSelected) {
            fIsSelectedTab = isSelected;
            // Outside tab mode the flag is only stored; setActAsTab applies it later through
            // updateButtonVisibility.
            if (fActAsTab) {
                updateButtonVisibility();
                revalidate();
                repaint();
            }
        }
    }

    public boolean isSelected() {
        return fIsSelectedTab;
    }

    public void setTitleShowing(boolean isShowing) {
        if (fIsTitleShowing != isShowing) {
            fIsTitleShowing = isShowing;
            // Hiding the title also hides every button, because showButtons requires
            // fIsTitleShowing.
            updateButtonVisibility();
            revalidate();
            repaint();

            if (fActAsTab) {
                // In tab mode the enclosing DTTabbedPane is relaid out too, since its tab strip
                // depends on this bar's size.
                DTTabbedPane tabs = (DTTabbedPane) SwingUtilities.getAncestorOfClass(DTTabbedPane.class, this);
                if (tabs != null) {
                    tabs.revalidate();
                    tabs.repaint();
                }
            }
        }
    }

    public boolean isTitleShowing() {
        return fIsTitleShowing;
    }

    void setActAsTab(boolean isActingAsTab) {
        if (fActAsTab != isActingAsTab) {
            // The current delegate supplies the border: InternalUI swaps TAB_BORDER and
            // SINGLETON_BORDER, CompactUI swaps COMPACT_TAB_BORDER and an empty border, MacUI
            // swaps TAB_BORDER and MAC_BORDER. Either replaces any border set by installUI.
            fActAsTab = isActingAsTab;
            final BasicUI currentUI = getUI();
            setBorder(isActingAsTab ? currentUI.createTabBorder() : currentUI.createBorder());
            updateButtonVisibility();
            revalidate();
            repaint();
        }
    }

    private boolean hasTitle() {
        // Frames need fTitle and tabs need fShortTitle; for example, a tab with a full title but a
        // null short title counts as untitled.
        return (!fActAsTab && fTitle != null) || (fActAsTab && fShortTitle != null);
    }

    private boolean showButtons() {
        // True for frames whose title is showing, and for tabs only when they are also the
        // selected tab.
        return fIsTitleShowing && (!fActAsTab || fIsSelectedTab);
    }

    private void updateButtonVisibility() {
        // Computed once and applied to every existing button; createButton applies the same rule
        // to new ones.
        final boolean visible = showButtons();

        for (DTTitleButton button : getButtons()) {
            if (button != null) {
                button.setVisible(visible);
            }
        }
    }

    public void setIsDocked(boolean isDocked) {
        // Only the type of the existing button changes; without a dock listener nothing happens.
        if (fDockButton != null) {
            fDockButton.setType(isDocked ? DTTitleButton.UNDOCK : DTTitleButton.DOCK);
        }
    }

    public void setIsMaximized(boolean isMaximized) {
        if (fMaximizeButton != null) {
            fMaximizeButton.setType(isMaximized ? DTTitleButton.RESTORE : DTTitleButton.MAXIMIZE);
        }
    }

    public void setDockListener(ActionListener listener, boolean isDocked) {
        // The old button is removed and a new one made for any non-null listener, so the relayout
        // happens whenever a listener is given or an existing button is dropped.
        DTTitleButton oldButton = fDockButton;
        if (fDockButton != null) {
            remove(fDockButton);
        }
        if (listener == null) {
            fDockButton = null;
        } else {
            addDockButton(listener, isDocked);
        }
        if (oldButton != fDockButton) {
            revalidate();
            repaint();
        }
    }

    /**
     * Same pattern as setDockListener; an Action listener gives an action-style button (DYNAMIC).
     */
    public void setMinimizeListener(ActionListener listener) {
        DTTitleButton oldButton = fMinimizeButton;
        if (fMinimizeButton != null) {
            remove(fMinimizeButton);
        }
        if (listener == null) {
            fMinimizeButton = null;
        } else {
            addMinimizeButton(listener);
        }
        if (oldButton != fMinimizeButton) {
            revalidate();
            repaint();
        }
    }

    /**
     * Same pattern; unless the listener is an Action, isMaximized picks the RESTORE or the
     * MAXIMIZE type.
     */
    public void setMaximizeListener(ActionListener listener, boolean isMaximized) {
        // A null listener removes the button; any other listener builds a fresh button, even if
        // the previous one used the same listener.
        DTTitleButton oldButton = fMaximizeButton;

        if (fMaximizeButton != null) {
            remove(fMaximizeButton);
        }
        if (listener == null) {
            fMaximizeButton = null;
        } else {
            addMaximizeButton(listener, isMaximized);
        }
        if (oldButton != fMaximizeButton) {
            revalidate();
            repaint();
        }
    }

    public void setCloseListener(ActionListener listener) {
        // Same replace-and-relayout pattern as the other listener setters, with a CLOSE button.
        DTTitleButton oldButton = fCloseButton;

        if (fCloseButton != null) {
            remove(fCloseButton);
        }
        if (listener == null) {
            fCloseButton = null;
        } else {
            addCloseButton(listener);
        }
        if (oldButton != fCloseButton) {
            revalidate();
            repaint();
        }
    }

    void setFurlAction(Action action) {
        // Unlike the listener setters, an existing furl button is reused by swapping its Action,
        // so no relayout follows in that case. The furl button has no entry in the context menu.
        DTTitleButton oldButton = fFurlButton;
        if (action != null) {
            if (fFurlButton == null) {
                fFurlButton = getUI().createButton(this, DTTitleButton.DYNAMIC, action);
                add(fFurlButton);
            } else {
                fFurlButton.setAction(action);
            }
        } else {
            if (fFurlButton != null) {
                remove(fFurlButton);
                fFurlButton = null;
            }
        }
        if (oldButton != fFurlButton) {
            revalidate();
            repaint();
        }
    }

    @Override
    public String getToolTipText() {
        if (!fActAsTab) {
            // For frames the tooltip shows when trimming changed the title (a different reference)
            // or when the title is hidden. Before the first paint fTrimmedTitle is null, so no
            // tooltip shows unless the title is hidden.
            return (fTrimmedTitle != null && fTrimmedTitle != fTitle) || !fIsTitleShowing ? fTitle : null;
        } else {
            // For tabs the tooltip is hidden when there is no title, or when the title is showing
            // and equals the short title already drawn; otherwise the full title shows.
            return fTitle == null || (SHOW_SHORT_TITLE_WHEN_TAB && fIsTitleShowing && fTitle.equals(fShortTitle)) ? null : fTitle;
        }
    }

    private FontMetrics getTitleFontMetrics() {
        // Returns null before the bar is displayable, and calculateSize then leaves the title
        // width out.
        if (!isDisplayable()) return null;
        final Font font = (fCompactLook ? fCompactFont : fTitleFont);
        return getFontMetrics(font);
    }

    @Override
    public void doLayout() {
        // The delegate sets the title limits first; clearing the cache afterward makes the next
        // paint trim to the new width.
        getUI().doLayout(this);
        fTrimmedTitle = null;
    }

    public void mousePressed(MouseEvent evt) {
        // A left double-click cancels any pending icon menu, then closes the frame when on the
        // icon and maximizes or restores it elsewhere. The button's listener is called directly
        // with a synthesized event that carries the button's command and the mouse modifiers.
        if (evt.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(evt)) {
            if (fContextDelayTimer != null) {
                fContextDelayTimer.stop();
                fContextDelayTimer = null;
            }
            final boolean onIcon = fIconRect != null && isOnIcon(evt.getX(), evt.getY());
            if (onIcon) {
                // Without the matching button the double-click does nothing and is not consumed.
                if (fCloseButton != null) {
                    ActionEvent event = new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, fCloseButton.getActionCommand(), evt.getModifiers());
                    fCloseButton.getActionListener().actionPerformed(event);
                    evt.consume();
                }
            } else {
                if (fMaximizeButton != null) {
                    ActionEvent event = new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, fMaximizeButton.getActionCommand(), evt.getModifiers());
                    fMaximizeButton.getActionListener().actionPerformed(event);
                    evt.consume();
                }
            }
        } else {
            // Single presses are also checked here because the popup trigger fires on press on
            // some platforms and on release on others.
            checkContextTriggers(evt);
        }
    }

    public void mouseReleased(MouseEvent event) {
        checkContextTriggers(event);
    }

    void checkContextTriggers(final MouseEvent event) {
        // A popup trigger inside the bar opens the menu at once. A plain left press or release on
        // the icon instead schedules the menu after the double-click interval.
        if (event.isPopupTrigger()) {
            if (contains(event.getX(), event.getY())) {
                showContextMenu(event);
                event.consume();
            }
        } else if (SwingUtilities.isLeftMouseButton(event) && fIconRect != null && fIconRect.contains(event.getX(), event.getY())) {
            final Timer delayTimer = new Timer(MJUtilities.getDoubleClickInterval(), new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The menu is shown only while a delay timer is still recorded;
                    // fContextDelayTimer is not reset after it fires.
                    if (fContextDelayTimer != null) {
                        showContextMenu(fPendingContextEvent);
                    }
                }
            });

            fPendingContextEvent = event;
            // Consume during the time-out.
            delayTimer.setRepeats(false);
            delayTimer.start();
            fContextDelayTimer = delayTimer;
            event.consume();
        }
    }

    public void mouseClicked(MouseEvent evt) {
        // Nothing to do at the moment.
    }

    public void mouseEntered(MouseEvent evt) {
        // Nothing to do at the moment.
    }

    public void mouseExited(MouseEvent evt) {
        // Nothing to do at the moment.
    }

    private void showContextMenu(MouseEvent evt) {
        // The menu is positioned relative to the event source, and showing a popup needs that
        // invoker on screen, hence the early return.
        Component c = (Component) evt.getSource();
        if (!c.isShowing()) {
            return;
        }

        MJPopupMenu contextMenu = new MJPopupMenu();
        contextMenu.setCleanupUponClose(true);

        // Items follow the buttons in the order minimize, maximize, dock, close. Action-based
        // buttons (type DYNAMIC) use the Action's small icon, which may be null.
        if (fMinimizeButton != null) {
            // Fixed icons come from Desktop; a DYNAMIC button backed by an Action uses the
            // Action's SMALL_ICON instead.
            Icon icon = Desktop.MINIMIZE_ICON;
            if (fMinimizeButton.getType() == DTTitleButton.DYNAMIC && fMinimizeButton.getActionListener() instanceof Action) {
                icon = (Icon) ((Action) fMinimizeButton.getActionListener()).getValue(Action.SMALL_ICON);
            }
            JMenuItem item = createMenuItemFromButton(fMinimizeButton, icon);
            contextMenu.add(item);
        }

        if (fMaximizeButton != null) {
            Icon icon = Desktop.MAXIMIZE_ICON;
            if (fMaximizeButton.getType() == DTTitleButton.DYNAMIC && fMaximizeButton.getActionListener() instanceof Action) {
                icon = (Icon) ((Action) fMaximizeButton.getActionListener()).getValue(Action.SMALL_ICON);
            } else if (fMaximizeButton.getType() == DTTitleButton.RESTORE) {
                icon = Desktop.RESTORE_ICON;
            }
            JMenuItem item = createMenuItemFromButton(fMaximizeButton, icon);
            contextMenu.add(item);
        }

        if (fDockButton != null) {
            Icon icon;
            // Any dock button type other than DOCK gets the undock icon.
            if (fDockButton.getType() == DTTitleButton.DOCK) {
                icon = Desktop.DOCK_ICON;
            } else {
                icon = Desktop.UNDOCK_ICON;
            }

            JMenuItem item = createMenuItemFromButton(fDockButton, icon);
            contextMenu.add(item);
        }

        if (fCloseButton != null) {
            JMenuItem item = createMenuItemFromButton(fCloseButton, Desktop.CLOSE_ICON);
            contextMenu.add(item);
        }

        // Let every ancestor contribute to the menu (if possible).
        Component parent = getParent();
        // Walks every ancestor up to the root, nearest first, and lets each DTMenuContributor add
        // items after the button items.
        while (parent != null) {
            if (parent instanceof DTMenuContributor) {
                ((DTMenuContributor) parent).contributeToMenu(contextMenu, evt);
            }
            parent = parent.getParent();
        }

        // An empty menu is never shown, for example on a bar without buttons whose ancestors add
        // nothing.
        if (contextMenu.getComponentCount() > 0) {
            contextMenu.show(c, evt.getX(), evt.getY());
        }
    }

    private JMenuItem createMenuItemFromButton(JButton button, Icon icon) {
        // Uses the button's tooltip as the label and its listener and command, so choosing the
        // item acts like clicking the button. The cast requires a DTTitleButton.
        MJMenuItem item = new MJMenuItem(button.getToolTipText());
        item.addActionListener(((DTTitleButton) button).getActionListener());
        item.setActionCommand(button.getActionCommand());
        item.setIcon(icon);
        return item;
    }

    //============================================================================
    // Discrete Title Bar UIs
    //============================================================================

    public static class BasicUI extends ComponentUI {

        /**
         * Houses the logic required to construct the appropriate button,
         * regardless of UI.
         */
        DTTitleButton createButton(DTTitleBar titleBar, int buttonType, ActionListener actionListener) {
            // A DYNAMIC button is built from the listener, which must then be an Action. Other
            // types get the short title as target name and the listener added. Every new button
            // starts with the bar's active state and current button visibility.
            DTTitleButton button;
            // DYNAMIC buttons are built from the listener cast to Action, so a DYNAMIC request
            // with a plain listener throws ClassCastException.
            if (buttonType == DTTitleButton.DYNAMIC) {
                button = new DTTitleButton((Action) actionListener);
            } else {
                button = new DTTitleButton(buttonType, titleBar.fShortTitle);
                button.addActionListener(actionListener);
            }
            button.setActive(titleBar.fIsActive);
            // A button added while buttons are hidden (title hidden, or an unselected tab) starts
            // hidden as well.
            button.setVisible(titleBar.showButtons());
            return button;
        }

        Border createBorder() {
            // The base delegate and CompactUI use no frame border; InternalUI and MacUI override
            // this.
            return BorderFactory.createEmptyBorder();
        }

        Border createTabBorder() {
            return BorderFactory.createEmptyBorder();
        }

        public Dimension getMinimumSize(JComponent c) {
            return calculateSize(c, true);
        }

        public Dimension getPreferredSize(JComponent c) {
            return calculateSize(c, false);
        }

        /**
         * Example: a frame with insets 0, a 120-pixel title, no icon and two 16-pixel buttons
         * prefers 120 + 6 + 32 + 4 = 162 wide, while its minimum width stays 100 because the title
         * is ignored. With a font height of 15, the height is max(15 - 2, 16) = 16 plus insets.
         */
        protected Dimension calculateSize(JComponent c, boolean preferMinimumTitle) {
            DTTitleBar titleBar = (DTTitleBar) c;
            Insets insets = titleBar.getInsets();
            int minimumWidth = MIN_BAR_WIDTH;
            int minTitleHeight = 0;
            int totalButtonWidth = 0;
            int buttonCount = 0;


            if (titleBar.hasTitle() && titleBar.isTitleShowing()) {
                // The font is refreshed before reading fFontHeight and the metrics below.
                updateFont(titleBar);

                FontMetrics fm = titleBar.getTitleFontMetrics();
                // The minimum size of a frame ignores the title; tabs always fit their title.
                if (fm != null && (!preferMinimumTitle || titleBar.fActAsTab)) {
                    // Tabs measure their short title when one exists; frames measure the full
                    // title.
                    String title = (SHOW_SHORT_TITLE_WHEN_TAB && titleBar.fActAsTab && titleBar.fShortTitle != null) ?
                                    titleBar.fShortTitle : titleBar.fTitle;
                    minimumWidth = insets.left + insets.right + fm.stringWidth(title) + 6; // 6 for internal inset

                    if (titleBar.fIcon != null) {
                        minimumWidth += titleBar.fIcon.getIconWidth() + 2;
                    }
                    // Unselected tabs hide their buttons, so they only add 6 pixels of trailing
                    // space instead of button widths.
                    if (titleBar.fActAsTab && !titleBar.fIsSelectedTab) {
                        if (titleBar.fActAsTab) {
                            minimumWidth += 6;  // Small amount of trailing space.
                        }
                    } else {
                        for (DTTitleButton button : titleBar.getButtons()) {
                            if (button != null) {
                                totalButtonWidth += button.getPreferredSize().width;
                                buttonCount++;
                            }
                        }
                        // The 4-pixel gap between the title and the buttons is added only when at
                        // least one button exists.
                        if (buttonCount > 0) {
                            // Add inset between button area and title.
                            totalButtonWidth += 4;
                        }
                        minimumWidth += totalButtonWidth;
                    }
                }
                // If updateFont could not measure yet, fFontHeight is still -1, giving -3, which
                // the minimum below replaces.
                minTitleHeight = titleBar.fFontHeight - 2;
                int minHeight = titleBar.fSingletonLook ? MIN_SINGLETON_HEIGHT : MIN_TITLED_HEIGHT;
                if (minTitleHeight < minHeight) {
                    minTitleHeight = minHeight;
                }
            } else {
                // Without a visible title the bar is 6 high; untitled tabs may shrink to zero
                // width, while frames keep 100.
                minTitleHeight = MIN_UNTITLED_HEIGHT;
                if (titleBar.fActAsTab) {
                    minimumWidth = 0;
                }
            }

            minTitleHeight += (insets.top + insets.bottom);

            // The icon floor ignores the insets: a 16-pixel icon needs at least 19 in total.
            if (titleBar.fIcon != null && titleBar.isTitleShowing()) {
                if (minTitleHeight < (titleBar.fIcon.getIconHeight() + 3)) {
                    minTitleHeight = titleBar.fIcon.getIconHeight() + 3;
                }
            }

            return new Dimension(minimumWidth, minTitleHeight);
        }

        void doLayout(DTTitleBar titleBar) {
            Dimension size = titleBar.getSize();
            Insets insets = titleBar.getInsets();
            // Example: a 20-high bar gives 16-high buttons, and a 16-high bar gives 12, raised to
            // 14, so buttons can then overhang the bar.
            int buttonHeight = size.height - 4;  // 2 inset from top and bottom (gives some space)
            int previousX = size.width - 2; // Initial edge

            if (buttonHeight < MIN_BUTTON_HEIGHT) {
                buttonHeight = MIN_BUTTON_HEIGHT;
            }

            // Centers the button, then lifts it by half the bottom inset: height 20, buttons 16
            // and bottom inset 2 give y = 2 - 1 = 1.
            int buttonY = (size.height - buttonHeight) / 2 - insets.bottom / 2;
            int visibleButtonCount = 0;


            // Buttons fill leftward from width - 2: close rightmost, then dock, maximize,
            // minimize, furl. Hidden or absent buttons take no space.
            for (DTTitleButton button : titleBar.getButtons()) {
                if (button != null && button.isVisible()) {
                    int buttonWidth = button.getPreferredSize().width;

                    previousX -= buttonWidth;    // Fill from right to left
                    button.setBounds(previousX, buttonY, buttonWidth, buttonHeight);

                    visibleButtonCount++;
                }
            }

            // The title may run to one pixel left of the leftmost visible button, or to width - 3
            // when none is visible.
            if (visibleButtonCount > 0) {
                // Ensure no overlap with buttons and an extra pixel for nicer look.
                titleBar.fTitleUpperLimit = previousX - 1;
            } else {
                // Nothing showing, just go with room right up to end
                titleBar.fTitleUpperLimit = size.width - 3;
            }
        }

        void updateFont(DTTitleBar titleBar) {
            final Font font = UIManager.getFont(TITLE_FONT);

            // Nothing is measured until the bar is displayable; after that the font is measured
            // again only when fFontHeight is still -1 or the UIManager font has changed.
            if (titleBar.isDisplayable() && (titleBar.fFontHeight == -1 || !font.equals(titleBar.fTitleFont))) {
                titleBar.fTitleFont = font;
                if (titleBar.fCompactLook) {
                    int style = font.getStyle();
                    // The compact font is italic except under a Japanese default locale, which
                    // keeps the base style.
                    if (!Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
                        style = Font.ITALIC;
                    }
                    // Two points smaller with a floor of 8: 11 becomes 9, and 9 becomes 7, raised
                    // to 8.
                    int size = font.getSize() - 2;
                    if (size < 8) {
                        size = 8;
                    }
                    titleBar.fCompactFont = font.deriveFont(style, (float) size);
                }
                // Measures the compact font in the compact look and the title font otherwise.
                titleBar.fFontHeight = titleBar.getTitleFontMetrics().getHeight();
            }
        }

        int drawTitleString(DTTitleBar titleBar, Graphics g, FontMetrics fm, int x, int y) {
            String str;

            // Tabs draw the short title untrimmed; frames trim the full title to the room between
            // x and fTitleUpperLimit and cache the result.
            if (titleBar.fActAsTab) {
                str = titleBar.fShortTitle; // Tabs show the untrimmed short title.
            } else {
                if (titleBar.fTrimmedTitle == null) {
                    int maxWidth = titleBar.fTitleUpperLimit - x;
                    // Example: an upper limit of 150 with the text starting at x = 23 allows 127
                    // pixels.
                    titleBar.fTrimmedTitle = titleBar.fTrimmer.shortenString(titleBar.fTitle, fm, maxWidth);
                }
                str = titleBar.fTrimmedTitle;
            }

            // Draw anti-aliased when such hints are available, restoring the previous hints afterwards.
            int stringWidth = fm.stringWidth(str);
            RenderingHints oldHints = null;

            Graphics2D g2 = (Graphics2D) g;

            // Hints may be unavailable (null); when added, the old hints are restored so later
            // painting with the same Graphics is unaffected.
            RenderingHints antialiasHints = GraphicsUtils.getAntialiasingRenderingHints();
            if (antialiasHints != null) {
                oldHints = g2.getRenderingHints();
                g2.addRenderingHints(antialiasHints);
            }
            g.drawString(str, x, y);
            if (oldHints != null) {
                g2.setRenderingHints(oldHints);
            }
            // Returns the width of the drawn string so the caller can advance past it.
            return stringWidth;
        }

        void drawEnds(Graphics g, DTTitleBar titleBar) {
            Insets insets = titleBar.getInsets();
            final int top = insets.top;
            final int height = titleBar.getHeight();
            final int width = titleBar.getWidth();

            // Translucent edges: a light line down the full left edge, and a dark line down the
            // right edge starting below the top inset.
            g.setColor(new Color(255, 255, 255, 127));
            g.drawLine(0, 0, 0, height);
            g.setColor(new Color(0, 0, 0, 47));
            g.drawLine(width - 1, top, width - 1, height - 1);
        }

    }

    public static class InternalUI extends BasicUI {
        /**
         * Creates the UI for the title bar.
         */
        public static ComponentUI createUI(JComponent c) {
            return new InternalUI();
        }

        @Override public void installUI(JComponent c) {
            // The separator border is installed only for the singleton look; otherwise the bar's
            // existing border is left as it is.
            DTTitleBar titleBar = (DTTitleBar) c;
            if (titleBar.fSingletonLook) {
                c.setBorder(createBorder());
            }
        }

        @Override DTTitleButton createButton(DTTitleBar titleBar, int buttonType, ActionListener actionListener) {
            // Internal buttons are fly-over, fully transparent and non-opaque with the shared
            // translucent border; updateIcons runs last, after these settings.
            DTTitleButton button = super.createButton(titleBar, buttonType, actionListener);
            button.setFlyOverAppearance(true);
            button.setBackground(new Color(0, 0, 0, 0));
            button.setOpaque(false);
            button.setBorder(INTERNAL_BUTTON_BORDER);
            button.updateIcons();
            return button;
        }

        @Override Border createBorder() {
            return SINGLETON_BORDER;
        }

        @Override Border createTabBorder() {
            return TAB_BORDER;
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            DTTitleBar titleBar = (DTTitleBar) c;
            Insets in = c.getInsets();
            int width = c.getWidth();
            int height = c.getHeight();
            // The drawing starts at x = 2, matching fIconRect.
            int x = 2;
            int y = in.top;

            // From here on, height is the painted area below the top inset.
            height -= y;

            Color textColor;

            if (titleBar.fSingletonLook) {
                if (titleBar.fIsActive) {
                    // Active singleton text uses the UI active-title color, except under the look
                    // and feel tested by PlafUtils.isPlasticLookAndFeel or Windows XP color scheme
                    // 2, where it is white.
                    if (!PlafUtils.isPlasticLookAndFeel() && !(PlatformInfo.isWindowsXPAppearance() && PlatformInfo.getWindowsColorScheme() == 2)) {
                        textColor = UIManager.getColor(ACTIVE_TEXT);
                    } else {
                        textColor = Color.white;
                    }
                } else {
                    textColor = UIManager.getColor("textInactiveText").darker();
                }
                Color topColor = getTopColor(titleBar.fIsActive);
                Color bottomColor = getBottomColor(titleBar.fIsActive);
                // Unselected tabs reverse the gradient and brighten the text; in high contrast
                // they keep the gradient and use gray text instead.
                if (titleBar.fActAsTab && !titleBar.fIsSelectedTab) {
                    if (MJUtilities.isHighContrast()) {
                        textColor = Color.gray;
                    } else {
                        Color color = topColor;
                        topColor = bottomColor;
                        bottomColor = color;
                        textColor = textColor.brighter();
                    }
                }
                // A cyclic vertical gradient from the top color at the top inset to the bottom
                // color at the full component height.
                GradientPaint paint = new GradientPaint(0, y, topColor, 0, c.getHeight(), bottomColor, true);
                Graphics2D g2 = (Graphics2D) g;
                Paint old = g2.getPaint();
                g2.setPaint(paint);
                g2.fillRect(0, y, width, height);
                g2.setPaint(old);
            } else {
                textColor = UIManager.getColor(titleBar.fIsActive ? ACTIVE_TEXT : INACTIVE_TEXT);
                Color topColor = UIManager.getColor(titleBar.fIsActive ? ACTIVE_BACKGROUND : INACTIVE_BACKGROUND);

                // Non-singleton bars get a flat fill. With caption gradients on, the fill is the
                // channel average of background and gradient colors, for example (0,84,227) and
                // (60,150,255) give (30,117,241). Otherwise active bars off the Mac are faded.
                if ((Boolean) LookAndFeel.getDesktopPropertyValue("win.frame.captionGradientsOn", Boolean.FALSE)) {
                    // Blend the background with its gradient color.
                    Color bottomColor = UIManager.getColor(titleBar.fIsActive ? ACTIVE_GRADIENT : INACTIVE_GRADIENT);
                    topColor = new Color((topColor.getRed() + bottomColor.getRed()) / 2,
                                         (topColor.getGreen() + bottomColor.getGreen()) / 2,
                                         (topColor.getBlue() + bottomColor.getBlue()) / 2);
                } else if (titleBar.fIsActive && !PlatformInfo.isMacintosh()) {
                    topColor = DTUtilities.fade(topColor);
                }

                g.setColor(topColor);
                g.fillRect(0, y, width, height);
            }

            if (titleBar.isTitleShowing()) {
                FontMetrics fm;

                if (titleBar.fIcon != null) {
                    // The icon sits one pixel below the top inset, and the title starts 2 pixels
                    // after it.
                    titleBar.fIcon.paintIcon(c, g, x, y + 1);
                    x += titleBar.fIcon.getIconWidth() + 2;
                }

                if (titleBar.hasTitle()) {
                    Font oldFont = g.getFont();
                    updateFont(titleBar);
                    g.setFont(titleBar.fTitleFont);
                    g.setColor(textColor);
                    fm = g.getFontMetrics();
                    // Centers the text vertically, one pixel high: area 18, metrics height 15,
                    // leading 1 and ascent 12 give 3/2 + 1 + 12 - 1 = 13.
                    int baseline = (height - fm.getHeight()) / 2 + fm.getLeading() + fm.getAscent() - 1;
                    // A 3-pixel gap before the text; drawTitleString trims the title to what
                    // remains up to the upper limit.
                    x += 3; // 1 for buffer
                    int stringWidth = drawTitleString(titleBar, g, fm, x, y + baseline);
                    x += stringWidth + 4;
                    // Restores the caller's font so the border and later painting are unaffected.
                    g.setFont(oldFont);
                }
            }

            drawEnds(g, titleBar);
        }

        /**
         * Active: the active background stays as it is when its saturation is above 0.5 or its
         * brightness below 0.65, and is intensified otherwise. Inactive: the "control" color at
         * 85% brightness, for example 0.8 becomes 0.68.
         */
        static Color getBottomColor(boolean isActive) {
            float bright;
            Color bottomColor;

            if (isActive) {
                bottomColor = UIManager.getColor(ACTIVE_BACKGROUND);
                float[] components = Color.RGBtoHSB(bottomColor.getRed(), bottomColor.getGreen(), bottomColor.getBlue(), null);

                if (components[1] > 0.5f || components[2] < 0.65) {
                    // Too saturated or too dark colors are used as they are.
                } else {
                    bottomColor = DTUtilities.intensify(bottomColor);
                }
            } else {
                bottomColor = UIManager.getColor("control");
                float[] components = Color.RGBtoHSB(bottomColor.getRed(), bottomColor.getGreen(), bottomColor.getBlue(), null);
                bright = 0.85f;
                components[2] *= bright;
                bottomColor = Color.getHSBColor(components[0], components[1], components[2]);
            }
            return bottomColor;
        }

        /**
         * Active: the same saturation and brightness test fades strong or dark backgrounds and
         * keeps pale ones. Inactive: "control" at 125% brightness capped at 1, for example 0.9
         * becomes 1.125 and then 1.
         */
        static Color getTopColor(boolean isActive) {
            float bright;
            Color topColor;
            if (isActive) {
                topColor = UIManager.getColor(ACTIVE_BACKGROUND);
                float[] components = Color.RGBtoHSB(topColor.getRed(), topColor.getGreen(), topColor.getBlue(), null);

                if (components[1] > 0.5f || components[2] < 0.65) {
                    // Fade colors that are too saturated or too dark.
                    topColor = DTUtilities.fade(topColor);
                }
            } else {
                topColor = UIManager.getColor("control");
                float[] components = Color.RGBtoHSB(topColor.getRed(), topColor.getGreen(), topColor.getBlue(), null);
                bright = 1.25f;
                components[2] *= bright;
                if (components[2] > 1) {
                    components[2] = 1;
                }
                topColor = Color.getHSBColor(components[0], components[1], components[2]);
            }
            return topColor;
        }

    }

    //============================================================================
    // Compact UI
    //============================================================================

    public static class CompactUI extends BasicUI {
        /**
         * Creates the UI for the compact title bar.
         */
        public static ComponentUI createUI(JComponent c) {
            return new CompactUI();
        }

        @Override DTTitleButton createButton(DTTitleBar titleBar, int buttonType, ActionListener actionListener) {
            // Same settings as InternalUI buttons plus setParentUsesActiveColor(false).
            DTTitleButton button = super.createButton(titleBar, buttonType, actionListener);

            button.setParentUsesActiveColor(false);
            button.setFlyOverAppearance(true);
            button.setBackground(new Color(0, 0, 0, 0));
            button.setOpaque(false);
            button.setBorder(INTERNAL_BUTTON_BORDER);
            button.updateIcons();


            return button;
        }

        @Override public Border createTabBorder() {
            return COMPACT_TAB_BORDER;
        }

        @Override protected Dimension calculateSize(JComponent c, boolean preferTitle) {
            // The base width is kept; only the height is replaced when a title is showing.
            Dimension minimumSize = super.calculateSize(c, preferTitle);
            DTTitleBar titleBar = (DTTitleBar) c;

            if (titleBar.hasTitle() && titleBar.isTitleShowing()) {
                Insets insets = c.getInsets();
                // Height is the insets plus the compact font height plus 1, one more on Linux, at
                // least 14. Example: insets 2 and 1 with font height 12 give 16, or 17 on Linux.
                minimumSize.height = insets.top + insets.bottom + titleBar.fFontHeight + 1;
                if (PlatformInfo.isLinux()) {
                    ++minimumSize.height;
                }

                if (minimumSize.height < MIN_COMPACT_HEIGHT) {
                    minimumSize.height = MIN_COMPACT_HEIGHT;
                }

            }
            return minimumSize;
        }

        @Override public void paint(Graphics g, JComponent c) {
            DTTitleBar titleBar = (DTTitleBar) c;
            Insets in = c.getInsets();
            int width = c.getWidth();
            int height = c.getHeight();
            int x = 2;
            int y = in.top;

            height -= y;

            Color textColor;
            // A flat "control" fill, darkened slightly for unselected tabs.
            Color activeColor = UIManager.getColor("control");

            if (titleBar.fActAsTab && !titleBar.fIsSelectedTab) {
                // Unselected tabs are painted darker.
                activeColor = darkenSlightly(activeColor);
            }

            g.setColor(activeColor);
            g.fillRect(0, y, width, height);

            // The grip is 6 thick on the Mac and MJGrip's preferred thickness elsewhere.
            int gripThickness = PlatformInfo.isMacintosh() ? 6 : MJGrip.getPreferredThickness();

            if (titleBar.hasTitle() && titleBar.isTitleShowing()) {
                FontMetrics fm;
                Font f = g.getFont();
                updateFont(titleBar);
                g.setFont(titleBar.fCompactFont);
                if (titleBar.fIsActive) {
                    textColor = Color.black;
                } else {
                    textColor = UIManager.getColor("textInactiveText");
                }

                if (titleBar.fActAsTab && !titleBar.fIsSelectedTab) {
                    // Unselected tabs are painted darker.
                    textColor = darkenSlightly(textColor);
                }
                g.setColor(textColor);
                fm = g.getFontMetrics();
                // Unlike InternalUI, this baseline has no one-pixel lift.
                int baseline = (height - fm.getHeight()) / 2 + fm.getLeading() + fm.getAscent();

                // Off the Mac the title is drawn at the left and a grip fills the space to its
                // right; on the Mac the title is centered with a grip to its left.
                if (!PlatformInfo.isMacintosh()) {
                    x++; // 1 for buffer
                    int stringWidth = drawTitleString(titleBar, g, fm, x, baseline + y);
                    x += stringWidth + 4;
                } else {
                    // Center current title first, taking care to not invade border at all.
                    if (titleBar.fTrimmedTitle == null) {
                        // fTitleLowerLimit is written only by MacUI.doLayout, so here it holds
                        // zero unless another layout set it.
                        int maxWidth = titleBar.fTitleUpperLimit - titleBar.fTitleLowerLimit - 4; // Leave buffer.
                        titleBar.fTrimmedTitle = titleBar.fTrimmer.shortenString(titleBar.fTitle, fm, maxWidth);
                    }
                    int stringWidth = fm.stringWidth(titleBar.fTrimmedTitle);
                    int startX = (width - stringWidth) / 2;


                    // Reference equality means trimming left the title whole; a whole title is
                    // centered but kept at least 4 pixels past the lower limit, and a trimmed one
                    // starts there.
                    if (titleBar.fTitle == titleBar.fTrimmedTitle) {
                        // Just centered string is ok, but not if goes into the drag grip area.
                        if (startX < titleBar.fTitleLowerLimit + 4) {
                            startX = titleBar.fTitleLowerLimit + 4;
                        }
                    } else {
                        // Must be at beginning.
                        startX = titleBar.fTitleLowerLimit + 4;
                    }

                    // Example: width 300 with a 100-pixel title gives startX 100, so with x = 2
                    // the left grip is 94 wide; it is painted only when wider than the grip
                    // thickness and the title is non-null.
                    int gripAreaWidth = startX - x - 4; // Leave buffer

                    int safeX = x;
                    // Paint drag grip first (if enough room).
                    int gripY = y + (height - gripThickness) / 2 + 1;
                    if (gripAreaWidth > gripThickness) {
                        if (titleBar.fTitle != null) {
                            MJGrip.paint(g, safeX, gripY, gripAreaWidth, gripThickness);
                        }
                    }

                    x = startX;
                    g.drawString(titleBar.fTrimmedTitle, x, baseline + y);
                    x += stringWidth + 4;

                }

                g.setFont(f);
            }

            // Frames and selected tabs with a title get a grip in the remaining space, up to the
            // upper limit when the title shows and to the bar's width otherwise.
            if (titleBar.fTitle != null && (!titleBar.fActAsTab || titleBar.fIsSelectedTab)) {
                // Paint drag grip in remaining space, when a frame (always) or a tab (only if selected).

                int gripAreaWidth = titleBar.isTitleShowing() ? titleBar.fTitleUpperLimit - x - 2 : width - x - 2; // Leave buffer
                if (gripAreaWidth > gripThickness) {
                    int gripY = y + (height - gripThickness) / 2 + 1;
                    // The grip is kept at least 2 pixels from the top, and its thickness is cut so
                    // it ends at the bottom of the area.
                    if (gripY < 2) {
                        gripY = 2;
                    }
                    MJGrip.paint(g, x, gripY, gripAreaWidth, Math.min(gripThickness, height - gripY));
                }
            }
        }
    }

    //============================================================================
    // Mac UI
    //============================================================================

    public static class MacUI extends BasicUI {

        public static ComponentUI createUI(JComponent c) {
            return new MacUI();
        }

        @Override public void installUI(JComponent c) {
            // Every Mac bar gets the bottom-line border, whatever its look.
            c.setBorder(MAC_BORDER);
        }

        @Override Border createBorder() {
            return MAC_BORDER;
        }

        @Override Border createTabBorder() {
            return TAB_BORDER;
        }

        @Override protected Dimension calculateSize(JComponent c, boolean preferTitle) {
            // Height is the insets plus the font height plus 2, at least 18, and the width grows
            // by 8 when a title shows.
            Dimension minimumSize = super.calculateSize(c, preferTitle);
            DTTitleBar titleBar = (DTTitleBar) c;

            if (titleBar.hasTitle() && titleBar.isTitleShowing()) {
                Insets insets = c.getInsets();
                minimumSize.height = insets.top + insets.bottom + titleBar.fFontHeight + 2;
                if (minimumSize.height < MIN_BAR_HEIGHT) {
                    minimumSize.height = MIN_BAR_HEIGHT;
                }
                minimumSize.width += 8;
            }
            return minimumSize;
        }

        @Override void doLayout(DTTitleBar titleBar) {
            Dimension size = titleBar.getSize();
            Insets insets = titleBar.getInsets();
            // Buttons are 2 pixels wider than tall and are not floored at MIN_BUTTON_HEIGHT: an
            // 18-high bar gives 14 by 16 buttons at x = 6, 22, 38.
            int buttonHeight = size.height - 4;
            int buttonWidth = buttonHeight + 2;
            int previousX = 6; // Initial edge
            int buttonY = 2 - insets.bottom / 2;

            // Mac order runs left to right: close, dock, minimize, furl, maximize.
            for (DTTitleButton button : new DTTitleButton[]{titleBar.fCloseButton, titleBar.fDockButton,
                                                            titleBar.fMinimizeButton, titleBar.fFurlButton,
                                                            titleBar.fMaximizeButton}) {
                if (button != null && button.isVisible()) {
                    button.setBounds(previousX, buttonY, buttonWidth, buttonHeight);
                    previousX += buttonWidth;    // Fill from left to right
                }
            }

            // The title area starts after the last visible button and ends 4 pixels before the
            // right edge.
            titleBar.fTitleLowerLimit = previousX;
            titleBar.fTitleUpperLimit = size.width - 4;
        }

        @Override public void paint(Graphics g, JComponent c) {
            DTTitleBar titleBar = (DTTitleBar) c;
            Insets in = c.getInsets();
            int width = c.getWidth();
            int height = c.getHeight();
            int x;
            int y = in.top;

            height -= y;

            int iconWidth = titleBar.fIcon == null ? 0 : titleBar.fIcon.getIconWidth();
            Color color1, color2;
            final Color textColor;
            if (titleBar.fIsActive) {
                color1 = MAC_ACTIVE_MIDDLE_COLOR;
                color2 = MAC_ACTIVE_BOTTOM_COLOR;
                textColor = Color.black;
            } else {
                color1 = MAC_INACTIVE_MIDDLE_COLOR;
                color2 = MAC_INACTIVE_BOTTOM_COLOR;
                // Only inactive unselected tabs swap the gradient and brighten the text; an active
                // tab keeps the active colors.
                if (titleBar.fActAsTab && !titleBar.fIsSelectedTab) {
                    Color tmp = color1;
                    color1 = color2;
                    color2 = tmp;
                    textColor = UIManager.getColor("textInactiveText").brighter();
                } else {
                    textColor = UIManager.getColor("textInactiveText");
                }
            }

            Graphics2D g2 = (Graphics2D) g;
            // The gradient starts at 40% of the painted height, for example 8 of 20 pixels, and
            // cycles.
            final int third = (4 * height) / 10;
            Paint old = g2.getPaint();
            g2.setPaint(new GradientPaint(0, y + third, color1, 0, y + c.getHeight(), color2, true));
            g2.fillRect(0, y, width, height);
            g2.setPaint(old);

            // A hidden title also hides the icon and the edge lines.
            if (!titleBar.isTitleShowing()) {
                return;
            }

            if (titleBar.fTitle == null) {
                // Without a title, x centers the icon between the title limits.
                x = (titleBar.fTitleUpperLimit + titleBar.fTitleLowerLimit - iconWidth) / 2;
            } else {
                Font oldFont = g.getFont();

                updateFont(titleBar);
                g.setFont(titleBar.fTitleFont);
                g.setColor(textColor);
                FontMetrics fm = g.getFontMetrics();
                int baseline = (height - fm.getHeight() - 1) / 2 + fm.getLeading() + fm.getAscent();

                String str;
                if (titleBar.fActAsTab) {
                    str = titleBar.fShortTitle; // Tabs show the untrimmed short title.
                } else {
                    if (titleBar.fTrimmedTitle == null) {
                        // The icon width plus a 4-pixel gap is reserved out of the title area
                        // before trimming.
                        int maxWidth = titleBar.fTitleUpperLimit - titleBar.fTitleLowerLimit - iconWidth - 4;
                        titleBar.fTrimmedTitle = titleBar.fTrimmer.shortenString(titleBar.fTitle, fm, maxWidth);
                    }
                    str = titleBar.fTrimmedTitle;
                }

                // The title is centered on the whole bar but clamped to leave room for the icon
                // after the lower limit; x then steps back by icon width + 4 so the icon sits just
                // left of the text.
                x = (width - fm.stringWidth(str)) / 2;
                if (x < titleBar.fTitleLowerLimit + iconWidth + 4) {
                    x = titleBar.fTitleLowerLimit + iconWidth + 4;
                }

                g.drawString(str, x, y + baseline);
                x -= iconWidth + 4;
                g.setFont(oldFont);
            }

            if (titleBar.fIcon != null) {
                titleBar.fIcon.paintIcon(c, g, x, y + 1);
            }
            drawEnds(g, titleBar);
        }

    }

    /**
     * Scales HSB brightness by 0.8, by 0.88 under Windows XP color scheme 2, or by 0.9 on the Mac:
     * brightness 0.75 becomes 0.6 with the default factor.
     */
    static Color darkenSlightly(Color originalColor) {
        final float[] components = Color.RGBtoHSB(originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue(), null);
        float bright = .8f;
        if (PlatformInfo.isWindowsXPAppearance() && PlatformInfo.getWindowsColorScheme() == 2) {
            bright = .88f;      // only 12 percent darker
        } else if (PlatformInfo.isMacintosh()) {
            bright = .9f;
        }

        components[2] *= bright;
        return Color.getHSBColor(components[0], components[1], components[2]);
    }

    //============================================================================
    // Borders
    //============================================================================

    static class SingletonBorder extends AbstractBorder {
        /**
         * Whether a separator line is painted below the title bar.
         */
        boolean needSeparator(Component c) {
            // A separator is drawn below the bar outside client frames, when any toolbar is
            // visible or the client asks for one. It is also drawn when the frame has no toolbar
            // of its own but contains a JToolBar anywhere in its tree.
            final Container container = c.getParent();
            if (!(container instanceof DTClientFrame)) {
                return true;
            }
            DTClientFrame frame = (DTClientFrame) container;
            if (frame.isAnyToolBarVisible()) {
                return true;
            } else if (frame.getClient().wantsTopSeparator()) {
                return true;
            } else if (frame.hasToolBar()) {
                // The frame's own toolbars are all hidden.
                return false;
            }
            // Otherwise separate whenever the frame contains a toolbar anywhere.
            return containsToolBar(frame);
        }

        /**
         * Depth-first search of the component tree that stops at the first JToolBar found.
         */
        static boolean containsToolBar(Component comp) {
            if (comp instanceof Container) {
                final Container container = (Container) comp;
                final int componentCount = container.getComponentCount();
                for (int i = 0; i < componentCount; i++) {
                    Component subComponent = container.getComponent(i);
                    if (subComponent instanceof JToolBar) {
                        return true;
                    }
                    if (containsToolBar(subComponent)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Insets getBorderInsets(Component c) {
            // Allocates fresh insets; the two-argument form fills in a caller's object.
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            // All fields are reset because the passed object may hold old values; a separator
            // reserves 2 bottom pixels.
            insets.bottom = insets.top = insets.right = insets.left = 0;
            if (needSeparator(c)) {
                insets.bottom = 2;
            }
            return insets;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
            if (needSeparator(c)) {
                Color oldColor = g.getColor();
                // Just the bottom.
                g.setColor(UIManager.getColor("controlShadow"));
                // The two separator lines fill the 2-pixel bottom inset. needSeparator runs again
                // here, so each insets or paint call may walk the whole frame tree.
                g.drawLine(x, y + h - 2, x + w - 1, y + h - 2);
                g.setColor(UIManager.getColor("controlLtHighlight"));
                g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
                g.setColor(oldColor);
            }
        }
    }

    //============================================================================
    // Tab borders
    //============================================================================

    static class TabBorder extends AbstractBorder {
        @Override
        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.bottom = insets.right = insets.left = 0;
            // One top pixel for the tab's top line; no other insets.
            insets.top = 1;
            return insets;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
            DTTitleBar titleBar = (DTTitleBar) c;
            Color oldColor = g.getColor();

            // The line color follows the docked frame border for the active state, and is darkened
            // for unselected tabs unless the Windows classic appearance is in use.
            Color lineColor = DTBorderFactory.DockedFrameBorder.getLineColor(titleBar.fIsActive);

            if (!titleBar.fIsSelectedTab && !PlatformInfo.isWindowsClassicAppearance()) {
                // Unselected tabs get a slightly darker line.
                lineColor = darkenSlightly(lineColor);
            }

            g.setColor(lineColor);
            g.drawLine(x + 1, y, x + w - 1, y); // top line only, starting one pixel in
            g.setColor(oldColor);
        }
    }

    static class CompactTabBorder extends AbstractBorder {
        @Override
        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            // Insets of 2 on the top and sides and 1 at the bottom.
            insets.top = 2;
            insets.bottom = 1;

            insets.right = insets.left = 2;
            return insets;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
            DTTitleBar titleBar = (DTTitleBar) c;
            Color oldColor = g.getColor();

            if (titleBar.fIsSelectedTab) {
                g.setColor(DTBorderFactory.DockedFrameBorder.getLineColor(titleBar.fIsActive));
                // A selected tab gets two nested rectangles in the frame line color whose bottom
                // edges lie past the bar's h rows, so only their tops and sides land inside. An
                // unselected tab gets one darker closed rectangle inset by one pixel.
                g.drawRect(x, y, w - 1, h + 1);
                g.drawRect(x + 1, y + 1, w - 3, h - 1);
            } else {
                g.setColor(UIManager.getColor("control").darker());
                g.drawRect(x + 1, y + 1, w - 3, h - 2);
            }

            g.setColor(oldColor);
        }
    }

    //============================================================================
    // Mac border
    //============================================================================

    static class MacBorder extends AbstractBorder {
        @Override
        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.top = insets.right = insets.left = 0;
            // The single bottom pixel holds the shadow line.
            insets.bottom = 1;
            return insets;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
            Color oldColor = g.getColor();
            g.setColor(UIManager.getColor("controlShadow"));
            // The line starts at x = 0 and uses h rather than y + h, so it lands on the bar's last
            // row when painted at the origin.
            g.drawLine(0, h - 1, x + w - 1, h - 1);
            g.setColor(oldColor);
        }
    }

    //============================================================================
    // Inner classes for Accessibility
    //============================================================================

    private class TitleBarRole extends AccessibleRole {
        TitleBarRole(String key) {
            super(key);
        }

        /**
         * Overrides AccessibleRole.toDisplayString, to return a localized String which represents
         * the name of the object.
         */
        public String toDisplayString() {
            // Looks up the display name under "accessibleRole." plus the key, for example
            // "accessibleRole.titlebar".
            return Desktop.getString(DTTitleBar.this, "accessibleRole." + key);
        }
    }

    private class AccessibleTitleBar extends JComponent.AccessibleJComponent {
        /**
         * Returns the accessible name of this object.
         */
        public String getAccessibleName() {
            // An explicitly set accessible name wins, then the title, then the inherited name.
            if (accessibleName != null) {
                return accessibleName;
            }

            String name = getTitle();
            if (name != null) {
                return name;
            }
            return super.getAccessibleName();
        }

        /**
         * Returns the accessible role of this object.
         */
        public AccessibleRole getAccessibleRole() {
            // A new role object is returned on each call.
            return new TitleBarRole("titlebar");
        }

        /**
         * Returns the accessible icon of this object.
         */
        public AccessibleIcon[] getAccessibleIcon() {
            Icon icon = getIcon();

            // Only an icon whose accessible context is an AccessibleIcon is reported; otherwise
            // the result is null.
            if (icon instanceof Accessible) {
                AccessibleContext ac = ((Accessible) icon).getAccessibleContext();
                if (ac != null && ac instanceof AccessibleIcon) {
                    return new AccessibleIcon[]{(AccessibleIcon) ac};
                }
            }
            return null;
        }

        /**
         * Returns the accessible relations of this object.
         */
        public AccessibleRelationSet getAccessibleRelationSet() {
            // supply controller for relation - always a client frame
            AccessibleRelationSet relationSet = super.
              getAccessibleRelationSet();
            // Adds a CONTROLLER_FOR relation to the client component of the nearest DTClientFrame
            // ancestor, unless such a relation is already present or there is no such frame.
            if (!relationSet.contains(AccessibleRelation.CONTROLLER_FOR)) {
                // Not already set.
                DTClientFrame frame =
                  (DTClientFrame) SwingUtilities.getAncestorOfClass(DTClientFrame.class,
                                                                    DTTitleBar.this);
                if (frame != null) {
                    relationSet.add(
                      new AccessibleRelation(AccessibleRelation.CONTROLLER_FOR, frame.
                        getClient().getComponent()));
                }
            }
            return relationSet;
        }
    }
}
