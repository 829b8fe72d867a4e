/*
 * Wraps the first edit after a clean point, telling the undo manager that undoing it restores the
 * clean state and redoing it leaves that state.
 */
package com.mathworks.mwswing.undo;

import javax.swing.undo.UndoableEdit;

class BeforeModificationEdit extends FilterUndoableEdit
{
    private MUndoManager fManager;

    BeforeModificationEdit( final MUndoManager  manager,
                            final UndoableEdit edit )
    {
        // The wrapped edit may be null here; addEdit can fill it in later.
        delegate = edit;
        fManager = manager;
        fManager.setCurrentBeforeModEdit( this );
    }

    public boolean addEdit( UndoableEdit anEdit )
    {
        boolean isChangeAccepted = false;
        // Absorbs an edit only while it is still empty, so later edits stay separate.
        if( delegate == null )
        {
            delegate = anEdit;
            isChangeAccepted = true;
        }
        return ( isChangeAccepted );
    }

    public void undo()
    {
        super.undo();
        fManager.cleanStatusChanged( true, this );
    }

    public void redo()
    {
        super.redo();
        fManager.cleanStatusChanged( false, this );
    }
}
