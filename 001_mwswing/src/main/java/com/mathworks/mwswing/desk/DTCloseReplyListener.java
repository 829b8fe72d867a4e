package com.mathworks.mwswing.desk;

/**
 * Receives the late answer of an asynchronous closer.
 */
public interface DTCloseReplyListener
{
    /** Called by the closer with its answer to an earlier canClose. */
    void closeReply(DTAsyncWindowCloser closer, boolean shouldClose);
}
