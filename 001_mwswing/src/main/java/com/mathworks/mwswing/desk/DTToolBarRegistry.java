/*
 * Maps string keys to the registrants that describe toolbars, keeps the keys in a chosen order,
 * and forwards each label, info or configuration request to the registrant stored under the key.
 * The first request for a key's info also locks that toolbar's tool set against further changes.
 */
package com.mathworks.mwswing.desk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

// Keeps a mapping between Object Keys and references to Tool Bar Registrants
// basically this is a dispatch service
public class DTToolBarRegistry {
   public void register(String key, Registrant registrant) {
      // When a key is registered again, it keeps its place in the order and only its registrant is
      // replaced.
      if (!fKeyList.contains(key)) {
         fKeyList.add(key);
      }
      fRegistrantMap.put(key, registrant);
   }

   public void register(String key, Registrant registrant, int order) {
      if (!fKeyList.contains(key)) {
         // The order must lie between 0 and the current key count, or ArrayList.add throws
         // IndexOutOfBoundsException.
         fKeyList.add(order, key);
      }
      fRegistrantMap.put(key, registrant);
   }
   
   public void unregister(String key) {
      fKeyList.remove(key);
      fRegistrantMap.remove(key);
   }
   
   public boolean isRegistered(String key) {
      return fRegistrantMap.get(key) != null;
   }
   
   public List<String> getKeys() {
      // The list is a read-only view, so later register and unregister calls show through it.
      return Collections.unmodifiableList(fKeyList);
   }
   
   public String getLabel(String key) {
      Registrant registrant = fRegistrantMap.get(key);
      return (registrant == null) ? null : registrant.getToolBarLabel(key);
   }
   
   public DTToolBarInfo getToolBarInfo(String key) {
      Registrant registrant = fRegistrantMap.get(key);
      DTToolBarInfo barInfo = null;
      if (registrant != null) {
         barInfo = registrant.getToolBarInfo(key);
      }
      
      // make tool set immutable after this initial access
      if (barInfo != null) {
         // After this, any add on the tool set throws IllegalStateException, so registrants must
         // fill their tool sets before info is first requested.
         barInfo.getToolSet().setImmutable();
      }
      return barInfo;
   }

   public DTToolBarConfiguration getToolBarConfiguration(String key) {
      Registrant registrant = fRegistrantMap.get(key);
      return (registrant == null) ? null : registrant.getToolBarConfiguration(key);
   }
   
   public Registrant getRegistrant(String key) {
      return fRegistrantMap.get(key);
   }
   
   private List<String> fKeyList = new ArrayList<String>();
   private HashMap<String, Registrant> fRegistrantMap = new HashMap<String, Registrant>();

   public interface Registrant {
      public String getToolBarLabel(String key);
      public DTToolBarInfo getToolBarInfo(String key);
      public DTToolBarConfiguration getToolBarConfiguration(String key);
      public void updateToolBars(String key, DTToolBarConfiguration config);
   }
}
