package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The Window menu of a frame. Each time it opens it lists the showing documents and tool panels of
 * the desktop, the selected one checked; choosing one brings it to the front and selects it. A frame
 * other than the main frame also lists the main frame.
 */
class DTWindowMenu extends MJMenu implements MenuListener
{
    private final Desktop fDesktop;
    private final DTFrame fFrame;
    private boolean fHasBeenMerged;

    DTWindowMenu(Desktop desktop, DTFrame frame)
    {
        super(desktop.getString("menu.Window"));
        setName("WindowMenu");
        fDesktop = desktop;
        fFrame = frame;
        addMenuListener(this);
    }

    /** Answers true once the menu has been put in a menu bar. */
    boolean hasBeenMerged()
    {
        return fHasBeenMerged;
    }

    void setMerged()
    {
        fHasBeenMerged = true;
    }

    public void menuSelected(MenuEvent e)
    {
        clearItems();
        if (fDesktop.hasMainFrame() && !fFrame.isMainFrame())
        {
            add(new MJAbstractAction(fDesktop.getDesktopName())
            {
                public void actionPerformed(ActionEvent event)
                {
                    fDesktop.activate();
                }
            });
            addSeparator();
        }
        int documents = 0;
        for (boolean singletons : new boolean[] { false, true })
        {
            if (singletons && documents > 0)
                addSeparator();
            for (DTClient client : fDesktop.getClients())
            {
                if (client.isShowing() && client.isSingleton() == singletons)
                {
                    MJRadioButtonMenuItem item = new MJRadioButtonMenuItem(client.getSelectAction());
                    item.setSelected(client.isSelected());
                    add(item);
                    documents++;
                }
            }
        }
        // No tool panel (or no client at all) follows the last separator
        int last = getMenuComponentCount() - 1;
        if (last >= 0 && getMenuComponent(last) instanceof JSeparator)
            remove(last);
    }

    public void menuDeselected(MenuEvent e)
    {
    }

    public void menuCanceled(MenuEvent e)
    {
    }

    /** Removes the items, letting go of their actions. */
    private void clearItems()
    {
        for (Component item : getMenuComponents())
        {
            if (item instanceof AbstractButton)
                MJUtilities.dispose((AbstractButton)item);
        }
        removeAll();
    }
}
