package com.mathworks.mwswing.desk;

/**
 * Something a DTCloseTransaction can close, such as a client window. canClose may veto the close;
 * close is called only once every closer of the transaction has agreed.
 */
public interface DTCloser
{
    /** Returns false to veto closing. */
    boolean canClose();

    /** Closes the window. */
    void close();
}
