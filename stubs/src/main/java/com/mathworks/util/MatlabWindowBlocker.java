// Stand-in for the maker's host-application library: while a modal dialog shows, the host's own
// windows are blocked. There are no host windows here, so showing and hiding block nothing.
package com.mathworks.util;

import java.awt.event.ComponentAdapter;

/**
 * Blocks the host application's windows while a modal dialog is shown (componentShown) and
 * releases them when it is hidden (componentHidden). Without a host application there is nothing
 * to block, so the inherited no-op handlers are the whole behaviour.
 */
public class MatlabWindowBlocker extends ComponentAdapter {
}
