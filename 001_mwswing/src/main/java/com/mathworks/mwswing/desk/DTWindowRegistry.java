package com.mathworks.mwswing.desk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The one registry, shared by every desktop of the application, of the desktops and of the
 * closers of their visible document windows. A desktop that owns the registry asks these closers
 * when it closes.
 */
public class DTWindowRegistry
{
    private static DTWindowRegistry sInstance;

    private final List<Desktop> fDesktops = new ArrayList<Desktop>();
    private final List<DTCloser> fClosers = new ArrayList<DTCloser>();

    private DTWindowRegistry()
    {
    }

    public static synchronized DTWindowRegistry getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DTWindowRegistry();
        }
        return sInstance;
    }

    public synchronized void addDesktop(Desktop desktop)
    {
        if (!fDesktops.contains(desktop))
        {
            fDesktops.add(desktop);
        }
    }

    /**
     * Removes the desktop together with the closers of its clients.
     */
    public synchronized void removeDesktop(Desktop desktop)
    {
        fDesktops.remove(desktop);
        for (Iterator<DTCloser> iter = fClosers.iterator(); iter.hasNext();)
        {
            DTCloser closer = iter.next();
            if (closer instanceof DTClient && ((DTClient)closer).getDesktop() == desktop)
            {
                iter.remove();
            }
        }
    }

    /**
     * Registers the client's window as visible, or drops it.
     */
    public synchronized void setVisible(DTClient client, boolean visible)
    {
        if (!visible)
        {
            fClosers.remove(client);
        }
        else if (!fClosers.contains(client))
        {
            fClosers.add(client);
        }
    }

    /**
     * Returns a copy of the registered closers, in registration order. The caller may change it.
     */
    public synchronized Collection<DTCloser> getClosers()
    {
        return new ArrayList<DTCloser>(fClosers);
    }

    /**
     * Closes every registered window without asking it first.
     */
    public void closeAll()
    {
        for (DTCloser closer : getClosers())
        {
            closer.close();
            synchronized (this)
            {
                fClosers.remove(closer);
            }
        }
    }
}
