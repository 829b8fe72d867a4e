package com.mathworks.mwswing.binding;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the set of all actions from an XML file.
 */
public final class ActionDataSerializer extends Serializer {
    /**
     * This will contain a set of ALL ActionData objects defined.
     */
    private final List<ActionData> fActions = new LinkedList<ActionData>();

    /**
     * The root tag name in a source XML file.
     */
    private static final String ACTIONS_TAG = "Actions";

    /**
     * <Icon> tag name.
     */
    private static final String ICON_TAG = "Icon";

    /**
     * <AltID> tag name.
     */
    private static final String ALT_ID_TAG = "AltID";

    /**
     * package attribute name of the <Icon> tag
     */
    private static final String ICON__PACKAGE_ATTRIBUTE = "package";

    private static final String CATEGORY_RES = "Category";

    private static final String DESCRIPTION_RES = "Description";

    /**
     * The constructor.
     *
     * @param inputStream   An open input stream to an XML file from which this data is to be extracted.
     * @param registry      The key binding manager registry used to look up the data referenced by the file.
     * @throws ReadWriteException   if the data cannot be read.
     */
    public ActionDataSerializer(final InputStream inputStream, final KeyBindingManagerRegistry registry) throws Serializer.ReadWriteException {
        super(inputStream, ACTIONS_TAG, registry);
        // getElementsByTagName finds Action elements at any depth, in document order, so fActions
        // keeps the file order.
        final NodeList action = fDocumentElement.getElementsByTagName("Action");
        for (int iter = 0; iter < action.getLength(); iter++) {
            fActions.add(createAction(action.item(iter)));
        }
    }

    private ActionData createAction(Node node) throws Serializer.ReadWriteException {
        // Every Action element needs an id attribute; without one getNamedItem returns null and
        // this line throws NullPointerException.
        final String nodeId = node.getAttributes().getNamedItem("id").getNodeValue();
        // An icon may be specified, or it may not be. The icon package may only be specified if the
        // icon is specified.
        final String[] nodeIcon = getNodeValue(node, ICON_TAG, ICON__PACKAGE_ATTRIBUTE);
        final String iconName;
        final String iconPackage;

        // Without an Icon element both name and package stay null, so the action has no icon.
        if (nodeIcon != null) {
            iconName = nodeIcon[0];
            iconPackage = nodeIcon[1];
        } else {
            iconName = null;
            iconPackage = null;
        }

        // Label, category and description are required by ActionData. If the tooltip lookup yields
        // null, ActionData derives the tooltip from the label.
        final ActionData action = new ActionData(nodeId, getFromRes("Action", nodeId, "Label"),
            getFromRes("Action", nodeId, CATEGORY_RES),
            getFromRes("Action", nodeId, DESCRIPTION_RES),
            getFromRes("Action", nodeId, "Tooltip", false),
            iconName, iconPackage);

        final NodeList possNodes = node.getChildNodes();
        // item() returns null for an index equal to the length, so the null check below also
        // covers the last pass.
        for (int iter = 0; iter <= possNodes.getLength(); iter++) {
            final Node possNode = possNodes.item(iter);
            if (possNode != null && possNode.getNodeName().equals("KeySet")) {
                final String id = (possNode.getAttributes().getNamedItem("id")).getNodeValue();
                final List<KeyStrokeList> list = createKeyBindings(possNode, true);
                // An empty KeySet for a named set marks the action as unbound in that set. An
                // empty Unspecified KeySet adds nothing and leaves the unspecified bindings
                // unchanged.
                if (list.isEmpty() && !id.equals("Unspecified")) {
                    action.setNoDefaultSetBinding(getDefaultSet(id));
                } else {
                    for (KeyStrokeList keyStrokeList : list) {
                        if (id.equals("Unspecified")) {
                            action.addUnspecifiedBinding(keyStrokeList);
                        } else {
                            action.addDefaultSetBinding(getDefaultSet(id), keyStrokeList);
                        }
                    }
                }
            } else if (possNode != null && possNode.getNodeName().equals(ALT_ID_TAG)) {
                action.addAlternateID((possNode.getAttributes().getNamedItem("id")).getNodeValue());
            }
        }
        // This marks immutability of the one ActionData object.
        action.initializationFinished();
        return action;
    }

    /**
     * Get a collection containing all the discovered actions.
     *
     * @return      A collection containing all the discovered actions.
     */
    public Collection<ActionData> getActions() {
        return Collections.unmodifiableList(fActions);
    }
}
