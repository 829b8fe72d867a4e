package com.mathworks.mwswing.desk;

public class DTGroupEvent extends DTEvent {

    //
    // Title given at construction; only used when there is no property provider
    // to supply the current group title.
    //
    protected String fGroupTitle;
    protected DTGroupPropertyProvider fPropertyProvider;

    public DTGroupEvent(String groupTitle, int eventConstant) {
        super(eventConstant);
        fGroupTitle = groupTitle;
    }

    public DTGroupEvent(DTGroupPropertyProvider source, int eventConstant) {
        super(eventConstant);
        fPropertyProvider = source;
    }

    /**
     * When built from a provider, the title is read at call time, so later title changes show. In
     * that case TITLE must hold a String or the cast fails.
     */
    public final String getGroupTitle() {
        return (fPropertyProvider == null) ? fGroupTitle : (String) fPropertyProvider.getGroupProperty(DTGroupProperty.TITLE);
    }

    public DTGroupPropertyProvider getPropertyProvider() {
        return fPropertyProvider;
    }

}
