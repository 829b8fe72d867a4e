package com.mathworks.mwswing.binding;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * De-serializes the action data which specifies how actions
 *    relate to default key bindings.
 *
 */
public final class ActionDataSerializer
        extends Serializer
{
    /**
     * The data for each Action.
     */
    private final List<ActionData> fActions = new LinkedList<ActionData>();

    // Constants for strings in the document.
    private static final String ACTIONS_TAG = "Actions";
    private static final String ICON_TAG = "Icon";
    private static final String CATEGORY_RES = "Category";
    private static final String DESCRIPTION_RES = "Description";

    /**
     * Builds a serializer which will read action data from the specified
     * input stream.
     *
     * @param pInput - input stream holding action data.
     * @param pBindingManagerRegistry - registry used for retrieving KeyBindingManagerID's.
     */
    public ActionDataSerializer(final InputStream pInput,
                                final KeyBindingManagerRegistry pBindingManagerRegistry)
            throws Serializer.ReadWriteException
    {
        // fDocumentElement is read below, so this super call must populate it from pInput.
        super(pInput, ACTIONS_TAG, pBindingManagerRegistry);
        // Add all the ActionData nodes.
        NodeList tActionList = fDocumentElement.getElementsByTagName("Action");
        // getElementsByTagName matches Action elements at any depth, in document order, and
        // fActions keeps that order.
        for (int i = 0; i < tActionList.getLength(); i++)
        {
            fActions.add(createAction(tActionList.item(i)));
        }
    }

    /**
     * Constructs an action object from a Node in the DOM.
     * @param pActionNode The DOM node which holds the data for the action.
     * @return an ActionData object defined by the xml section pActionNode.
     */
    private ActionData createAction(final Node pActionNode)
        throws Serializer.ReadWriteException
    {
        // Parse Id and Icon.
        String tId = pActionNode.getAttributes().getNamedItem("id").getNodeValue();
        // This value becomes the ActionData icon name; null means getIcon returns null.
        String tIconName = getNodeValue(pActionNode, ICON_TAG);
        // Define the new ActionData.
        final ActionData tAction = new ActionData(tId,
                                                  getFromRes("Action", tId, "Label"),
                                                  getFromRes("Action", tId, CATEGORY_RES),
                                                  getFromRes("Action", tId, DESCRIPTION_RES),
                                                  getFromRes("Action", tId, "Tooltip", false),
                                                  tIconName);
        // Parse all the key bindings for this action.
        final NodeList tNodeList = pActionNode.getChildNodes();
        // NodeList.item returns null for an index equal to the length, so the null check below
        // covers the final pass. Only direct children are scanned, so deeper KeySet elements are
        // ignored.
        for (int i = 0; i <= tNodeList.getLength(); i++)
        {
            Node tNode = tNodeList.item(i);
            if (tNode != null && tNode.getNodeName().equals("KeySet"))
            {
                // A KeySet without an id attribute makes getNamedItem return null, and this line
                // then throws NullPointerException.
                final String tSet = tNode.getAttributes().getNamedItem("id").getNodeValue();
                for (KeyStrokeCollection tBinding : createKeyBindings(tNode, true))
                {
                    // "Unspecified" is a key word for bindings that are used by any
                    // KeyBindingSet without bindings of its own. Other KeyBindingSet
                    // id values are associated directly with a particular KeyBindingSet id.
                    if (tSet.equals("Unspecified"))
                    {
                        tAction.addUnspecifiedBinding(tBinding);
                    }
                    else
                    {
                        // ActionData skips duplicates within each list, so a repeated binding in
                        // the same set is stored once.
                        tAction.addDefaultSetBinding(getDefaultSet(tSet), tBinding);
                    }
                }
            }
        }

        // Lock down the ActionData object as it will contain our final set of KeyBinding data.
        tAction.initializationFinished();
        // From here on, adding bindings to tAction is rejected and its bindings can be read.
        return tAction;
    }

    /**
     * Returns all actions defined in the xml input document.
     *
     * @return all actions defined in the xml input document.
     */
    public Collection<ActionData> getActions()
    {
	    // A read-only view in document order.
	    return Collections.unmodifiableList(fActions);
    }
}
