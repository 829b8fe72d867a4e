package com.mathworks.mwswing.binding;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.InitializationHelper;
import com.mathworks.util.InitializeBeforeAccess;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;

/**
 * Registers a KeyBinding to an Action for a specific menuKey mode.
 */
public final class ActionData
        extends AbstractNamedUniqueID
        implements InitializeBeforeAccess,
                   ActionDataID
{
    private final String fLabel;
    private final String fCategory;
    private final String fDescription;
    private final String fTooltip;
    private final String fIcon;

    // Bindings not tied to any set, and bindings keyed by DefaultKeyBindingSet ID.
    private final List<KeyStrokeCollection> fUnspecifiedBindings = new LinkedList<KeyStrokeCollection>();
    /**
     * Keyed by DefaultKeyBindingSetID.getID(). A set's list is created together with its first
     * binding, so no stored list is ever empty.
     */
    private final Map<String, List<KeyStrokeCollection>> fKeyBindingsBySet = new HashMap<String, List<KeyStrokeCollection>>();
    /**
     * Splits the object's life in two phases. The add methods belong before
     * initializationFinished; getBindings, equals and hashCode belong after it.
     */
    private final InitializeBeforeAccess fInitializationHelper = new InitializationHelper();

    ActionData(final String pID,
               final String pLabel,
               final String pCategory,
               final String pDescription,
               final String pTooltip,
               final String pIcon)
    {
        // The unique-ID name has the mnemonic removed, while fLabel below keeps the label as
        // given.
        super(pID, MJUtilities.exciseMnemonic(pLabel));
        // The label should not be null, assert otherwise.
        fLabel = pLabel;
        // These asserts only run with assertions enabled. Without them, a null label, category or
        // description shows up later as a NullPointerException in equals or hashCode.
        assert fLabel != null : "Label cannot be null.";
        fCategory = pCategory;
        assert fCategory != null : "Category cannot be null.";
        fDescription = pDescription;
        assert fDescription != null :  "Description cannot be null";
        // With no explicit tooltip, the label with its mnemonic removed is used.
        fTooltip = (pTooltip == null ? MJUtilities.exciseMnemonic(fLabel) : pTooltip);
        // May be null; getIcon then returns null without a lookup.
        fIcon = pIcon;
    }
    
    ActionData(final String pID, final String pLabel, final String pCategory, final String pDescription)
    {
        this(pID, pLabel, pCategory, pDescription, null, null);
    }

    /**
     * Registers a KeyStrokeCollection which is not associated with any DefaultKeyBindingSet.
     */
    void addUnspecifiedBinding(final KeyStrokeCollection pBinding)
    {
        // Only allowed before initializationFinished.
        checkMutable();
        // A KeyStrokeCollection can only be added once.
        if (!fUnspecifiedBindings.contains(pBinding))
        {
            fUnspecifiedBindings.add(pBinding);
        }
    }

    /**
     * Registers a KeyStrokeCollection to an associated DefaultKeyBindingSet.
     */
    void addDefaultSetBinding(final DefaultKeyBindingSetID pSet, final KeyStrokeCollection pBinding)
    {
        checkMutable();
        // Sets are told apart by ID string, so two set objects with the same ID share one list.
        List<KeyStrokeCollection> tList = fKeyBindingsBySet.get(pSet.getID());
        if (tList == null)
        {
            tList = new LinkedList<KeyStrokeCollection>();
            fKeyBindingsBySet.put(pSet.getID(), tList);
        }
        // A KeyStrokeCollection can only be added once.
        if (!tList.contains(pBinding))
        {
            tList.add(pBinding);
        }
    }

    /**
     * Returns the KeyStrokeCollections associated with the specified
     * KeyBindingSet. Will return any bindings added with addUnspecifiedBinding if no
     * bindings are found for the specified keyBindingSet.
     * 
     * @param pSet
     *            the key binding set to obtain the key binding for.
     * @return the KeyStrokeCollections associated with the specified key
     *         binding set or the general key bindings if none are found.
     */
    public Collection<KeyStrokeCollection> getBindings(final DefaultKeyBindingSetID pSet)
    {
        // Reading only after initialization keeps the returned view stable, since the backing
        // lists can no longer change.
        checkImmutable();
        List<KeyStrokeCollection> tBindings = fKeyBindingsBySet.get(pSet.getID());
        // A set with no bindings of its own falls back to the unspecified ones, which may
        // themselves be empty.
        if (tBindings == null || tBindings.isEmpty())
        {
            tBindings = fUnspecifiedBindings;
        }
        // A read-only view of the internal list, not a copy.
        return Collections.unmodifiableList(tBindings);
    }

    /**
     * @return the label that is used for the underlying Actions name
     */
    public String getLabel()
    {
        return fLabel;
    }

    /**
     * @return the category of the underlying Action.
     */
    public String getCategory()
    {
        return fCategory;
    }

    /**
     * @return the description of the underlying Action.
     */
    public String getDescription()
    {
        return fDescription;
    }

    /**
     * @return the tooltip text to be displayed for the underlying Action in a
     *         GUI.
     */
    public String getTooltip()
    {
        return fTooltip;
    }

    /**
     * @return the icon to use in the GUI
     */
    public Icon getIcon()
    {
        // Looked up by name on every call.
        return (fIcon == null ? null : IconEnumerationUtils.findIcon(fIcon));
    }

    /**
     * @return the name of the icon identifier to use in the GUI
     */
    public String getIconName()
    {
        return fIcon;
    }

    /**
     * Implements value equality of ActionData objects. All fields of the two
     * objects are compared and containers are compared using their
     * {@link Collection#equals} methods.
     * 
     * @param pObject
     *            object to compare this to for equality.
     * @return true if the two object are found to be equal false if not equal.
     */
    public boolean equals(Object pObject)
    {
        // Like hashCode, this must not run before initializationFinished, so an unfinished object
        // cannot be used as a hash key or compared.
        checkImmutable();
        if (!(pObject instanceof ActionData))
        {
            return false;
        }
        ActionData tActionData = (ActionData)pObject;
        // The map comparison ignores key order, but the binding lists compare in order.
        return (tActionData.getID().equals(getID())
                && tActionData.getCategory().equals(getCategory())
                && tActionData.getDescription().equals(getDescription())
                && Objects.equals(tActionData.getIconName(), getIconName())
                && tActionData.getLabel().equals(getLabel())
                && tActionData.getTooltip().equals(getTooltip())
                && tActionData.fUnspecifiedBindings.equals(fUnspecifiedBindings) && tActionData.fKeyBindingsBySet
                .equals(fKeyBindingsBySet));
    }

    /**
     * Implements a hash code for ActionData objects consistent with {@link #equals}.
     *
     * @return the hash code of the object.
     */
    public int hashCode()
    {
        checkImmutable();
        // Starts at 17, then 37 * 17 = 629 plus the ID hash, and each later field multiplies by 37
        // again. The tooltip is left out, which keeps equal objects hashing equally.
        int hash = 17;
        hash = 37 * hash + getID().hashCode();
        hash = 37 * hash + getCategory().hashCode();
        hash = 37 * hash + getDescription().hashCode();
        // The icon name counts when set, matching equals.
        if (getIconName() != null) hash = 37 * hash + getIconName().hashCode();
        hash = 37 * hash + getLabel().hashCode();
        hash = 37 * hash + fUnspecifiedBindings.hashCode();
        hash = 37 * hash + fKeyBindingsBySet.hashCode();
        return hash;
    }

    /**
     * Delegates to {@link InitializationHelper#initializationFinished}
     */
    public void initializationFinished()
    {
        fInitializationHelper.initializationFinished();
    }

    /**
     * Delegates to {@link InitializationHelper#checkMutable}
     */
    public void checkMutable()
            throws IllegalStateException
    {
        fInitializationHelper.checkMutable();
    }

    /**
     * Delegates to {@link InitializationHelper#checkImmutable}
     */
    public void checkImmutable()
            throws IllegalStateException
    {
        fInitializationHelper.checkImmutable();
    }
}
