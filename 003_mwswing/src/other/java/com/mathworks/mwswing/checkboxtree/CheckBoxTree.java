/*
 * Shows a tree whose nodes that implement Selectable carry check boxes, by wrapping the given
 * renderer and editor in check-box versions. A click on a Selectable node makes JTree start
 * editing with CheckBoxTreeCellEditor, whose check-box renderer is the editing component; the
 * user's toggle fires an item event, and stopCellEditing writes the new state back to the node.
 * With parentsReflectChildren set, a change is first copied down to child nodes and then each
 * ancestor is recomputed through CheckBoxTreeUtils. Every changed node is gathered into one set
 * and passed to the registered CheckBoxTreeListener objects. Nodes that are not Selectable go to
 * an ordinary wrapped editor, if fEditNonSelectables allows it.
 */
package com.mathworks.mwswing.checkboxtree;

import com.mathworks.mwswing.MJTree;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CheckBoxTree extends MJTree {
  /**
   * Fixed at construction; when true, checking a node also changes its descendants and ancestors,
   * and each model is synchronized when it is installed.
   */
  private final boolean fParentsReflectChildren;
  /**
   * Defaults to true, so nodes that are not Selectable can still be edited by the wrapped editor
   * unless this is turned off.
   */
  private boolean fEditNonSelectables = true;

  public CheckBoxTree( TreeModel model ) {
    this( model, true );
  }

  public CheckBoxTree( TreeModel model,
                       boolean parentsReflectChildren ) {
    this( model,
          parentsReflectChildren,
          new DefaultTreeCellRenderer(),
          new DefaultTreeCellRenderer() );
  }

  public CheckBoxTree( TreeModel model,
                       boolean parentsReflectChildren,
                       TreeCellRenderer renderer,
                       TreeCellRenderer editorRenderer ) {
    super( model );
    // Calls the super methods so the renderer is wrapped only once; the overridden setCellRenderer
    // would wrap an already wrapped renderer again.
    super.setCellRenderer( new CheckBoxTreeCellRenderer( renderer ) );
    super.setCellEditor( new CheckBoxTreeCellEditor( editorRenderer ) );
    fParentsReflectChildren = parentsReflectChildren;
    // Brings parent states into line with their children before the tree is first shown.
    if ( fParentsReflectChildren ) {
      CheckBoxTreeUtils.synchronizeNodes( getModel() );
    }
    // JTree only asks the cell editor to edit when the tree is editable, so without this no check
    // box could be toggled.
    setEditable( true );
  }

  public void setCellRenderer( TreeCellRenderer renderer ) {
    super.setCellRenderer( new CheckBoxTreeCellRenderer( renderer ) );
  }

  public void setCellEditor( TreeCellEditor editor ) {
    // Reuses the current renderer's delegate so the editing component draws the same as a
    // non-editing cell; the cast holds because setCellRenderer always installs a
    // CheckBoxTreeCellRenderer.
    final TreeCellRenderer delegate = ( ( CheckBoxTreeCellRenderer )getCellRenderer() ).getDelegate();
    super.setCellEditor( editor == null
                         ? new CheckBoxTreeCellEditor( delegate )
                         : new CheckBoxTreeCellEditor( delegate, editor ) );
  }

  /**
   * Read by isCellEditable on each edit request, so a change takes effect on the next click.
   */
  public void setEditNonSelectables( boolean fEditNonSelectables ) {
    this.fEditNonSelectables = fEditNonSelectables;
  }

  /**
   * Disabling the editor's renderer stops clicks from toggling boxes, and disabling the display
   * renderer draws the boxes as disabled.
   */
  public void setReadOnly( boolean readOnly ) {
    ( ( CheckBoxTreeCellEditor )getCellEditor() ).setEditable( !readOnly );
    ( ( CheckBoxTreeCellRenderer )getCellRenderer() ).setEnabled( !readOnly );
    repaint();
  }

  public void setModel( TreeModel model ) {
    super.setModel( model );
    // A replacement model gets the same parent synchronization as the one passed to the
    // constructor.
    if ( fParentsReflectChildren ) {
      CheckBoxTreeUtils.synchronizeNodes( getModel() );
    }
  }

  public void addCheckBoxListener( CheckBoxTreeListener listener ) {
    listenerList.add( CheckBoxTreeListener.class, listener );
  }

  public void removeCheckBoxListener( CheckBoxTreeListener listener ) {
    listenerList.remove( CheckBoxTreeListener.class, listener );
  }

  private void notifyCheckBoxListeners( Set items ) {
    Object[] listeners = listenerList.getListenerList();
    // The listener list holds pairs of class and listener, so the loop steps by two from the end,
    // and the listener added last is notified first.
    for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
      if ( listeners[ i ] == CheckBoxTreeListener.class ) {
        ( ( CheckBoxTreeListener )( listeners[ i + 1 ] ) ).itemsChanged( items );
      }
    }
  }

  public void setShowDefaultIcons( boolean show ) {
    ( ( CheckBoxTreeCellEditor )getCellEditor() ).setShowDefaultIcons( show );
    ( ( CheckBoxTreeCellRenderer )getCellRenderer() ).setShowDefaultIcons( show );
    repaint();
  }

  private void updateRelatives( Object node ) {
    assert fParentsReflectChildren : "wrong state";
    // The set starts with the clicked node itself, so listeners always see at least that node;
    // duplicates collapse because it is a set.
    Set changedNodes = new HashSet();
    changedNodes.add( node );
    updateChildren( node, changedNodes );
    updateParents( node, changedNodes );
    notifyCheckBoxListeners( changedNodes );
    repaint();
  }

  private void updateChildren( Object node,
                               Set changedNodes ) {
    assert fParentsReflectChildren : "wrong state";
    if ( !getModel().isLeaf( node ) ) {
      // Only a fully selected or fully unselected node pushes its state down; a MIXED node leaves
      // its children as they are.
      if ( node instanceof Selectable &&
           ( ( Selectable )node ).getSelectionState() != SelectionState.MIXED ) {
        Selectable selectable = ( Selectable )node;
        for ( int i = 0; i < getModel().getChildCount( node ); i++ ) {
          Object child = getModel().getChild( node, i );
          if ( child instanceof Selectable &&
               ( ( Selectable )child ).getSelectionState() != ( ( Selectable )node ).getSelectionState() ) {
            Selectable childSelectable = ( Selectable )child;
            childSelectable.setSelectionState( selectable.getSelectionState() );
            changedNodes.add( childSelectable );
          }
        }
      }
      // Recurses into every child, so a change reaches grandchildren through Selectable children
      // that were just updated.
      for ( int i = 0; i < getModel().getChildCount( node ); i++ ) {
        updateChildren( getModel().getChild( node, i ),
                        changedNodes );
      }
    }
  }

  private void updateParents( Object node,
                              Set changedNodes ) {
    assert fParentsReflectChildren : "wrong state";
    List path = new ArrayList();
    // The root is added by hand because computePathToRoot only adds the nodes it visits below it;
    // afterwards the list runs from the root down to the node's parent.
    path.add( getModel().getRoot() );
    computePathToRoot( path, node, getModel().getRoot() );
    // Walks from the nearest parent up to the root so each ancestor is recomputed from children
    // whose states are already updated.
    for ( int i = path.size() - 1; i >= 0; i-- ) {
      Object aNode = path.get( i );
      if ( CheckBoxTreeUtils.updateParentBasedOnChildren( getModel(), aNode ) ) {
        changedNodes.add( aNode );
      }
    }
  }

  /**
   * Depth-first search from currentNode that appends each visited child to path and removes it
   * again on a dead end; on a match it removes the target itself, so only its ancestors remain. If
   * node is the root, the root is removed and the path is empty; if node is never found, only the
   * root remains.
   */
  private boolean computePathToRoot( List path,
                                     Object node,
                                     Object currentNode ) {
    boolean result = false;
    if ( node == currentNode ) {
      result = true;
      path.remove( node );
    }
    else if ( !getModel().isLeaf( currentNode ) ) {
      for ( int i = 0; i < getModel().getChildCount( currentNode ); i++ ) {
        Object newNode = getModel().getChild( currentNode, i );
        path.add( newNode );
        if ( computePathToRoot( path, node, newNode ) ) {
          return true;
        }
        path.remove( newNode );
      }
    }
    return result;
  }

  private void testClickRow( int row ) {
    Object obj = getPathForRow( row ).getLastPathComponent();
    if ( obj instanceof Selectable ) {
      // Toggles between the two plain states: NOT_SELECTED becomes SELECTED, while SELECTED or
      // MIXED becomes NOT_SELECTED.
      SelectionState currentState = ( ( Selectable )obj ).getSelectionState();
      ( ( Selectable )obj ).setSelectionState(
              currentState == SelectionState.NOT_SELECTED
              ? SelectionState.SELECTED
              : SelectionState.NOT_SELECTED );
      if ( fParentsReflectChildren ) {
        updateRelatives( obj );
      }
      else {
        // Without parent syncing, only the clicked node is reported.
        Set changedNodes = new HashSet();
        changedNodes.add( obj );
        notifyCheckBoxListeners( changedNodes );
      }
    }
  }

  /**
   * Cell Editor
   */
  private class CheckBoxTreeCellEditor implements TreeCellEditor {
    private final TreeCellEditor fEditor;
    private final CheckBoxTreeCellRenderer fRenderer;
    private Selectable fValue;

    public CheckBoxTreeCellEditor() {
      this( new DefaultTreeCellRenderer() );
    }

    public CheckBoxTreeCellEditor( TreeCellRenderer renderer ) {
      // The default editor gets its own plain renderer, separate from the check-box renderer built
      // next.
      fEditor = new DefaultTreeCellEditor( CheckBoxTree.this, new DefaultTreeCellRenderer() );
      fRenderer = new CheckBoxTreeCellRenderer( renderer );
      setup();
    }

    public CheckBoxTreeCellEditor( TreeCellRenderer renderer, TreeCellEditor editor ) {
      fEditor = editor;
      fRenderer = new CheckBoxTreeCellRenderer( renderer );
      setup();
    }

    private void setup() {
      // Each user toggle of the check box commits at once, so one click both starts and finishes
      // an edit.
      fRenderer.addItemListener( new ItemListener() {
        public void itemStateChanged( ItemEvent itemEvent ) {
          // fRenderer is the actual editing component.  Don't stop editing in
          // response to programmatic select/deselect.
          if ( !fRenderer.isProgrammaticSelection() ) {
            stopCellEditing();
          }
        }
      } );
    }

    public void setShowDefaultIcons( boolean show ) {
      fRenderer.setShowDefaultIcons( show );
    }

    public void setEditable( boolean editable ) {
      fRenderer.setEnabled( editable );
    }

    public void addCellEditorListener( CellEditorListener cellEditorListener ) {
      fEditor.addCellEditorListener( cellEditorListener );
    }

    public void removeCellEditorListener( CellEditorListener cellEditorListener ) {
      fEditor.removeCellEditorListener( cellEditorListener );
    }

    public void cancelCellEditing() {
      fEditor.cancelCellEditing();
    }

    public boolean shouldSelectCell( EventObject eventObject ) {
      return fEditor.shouldSelectCell( eventObject );
    }

    /**
     * fValue is set by getTreeCellEditorComponent for a Selectable node and cleared for other
     * nodes, which are handed to the wrapped editor. For a Selectable node, always commits and
     * returns true.
     */
    public boolean stopCellEditing() {
      if ( fValue == null ) {
        return fEditor.stopCellEditing();
      }
      // The committed state follows the renderer's check box: checked maps to SELECTED and
      // unchecked to NOT_SELECTED, so a MIXED node leaves this as one of the two plain states.
      fValue.setSelectionState(
              fRenderer.isSelected()
              ? SelectionState.SELECTED
              : SelectionState.NOT_SELECTED );
      fRenderer.updateClientProperty( fValue.getSelectionState() );
      // Does the same work as a row click: relatives are updated and listeners notified, or only
      // this node is reported.
      if ( fParentsReflectChildren ) {
        updateRelatives( fValue );
      }
      else {
        Set changedNodes = new HashSet();
        changedNodes.add( fValue );
        notifyCheckBoxListeners( changedNodes );
      }
      return true;
    }

    public Object getCellEditorValue() {
      // For a Selectable node the value is the node itself, already updated, not a new user
      // object.
      return fValue != null ? fValue : fEditor.getCellEditorValue();
    }

    public boolean isCellEditable( EventObject eventObject ) {
      // Because && binds tighter than ||, a click on a Selectable node is editable no matter what
      // fEditNonSelectables says; any other event needs both the flag and the wrapped editor to
      // agree.
      return onCheckBoxNode( eventObject ) ||
             fEditNonSelectables && fEditor.isCellEditable( eventObject );
    }

    private boolean onCheckBoxNode( EventObject eventObject ) {
      boolean aShouldEdit = false;
      // A null event, a key event, or an event from a source that is not a JTree returns false and
      // so falls through to the flag and wrapped editor.
      if ( eventObject != null &&
           eventObject.getSource() instanceof JTree &&
           eventObject instanceof MouseEvent ) {
        JTree theTree = ( ( JTree )eventObject.getSource() );
        TreePath thePath = theTree.getPathForLocation( ( ( MouseEvent )eventObject ).getX(),
                                                       ( ( MouseEvent )eventObject ).getY() );
        // getPathForLocation gives null when the point lies outside every row, for example below
        // the last node.
        if ( thePath != null ) {
          Object theNode = thePath.getLastPathComponent();
          if ( theNode instanceof Selectable ) {
            aShouldEdit = true;
          }
        }
      }
      return aShouldEdit;
    }

    public Component getTreeCellEditorComponent( JTree jTree,
                                                 Object value,
                                                 boolean selected,
                                                 boolean expanded,
                                                 boolean leaf,
                                                 int row ) {
      Component editComponent = null;
      if ( value instanceof Selectable ) {
        // Recording the node here decides whether stopCellEditing commits a check-box state or
        // hands off to the wrapped editor.
        fValue = ( Selectable )value;
        editComponent = fRenderer.getTreeCellRendererComponent( jTree,
                                                                value,
                                                                selected,
                                                                expanded,
                                                                leaf,
                                                                row,
                                                                true );
      }
      else {
        // Cleared so a later stopCellEditing does not write to a node edited earlier.
        fValue = null;
        editComponent = fEditor.getTreeCellEditorComponent( jTree,
                                                            value,
                                                            selected,
                                                            expanded,
                                                            leaf,
                                                            row );
      }
      return editComponent;
    }
  }
}
