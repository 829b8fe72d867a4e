package com.mathworks.mwswing.desk;

/**
 * A closer that may answer the close question later.
 */
public interface DTAsyncWindowCloser extends DTCloser
{
    /**
     * Asks whether the window can close. Returns 1 for yes and 0 for a veto. Any other value
     * means the answer comes later through listener.closeReply.
     */
    int canClose(DTCloseReplyListener listener);
}
