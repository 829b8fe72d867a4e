/*
 * Draws a title-bar button that is either one of six fixed commands (dock, undock, minimize,
 * maximize, restore, close) or a DYNAMIC button that mirrors an Action's command, name, mnemonic
 * and small icon. getIcon fills one shared static IconData key and looks it up in a static cache.
 * On a miss, createIcon loads or recolors an image and a copy of the key is stored. getTip builds
 * a localized generic or target-specific string for fixed types, and for the dynamic type the
 * action name with its mnemonic text removed. ActionPropertyListener holds the button weakly and
 * refreshes icons or tip when the action changes, detaching once the button is gone.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class DTTitleButton extends MJButton {
    private int             fType;
    private Action          fAction;
    private boolean         fIsActive;
    /**
     * Read only by getIconColor, and its setter does not rebuild icons, so a change shows only
     * after the next updateIcons call.
     */
    private boolean         fParentUsesActiveColor = true;
    private String          fTargetName;

    /**
     * Caches icons.
     */
    private static HashMap<IconData, ImageIcon> sIconCache = new HashMap<IconData, ImageIcon>(12);

    /**
     * Used to create hash codes to identify icons.
     */
    private static IconData sTargetIconData = new IconData();

    /**
     * These -1 sizes only become part of the icon cache key; createIcon never reads the width or
     * height.
     */
    private static final int    DEFAULT_WIDTH = -1;
    private static final int    DEFAULT_HEIGHT = -1;
    private static Insets       sDefaultMargin = new Insets(0, DEFAULT_WIDTH, 0, 0);

    static {
        // On the Mac the margin becomes 2 pixels left and right.
        if (PlatformInfo.isMacintosh()) {
            sDefaultMargin = new Insets(0, 2, 0, 2);
        }
    }

    /**
     * The fixed types 0 to 5 index sCommands, sGenericTipKey, sSpecificTipKey and sIconFilename,
     * so their order must match those arrays; DYNAMIC (6) has no entry in any of them.
     */
    static final int            DOCK = 0;
    static final int            UNDOCK = 1;
    static final int            MINIMIZE = 2;
    static final int            MAXIMIZE = 3;
    static final int            RESTORE = 4;
    public static final int     CLOSE = 5;
    static final int            DYNAMIC = 6;

    static final String         DOCK_COMMAND = "Dock";
    static final String         UNDOCK_COMMAND = "Undock";
    static final String         MINIMIZE_COMMAND = "Minimize";
    static final String         MAXIMIZE_COMMAND = "Maximize";
    static final String         RESTORE_COMMAND = "Restore";
    static final String         CLOSE_COMMAND = "Close";

    /**
     * Icon states are part of the cache key and choose the recolor color in getIconColor.
     */
    private static final int    NORMAL = 0;
    private static final int    INACTIVE = 1;
    
    private static final String[]   sCommands = new String[] {
        DOCK_COMMAND,
        UNDOCK_COMMAND,
        MINIMIZE_COMMAND,
        MAXIMIZE_COMMAND,
        RESTORE_COMMAND,
        CLOSE_COMMAND,
    };
    private static final String[]   sGenericTipKey = new String[] {
        "tooltip.Dock",
        "tooltip.Undock",
        "tooltip.Minimize",
        "tooltip.Maximize",
        "tooltip.Restore",
        "tooltip.Close"
    };
    private static final String[]   sSpecificTipKey = new String[] {
        "tooltip.DockThis",
        "tooltip.UndockThis",
        "tooltip.MinimizeThis",
        "tooltip.MaximizeThis",
        "tooltip.RestoreThis",
        "tooltip.CloseThis"
    };
    private static String[] sIconFilename = new String[] {
        "dock.gif",
        "undock.gif",
        "minimize.gif",
        "maximize.gif",
        "restore.gif",
        "closebox.gif",
    };

    /**
     * With no target name, getTip uses the generic tooltip keys.
     */
    public DTTitleButton(int type) {
        this(type, null);
    }

    DTTitleButton(int type, String targetName) {
        fType = type;
        fTargetName = targetName;
        // Only fixed types 0 to 5 are valid here; DYNAMIC or any other value would index past the
        // six-entry arrays.
        setActionCommand(sCommands[fType]);
        init();
    }
    
    public DTTitleButton(Action action) {
        fAction = action;
        fType = DYNAMIC;
        // The command is read once here; the property listener later reacts only to icon, name and
        // mnemonic changes.
        setActionCommand((String) fAction.getValue(Action.ACTION_COMMAND_KEY));
        // Goes through the override below, so an MJAbstractAction with a component name also names
        // this button.
        addActionListener(fAction);
        // The listener keeps only a weak reference, so the action's listener list does not keep
        // this button reachable.
        fAction.addPropertyChangeListener(new ActionPropertyListener(this));
        init();
    }

    /**
     * Callers set fType and fAction first because updateIcons reads both.
     */
    private void init() {
        setFocusTraversable(false);
        setDefaultCapable(false);
        setOpaque(false);
        setMargin(sDefaultMargin);
        if (PlatformInfo.isMacintosh()) {
            setBorderPainted(false);
            // Alpha 0 makes the background fully transparent.
            setBackground(new Color(0, 0, 0, 0)); // Clear
        } else {
            setFlyOverAppearance(true);
        }
        // The tooltip is left to addNotify rather than set here.
        updateIcons();
    }
    
    public void addNotify() {
        super.addNotify();
        updateTip();    // Cause tooltip stuff to be initialized.
    }

    //
    // Specify the type.  The dynamic type keeps the current command, icons and tooltip.
    //
    void setType(int type) {
        if (fType == type) return;
        fType = type;
        if (fType == DYNAMIC) return;
        setActionCommand(sCommands[type]);
        // For example MINIMIZE gives the name "MinimizeButton".
        setName(sCommands[type] + "Button");
        updateIcons();
        updateTip();
    }
    
    int getType() {
        return fType;
    }

    //
    // Set whether or not the button is active.
    //
    public void setActive(boolean active) {
        // Icons are rebuilt only when the flag actually flips.
        if (active != fIsActive) {
            fIsActive = active;
            updateIcons();
        }
    }

    //
    // Specify the target name, which is a substitution parameter used in
    // the localized tooltip strings.
    //
    void setTargetName(String targetName) {
        // References are compared, so an equal but distinct string still refreshes the tip.
        if (fTargetName == targetName) return;
        fTargetName = targetName;
        updateTip();
    }
    
    //
    // Called by the title bar to tell the button whether the icons displayed
    // should be those appropriate for when the button is in a active window.
    //
    void setParentUsesActiveColor(boolean parentUsesActiveColor) {
        fParentUsesActiveColor = parentUsesActiveColor;
    }
    
    public void addActionListener(ActionListener listener) {
        // For example a component name "Cut" gives the button name "CutButton".
        if ((listener instanceof MJAbstractAction) && (((MJAbstractAction)listener).getComponentName() != null)) {
            setName(((MJAbstractAction)listener).getComponentName() + "Button");
        }
        super.addActionListener(listener);
    }
    
    //
    // If there is an action listener, then it is returned.
    //
    public ActionListener getActionListener() {
    	ActionListener[] listeners = getActionListeners();
    	// When several listeners are registered, the most recently added one is returned.
    	return (listeners.length == 0) ? null : listeners[listeners.length - 1];
    }

    protected String getTip() {
        // A button switched to DYNAMIC through setType has no action, so its tip is null.
        if (fType == DYNAMIC) {
            String tip = null;
            if (fAction != null) {
                tip = (String) fAction.getValue(Action.NAME);
                Integer mnemonicKey = (Integer) fAction.getValue(Action.MNEMONIC_KEY);
                // A mnemonic of 0 means none, so the name is then used unchanged.
                if (mnemonicKey != null && mnemonicKey != 0)
                    tip = MJUtilities.removeMnemonicText(tip, mnemonicKey);
            }
            return tip;
        } else if (fTargetName == null) {
            return Desktop.getString(this, sGenericTipKey[fType]);
        } else {
            // The target name is substituted for argument 0 of the localized specific pattern.
            Object args[] = new Object[] {fTargetName};
            return MessageFormat.format(Desktop.getString(this, sSpecificTipKey[fType]), args);
        }
    }
    
    void updateTip() {
        setToolTipText(getTip());
    }
    
    void updateIcons() {
        int width = DEFAULT_WIDTH;
        int height = DEFAULT_HEIGHT;
        // An active button shows the NORMAL-state icon and an inactive one the INACTIVE-state
        // icon.
        setIcon(getIcon(width, height, fIsActive ? NORMAL : INACTIVE));
        // Under the XP appearance, rollover always shows the INACTIVE-state icon.
        if (PlatformInfo.isWindowsXPAppearance())
            setRolloverIcon(getIcon(width, height, INACTIVE));
    }
    
    private ImageIcon getIcon(int width, int height, int state) {
        // The shared key is overwritten on every call and only a copy is stored in the cache, so a
        // stored key never changes after insertion.
        sTargetIconData.fType = fType;
        sTargetIconData.fReferenceIcon = (fAction == null) ? null : (ImageIcon) fAction.getValue(Action.SMALL_ICON);
        sTargetIconData.fState = state;
        sTargetIconData.fWidth = width;
        sTargetIconData.fHeight = height;
        sTargetIconData.fColor = getIconColor(state);
        
        ImageIcon icon = sIconCache.get(sTargetIconData);
        if (icon == null) {
            icon = createIcon(sTargetIconData);
            sIconCache.put(new IconData(sTargetIconData), icon);
        }
        return icon;
    }
    
    private Color getIconColor(int state) {
        // The result is white when the state is NORMAL, the button uses fly-over and the parent
        // uses the active color, or whenever the look-and-feel "control" color is black; otherwise
        // it is black. For example, an inactive button on a grey control gets black.
        return ((state == NORMAL && hasFlyOverAppearance() && fParentUsesActiveColor)
                || UIManager.getColor("control").equals(Color.black)) ? Color.white : Color.black;
    }
    
    //
    // Use the type if fReferenceIcon is null.  Apply the fColor on top of the fReferenceIcon, if any, or on top of the type's icon.
    // If the color is not black, then the icon is recolored with it.
    //
    private ImageIcon createIcon(IconData data) {
        ImageIcon icon = null;
        if (data.fReferenceIcon != null) {
            if (data.fColor.equals(Color.black))
                icon = data.fReferenceIcon;     // Have a small icon and are using black.  Don't over create another ImageIcon.
            else
                icon = new ImageIcon(data.fReferenceIcon.getImage());
        } else if (fType != DYNAMIC)
            icon = new ImageIcon(DTTitleBar.class.getResource("resources/" + sIconFilename[data.fType]));

        // Black is treated as the images' native color, so only other colors are applied.
        if (icon != null && !data.fColor.equals(Color.black))
            icon = IconUtils.changeIconColor(icon, data.fColor);

        return icon;
    }
    
    //
    // Used to create a hash key to identify an icon in a cache.
    //
    static class IconData {
        int         fType;
        int         fState;
        int         fWidth;
        int         fHeight;
        ImageIcon   fReferenceIcon;  // Null if there is none.
        Color       fColor;
        
        IconData() {}
        
        /**
         * Copies field by field; the reference icon and color objects are shared, not duplicated.
         */
        IconData(IconData data) {
            fType = data.fType;
            fState = data.fState;
            fWidth = data.fWidth;
            fHeight = data.fHeight;
            fColor = data.fColor;
            fReferenceIcon = data.fReferenceIcon;
        }
        
        public boolean equals(Object obj) {
            if (obj instanceof IconData) {
                IconData target = (IconData) obj;
                // Colors and icons are compared by identity, which matches because getIconColor
                // hands out the Color.white and Color.black constants and the reference icon comes
                // from the action.
                return  fType == target.fType &&
                        fState == target.fState &&
                        fWidth == target.fWidth &&
                        fHeight == target.fHeight &&
                        fColor == target.fColor &&
                        fReferenceIcon == target.fReferenceIcon;
            }
            return false;
        }
        
        public int hashCode() {
            // Each field is combined with the usual 17/37 scheme; the reference icon contributes
            // only when present.
            int hashCode = 17;
            hashCode = 37 * hashCode + fType;
            hashCode = 37 * hashCode + fState;
            hashCode = 37 * hashCode + fWidth;
            hashCode = 37 * hashCode + fHeight;
            hashCode = 37 * hashCode + fColor.hashCode();
            if (fReferenceIcon != null) {
                hashCode = 37 * hashCode + fReferenceIcon.hashCode();
            }
            return hashCode;            
        }
    }
    
    private static class ActionPropertyListener implements PropertyChangeListener {
        WeakReference<DTTitleButton> iButtonReference;
        
        ActionPropertyListener(DTTitleButton button) {
            iButtonReference = new WeakReference<DTTitleButton>(button);
        }
        
        public void propertyChange(PropertyChangeEvent e) {
            DTTitleButton button = iButtonReference.get();
            
            // If the button no longer exists but the source is an action,
            // stop listening for property changes.
            if (button == null) {
                // Once the button has been collected, the listener removes itself from the action
                // on its next event.
                if (e.getSource() instanceof Action) {
                    ((Action) e.getSource()).removePropertyChangeListener(this);
                }
            } else if (e.getPropertyName().equals(Action.SMALL_ICON))
                button.updateIcons();
            else if (e.getPropertyName().equals(Action.NAME) || e.getPropertyName().equals(Action.MNEMONIC_KEY))
                button.updateTip();
        }
    }
}
