package com.mathworks.mwswing.desk;

import java.util.Collection;
import java.util.Iterator;

/** 
 * Performs a "transaction" which closes a collection of DTWindowCloser
 * instances.  DTWindowCloser instances may veto closing the window.  If any
 * DTWindowCloser vetoes closing, no windows are closed.  If no DTWindowCloser
 * instance vetoes closing, all DTWindowClosers are then closed by calling
 * their DTWindowCloser.close() methods.
 */
public class DTCloseTransaction implements DTCloseReplyListener {
    /** Creates a transaction for the given DTWindowClosers. */
    public DTCloseTransaction(Collection<DTCloser> closers) {
        fClosers = closers;
    }
    
    /** 
     * Sets a listener to be notified when the transaction is done.
     */
    public void setDoneListener(DoneListener listener) {
        fDoneListener = listener;
    }
    
    /** 
     * Starts the transaction going by querying about closing the windows,
     * and either closing them or not. The "Done Listener" may or may not be
     * notified before or after this method returns, given that implementations
     * of DTWindowCloser may query the user asynchronously.
     */
    public void start() {
        // A fresh iterator is created per start. Query order follows the collection's iteration
        // order.
        fQueryIterator = fClosers.iterator();
        query();
    }
    
    /** 
     * Queries the remaining DTWindowClosers to see whether or not they can be 
     * closed.  If all DTWindowClosers can be closed, all of them are closed.
     * Querying stops early on a veto or when an asynchronous closer has not
     * answered yet.
     */
    protected void query() {
        // After a veto, late asynchronous replies do not restart querying.
        if (fVetoed) {
            return;
        }
        
        boolean shouldClose = true;
        while (shouldClose && fQueryIterator.hasNext()) {
            DTCloser closer = (DTCloser) fQueryIterator.next();
            if (closer instanceof DTAsyncWindowCloser) {
                DTAsyncWindowCloser asyncCloser = (DTAsyncWindowCloser) closer;
                // 1 means yes and 0 means a veto. Any other value ends the loop without a
                // conclusion, and the closer must answer later through closeReply.
                int canClose = asyncCloser.canClose(this);
                shouldClose = (canClose == 1);
                if (canClose == 0) {
                    done(false);
                }
            } else {
                shouldClose = closer.canClose();
                if (!shouldClose) {
                    done(false);
                }
            }
        }
        // Closing happens only after every closer has agreed. A veto from a later closer therefore
        // leaves all windows open.
        if (shouldClose && !fQueryIterator.hasNext()) {
            close();
            done(true);
        }
    }

    /**
     * Called by an asynchronous closer with its answer. Replies after the transaction has
     * concluded are ignored.
     */
    public void closeReply(DTAsyncWindowCloser closer, boolean shouldClose) {
        if (fDone) {
            return;
        }
        if (shouldClose) {
            // Resumes with the closer after the one that replied, because the shared iterator has
            // already moved past it.
            query();
        } else {
            done(false);
        }
    }
    
    /** 
     * Invokes close() on each of the DTWindowCloser objects in our collection
     */
    protected void close() {
        // Iterates fClosers again. The collection must hold the same closers it held when querying
        // began.
        Iterator<DTCloser> iter = fClosers.iterator();
        while (iter.hasNext()) {
            DTCloser closer = iter.next();
            closer.close();
        }
    }

    /**
     * Can run inside start() when no closer answers asynchronously. The listener may therefore be
     * called before start returns.
     */
    protected void done(boolean didClose) {
        fVetoed = !didClose;
        fDone = true;
        if (fDoneListener != null) {
            fDoneListener.closeTransactionDone(didClose);
        }
    }

    /** 
     * Has this transaction reached a conclusion -- either a veto or 
     * closing all of the DTWindowClosers?
     */
    public boolean isDone() {
        return fDone;
    }
    
    public boolean wasVetoed() {
        return fVetoed;
    }

    /** The DTWindowClosers to close. */
    protected Collection<DTCloser> fClosers;
    
    /** A DoneListener to be notified when this transaction is done. */
    protected DoneListener fDoneListener;
    /** Whether or not this transaction has reached a conclusion yet. */
    protected boolean fDone;
    /** Whether or not this transaction has been vetoed */
    protected boolean fVetoed;
        
    private Iterator fQueryIterator;
    
    /** Listener for notification of when this transaction is done. */
    public interface DoneListener {
        public void closeTransactionDone(boolean closed);
    }
}
