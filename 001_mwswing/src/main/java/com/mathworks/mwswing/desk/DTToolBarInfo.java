/*
 * Holds the fixed description of one toolbar: its key, display label, the tool set it draws items
 * from, and the configuration to use when nothing saved applies. The registry hands these out, and
 * the save and recall helpers read the key, tool set and default configuration from them.
 */
package com.mathworks.mwswing.desk;

public class DTToolBarInfo {
   
   public DTToolBarInfo(String key, String label, DTToolSet toolSet, DTToolBarConfiguration defaultConfig) {
      mKey = key;
      mLabel = label;
      mToolSet = toolSet;
      mDefaultConfig = defaultConfig;
   }

   public String getKey() {
      return mKey;
   }
   public String getLabel() {
      return mLabel;
   }
   public DTToolSet getToolSet() {
      return mToolSet;
   }
   public DTToolBarConfiguration getDefaultConfig() {
      return mDefaultConfig;
   }

   private final String mKey;
   private final String mLabel;
   private final DTToolSet mToolSet;
   private final DTToolBarConfiguration mDefaultConfig;
}
