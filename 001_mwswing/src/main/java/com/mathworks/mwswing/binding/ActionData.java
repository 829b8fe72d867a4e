package com.mathworks.mwswing.binding;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.InitializationHelper;
import com.mathworks.util.InitializeBeforeAccess;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Core information about an action. An action must have an ID, a label, a category and a description. An action may
 * also have an icon name, a tooltip, alternate IDs and key bindings.
 *
 * <p>This class is mutable until initializationFinished() is called; after that it may only be queried.
 */
public final class ActionData extends AbstractNamedUniqueID implements InitializeBeforeAccess, ActionDataID {

    // See AbstractNamedUniqueID for docs on the ID and Name fields.

    /**
     * The icon name of the icon associated with this action. This field may be null.
     */
    private final String fIcon;
    /**
     * Package in which getIcon looks up fIcon; null selects the common icon lookup. Ignored when
     * fIcon is null.
     */
    private final String fIconPackage; // This is needed to find the icon.

    /**
     * The label of this action.
     */
    private final String fLabel;

    /**
     * The category that this action belongs to.
     */
    private final String fCategory;

    /**
     * The description of this action.
     */
    private final String fDescription;

    /**
     * The tooltip of this action. This field cannot be null.
     */
    private final String fTooltip;

    /**
     * A set of alternate IDs useful for aliasing (providing this info is done at initialization time).
     */
    private final Set<String> fAlternateIDs = new HashSet<String>();

    /**
     * The unspecified, default-set key bindings of this action. This default value is a non-null empty list.
     */
    private final List<KeyStrokeList> fUnspecifiedBindings = new LinkedList<KeyStrokeList>();

    /**
     * The set of key bindings that should be added for this action, organized by DefaultKeyBindingSet IDs (Strings).
     */
    private final Map<String, List<KeyStrokeList>> fKeyBindingsBySet = new HashMap<String, List<KeyStrokeList>>();

    /**
     * Composited and initialized helper object that enforces mutability at initial construction (by design) and later
     * immutability.
     */
    private final InitializeBeforeAccess fInitializationHelper = new InitializationHelper();

    /**
     * Used to signify there are no known bindings for an action in a certain set.
     */
    private static final List<KeyStrokeList> EMPTY_LIST = Collections.emptyList();

    /**
     * The natural constructor. This initializes no bindings and as such, initializationFinished() must be called after
     * the bindings have been added.
     *
     * @param actionID
     *            The required, unique ID of this object.
     * @param label
     *            The required label to be displayed.
     * @param category
     *            The required ID of a defined category.
     * @param description
     *            The required, non-null descripton.
     * @param tooltip
     *            The optional tooltip... if null, this defaults to the label without its mnemonic.
     * @param iconName
     *            The name of the icon, or null if this action has no icon.
     * @param iconPackage
     *            The package of the icon, or null for a common icon.
     */
    ActionData(String actionID, final String label, final String category, final String description, final String tooltip,
           final String iconName, final String iconPackage) {
        // This excises the mnemonic, so that the name is the label without its mnemonic.
        super(actionID, MJUtilities.exciseMnemonic(label));
        // The label keeps its mnemonic; only the name passed to the superclass and a defaulted
        // tooltip have it removed.
        fLabel = label;
        assert (fLabel != null) : "Label cannot be null.";
        fCategory = category;
        assert fCategory != null : "Category cannot be null.";
        fDescription = description;
        assert fDescription != null : "Description cannot be null";
        // A null tooltip falls back to the label with its mnemonic removed, the same text as the
        // name.
        fTooltip = (tooltip == null) ? MJUtilities.exciseMnemonic(fLabel) : tooltip;
        fIcon = iconName;
        fIconPackage = iconPackage;
    }

    /**
     * Constructor for an action whose icon, if any, is a common icon.
     *
     * @param actionID
     *            The required, unique ID of this object.
     * @param label
     *            The required label to be displayed.
     * @param category
     *            The required ID of a defined category.
     * @param description
     *            The required, non-null descripton.
     * @param tooltip
     *            The optional tooltip... if null, this defaults to the label without its mnemonic.
     * @param iconName
     *            The name of the icon, or null if this action has no icon.
     */
    ActionData(String actionID, final String label, final String category, final String description, final String tooltip, final String iconName) {
        this(actionID, label, category, description, tooltip, iconName, (String) null);
    }

    /**
     * Constructor for an action without tooltip and icon.
     *
     * @param actionID
     *            The required, unique ID of this object.
     * @param label
     *            The required label to be displayed.
     * @param category
     *            The required ID of a defined category.
     * @param description
     *            The required, non-null descripton.
     */
    ActionData(String actionID, final String label, final String category, final String description) {
        this(actionID, label, category, description, (String) null, null);
    }

