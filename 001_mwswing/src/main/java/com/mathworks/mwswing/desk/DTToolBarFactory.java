package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Builds toolbars from a DTToolSet and a configuration, and reconciles saved configurations
 * against the tools actually present.
 */
public class DTToolBarFactory {
    
    /**
     * Each JComponent item on a built toolbar stores its key under this client property.
     */
    public static final String TOOL_BAR_ITEM_PROPERTY_KEY = "ToolBarItemPropertyKey";
    public static final String TOOL_BAR_KEY_PROPERTY_KEY = "ToolBarKey";
    public static final String TOOL_BAR_LABEL_PROPERTY_KEY = "ToolBarLabel";
    
    /**
     * Create a new JToolBar.  If no configuration is given, the default configuration of the info is used.
     */
    public static JToolBar createToolBar(DTToolBarInfo info, DTToolBarConfiguration toolConfig, Object userContext) {
        // Create the toolbar.
        MJToolBar toolBar = new MJToolBar();
        toolBar.setFloatable(false);
        toolBar.setName(info.getKey());
        
        toolBar.putClientProperty(TOOL_BAR_KEY_PROPERTY_KEY, info.getKey());
        toolBar.putClientProperty(TOOL_BAR_LABEL_PROPERTY_KEY, info.getLabel());
        
        // Create the tools.
        if (toolConfig == null)
            toolConfig = info.getDefaultConfig();
        // A null configuration falls back to the info's default.
        buildToolBar(toolBar, info.getToolSet(), toolConfig, userContext);

        // Send it back.
        return toolBar;
    }

    /**
     * Clears and rebuilds the toolbar in place. For an MJToolBar, the more-popup is off during the
     * rebuild and is turned back on only if it was on before.
     */
    public static void udpateToolBar(JToolBar toolBar, DTToolSet toolSet, DTToolBarConfiguration toolConfig, Object userContext) {
        boolean morePopupEnabled = false;
        if (toolBar instanceof MJToolBar) {
            morePopupEnabled = ((MJToolBar)toolBar).isMorePopupEnabled();
            if (morePopupEnabled) ((MJToolBar)toolBar).setMorePopupEnabled(false);
        }
        toolBar.removeAll();
        buildToolBar(toolBar, toolSet, toolConfig, userContext);
        if (morePopupEnabled)
            ((MJToolBar)toolBar).setMorePopupEnabled(true);
    }

