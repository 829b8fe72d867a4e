package com.mathworks.mwswing;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseWheelEvent;

import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A single AWT listener that sends mouse wheel events to the keyboard focus owner instead of the
 * component under the mouse.
 */
class MouseWheelRedirector implements AWTEventListener {

    private static MouseWheelRedirector sInstance;
    /**
     * Changed only through setEnabled. The listener is installed exactly when this flag is true.
     */
    private static boolean sIsEnabled = false;

    /**
     * Catches AWT MouseWheelEvents before they are given to their intended component
     * and redirects them to the focused component instead.
     * 
     * By default this is turned off. It can be turned on by calling "setEnabled"
     * with a true argument. It is only installed once and if you want to remove it
     * disabling it is sufficient.
     * 
     * @param isEnabled boolean indicating if it should be enabled or disabled
     */
    static void setEnabled(boolean isEnabled){
        // get out quick if there's no work to do
        if (isEnabled == sIsEnabled){
            return;
        }
        
        // keep track of this new state
        sIsEnabled = isEnabled;

        // lazy creation of static instance
        if (sInstance == null){
            // The instance is kept after disabling, so re-enabling adds the same listener again.
            // The early return above ensures it is never added twice.
            sInstance = new MouseWheelRedirector();
        }
        
        // remove or add the listener depending on the isEnabled flag
        if (isEnabled){
            Toolkit.getDefaultToolkit().addAWTEventListener(sInstance, AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        } else {
            Toolkit.getDefaultToolkit().removeAWTEventListener(sInstance);
        }
    }
    
    static boolean isEnabled(){
        return sIsEnabled;
    }
    
    ///////////////////////////////////////////////////////////////////
    ///                   Java callbacks                            ///
    ///////////////////////////////////////////////////////////////////
    
    // private constructor because singleton pattern is used for this class
    private MouseWheelRedirector(){}
    
    // boolean to make sure we're not entering the dispatchEvent method in an 
    // infinite loop due to our redispatching of the event.
    private boolean fRedirectIsInProgress = false;
    
    /**
     * Dispatching the copied event below passes it through the AWT listeners again. The flag makes
     * that nested call return at once, so the copy is delivered normally.
     */
    public void eventDispatched(AWTEvent event) {
        // Pass mouse wheel events to the focused component so that it handles them.
        if(event.getID() == MouseWheelEvent.MOUSE_WHEEL){
            if (fRedirectIsInProgress){
                // this is not reentrant so return if we're already in the redirection process
                return;
            }
            // we now know that we're not reentrant so we can avoid infinite loops:
            fRedirectIsInProgress = true;
            
            // Get relevant components
            MouseWheelEvent mouseWheelEvent = (MouseWheelEvent)event;
            Component mouseHoveredComponent = mouseWheelEvent.getComponent();
            Component componentParent = mouseHoveredComponent.getParent();
            
            // Do not interfere with a JPopupMenu mouse wheel event as it is intended for the
            // JPopupMenu.  Additionally, do not interfere with a JScrollpane that is in a JLayeredPane
            // as it may be the auto complete scroll bar in which case it is intended for the JScroll pane.
            if (!(componentParent instanceof JPopupMenu) 
                    && !((mouseHoveredComponent instanceof JScrollPane) 
                            && (componentParent instanceof JLayeredPane))) {
                
                // find the focused component
                KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                Component focusedComponent = focusManager.getFocusOwner();
                if (focusedComponent != null) {
    
                    // check if we're in a MJComboBox, if so we
                    // do not want to go to that MJComboBox but the scroll pane it uses
                    final MJComboBox comboBoxAncestor = (MJComboBox)SwingUtilities.getAncestorOfClass(
                            MJComboBox.class, focusedComponent);
                    
                    // if non-null re assign the focus component to the popup scroll pane
                    // and the mouse wheel event will be processed by it
                    if (comboBoxAncestor != null && comboBoxAncestor.getPopupScrollPane() != null){
                        // Inside an MJComboBox the wheel targets the popup's scroll pane rather
                        // than the combo box, whenever that scroll pane exists.
                        focusedComponent = comboBoxAncestor.getPopupScrollPane();
                    }
                    
                    // Redirect the mouse wheel event to the focused component if the focused component
                    // is not the component being hovered over
                    if (focusedComponent != mouseHoveredComponent) {
                        // Hide the CellViewer popup when the mouse wheel event is redirected
                        if(CellViewer.getInstance().isShowing()){
                            CellViewer.getInstance().hide();
                        }
                        // convert the mouse location to help dispatch to the correct component
                        // especially if it is nested inside another component
                        Point convertPoint = SwingUtilities.convertPoint(mouseHoveredComponent, 
                                mouseWheelEvent.getX(), mouseWheelEvent.getY(), focusedComponent);
                        
                        // create a copy of the event to be dispatched to the focused component
                        MouseWheelEvent copyEvent = new MouseWheelEvent(focusedComponent,
                                mouseWheelEvent.getID(), mouseWheelEvent.getWhen(),
                                mouseWheelEvent.getModifiers(),
                                convertPoint.x, convertPoint.y,
                                mouseWheelEvent.getClickCount(),
                                mouseWheelEvent.isPopupTrigger(), mouseWheelEvent.getScrollType(),
                                mouseWheelEvent.getScrollAmount(),
                                mouseWheelEvent.getWheelRotation());
                        focusedComponent.dispatchEvent(copyEvent);
                        // the event shall not be handled anywhere else
                        mouseWheelEvent.consume();
                    }
                }
            }
            // we're free to re-enter now.
            fRedirectIsInProgress = false;
        }
    }

}
