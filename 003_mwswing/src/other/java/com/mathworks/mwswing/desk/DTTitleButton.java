/*
 * Provides the small icon buttons on a title bar, each showing either one of six fixed window
 * commands or an arbitrary Action. Construction records the type and command, then init sets
 * look-and-feel flags and calls updateIcons and updateTip; later, setType, setActive,
 * setTargetName and changes to the action's properties run those two again. updateIcons asks
 * getIcon for an icon keyed by type, state, size, color and reference icon in a static cache that
 * all buttons share; on a miss, createIcon loads a resource image or the action's SMALL_ICON and
 * recolors it when white is wanted. Tooltips come from generic or target-specific resource
 * strings, or from the action's name with its mnemonic removed.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Button used for <code>DTTitleBar</code>s.
 */
public class DTTitleButton extends MJButton
{
    /**
     * One of DOCK through CLOSE, which index the static arrays, or DYNAMIC when the button wraps
     * an Action; DYNAMIC has no entry in those six-element arrays.
     */
    private int fType;
    /**
     * Set only by the Action constructor; it stays null for the fixed command types.
     */
    private Action fAction;
    /**
     * When true, updateIcons sizes icons to the button's current width and height instead of the
     * -1 defaults, and init skips building icons while the button has no size yet.
     */
    private boolean fScalingEnabled;
    /**
     * Starts false, so a new button shows its INACTIVE icon until setActive(true) is called.
     */
    private boolean fIsActive;
    private boolean fParentUsesActiveColor = true;
    /**
     * When non-null, the tooltip uses the specific format with this name filled in instead of the
     * generic text.
     */
    private String  fTargetName;
    /**
     * Maps IconData keys to finished icons for all buttons; access is synchronized on this map,
     * and the shown code only adds entries.
     */
    private static HashMap sIconCache = new HashMap(12);
    /**
     * Reusable probe key that is filled in under the cache lock for each lookup; stored keys must
     * be copies because this instance is overwritten on the next lookup.
     */
    private static IconData sTargetIconData = new IconData();
    /**
     * Replaced by a wider, symmetric margin on Macintosh in the static block.
     */
    private static Insets sDefaultMargin = new Insets(0, -1, 0, 0);

    /**
     * -1 in a cache key marks an unscaled icon, which keeps the image's natural size.
     */
    private final static int DEFAULT_WIDTH  = -1;
    private final static int DEFAULT_HEIGHT = -1;

    /**
     * These values index sCommands, sGenericTip, sSpecificTip and sIconFilename, so their order
     * must match the array order below.
     */
    final static int DOCK     = 0;
    final static int UNDOCK   = 1;
    final static int MINIMIZE = 2;
    final static int MAXIMIZE = 3;
    final static int RESTORE  = 4;
    public final static int CLOSE    = 5;
    final static int DYNAMIC  = 6;

    final static String DOCK_COMMAND     = "Dock";
    final static String UNDOCK_COMMAND   = "Undock";
    final static String MINIMIZE_COMMAND = "Minimize";
    final static String MAXIMIZE_COMMAND = "Maximize";
    final static String RESTORE_COMMAND  = "Restore";
    final static String CLOSE_COMMAND    = "Close";

    /**
     * Icon states that getIconColor maps to a color and that form part of the cache key.
     */
    private static final int NORMAL   = 0;
    private static final int INACTIVE = 1;

    private static final String[] sCommands;
    private static final String[] sGenericTip;
    private static final String[] sSpecificTip;
    /**
     * File names are resolved under the resources folder beside DTTitleBar.
     */
    private static String[] sIconFilename;

