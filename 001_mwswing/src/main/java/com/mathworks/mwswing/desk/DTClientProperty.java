package com.mathworks.mwswing.desk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class provides strongly typed names for the properties that
 * are expected to be supported by DTClient implementations.
 */
public final class DTClientProperty extends DTProperty {

    //----------------------------------------------------------------------------------
    // Private constructors
    //----------------------------------------------------------------------------------
    private DTClientProperty(String name) {
        // With no default given, the property's default is null.
        this(name, null);
    }

  /**
   * Every constant registers itself here while the class initializes. Static fields initialize in
   * textual order, so sClientPropertyList must stay declared above the constants. Otherwise the
   * list would still be null at this point. The list starts as a copy of the DTProperty list taken
   * at that moment.
   */
  private DTClientProperty(String name, Object defaultValue) {
    super(name, defaultValue);

    // Add self to list of client properties.
    sClientPropertyList.add(this);
  }


    //----------------------------------------------------------------------------------
    // Static methods
    //----------------------------------------------------------------------------------

    /* Starts with all general DTProperty entries; each DTClientProperty adds itself. */
    private static List<DTProperty> sClientPropertyList =
            new ArrayList<DTProperty>(getPropertyList());

    /**
     * Callers cannot modify the returned view.
     */
    static List<DTProperty> getClientPropertyList() {
        return Collections.unmodifiableList(sClientPropertyList);
    }


    //----------------------------------------------------------------------------------
    // Property constants defined for clients
    //----------------------------------------------------------------------------------

    public static final DTClientProperty SHORT_TITLE = new DTClientProperty("Short Title");

    //----------------------------------------------
    // PROPERTY: Context Menu Property
    //----------------------------------------------
    public static final DTClientProperty CONTEXT_MENU = new DTClientProperty("Context Menu");

    //----------------------------------------------
    // PROPERTY: Multiple Instances Property
    //----------------------------------------------
    public static final DTClientProperty MULTIPLE_INSTANCES =
            new DTClientProperty("Multiple Instances", Boolean.FALSE);

    //----------------------------------------------
    // PROPERTY: Group Property
    //----------------------------------------------
    public static final DTClientProperty GROUP = new DTClientProperty("Group");

    //----------------------------------------------
    // PROPERTY: Dockable Property
    //----------------------------------------------
    public static final DTClientProperty DOCKABLE =
            new DTClientProperty("Dockable", Boolean.TRUE);

    //----------------------------------------------
    // PROPERTY: Close Control Property
    //----------------------------------------------
    public static final DTClientProperty VETO_CLOSE =
            new DTClientProperty("Veto Close");

    /**
     * This key has no default value, so it reads as null until approveClose stores something.
     */
    public static final DTClientProperty APPROVE_CLOSE =
            new DTClientProperty("Approve Close");

    public static final DTClientProperty DEFER_CLOSE =
        new DTClientProperty("Defer Close");

    public static final DTClientProperty DONT_REOPEN =
            new DTClientProperty("Dont Reopen", Boolean.FALSE);

    /**
     * Declared with type DTProperty but built as a client property, so it still registers in the
     * client list. Its default is TRUE.
     */
    public static final DTProperty PERMIT_CLOSE_UPON_LAYOUT =
            new DTClientProperty("Permit Close Upon Layout", Boolean.TRUE);


    //----------------------------------------------
    // PROPERTY: Dont Merge Menu Property
    //----------------------------------------------
    public static final DTClientProperty DONT_MERGE_MENU =
            new DTClientProperty("Dont Merge Menu", Boolean.FALSE);

  //----------------------------------------------
  // PROPERTY:         Title Trimmer Property
  //----------------------------------------------
    public static final DTClientProperty TITLE_TRIMMER =
            new DTClientProperty("Title Trimmer");

  //----------------------------------------------
  // PROPERTY: Want Toolbar Togglers Property
  //----------------------------------------------
    public static final DTClientProperty OFFER_TOOLBAR_TOGGLES =
            new DTClientProperty("Offer Toolbar Toggles", Boolean.TRUE);


  //----------------------------------------------
  // PROPERTY:      Want Top Separator
  //----------------------------------------------
    public static final DTClientProperty WANT_TOP_SEPARATOR =
      new DTClientProperty("Want Top Separator");

    //------------------------------------------------------
    // PROPERTY: Front/Behind command window in debug mode
    //------------------------------------------------------
    public static final DTClientProperty DEBUGGER_TO_FRONT =
      new DTClientProperty("EditorToFrontWhileDebugging", Boolean.FALSE);

    //------------------------------------------------------
    // PROPERTY: Whether to maintain aspect ratio
    //------------------------------------------------------
    public static final DTClientProperty MAINTAIN_ASPECT_RATIO =
      new DTClientProperty("Maintain Aspect Ratio", Boolean.FALSE);

    //------------------------------------------------------
    // PROPERTY: Want all control-keystrokes?
    //------------------------------------------------------
    public static final DTClientProperty WANT_ALL_CONTROL_KEYS =
      new DTClientProperty("Want All Control Keys");

    //------------------------------------------------------
    // PROPERTY: indicates whether to consider the component's preferred size when docked.
    //------------------------------------------------------
    public static final DTClientProperty HONOR_PREFERRED_SIZE_WHEN_DOCKED =
      new DTClientProperty("Honor Preferred Size When Docked");

}
