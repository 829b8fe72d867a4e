package com.mathworks.mwswing.desk;

// Marker interface for closers excluded from shutdown.
public interface DTShutdownExcludedCloser {
}
