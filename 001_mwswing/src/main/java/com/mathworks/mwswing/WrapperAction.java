package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;

/**
 * An enabler action that wraps another action.
 * The status of this action is equal to either the status of another action,
 * or to its state when disabled if set to be disabled.  In other words,
 * if this action is disabled and the wrapped action metadata changes to make
 * it enabled, this action will remain disabled until re-enabled.
 */
public class WrapperAction extends ChildAction
{
    private boolean fStoredEnabledState;
    private boolean fActionDisabled = false;

    /**
     * Constructs a wrapper using the wrapped action.
     *
     * @param parent the action to be wrapped and live parented to
     */
    public WrapperAction(ChildAction parent)
    {
        super(parent, false);
    }

    /**
     * Overridden from super to set this action to be enabled / disabled
     * in accordance with the parent action.
     * <p>
     * This allows changes in enabled-ness to be reflected once
     * parent reference has been set, rather than only whenever
     * parent's enabled-ness changes states.
     *
     * @param parent the action to be wrapped and live parented to
     * @see ChildAction#setParent
     */
    public void setParent(Action parent){
	super.setParent(parent);
	// fParent is set by super.setParent. A null parent leaves the current enabled state unchanged.
	if(super.fParent != null){
	    setEnabled(fParent.isEnabled());
	}
    }

    /**
     * Overridden to allow our enabled status to be set by the
     * event's new value only when required.
     * If we're not disabled, then it will be set directly to the value
     * in the event, but if we are disabled, then setting the enabled
     * property is delayed until we can be set back to how the event
     * requires us to be.
     *
     * @param evt the wrapped action's property change event.
     * @see ChildAction#setParent
     */
    public void propertyChange(PropertyChangeEvent evt){
	// Enabled changes are routed through this class's setEnabled so wrapper-disable is respected.
	// Other properties go to ChildAction.
	if(evt.getPropertyName().equals("enabled")){
	    setEnabled(((Boolean)evt.getNewValue()).booleanValue());
	} else {
	    super.propertyChange(evt);
	}
    }
    
    /**
     * Sets the enabled status of this action. Note that in the case where
     * the wrapper is disabled, the action stays disabled and the given
     * value is stored until the wrapper is re-enabled.
     *
     * @param enabled <code>true</code> if this action is to be enabled;
     *                <code>false</code> otherwise
     */
    public void setEnabled(boolean enabled){
	// While wrapper-disabled, the action stays off and only the last requested value is kept for
	// later.
	if(fActionDisabled){
	    super.setEnabled(false);
	    fStoredEnabledState = enabled;
	} else {
	    super.setEnabled(enabled);
	}
    }

    /**
     * Enables or disables this action by action-wrapping semantics.
     * Setting this to be disabled will cause <code>isEnabled()</code>
     * to return <code>false</code> irrespective of the state of the
     * contained action, or how many times its enabled-ness is set.
     * Setting this to be enabled when it was previously disabled will
     * restore the enabled status stored while it was disabled.
     *
     * @param disable <code>true</code> if this action should
     *                be disabled; <code>false</code> if not
     */
    public void setWrapperDisable(boolean disable){
	// A repeated call with the same value does nothing, so a second disable cannot overwrite the
	// stored state with false.
	if(disable != fActionDisabled){
	    fActionDisabled = disable;
	    if(fActionDisabled){
		// Read before forcing false, because setEnabled(false) in disabled mode stores false. The
		// next line puts back the earlier state.
		boolean isEnabled = isEnabled();
		setEnabled(false);
		fStoredEnabledState = isEnabled;
	    } else {
		// fActionDisabled is already false here, so the stored value goes straight through to the
		// action.
		setEnabled(fStoredEnabledState);
	    }
	}
    }
}