    //
    // Reconcile a tool bar configuration against a set of tools.  For the tools in the configuration, remove any tools that do not exist in the set.  For
    // the tools in the set, add any tools from the default configuration that do not exist in the configuration and are not hidden.
    //
    public static DTToolBarConfiguration reconcile(DTToolSet toolSet, DTToolBarConfiguration toolConfig, DTToolBarConfiguration defaultConfig) {
        // Returns defaultConfig itself when toolConfig is null, and toolConfig itself when nothing
        // changed. Otherwise it returns a new configuration.
        if (toolConfig == null) {
            return defaultConfig;
        }

        // Start with marking invisible all the keys that are not part of the ToolSet.
        List<String> keys = toolSet.getKeys();

        // positionsInKeys[i] holds the recorded visible position of tool-set key i, or -1 when it
        // has none.
        int[] positionsInKeys = new int[keys.size()];
        Arrays.fill(positionsInKeys, -1);

        List<String> visibleKeys = new ArrayList<String>(toolConfig.getVisibleItemKeys());
        
        {
            int visibleIndex = 0;
            Iterator<String> it = visibleKeys.iterator();
            while (it.hasNext()) {
                // Separators are always kept.
                String visibleKey = it.next();
                // Don't consider the indices of -1 which refer to separators, as they - unlike the buttons - are not unique constants.
                if (!visibleKey.equals(DTToolBarConfiguration.SEPARATOR_KEY)) {
                    // A key missing from the tool set is removed, and so is any repeat of a key
                    // already placed. Only the first occurrence stays.
                    int index = keys.indexOf(visibleKey);
                    // Check for no match or for more than one match in the keys.
                    if (index == -1 || positionsInKeys[index] != -1) {
                        // Remove this from the list.  It won't display, and it won't get checked when we go to add items back in.
                        it.remove();
                        continue;
                    }
                    else { // positionIsKeys[index] == -1
                        positionsInKeys[index] = visibleIndex;
                    }
                }
            
                visibleIndex++;
            }
        }
        
        // Any removal alone is enough to produce a new configuration.
        boolean updated = (visibleKeys.size() != toolConfig.getVisibleItemKeys().size());
        
        // Go through this and add back in anything the existed in the visibleKeys list in the defaultConfig, and
        // which exists in the toolset, and which wasn't located as visible in the previous step.
        List<String> invisibleKeys = toolConfig.getHiddenItemKeys();
        List<String> defaultVisibleKeys = defaultConfig.getVisibleItemKeys(); 
        for (int i=0; i<keys.size(); i++) {
            String key = keys.get(i);
            if (positionsInKeys[i] == -1) {
                int defaultIndex = defaultVisibleKeys.indexOf(key);
                // A hidden key is never re-added, even when the default shows it.
                if (defaultIndex != -1) {
                    // There's something to do if this tool is not hidden.  'Hidden' is stronger than 'newly added'.
                    if (!invisibleKeys.contains(key)) {
                        updated = true;
                        // Find the preceeding item, and add this after it.
                        int found = -1;
                        // Example: default [A, B, C, D], saved [A, B, D], and a tool set holding
                        // all four. C's default index 2 steps back to B, which sits at position 1,
                        // so C is inserted at 2, giving [A, B, C, D]. With no earlier placed key
                        // found, the key is appended at the end.
                        defaultIndex--; 
                        while (defaultIndex >= 0 && found == -1) {
                            int index2 = keys.indexOf(defaultVisibleKeys.get(defaultIndex));
                            if (index2 != -1) {
                                found = positionsInKeys[index2];
                            }
                            defaultIndex--;
                        }
                        if (found == -1) {
                            positionsInKeys[i] = visibleKeys.size();
                            visibleKeys.add(key);
                        }
                        else {
                            for (int j=0; j<positionsInKeys.length; j++) {
                                if (positionsInKeys[j] > found)
                                    positionsInKeys[j]++;
                            }
                            visibleKeys.add(found+1,key);
                            positionsInKeys[i] = found+1;
                        }
                    }
                }
            }
        }
        
        // If anything was modified, then return a new DTToolBarConfig.  Otherwise, return the existing one.
        if (updated) {
            // The hidden list is rebuilt from positionsInKeys rather than copied from toolConfig.
            List<String> newInvisibleKeys = new ArrayList<String>();
            for (int i=0; i<positionsInKeys.length; i++) {
                if (positionsInKeys[i] == -1)
                    newInvisibleKeys.add(keys.get(i));
            }
            return new DTToolBarConfiguration(visibleKeys, newInvisibleKeys);
        }
        else
            return toolConfig;
    }
    
    //
    // Construct the toolbar as specified, using the tool set provided.
    //
    private static void buildToolBar(JToolBar toolBar, DTToolSet toolSet, DTToolBarConfiguration defaultConfig, Object userContext) {
        // Despite the parameter name, any configuration works here. Items appear in its visible
        // order.
        Iterator<String> it = defaultConfig.getVisibleItemKeys().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals(DTToolBarConfiguration.SEPARATOR_KEY))
                toolBar.addSeparator();
            else {
                Component item = toolSet.getComponent(key, userContext);
                // This check runs only when assertions are enabled.
                assert item != null : "no item found in toolset under key: " + key;
                
                // The label reads "name:" and is placed before its item. For an editable combo box
                // it is tied to the editor component rather than to the box. The label is marked
                // non-essential.
                if (toolSet.includeLabelOnBar(key)) {
                    String label = toolSet.getLabel(key);
                    MJLabel jLabel = new MJLabel(label + ":");
                    if (item instanceof JComboBox && ((JComboBox)item).isEditable()) {
                        jLabel.setLabelForWithoutGrabbingFocus(((JComboBox)item).getEditor().getEditorComponent());
                    }
                    else
                        jLabel.setLabelForWithoutGrabbingFocus(item);
                    jLabel.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));
                    MJToolBar.markAsNonEssential(jLabel);
                    toolBar.add(jLabel);
                }
                if (item instanceof JComponent)
                    ((JComponent)item).putClientProperty(TOOL_BAR_ITEM_PROPERTY_KEY, key);
                toolBar.add(item);
            }
        }
    }
}