    static {
        // Runs once when the class loads, so Desktop.sRes must already be able to supply every
        // tooltip key listed here.
        if (PlatformInfo.isMacintosh()) {
            sDefaultMargin = new Insets(0, 2, 0, 2);
        }

        sCommands = new String[] { DOCK_COMMAND,
                                   UNDOCK_COMMAND,
                                   MINIMIZE_COMMAND,
                                   MAXIMIZE_COMMAND,
                                   RESTORE_COMMAND,
                                   CLOSE_COMMAND };

        sGenericTip = new String[] { Desktop.sRes.getString("tooltip.Dock"),
                                     Desktop.sRes.getString("tooltip.Undock"),
                                     Desktop.sRes.getString("tooltip.Minimize"),
                                     Desktop.sRes.getString("tooltip.Maximize"),
                                     Desktop.sRes.getString("tooltip.Restore"),
                                     Desktop.sRes.getString("tooltip.Close") };

        sSpecificTip = new String[] { Desktop.sRes.getString("tooltip.DockThis"),
                                      Desktop.sRes.getString("tooltip.UndockThis"),
                                      Desktop.sRes.getString("tooltip.MinimizeThis"),
                                      Desktop.sRes.getString("tooltip.MaximizeThis"),
                                      Desktop.sRes.getString("tooltip.RestoreThis"),
                                      Desktop.sRes.getString("tooltip.CloseThis") };

        sIconFilename = new String[] { "dock.gif",
                                       "undock.gif",
                                       "minimize.gif",
                                       "maximize.gif",
                                       "restore.gif",
                                       "closebox.gif" };
    }

    /**
     * Create a new instance for a given type of action.
     *
     * @param type one of the action type constants
     */
    public DTTitleButton(int type)
    {
        // A null title selects the generic tooltip rather than the target-specific one.
        this(type, null);
    }

    /**
     * Create a new instance for a given type of action or targetting
     * a given title.
     */
    DTTitleButton(int type, String title)
    {
        fType = type;
        fTargetName = title;
        // The type must be 0 to 5 here; DYNAMIC would index past the six-element command array.
        setActionCommand(sCommands[type]);
        init();
    }

