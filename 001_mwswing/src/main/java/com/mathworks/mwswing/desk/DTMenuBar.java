package com.mathworks.mwswing.desk;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The menu bar of a frame, merging the menus of its active client (or else of its group) with the
 * desktop's: the client's menus are borrowed from its own menu bar and followed by the frame's
 * Desktop menu and, while there is a main frame, the Window menu. dispose gives the client's menus
 * back in their order.
 */
class DTMenuBar extends JMenuBar
{
    private final DTFrame fFrame;
    private JMenuBar fSource;
    private final List<JMenu> fBorrowedMenus = new ArrayList<JMenu>();
    private DTWindowMenu fWindowMenu;

    DTMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group)
    {
        setName("DesktopMenuBar");
        fFrame = frame;
        fSource = (client != null) ? client.getMenuBar() : (group != null) ? group.getMenuBar() : null;
        if (fSource != null)
        {
            for (int i = 0; i < fSource.getMenuCount(); i++)
            {
                if (fSource.getMenu(i) != null)
                    fBorrowedMenus.add(fSource.getMenu(i));
            }
            for (JMenu menu : fBorrowedMenus)
                add(menu);
        }
        DTDesktopMenu desktopMenu = frame.getDesktopMenu();
        if (desktopMenu != null)
        {
            desktopMenu.setClient(client);
            add(desktopMenu);
        }
        if (desktop.hasMainFrame())
            mainFrameCreated();
    }

    /** Adds the Window menu. */
    void mainFrameCreated()
    {
        if (fWindowMenu == null)
        {
            fWindowMenu = fFrame.getWindowMenu();
            fWindowMenu.setMerged();
            add(fWindowMenu);
            revalidate();
            repaint();
        }
    }

    /** Removes the Window menu. */
    void mainFrameDestroyed()
    {
        if (fWindowMenu != null)
        {
            remove(fWindowMenu);
            fWindowMenu = null;
            revalidate();
            repaint();
        }
    }

    /** Gives the borrowed menus back to the client's menu bar and lets go of the desktop's menus. */
    void dispose()
    {
        removeAll();
        if (fSource != null)
        {
            for (JMenu menu : fBorrowedMenus)
                fSource.add(menu);
            fBorrowedMenus.clear();
            fSource = null;
        }
        fWindowMenu = null;
    }
}
