/*
 * Marks a clean point in the undo history by becoming the manager's current save edit and clearing
 * its before-modification edit; redoing it reports clean and undoing it reports not clean.
 */
package com.mathworks.mwswing.undo;

import javax.swing.undo.UndoableEdit;

class CleanMarkerEdit extends FilterUndoableEdit
{
    private MUndoManager fManager;

    CleanMarkerEdit( final MUndoManager manager )
    {
        fManager = manager;
        fManager.setCurrentSaveEdit( this );
        fManager.setCurrentBeforeModEdit( null );
    }

    public boolean replaceEdit( UndoableEdit anEdit )
    {
        boolean isChangeAccepted = false;

        // An empty marker takes over the edit it replaces.
        if( delegate == null )
        {
            delegate = anEdit;
            isChangeAccepted = true;
        }
        return ( isChangeAccepted );
    }

    public boolean addEdit( UndoableEdit anEdit )
    {
        boolean editAccepted = false;
        // Ordinary edits go back to the manager wrapped in a BeforeModificationEdit, and returning
        // true marks them as absorbed; marker edits are refused.
        if( !(anEdit instanceof BeforeModificationEdit) &&
            !(anEdit instanceof CleanMarkerEdit) )
        {
            fManager.addEdit( new BeforeModificationEdit( fManager, anEdit ) );
            editAccepted = true;
        }
        return ( editAccepted );
    }

    public void redo()
    {
        super.redo();
        fManager.cleanStatusChanged( true, this );
    }

    public void undo()
    {
        super.undo();
        fManager.cleanStatusChanged( false, this );
    }

    public boolean isSignificant()
    {
        return ( delegate != null );
    }
}
