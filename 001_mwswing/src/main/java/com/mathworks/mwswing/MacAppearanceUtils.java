package com.mathworks.mwswing;

import com.mathworks.util.NativeMacObjC;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.UIManager;

/**
 * Utilities for Macintosh's "Appearance": button client properties and the
 * system colors that are put into the UIManager look and feel defaults.
 */
public class MacAppearanceUtils {
    
    /**
     * Enumeration for AbstractButton "Button type" client properties. 
     */ 
    public enum ButtonType {
        /**
         * These strings are the values of the "JButton.buttonType" client property. Only the types
         * marked segmented are accepted by createMacSegmentedButtonGroup.
         */
        SQUARE("square"), 
        GRADIENT("gradient"), 
        BEVEL("bevel"), 
        TEXTURED("textured"), 
        ROUND_RECT("roundRect"), 
        RECESSED("recessed"), 
        HELP("help"),
        SEGMENTED("segmented", true), 
        SEGMENTED_ROUND_RECT("segmentedRoundRect", true), 
        SEGMENTED_CAPSULE("segmentedCapsule", true),
        SEGMENTED_TEXTURED("segmentedTextured", true);

        private final boolean fSegmented;
        private final String fPropertyValue;
        
        ButtonType(final String propertyValue) {
            this(propertyValue, false);
        }
        
        ButtonType(final String propertyValue, final boolean segmented) {
            fPropertyValue = propertyValue;
            fSegmented = segmented;
        }
        
        public boolean isSegmented() {
            return fSegmented;
        }
        
        public void apply(final AbstractButton button) {
            button.putClientProperty("JButton.buttonType", fPropertyValue);
        }
    }
    
    /**
     * Enumeration for the "JButton.segmentPosition" client property of segmented buttons in a group. 
     */ 
    private enum SegmentPosition { 
        /**
         * Values of "JButton.segmentPosition", which tell each segmented button where it sits in
         * its group.
         */
        ONLY("only"), FIRST("first"), MIDDLE("middle"), LAST("last");
        
        private String fPropertyValue;
        
        SegmentPosition(final String propertyValue) {
            fPropertyValue = propertyValue;
        }

        public void apply(final AbstractButton button) {
            button.putClientProperty("JButton.segmentPosition", fPropertyValue);
        }
    }
    
    /**
     * Makes the given buttons a group of segmented textured buttons.
     * @param segmentButtons 
     */
    public static void createMacToolBarButtonGroup(final AbstractButton... segmentButtons) {
        createMacSegmentedButtonGroup(ButtonType.SEGMENTED_TEXTURED, segmentButtons);
    }
    
    /**
     * Makes the given buttons a group of segmented buttons of the given type.
     * @param buttonType
     * @param segmentButtons
     */
    public static void createMacSegmentedButtonGroup(final ButtonType buttonType, final AbstractButton... segmentButtons) {
        // The type check throws on every platform, even where the Leopard check below then leaves
        // the buttons unchanged.
        if (buttonType == null || buttonType.isSegmented() == false) {
            throw new IllegalArgumentException("'buttonType' must be non-null and must be segmented");
        }
        // On older Mac versions and on other platforms, no client properties are set.
        if (PlatformInfo.isMacOSLeopardOrLater()) {
            for (int i = 0; i < segmentButtons.length; i++) {
                SegmentPosition pos;
                // Three buttons get FIRST, MIDDLE and LAST; a single button gets ONLY; an empty
                // array sets nothing.
                if (segmentButtons.length == 1) {
                    pos = SegmentPosition.ONLY;
                } else if (i == 0) {
                    pos = SegmentPosition.FIRST;
                } else if (i == segmentButtons.length - 1) {
                    pos = SegmentPosition.LAST;
                } else {
                    pos = SegmentPosition.MIDDLE;
                }
                buttonType.apply(segmentButtons[i]);
                pos.apply(segmentButtons[i]);
            }
        }
    }

