/*
 * Catalogs the items a toolbar can show, each stored under a unique key with an action, a label,
 * an icon, a ready-made component, or several of these. Keys keep their insertion order. The first
 * call to setImmutable freezes the key list and item map, and any add after that throws. Label and
 * icon queries fall back through several sources in turn. Components for action items are built on
 * first request and cached per key and owner, so each owner gets its own button. Supplied
 * components are returned to every owner.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class DTToolSet {
   // data storage
   public enum ItemType { CHECK_BOX, COMBO_BOX, EDITABLE_COMBO_BOX, EDITABLE_SPINNER, PUSH_BUTTON, 
                          RADIO_BUTTON, TOGGLE_BUTTON, SLIDER, SPINNER, TEXT_FIELD, CUSTOM, UNSPECIFIED };
   
   /**
    * The key list and item map always change together in the add methods: the list keeps the order
    * and the map holds the data.
    */
   protected List<String> fKeyList = new ArrayList<String>();
   protected Map<String, ItemInfo> fItemMap = new HashMap<String, ItemInfo>();
   /**
    * The cache stays mutable after setImmutable, so components can still be created and cached
    * once the set is frozen.
    */
   protected Map<KeyOwnerCombo, Component> fComponentCache = new HashMap<KeyOwnerCombo, Component>(); 
   
   /**
    * Labels may be shown beside every item type except check boxes, radio buttons, push buttons,
    * toggle buttons and custom items, because those show their own text or icon.
    */
   protected final static EnumSet<ItemType> sIncludeLabelSet = EnumSet.complementOf(EnumSet.of(ItemType.CHECK_BOX,
                                                                                               ItemType.RADIO_BUTTON,
                                                                                               ItemType.PUSH_BUTTON,
                                                                                               ItemType.TOGGLE_BUTTON,
                                                                                               ItemType.CUSTOM));

   // C'tors
   public DTToolSet() {
   }

   // Methods
   // Insertion of items
   public void add(String key, Action iAction) {
      // Both checks run before any state changes, so a rejected add leaves the key list and item
      // map untouched.
      checkMutability();
      validateNewKey(key);
      ItemInfo item = new ItemInfo();
      item.iAction = iAction;
      // Items added with only an action become push buttons.
      item.iType = ItemType.PUSH_BUTTON;
      fKeyList.add(key);
      fItemMap.put(key, item);
   }
   public void add(String key, Action iAction, ItemType iType) {
      checkMutability();
      validateNewKey(key);
      ItemInfo item = new ItemInfo();
      item.iAction = iAction;
      item.iType = iType;
      fKeyList.add(key);
      fItemMap.put(key, item);
   }
   public void add(String key, String iLabel, Component iComponent, Icon iIcon) {
      checkMutability();
      validateNewKey(key);
      ItemInfo item = new ItemInfo();
      item.iLabel = iLabel;
      item.iComponent = iComponent;
      item.iIcon = iIcon;
      // The type is read from the component's Swing class. For example, an editable JComboBox
      // becomes EDITABLE_COMBO_BOX.
      item.iType = getComponentType(iComponent);
      fKeyList.add(key);
      fItemMap.put(key, item);
   }
   public void add(String key, String iLabel, ItemType iType) {
      checkMutability();
      validateNewKey(key);
      ItemInfo item = new ItemInfo();
      item.iLabel = iLabel;
      item.iType = iType;       
      fKeyList.add(key);
      fItemMap.put(key, item);
   }
   public void add(String key, String iLabel, Icon iIcon) {
      checkMutability();
      validateNewKey(key);
      ItemInfo item = new ItemInfo();
      item.iLabel = iLabel;
      item.iIcon = iIcon;       
      // Items with only a label and icon are treated as custom.
      item.iType = ItemType.CUSTOM;
      fKeyList.add(key);
      fItemMap.put(key, item);
   }
   // Make all collections immutable (for save access)
   public void setImmutable() {
      // only set it once allowing co-existence of
      // several public APIs (that may implicitly call it)
      if (!fIsImmutable) {
         fKeyList = Collections.unmodifiableList(fKeyList);
         fItemMap = Collections.unmodifiableMap(fItemMap);      
         fIsImmutable = true;
      }
   }
   // Access to item properties
   public List<String> getKeys() {
      // This wraps again because before setImmutable the field is still the mutable list.
      return Collections.unmodifiableList(fKeyList);
   }
   public String getLabel(String key) {
      ItemInfo item = fItemMap.get(key);
      if (item == null) {
         return null;
      }
      else if (item.iLabel != null) {
         return item.iLabel;
      }
      else if (item.iAction != null) {
         String label = (String) item.iAction.getValue(Action.SHORT_DESCRIPTION);
         return (label != null) ? label : (String) item.iAction.getValue(Action.NAME);
      }
      else if (item.iComponent != null) {
         return item.iComponent.getName();
      }
      return null;
   }
   public ItemType getType(String key) {
      ItemInfo item = fItemMap.get(key);
      if (item == null) {
         return ItemType.UNSPECIFIED;
      }
      else {
         return item.iType;
      }
   }
   public Icon getIcon(String key) {
      ItemInfo item = fItemMap.get(key);
      if (item == null) {
         return null;
      }
      else if (item.iIcon != null) {
         return item.iIcon;
      }
      else if (item.iAction != null) {
         // Icon order is the explicit icon, then the action's small icon, then the button-only
         // icon of an MJAbstractAction. If all are missing, a generic icon is chosen by type.
         Icon icon = (Icon) item.iAction.getValue(Action.SMALL_ICON);
         if ((icon == null) && (item.iAction instanceof MJAbstractAction)) {
            icon = ((MJAbstractAction) item.iAction).getButtonOnlyIcon();
         }
         if (icon != null) {
            return icon;
         }
      }
      // Push buttons, toggle buttons, custom and unspecified types have no generic icon and fall
      // through to null.
      switch (item.iType) {
         case CHECK_BOX: return ComponentIcon.CHECK_BOX.getIcon();
         case COMBO_BOX: return ComponentIcon.COMBO_BOX.getIcon();
         case EDITABLE_COMBO_BOX: return ComponentIcon.EDITABLE_COMBO_BOX.getIcon();
         case EDITABLE_SPINNER: return ComponentIcon.EDITABLE_SPINNER.getIcon();
         case RADIO_BUTTON: return ComponentIcon.RADIO_BUTTON.getIcon();
         case SLIDER: return ComponentIcon.SLIDER.getIcon();
         case SPINNER: return ComponentIcon.SPINNER.getIcon();
         case TEXT_FIELD: return ComponentIcon.TEXT_FIELD.getIcon();
      }
      return null;
   }
   public boolean includeLabelOnBar(String key) {
      ItemInfo item = fItemMap.get(key);
      // All three conditions must hold. For example, a SLIDER item with label "Zoom" gets its
      // label, but a PUSH_BUTTON item with a label does not.
      return (item != null) && (item.iLabel != null) && (sIncludeLabelSet.contains(item.iType));
   }

   protected Component createComponent(String key, Object owner) {
      Component newComponent = null;
      ItemInfo item = fItemMap.get(key);
      // Only action items become components, and only for the four button types. Any other type,
      // or an item without an action, yields null.
      if ((item != null) && (item.iAction != null)) {
         AbstractButton newButton = null;
         // only buttons are generated from actions
         switch (item.iType) {
            // Check boxes and radio buttons return at once and skip MJToolBar.configureButton,
            // which is applied only to push and toggle buttons.
            case CHECK_BOX: return new MJCheckBox(item.iAction);
            case RADIO_BUTTON: return new MJRadioButton(item.iAction);
            case TOGGLE_BUTTON: newButton = new MJToggleButton(item.iAction);
                                MJToolBar.configureButton(newButton);
                                newComponent = newButton;
                                break;
            case PUSH_BUTTON: newButton = new MJButton(item.iAction);
                              MJToolBar.configureButton(newButton);
                              newComponent = newButton;
                              break;
         }
      }
      return newComponent;
   }

   public Component getComponent(String key, Object owner) {
      ItemInfo item = fItemMap.get(key);
      if (item == null) {
         return null;
      }
      if (item.iComponent != null) {
         // A supplied component is one shared instance and is never cached or created per owner.
         return item.iComponent;
      }

      // look in the cache
      KeyOwnerCombo cacheKey = new KeyOwnerCombo(key, owner);
      Component component = fComponentCache.get(cacheKey);
      if (component == null) {
         // create the component on demand
         // put the component into the cache based on key and owner
         component = createComponent(key, owner);
         // A null result is stored as well, but the null check above runs creation again on the
         // next call.
         fComponentCache.put(cacheKey, component);
      }
      return component;
   }
   
   // primary data 
   protected static class ItemInfo {
      Action iAction;
      String iLabel;
      ItemType iType = ItemType.UNSPECIFIED;
      Icon iIcon;
      Component iComponent;
   }
   protected static class KeyOwnerCombo {
      private final String iKey;
      private final Object iOwner;

      /**
       * Pairs an item key with an owner, compared by key equality and owner identity. The key must
       * be non-null, since equals and hashCode call methods on it.
       */
      KeyOwnerCombo(String key, Object owner) {
         iKey = key;
         iOwner = owner;
      }
      public boolean equals(Object otherObj) {
         if (!(otherObj instanceof KeyOwnerCombo)) {
            return false;
         }
         KeyOwnerCombo other = (KeyOwnerCombo) otherObj;
         // Owners match only when they are the same object, not merely equal.
         return iKey.equals(other.iKey) && iOwner == other.iOwner;
      }
      public int hashCode() {
         // Generate a hash code based on the key, then alter it by the owner.
         int hash = iKey.hashCode();
         if (null != iOwner) {
            // For example, a key hash of 10 and an owner hash of 5 give 10*37+5 = 375. A null
            // owner leaves the key hash as it is.
            hash *= 37;
            hash += iOwner.hashCode();
         }
         return hash;
      }
   }

   // internal utility methods
   private void validateNewKey(String key) {
      if (key == null) {
         throw new IllegalArgumentException("Null key");
      }
      // Duplicate checking scans the list, so each add costs time in proportion to the number of
      // items.
      if (fKeyList.contains(key)) {
         throw new IllegalArgumentException("Duplicate key: "+key);
      }
   }
   
   private static ItemType getComponentType(Component iComponent) {
      if (iComponent == null) {
         return ItemType.UNSPECIFIED;
      }

      // Test for buttons in the item.      
      if (iComponent instanceof AbstractButton) {
         // JCheckBox and JRadioButton extend JToggleButton, so they must be tested before
         // JToggleButton or they would be reported as toggle buttons.
         if (iComponent instanceof JButton) {
            return ItemType.PUSH_BUTTON;
         }
         else if (iComponent instanceof JCheckBox) {
            return ItemType.CHECK_BOX;
         }
         else if (iComponent instanceof JRadioButton) {
            return ItemType.RADIO_BUTTON;
         }
         else if (iComponent instanceof JToggleButton) {
            return ItemType.TOGGLE_BUTTON;
         }
      }

      // Test for combo boxes in the item.
      if (iComponent instanceof JComboBox) {
         return ((JComboBox)iComponent).isEditable() ? ItemType.EDITABLE_COMBO_BOX :
                                                       ItemType.COMBO_BOX;
      }

      if (iComponent instanceof JSlider) {
         return ItemType.SLIDER;
      }

      // Check for Spinners.
      if (iComponent instanceof JSpinner) {
         JComponent editor = ((JSpinner) iComponent).getEditor();
         // A spinner counts as editable only when its editor is a JSpinner.DefaultEditor with an
         // editable text field. Custom editors are always treated as SPINNER.
         return ((editor instanceof JSpinner.DefaultEditor) && ((JSpinner.DefaultEditor)editor).getTextField().isEditable()) ? ItemType.EDITABLE_SPINNER :
                                                                                                                               ItemType.SPINNER;
      }

      // Derived, more specific JTextField types are not distinguished.
      if (iComponent instanceof JTextField) {
         return ItemType.TEXT_FIELD;
      }

      // If all else fails, assume it's a custom component.
      return ItemType.CUSTOM;
   }

   private void checkMutability() {
      // Throws IllegalStateException, which comes before the UnsupportedOperationException the
      // wrapped collections would raise.
      if (fIsImmutable) {
         throw new IllegalStateException("Attempting to change immutable DTToolSet");
      }
   }

   private boolean fIsImmutable;
}
