package com.mathworks.mwswing.desk;

import javax.swing.SwingUtilities;

/**
 * Runs doTask on the event dispatch thread after the given number of passes through the event
 * queue. Each run before the last posts this runnable again with invokeLater, so the task runs
 * after the events queued in the meantime.
 */
abstract class DeferredRunnable implements Runnable
{
    private int fPasses;

    DeferredRunnable(int passes)
    {
        fPasses = passes;
    }

    public void run()
    {
        if (--fPasses > 0)
        {
            SwingUtilities.invokeLater(this);
        }
        else
        {
            doTask();
        }
    }

    /** The work to do once all passes are over. */
    public abstract void doTask();
}
