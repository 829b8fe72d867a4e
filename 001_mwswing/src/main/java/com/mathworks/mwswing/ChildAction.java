package com.mathworks.mwswing;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * An Action that inherits properties and behavior from a "parent" Action.
 * <P>
 * Properties set in the parent Action are returned by the child unless a property
 * with the same name was set directly in the child Action. Putting NULL_VALUE
 * for a property in the child makes it report null for that property regardless
 * of the parent.
 * <P>
 * Property change events from the parent are forwarded to listeners of the child
 * unless the child has its own value for that property. By default the "enabled"
 * state is linked to the parent; this can be turned off by passing false to the
 * ChildAction constructor.
 */
public class ChildAction extends MJAbstractAction implements PropertyChangeListener {
    
    /**
     * Sentinel for "explicitly no value". AbstractAction.putValue() drops a null value, which
     * would make getValue() fall back to the parent.
     */
    public static final Object NULL_VALUE = new Object();
    
    protected Action fParent;
    private boolean fLinkEnableState = true;
    
    /**
     * Create a ChildAction specifying the parent action that it inherits properties from.
     * @param parent Parent action to inherit properties from; may be changed later 
     * with a call to setParent(newParent).
     */
    public ChildAction(Action parent) {
        this(parent, true);
    }
    
    /**
     * Create a ChildAction specifying the parent action that it inherits properties from.
     * @param parent Parent action to inherit properties from; may be changed later 
     * with a call to setParent(newParent).
     * @param linkEnableState Does the ChildAction inherit enable state events?
     */
    public ChildAction(Action parent, boolean linkEnableState) {
        super();
        fLinkEnableState = linkEnableState;
        setParent(parent);
    }

    /**
     * Set the parent action to inherit properties, and set state accordingly.
     * Passing null disconnects this action from its current parent.
     * @param parent Action to inherit properties from.
     */
    public void setParent(Action parent) {
        // disconnect from the old parent
        if (fParent != null) {
            fParent.removePropertyChangeListener(this);
        }
        // connect to the new parent
        if (parent != null) {
            // link the enablement state
            if (fLinkEnableState) {
                // super.setEnabled() sets this action directly. The overridden setEnabled() would
                // forward to fParent, which at this point is still the old parent.
                super.setEnabled(parent.isEnabled());
            }
            parent.addPropertyChangeListener(this);
        }
        // Assigned last; propertyChange() ignores events while fParent is null.
        fParent = parent;
    }

    /**
     * Get the parent action that provides properties to the child.
     * @return Parent action that provides properties to this Action.
     */
    public Action getParent() {
        return fParent;
    }

    /**
     * Overridden to provide defaults from the parent for values that were
     * not set in this action.
     * @param key Property name requested
     * @return Property value
     */
    public Object getValue(String key) {
        Object value = super.getValue(key);
        if (value != null) {
            return (value == NULL_VALUE) ? null : value;
        } else if (fParent != null) {
            return fParent.getValue(key);
        } else {
            return null;
        }
    }

    /*
     * This override is used to handle the case where a child doesn't want an mnemonic, even though the
     * parent has one.  The use of the NULL_VALUE placeholder makes getValue() consistent.
     */
    @Override
    public void putValue(String key, Object newValue) {
        super.putValue(key, newValue);
        // Keys are compared by identity, so this applies when the Action.MNEMONIC_KEY constant, or
        // an interned equal string, is passed. The index is hidden only if one is visible,
        // possibly inherited from the parent.
        if (key == Action.MNEMONIC_KEY && newValue == NULL_VALUE && getValue("MnemonicIndex") != null) {
            putValue("MnemonicIndex", NULL_VALUE);
        }
    }

    /**
     * Set the state of the ChildAction. If the enable state is linked to a
     * parent, the request is forwarded to the parent; otherwise it is applied
     * to this action.
     * @param value New state (enabled or disabled)
     */
    @Override
    public void setEnabled(boolean value) {
        // if we currently have a parent and we are linked to it
        // forward these requests to it. 
        if (fParent != null && fLinkEnableState) {
            // The child's own state then follows through the parent's "enabled" event in
            // propertyChange().
            fParent.setEnabled(value);
        } else {
            super.setEnabled(value);
        }
    }
    
    @Override
    public void setAccelerator( KeyStroke keyStroke ) {
        // A null accelerator stores NULL_VALUE, hiding the parent's accelerator instead of
        // inheriting it.
        if (keyStroke == null) {
            putValue(Action.ACCELERATOR_KEY, NULL_VALUE);
        } else {
            super.setAccelerator( keyStroke );
        }
    }
    
    @Override
    public void setAcceleratorSequence( KeyStroke[] keyStrokes ) {
        if (keyStrokes == null) {
            putValue("AcceleratorSequence", NULL_VALUE);
        } else {
            super.setAcceleratorSequence( keyStrokes );
        }
    }

    /**
     * Intercept any state changes in the parent, 
     * and pass them on if not overridden in the child properties.
     * @param evt Property change event.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (fParent == null) {
            return;
        }
        
        String propName = evt.getPropertyName();
        // An unlinked child ignores the parent's "enabled" changes entirely. A linked child gets
        // its event from super.setEnabled(), not by forwarding.
        if (propName.equals("enabled") && fLinkEnableState) {
            super.setEnabled(((Boolean)evt.getNewValue()).booleanValue());
        } else if (!propName.equals("enabled")) {
            // do not accept property changes if overridden.
            if (super.getValue(propName) == null) {
                firePropertyChange(propName, evt.getOldValue(), evt.getNewValue());
            }
        }
    }
  
    /**
     * Need to override this method to translate the actions back and forth.
     * The NULL_VALUE can be set, but listeners should see null.
     */
    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Listeners see null, never the NULL_VALUE sentinel.
        if (oldValue == NULL_VALUE) {
            oldValue = null;
        }
        if (newValue == NULL_VALUE) {
            newValue = null;
        }
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Simply fire any Actions in the parent if there is one.
     * @param evt Action event.
     */
    public void actionPerformed(ActionEvent evt) {
        if (fParent != null) {
            fParent.actionPerformed(evt);
        }
    }
}