    /**
     * Add an unspecified binding for this ActionData. Calling this method after initializationFinished() has been
     * called is illegal and will throw an IllegalStateException.
     *
     * @param unspecified
     *            The unspecified, default-set binding for this action.
     * @throws IllegalStateException
     *             if initializationFinished() has already previously been called.
     */
    void addUnspecifiedBinding(final KeyStrokeList unspecified) {
        // Duplicates are detected by equals, so adding the same key stroke list twice leaves one
        // entry; insertion order is kept.
        checkMutable();
        if (!fUnspecifiedBindings.contains(unspecified)) {
            fUnspecifiedBindings.add(unspecified);
        }
    }

    /**
     * This is used to signify that this action does not have any bindings in this default key binding set. This is
     * separate from the "addDefaultSetBinding" method because that method must be given a non-null key binding.
     *
     * @param keyBindingSet
     *            The key binding set to not assign any shortcuts in.
     * @throws IllegalStateException
     *             if initializationFinished() has already previously been called.
     */
    void setNoDefaultSetBinding(DefaultKeyBindingSetID keyBindingSet) {
        checkMutable();
        // Marking a set as unbound after bindings were added for it is caught only when assertions
        // are enabled; otherwise the bindings are replaced by EMPTY_LIST.
        assert fKeyBindingsBySet.get(keyBindingSet.getID()) == null : "Cannot call this method after addDefaultSetBinding has been called";
        // The stored EMPTY_LIST marks the set as explicitly unbound. getBindings keeps this apart
        // from an absent entry: an absent entry falls back to the unspecified bindings, while an
        // empty one yields no bindings.
        fKeyBindingsBySet.put(keyBindingSet.getID(), EMPTY_LIST);
    }

    /**
     * Add a binding for this ActionData in the given default binding set.
     *
     * @param keyBindingSet
     *            The keybinding set in which we are adding this binding.
     * @param keyBinding
     *            The keybinding to add. Cannot be null. If there were no bindings for this set yet, a new list is
     *            created with this binding as the one element.
     * @throws IllegalStateException
     *             if initializationFinished() has already previously been called.
     */
    void addDefaultSetBinding(DefaultKeyBindingSetID keyBindingSet, KeyStrokeList keyBinding) {
        checkMutable();
        assert keyBinding != null : "Call setNoDefaultSetBinding to signify no keybindings for this set";

        List<KeyStrokeList> bindings = fKeyBindingsBySet.get(keyBindingSet.getID());
        // A set marked as having no bindings must not receive any.
        assert (!EMPTY_LIST.equals(bindings));
        // With assertions disabled, a set marked by setNoDefaultSetBinding reaches add on the
        // immutable EMPTY_LIST below, which throws UnsupportedOperationException.
        if (bindings == null) {
            bindings = new LinkedList<KeyStrokeList>();
            fKeyBindingsBySet.put(keyBindingSet.getID(), bindings);
        }
        if (!bindings.contains(keyBinding)) {
            bindings.add(keyBinding);
        }
    }

    /**
     * Alternate IDs are kept in a hash set, so repeats collapse and their order is not kept. Null
     * is rejected before the mutability check runs.
     */
    void addAlternateID(final String alternateID) {
        assert alternateID != null : "Alternate ID, if specified, must be non-null.";
        checkMutable();
        fAlternateIDs.add(alternateID);
    }

    /**
     * Get the key bindings for this action (with a default binding set ID).
     *
     * @param keyBindingSet
     *            The keybinding set in which we are asking for this binding. If the keybinding set does not contain a
     *            specific set of bindings for this action, the unspecified bindings will be used.
     * @return The bindings for this action given a particular set, as an unmodifiable list.
     * @throws IllegalStateException
     *             if initializationFinished() has not yet been called.
     */
    public List<KeyStrokeList> getBindings(DefaultKeyBindingSetID keyBindingSet) {
        // Reading before initializationFinished throws, so callers only ever see the final
        // bindings.
        checkImmutable();
        List<KeyStrokeList> bindings = fKeyBindingsBySet.get(keyBindingSet.getID());
        // No entry means the set was never mentioned for this action. Example: set A marked
        // unbound, set B absent, unspecified bindings [Ctrl+C]: A gives [], B gives [Ctrl+C].
        if (bindings == null) {
            bindings = fUnspecifiedBindings;
        }
        // The read-only view wraps the stored list, which no longer changes because every adding
        // method checks mutability.
        return Collections.unmodifiableList(bindings);
    }

