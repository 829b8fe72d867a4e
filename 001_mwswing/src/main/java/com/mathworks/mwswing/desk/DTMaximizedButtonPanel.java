package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;

/**
 * The buttons of the document shown maximized in a group: undock, restore (back to the
 * arrangement the documents had before) and close. The group frame shows them in a corner of its
 * tool bars while its documents are maximized.
 */
class DTMaximizedButtonPanel extends MJPanel implements ActionListener
{
    private DTClient fClient;
    private final DTTitleButton fUndockButton = new DTTitleButton(DTTitleButton.UNDOCK);
    private final DTTitleButton fRestoreButton = new DTTitleButton(DTTitleButton.RESTORE);
    private final DTTitleButton fCloseButton = new DTTitleButton(DTTitleButton.CLOSE);

    DTMaximizedButtonPanel()
    {
        setName("MaximizedButtonPanel");
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        for (DTTitleButton button : new DTTitleButton[] { fUndockButton, fRestoreButton, fCloseButton })
        {
            button.addActionListener(this);
            add(button);
        }
    }

    /** Sets the document the buttons act on. */
    void setClient(DTClient client)
    {
        fClient = client;
        if (client != null)
        {
            fUndockButton.setTargetName(client.getShortTitle());
            fRestoreButton.setTargetName(client.getShortTitle());
            fCloseButton.setTargetName(client.getShortTitle());
            fUndockButton.setVisible(client.permitUserUndock());
            fCloseButton.setVisible(client.permitUserClose());
        }
    }

    DTClient getClient()
    {
        return fClient;
    }

    public void actionPerformed(ActionEvent event)
    {
        if (fClient == null)
            return;
        if (event.getSource() == fUndockButton)
            fClient.getUndockAction().actionPerformed(event);
        else if (event.getSource() == fCloseButton)
            fClient.getCloseAction().actionPerformed(event);
        else if (fClient.getLocation() != null && fClient.getLocation().getContainer() instanceof DTDocumentContainer)
            ((DTDocumentContainer)fClient.getLocation().getContainer()).restoreArrangement();
    }
}
