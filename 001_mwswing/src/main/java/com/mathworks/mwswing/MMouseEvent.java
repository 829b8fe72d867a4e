package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A mouse event made by code, for example to open a context menu from the keyboard. The last
 * constructor argument tells whether it stands for the right mouse button.
 */
public class MMouseEvent extends MouseEvent {
    public MMouseEvent(Component source, int id, long when, int modifiers, int x, int y,
                       int clickCount, boolean popupTrigger, boolean rightButton) {
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger,
              rightButton ? MouseEvent.BUTTON3 : MouseEvent.NOBUTTON);
    }
}