    /**
     * Create a new button with a given action.
     *
     * @param action the action to perform and from which to get the tool tip and name.
     */
    public DTTitleButton(Action action)
    {
        fAction = action;
        fType = DYNAMIC;
        // The command may be null if the action defines no ACTION_COMMAND_KEY.
        setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));
        // Goes through the overridden addActionListener, which may also name the button after an
        // MJAbstractAction.
        addActionListener(fAction);
        // The listener holds the button only weakly, so the action does not keep a discarded
        // button alive.
        action.addPropertyChangeListener(new ActionPropertyListener(this));
        init();
    }

    /**
     * Look-and-feel flags are set before updateIcons because getIconColor reads
     * hasFlyOverAppearance, which is enabled on the non-Mac branch.
     */
    private void init()
    {
        setFocusTraversable(false);
        this.setDefaultCapable(false);
        setOpaque(false);   // parent handles background color
        setMargin(sDefaultMargin);

        if (PlatformInfo.isMacintosh()) {
            // To be consistent in the look and feel across the platforms, disable painting the border.
            setBorderPainted(false);

            // Use a transparent background because otherwise the buttons paint over the title bar
            Color transparentColor = new Color(0, 0, 0, 0);
            setBackground(transparentColor);
        } else {
            setFlyOverAppearance(true);
        }
        
        if (!fScalingEnabled) {
            updateIcons();
        }
        updateTip();
    }

    /**
     * Switching to DYNAMIC only records the type; the command, name, icons and tooltip keep their
     * previous values.
     */
    void setType(int type)
    {
        if (fType == type) {
            return;
        }
        fType = type;
        if (type != DYNAMIC) {
            setActionCommand(sCommands[type]);
            this.setName(sCommands[type] + "Button");
            updateIcons();
            updateTip();
        }
    }

    int getType()
    {
        return fType;
    }

    /**
     * Icons are rebuilt only when the state really changes, because each rebuild does a cache
     * lookup under a lock.
     */
    public void setActive(boolean isActive)
    {
        if (isActive != fIsActive) {
            fIsActive = isActive;
            updateIcons();
        }
    }

    void setTargetName(String name)
    {
        // Compares references, so an equal but separate string still rebuilds the tooltip.
        if (fTargetName == name) {
            return;

        }
        fTargetName = name;
        updateTip();
    }

    void setParentUsesActiveColor(boolean fParentUsesActiveColor)
    {
        this.fParentUsesActiveColor = fParentUsesActiveColor;
    }

    /**
     * @see javax.swing.AbstractButton#addActionListener
     */
    @Override
    public void addActionListener(ActionListener listener)
    {
        // An MJAbstractAction named "Foo" gives the button the component name "FooButton"; a null
        // name leaves the name unchanged.
        if (listener instanceof MJAbstractAction) {
            final String name = ((MJAbstractAction) listener).getComponentName();
            if (name != null) {
                this.setName(name + "Button");
            }
        }

        super.addActionListener(listener);
    }

    /**
     * Returns the ActionListener associated with this button
     * @return the associated ActionListener, null if one is not associated.
     */
    public ActionListener getActionListener()
    {
        // Returns the most recently added listener; for an Action-built button this is the action
        // unless more listeners were added afterwards.
        final ActionListener[] listeners = getActionListeners();
        return (listeners.length == 0) ? null : listeners[listeners.length - 1];
    }

    /**
     * @return the tool tip.
     */
    protected String getTip()
    {
        // For DYNAMIC the tip is the action's NAME with its mnemonic marker removed, and it may be
        // null if there is no action or no name.
        if (fType == DYNAMIC) {
            String tip = null;
            if (fAction != null) {
                tip = (String) fAction.getValue(Action.NAME);
                // A missing MNEMONIC_KEY or a value of zero means there is no
                // mnemonic to strip from the name.
                final Integer mnemonicKey = (Integer) fAction.getValue(Action.MNEMONIC_KEY);
                final int mnemonic = (mnemonicKey == null) ? 0 : mnemonicKey.intValue();
                if (mnemonic != 0) {
                    tip = MJUtilities.removeMnemonicText(tip, mnemonic);
                }
            }
            return tip;
        } else if (fTargetName == null) {
            return sGenericTip[fType];
        } else {
            // MessageFormat replaces the {0} placeholder in the resource pattern with the target
            // name.
            Object[] args = new Object[] { fTargetName };
            return MessageFormat.format(sSpecificTip[fType], args);
        }
    }

    void updateTip()
    {
        this.setToolTipText(getTip());
    }

    void updateIcons()
    {
        int width  = DEFAULT_WIDTH;
        int height = DEFAULT_HEIGHT;
        if (fScalingEnabled) {
            width  = getWidth();
            height = getHeight();
        }

        // An inactive button gets the INACTIVE icon, which getIconColor makes black unless the UI
        // "control" color is black.
        final ImageIcon topIcon = getIcon(width, height, (fIsActive) ? NORMAL : INACTIVE);
        setIcon(topIcon);
        // Under the Windows XP appearance, hovering swaps in the INACTIVE-state icon.
        if (PlatformInfo.useWindowsXPAppearance()) {
            final ImageIcon rollOverImageIcon = getIcon(width, height, INACTIVE);
            setRolloverIcon(rollOverImageIcon);
        }
    }

    /**
     * @return an icon with the current rendering parameters <code>width</code>,
     *            <code>height</code>,<code>type</code>, and <code>state</code>.
     *            If one was already created, it is returned, otherwise a new one is created.
     */
     ImageIcon getIcon(int width, int height, int state)
    {
        ImageIcon icon = null;
        synchronized(sIconCache) {
            sTargetIconData.fType = fType;
            // The action's SMALL_ICON must be an ImageIcon or null, or this cast fails.
            sTargetIconData.fReferenceIcon = (fAction == null) ? null : ((ImageIcon) fAction.getValue(Action.SMALL_ICON));
            sTargetIconData.fState = state;
            sTargetIconData.fWidth = width;
            sTargetIconData.fHeight = height;
            sTargetIconData.fColor = getIconColor(state);
            icon = (ImageIcon) sIconCache.get(sTargetIconData);
            if (icon == null) {
                icon = createIcon(sTargetIconData);
                // A copy is stored because the probe object is overwritten on the next call.
                sIconCache.put(new IconData(sTargetIconData), icon);
            }
        }

        return icon;
    }

    /**
     * @return the icon color given the state of this button.
     */
    Color getIconColor(int state)
    {
        // For example, an active fly-over button whose parent uses the active color gets a white
        // icon; otherwise the icon is black unless the UI "control" color is exactly black.
        final boolean useLightIcon = (state == NORMAL && hasFlyOverAppearance() && fParentUsesActiveColor) ||
                                     UIManager.getColor("control").equals(Color.black);
        return useLightIcon ? Color.white : Color.black;
    }

    /**
     * @return a new icon with the current rendering parameters
     *         <code>width</code>,<code>height</code>,<code>type</code>, and <code>fColor</code>,
     *         dis-regarding the value of <code>fIsActive</code>.
     */
    ImageIcon createIcon(IconData targetIconData)
    {
        ImageIcon icon = null;
        // A black reference icon is cached as the action's own icon object; any other color works
        // on a copy so that setImage below leaves the action's icon unchanged.
        if (targetIconData.fReferenceIcon != null) {
            if (targetIconData.fColor.equals(Color.black)) {
                // share
                icon = targetIconData.fReferenceIcon;
            } else {
                // make a copy
                icon = new ImageIcon(targetIconData.fReferenceIcon.getImage());
            }
        } else if (fType != DYNAMIC) {
            // load from default locations
            icon = new ImageIcon(DTTitleBar.class.getResource("resources/" +
                                                              sIconFilename[targetIconData.fType]));
        }

        // SrcIn keeps the drawn icon's alpha and fills every visible pixel with fColor, so the
        // shape and transparency survive and only the color changes.
        if (icon != null && !targetIconData.fColor.equals(Color.black)) {
            final int w = icon.getIconWidth();
            final int h = icon.getIconHeight();
            BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = (Graphics2D) bi.getGraphics();
            g.drawImage(icon.getImage(), 0, 0, null);
            g.setComposite(AlphaComposite.SrcIn);
            g.setColor(targetIconData.fColor);
            g.fillRect(0, 0, w, h);
            g.dispose();
            icon.setImage(bi);
        }

        return icon;
    }

    /**
     * Cache key for sIconCache; every field takes part in both equals and hashCode.
     */
    static class IconData
    {
  	    int fType;
        int fState;
        int fWidth;
        int fHeight;
        ImageIcon  fReferenceIcon;
        Color fColor;

        IconData()
        {
        }

        IconData(IconData src)
        {
            fType = src.fType;
            fState = src.fState;
            fWidth = src.fWidth;
            fHeight = src.fHeight;
            fColor = src.fColor;
            fReferenceIcon  = src.fReferenceIcon;
        }

        @Override
        public boolean equals(Object otherObject)
        {
            if (otherObject instanceof IconData) {
                final IconData iconData = (IconData) otherObject;
                // Colors and reference icons are compared by identity; this matches because
                // getIconColor only returns the Color.white and Color.black constants.
                return (fType == iconData.fType &&
                        fState == iconData.fState &&
                        fWidth == iconData.fWidth &&
                        fHeight == iconData.fHeight &&
                        fColor == iconData.fColor &&
                        fReferenceIcon == iconData.fReferenceIcon);
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            int result = 17;
            result = 37*result + fType;
            result = 37*result + fState;
            result = 37*result + fWidth;
            result = 37*result + fHeight;
            // fColor must be non-null, which holds for keys built by getIcon.
            result = 37*result + fColor.hashCode();
            // A null reference icon leaves the hash unchanged, while equals still requires both
            // keys to have null.
            result = (fReferenceIcon == null) ? result 
                                              : 37*result + fReferenceIcon.hashCode();
            return result;
        }
    }

    /**
     * Rebuilds a button's icons or tooltip when its action changes, and removes itself from the
     * action on the first event after the button has been garbage-collected.
     */
    private static class ActionPropertyListener implements PropertyChangeListener
    {
        WeakReference iButtonReference;

        ActionPropertyListener(DTTitleButton button)
        {
            iButtonReference = new WeakReference(button);
        }

        public void propertyChange(PropertyChangeEvent ce)
        {
            DTTitleButton button = (DTTitleButton) iButtonReference.get();
            if (button == null) {
                // the button is done: remove this listener from the action
                if (ce.getSource() instanceof Action) {
                    ((Action) ce.getSource()).removePropertyChangeListener(this);
                }
            } else {
                // A SMALL_ICON change affects only the icons, and NAME or MNEMONIC_KEY changes
                // affect only the tooltip; other properties are ignored.
                if (ce.getPropertyName().equals(Action.SMALL_ICON)) {
                    button.updateIcons();
                } else if (ce.getPropertyName().equals(Action.NAME) ||
                           ce.getPropertyName().equals(Action.MNEMONIC_KEY)) {
                    button.updateTip();
                }
            }
        }
    }
}