    /**
     * Enumeration for specifying the types of UIManager colors available on Macs.
     */
    public enum ColorType {
        /** even background color of alternating rows */
        ALTERNATING_BACKGROUND_EVEN {
            // Each color is stored under its own UIManager key; getColor and
            // setMacAppearanceColors both go through uiManagerKey so the two always agree.
            @Override public String uiManagerKey() { return "com.mathworks.alternatingBackgroundEven"; }
        },
        /** odd background color of alternating rows */
        ALTERNATING_BACKGROUND_ODD {
            @Override public String uiManagerKey() { return "com.mathworks.alternatingBackgroundOdd"; }
        },
        /** control highlight color (from selectedControlColor) */ 
        CONTROL_HIGHLIGHT { 
            @Override public String uiManagerKey() { return "com.mathworks.controlHighlightColor"; }
        },
        /** alternate control highlight color (from alternateSelectedControlColor) */
        CONTROL_DARK_HIGHLIGHT { 
            @Override public String uiManagerKey() { return "com.mathworks.controlDarkHighlightColor"; }
        },
        /** focus indicator color (from keyboardFocusIndicatorColor) */
        FOCUS_INDICATOR { 
            @Override public String uiManagerKey() { return "com.mathworks.focusIndicatorColor"; }
        },
        /** text edit border color (from textColor) */
        TEXT_EDIT_BORDER { 
            @Override public String uiManagerKey() { return "com.mathworks.textEditBorderColor"; }
        };
        
        /**
         * @return the UIManager key under which this color is stored
         */
        public abstract String uiManagerKey(); 
    }

    /** Gets the UIManager color for the given type, or null if there is none. */
    public static Color getColor(final ColorType color) { 
        // The keys are filled only by initialize, so this returns null until that has run.
        return UIManager.getColor(color.uiManagerKey());
    }
    
    private static void setMacAppearanceColors() {
        // The values go into the look-and-feel defaults, which are replaced when the look and feel
        // changes, so initialize has to run again after such a change. The list selection
        // background uses the same color as CONTROL_DARK_HIGHLIGHT.
        UIManager.getLookAndFeelDefaults().put("List.selectionBackground", getMacAlternateSelectedControlColor());
        UIManager.getLookAndFeelDefaults().put("List.selectionForeground", Color.white);
        UIManager.getLookAndFeelDefaults().put(ColorType.ALTERNATING_BACKGROUND_EVEN.uiManagerKey(), getMacControlAlternatingBackgroundEvenColor());
        UIManager.getLookAndFeelDefaults().put(ColorType.ALTERNATING_BACKGROUND_ODD.uiManagerKey(), getMacControlAlternatingBackgroundOddColor());
        UIManager.getLookAndFeelDefaults().put(ColorType.CONTROL_HIGHLIGHT.uiManagerKey(), getMacSelectedControlColor());
        UIManager.getLookAndFeelDefaults().put(ColorType.CONTROL_DARK_HIGHLIGHT.uiManagerKey(), getMacAlternateSelectedControlColor());
        UIManager.getLookAndFeelDefaults().put(ColorType.FOCUS_INDICATOR.uiManagerKey(), getMacKeyboardFocusIndicatorColor());
        UIManager.getLookAndFeelDefaults().put(ColorType.TEXT_EDIT_BORDER.uiManagerKey(), getMacTextEditBorderColor());
    }
    
    private static Color getMacSelectedControlColor() {
        return NativeMacObjC.componentColorFromSystemColor("selectedControlColor");
    }
    
    private static Color getMacAlternateSelectedControlColor() {
        return NativeMacObjC.componentColorFromSystemColor("alternateSelectedControlColor");
    }
    
    private static Color getMacControlAlternatingBackgroundEvenColor() {
        return Color.WHITE;
    }
    
    private static Color getMacControlAlternatingBackgroundOddColor() {
        // Theme 6 gets a neutral gray (240, 240, 240); every other theme gets a pale blue (237,
        // 243, 254).
        return PlatformInfo.getMacAppearanceTheme() == 6
                ? new Color(240, 240, 240)
                : new Color(237, 243, 254);
    }
    
    private static Color getMacKeyboardFocusIndicatorColor() {
        return NativeMacObjC.componentColorFromSystemColor("keyboardFocusIndicatorColor");
    }
    
    private static Color getMacTextEditBorderColor() {
        return NativeMacObjC.componentColorFromSystemColor("textColor");
    }
        
    /** Initialize this class for the current theme. */
    public static void initialize() {
        // The assert is checked only when assertions are enabled. Without them, the colors are set
        // on any platform, with the native color lookups that this involves.
        assert PlatformInfo.isMacintosh() : "Cannot initialize MacAppearanceUtils on non-Mac platforms";
        setMacAppearanceColors();
    }
}