    /**
     * Return the label this action as a String object.
     *
     * @return The label this action as a String object.
     */
    public String getLabel() {
        return fLabel;
    }

    /**
     * Return the category of this action as a String object. This is the ID of the category.
     *
     * @return The category of this action as a String object.
     */
    public String getCategory() {
        return fCategory;
    }

    /**
     * Return the description of this action, as a String object.
     *
     * @return The description of this action, as a String object.
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * Return the tooltip of this action as a String object. If no tooltip was provided at initialization time, this
     * tooltip will be the label without its mnemonic.
     *
     * @return The tooltip of this action as a String object.
     */
    public String getTooltip() {
        return fTooltip;
    }

    /**
     * Return the icon associated with this action. This can be null, if no icon was associated with this action.
     *
     * @return The icon associated with this action, or null.
     */
    public Icon getIcon() {
        ImageIcon icon = null;
        if (fIcon != null) {
            // The icon is looked up on every call rather than stored.
            icon = (fIconPackage == null) ? IconEnumerationUtils.findCommonIcon(fIcon) : IconEnumerationUtils.findIcon(fIconPackage, fIcon);
        }
        return icon;
    }

    /**
     * The name of the icon associated with this action, or null if this action has no icon associated with it.
     *
     * @return The name of the icon associated with this action, or null if this action has no icon associated with it.
     */
    public String getIconName() {
        return fIcon;
    }

    /**
     * Get a Set of Strings, each of which is an alternate ID associated with this object.
     *
     * @return a Set of Strings, each of which is an alternate ID associated with this object.
     */
    public Set<String> getAlternateIDs() {
        // Read-only view; unlike getBindings this does not check the initialization state.
        return Collections.unmodifiableSet(fAlternateIDs);
    }

    /**
     * Equal if one object is an ActionData object and both have the same ID.
     *
     * @param obj
     *            The other object to compare to.
     * @return If the other object is also an ActionData object, the result of comparing the IDs. If the other object is
     *         not an ActionData object, false.
     */
    @Override
    public boolean equals(final Object obj) {
        // Calling equals or hashCode before initializationFinished throws IllegalStateException,
        // so an ActionData cannot go into a hash-based collection while it is still being built.
        // Only the ID is compared.
        checkImmutable();
        if (!(obj instanceof ActionData)) {
            return false;
        }
        return ((ActionData) obj).getID().equals(getID());
    }

    /**
     * The hash code of this object is simply 629 + the hash code of the ID String.
     *
     * @return The hash code of this object is simply 629 + the hash code of the ID String.
     */
    @Override
    public int hashCode() {
        checkImmutable();
        // Consistent with equals, since both depend on the ID alone.
        return 629 + getID().hashCode();
    }

    /**
     * {@inheritDoc}
     */
    public void initializationFinished() {
        fInitializationHelper.initializationFinished();
    }

    /**
     * {@inheritDoc}
     */
    public void checkMutable() throws IllegalStateException {
        fInitializationHelper.checkMutable();
    }

    /**
     * {@inheritDoc}
     */
    public void checkImmutable() throws IllegalStateException {
        fInitializationHelper.checkImmutable();
    }

    /**
     * Compare all the data of two ActionData objects, not only their IDs.
     *
     * <p>Both arguments must be non-null and initialized.
     *
     * @param ad1
     *            The first arg to compare.
     * @param ad2
     *            The second arg to compare.
     * @return True if equivalency was found, false if not.
     */
    static boolean areCompletelyEquivalent(final ActionData ad1, final ActionData ad2) {
        // Both arguments must be initialized; otherwise IllegalStateException is thrown before any
        // field is compared.
        ad1.checkImmutable();
        ad2.checkImmutable();

        // The binding lists are compared in order, so the same bindings in a different order count
        // as different. The private binding fields are read directly because no getter exposes
        // them whole.
        return ad1.getID().equals(ad2.getID())
            && ad1.getCategory().equals(ad2.getCategory())
            && ad1.getDescription().equals(ad2.getDescription())
            && Objects.equals(ad1.getIconName(), ad2.getIconName())
            && ad1.getLabel().equals(ad2.getLabel())
            && ad1.getTooltip().equals(ad2.getTooltip())
            && ad1.fUnspecifiedBindings.equals(ad2.fUnspecifiedBindings)
            && ad1.fKeyBindingsBySet.equals(ad2.fKeyBindingsBySet)
            && ((ad1.getAlternateIDs() == null && ad2.getAlternateIDs() == null) ||
                ad1.getAlternateIDs().equals(ad2.getAlternateIDs()));
    }
}
