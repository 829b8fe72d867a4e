/*
 * Forwards each UndoableEdit call to an optional wrapped edit, checking on every call whether one
 * is present. With none, undo, redo and die are no-ops, canUndo and canRedo report true, and
 * addEdit and replaceEdit report false. The delegate is a protected field, so code in subclasses
 * or this package can set or clear it.
 */
package com.mathworks.mwswing.undo;

import javax.swing.undo.UndoableEdit;

/**
 * An edit that passes every call on to the edit it wraps. While there is no delegate it does
 * nothing and is not significant.
 */
class FilterUndoableEdit implements UndoableEdit
{
    /**
     * May be null, and may change between calls, since every method reads it afresh.
     */
    protected UndoableEdit delegate;

    public void undo()
    {
        if( delegate != null )
            delegate.undo();
    }

    public boolean canUndo()
    {
        // True with no delegate, so an undo manager may call undo, which then does nothing.
        return ( delegate == null || delegate.canUndo() );
    }

    public void redo()
    {
        if( delegate != null )
            delegate.redo();
    }

    public boolean canRedo()
    {
        return ( delegate == null || delegate.canRedo() );
    }

    public void die()
    {
        if( delegate != null )
            delegate.die();
    }

    public boolean addEdit( UndoableEdit anEdit )
    {
        // False with no delegate, so the caller keeps anEdit as a separate edit; otherwise the
        // delegate decides whether to absorb it.
        return ( delegate != null && delegate.addEdit( anEdit ) );
    }

    public boolean replaceEdit( UndoableEdit anEdit )
    {
        return ( delegate != null && delegate.replaceEdit( anEdit ) );
    }

    public boolean isSignificant()
    {
        return ( delegate != null && delegate.isSignificant() );
    }

    public String getPresentationName()
    {
        return ( delegate == null ? "" : delegate.getPresentationName() );
    }

    public String getUndoPresentationName()
    {
        return ( delegate == null ? "" : delegate.getUndoPresentationName() );
    }

    public String getRedoPresentationName()
    {
        return ( delegate == null ? "" : delegate.getRedoPresentationName() );
    }
}
