package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputAdapter;

/**
 * The one popup, shared by all host components, that shows the whole content of a cell its host
 * shows truncated (see {@link CellViewerUtils}). A host asks for it with show(); it appears after
 * the tooltip delay, right over the cell, and hides when the mouse leaves it or the host asks. A
 * press on the viewer hides it and is passed on to the host, so the cell gets the click.
 */
public final class CellViewer
{

    private static CellViewer sInstance;

    /** How long after hiding the viewer still counts as recently shown. */
    private static final int RECENT_MILLIS = 500;

    private final Timer fShowTimer;
    private final CellRendererPane fRendererPane = new CellRendererPane();
    private final JComponent fViewPanel;
    private Popup fPopup;

    /** The host of the pending, showing or last shown viewer. */
    private JComponent fHost;
    private CellPainterProvider fProvider;
    /** The viewer's bounds and the cell's bounds, in host coordinates. */
    private Rectangle fBounds;
    private Rectangle fCellBounds;
    /** The host's mouse point, which the host updates in place. */
    private Point fMousePoint;
    private long fHideTime;
    private JComponent fClickedHost;
    private long fClickTime;

    private CellViewer()
    {
        fShowTimer = new Timer(ToolTipManager.sharedInstance().getInitialDelay(), new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showNow();
            }
        });
        fShowTimer.setRepeats(false);
        fViewPanel = new JComponent()
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                final Component painter = fProvider == null ? null : fProvider.getCellPainter();
                if (painter != null) {
                    fRendererPane.paintComponent(g, painter, this, 0, 0, getWidth(), getHeight(), true);
                }
                g.setColor(Color.GRAY);
                g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
        };
        fViewPanel.setOpaque(true);
        fViewPanel.add(fRendererPane);
        final MouseInputAdapter mouseHandler = new MouseInputAdapter()
        {
            @Override
            public void mouseExited(MouseEvent e)
            {
                hide();
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                fClickedHost = fHost;
                fClickTime = System.currentTimeMillis();
                hide();
                forwardToHost(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                forwardToHost(e);
            }

            @Override
            public void mouseClicked(MouseEvent e)
            {
                forwardToHost(e);
            }
        };
        fViewPanel.addMouseListener(mouseHandler);
    }

    public static synchronized CellViewer getInstance()
    {
        if (sInstance == null) {
            sInstance = new CellViewer();
        }
        return sInstance;
    }

    /**
     * Tells whether a painter of the given size, placed in the cell by the given alignment, is cut
     * off by the cell or by the visible part of the host.
     *
     * @param visibleRect the visible part of the host
     * @param cellRect    the cell's bounds
     * @param size        the painter's preferred size
     * @param alignment   a horizontal SwingConstants alignment of the painter
     * @return true if part of the content can't be seen
     */
    public static boolean shouldShow(Rectangle visibleRect, Rectangle cellRect, Dimension size, int alignment)
    {
        if (cellRect == null) {
            return false;
        }
        final Rectangle shown = cellRect.intersection(visibleRect);
        final int x = getContentX(cellRect, size.width, alignment);
        return !shown.isEmpty() && (x < shown.x || x + size.width > shown.x + shown.width);
    }

    private static int getContentX(Rectangle cellRect, int width, int alignment)
    {
        if (alignment == SwingConstants.RIGHT || alignment == SwingConstants.TRAILING) {
            return cellRect.x + cellRect.width - width;
        } else if (alignment == SwingConstants.CENTER) {
            return cellRect.x + (cellRect.width - width) / 2;
        }
        return cellRect.x;
    }

    /**
     * Shows the viewer over a cell of the host: at once if the viewer is showing already,
     * otherwise after the tooltip delay.
     *
     * @param host       the component that holds the cell
     * @param provider   gives the painter of the cell when the viewer paints
     * @param size       the viewer's size
     * @param cellBounds the cell's bounds in the host
     * @param alignment  the painter's horizontal alignment; the viewer lines up with the cell by it
     * @param offset     added to the viewer's location
     * @param mousePoint the host's mouse point, updated in place while the mouse stays in the cell
     */
    public void show(JComponent host, CellPainterProvider provider, Dimension size, Rectangle cellBounds,
                     int alignment, Dimension offset, Point mousePoint)
    {
        final boolean wasShowing = isShowing();
        hide();
        fHost = host;
        fProvider = provider;
        fCellBounds = cellBounds;
        fMousePoint = mousePoint;
        fBounds = new Rectangle(getContentX(cellBounds, size.width, alignment) + offset.width,
                                cellBounds.y + offset.height, size.width, size.height);
        if (wasShowing) {
            showNow();
        } else {
            fShowTimer.restart();
        }
    }

    private void showNow()
    {
        // Nothing shows once the mouse has left the cell or the host its window.
        if (!fHost.isShowing() || !fCellBounds.contains(fMousePoint)) {
            return;
        }
        final Point location = fHost.getLocationOnScreen();
        fViewPanel.setPreferredSize(fBounds.getSize());
        fPopup = PopupFactory.getSharedInstance().getPopup(fHost, fViewPanel,
                                                           location.x + fBounds.x, location.y + fBounds.y);
        fPopup.show();
    }

    public void hide()
    {
        fShowTimer.stop();
        if (fPopup != null) {
            fPopup.hide();
            fPopup = null;
            fHideTime = System.currentTimeMillis();
        }
    }

    public void cancelShow()
    {
        fShowTimer.stop();
    }

    /**
     * Called when the mouse leaves the host while the viewer shows for it. The viewer stays if the
     * mouse went onto the viewer itself.
     */
    public void mouseExitedClient()
    {
        final PointerInfo pointer = MouseInfo.getPointerInfo();
        if (!fViewPanel.isShowing() || pointer == null
                || !new Rectangle(fViewPanel.getLocationOnScreen(), fViewPanel.getSize()).contains(pointer.getLocation()))
        {
            hide();
        }
    }

    public boolean isShowing()
    {
        return fPopup != null;
    }

    public boolean isShowing(JComponent host)
    {
        return isShowing() && fHost == host;
    }

    public boolean isShowPending()
    {
        return fShowTimer.isRunning();
    }

    public boolean isShowPending(JComponent host)
    {
        return isShowPending() && fHost == host;
    }

    /**
     * @return true if the viewer over this host was pressed within the double-click interval.
     */
    public boolean wasJustClicked(JComponent host)
    {
        return fClickedHost == host && System.currentTimeMillis() - fClickTime <= MJUtilities.getDoubleClickInterval();
    }

    /**
     * @return true if the viewer shows for this host or was hidden from it a moment ago.
     */
    public boolean wasRecentlyShown(JComponent host)
    {
        return fHost == host && (isShowing() || System.currentTimeMillis() - fHideTime < RECENT_MILLIS);
    }

    private void forwardToHost(MouseEvent e)
    {
        if (fClickedHost != null && fBounds != null) {
            fClickedHost.dispatchEvent(new MouseEvent(fClickedHost, e.getID(), e.getWhen(), e.getModifiersEx(),
                                                      e.getX() + fBounds.x, e.getY() + fBounds.y,
                                                      e.getClickCount(), e.isPopupTrigger(), e.getButton()));
        }
    }
}
