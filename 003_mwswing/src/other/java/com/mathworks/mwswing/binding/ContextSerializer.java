package com.mathworks.mwswing.binding;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Retrieves the information about a particular ComponentContext.
 */
public final class ContextSerializer extends Serializer {
    private static final String TAG_ATTRIBUTE = "tag";

    /**
     * The component context which this serializer returns.
     */
    final private Context fContext;

    /**
     * Constructs a new ContextSerializer.  Parses the specified input stream containing
     * context XML and constructs a Context object.
     *
     * @param input Input stream with which to parse XML from.
     * @throws ReadWriteException If the serializer has an error reading the XML given.
     */
    public ContextSerializer(InputStream input, KeyBindingManagerRegistry registry) throws
            ReadWriteException {
        super(input, "Context", registry);

        // The root element must carry an id attribute; getNamedItem returns null when it is
        // absent.
        final Node contextNode = fDocumentElement.getAttributes().getNamedItem("id");
        final String id = contextNode.getNodeValue();
        // getElementsByTagName matches Action elements at any depth below the root, in document
        // order.
        final NodeList fContextActionNodes = fDocumentElement.getElementsByTagName("Action");

        final Collection<ContextActionData> contextActions = new LinkedList<ContextActionData>();
        for (int i = 0; i < fContextActionNodes.getLength(); ++i) {
            // Each action is built and frozen before the Context is constructed, so the Context
            // only receives finished ContextActionData.
            contextActions.add(createContextAction(fContextActionNodes.item(i)));
        }

        fContext = new Context(id, this.getFromRes("Context", id, "Label"), contextActions);
    }

    /**
     * Returns all the ActionData IDs which have the given tag.  If the tag
     * does not match any of the Action tags in the ComponentContext
     * this will return an empty collection.
     *
     * @param tag The tag in which to search for ActionData associated with it.
     * @return An unmodifiable collection of ActionData IDs (Strings) with the supplied tag.
     */
    public Collection<String> getActionsWithTag(String tag) {
        // Rescans the document on every call; results are in document order, and an id listed
        // twice appears twice.
        final NodeList actions = fDocumentElement.getElementsByTagName("Action");
        final LinkedList<String> actionsWithTag = new LinkedList<String>();
        for (int i = 0; i < actions.getLength(); ++i) {
            addIfTagMatches(tag, actions.item(i), actionsWithTag);
        }
        return Collections.unmodifiableList(actionsWithTag);
    }

    /**
     * Adds the ActionData in the action node if the tag for the action node matches the
     * given tag.
     *
     * @param tag     The tag to check against.
     * @param action  The action node to check and add.
     * @param actions The collection of Strings in which to add to the actionDatas with the
     *                given tag.
     */
    private void addIfTagMatches(String tag, Node action, Collection<String> actions) {
        final Node actionTag = action.getAttributes().getNamedItem(TAG_ATTRIBUTE);
        // Actions without a tag attribute never match, and the comparison is exact and
        // case-sensitive.
        if (actionTag != null && actionTag.getNodeValue().equals(tag)) {
            Node idAtt = action.getAttributes().getNamedItem("id");
            actions.add(idAtt.getNodeValue());
        }
    }

    /**
     * Create a ContextActionData for the given Action node.
     *
     * @param contextActionNode The Action node.
     * @return The ContextActionData object.
     */
    private ContextActionData createContextAction(Node contextActionNode) {
        final Node actionNode = contextActionNode.getAttributes().getNamedItem("id");
        final String actionID = actionNode.getNodeValue();

        final ActionData actionData = fRegistry.getActionData(actionID);

        ContextActionData contextAction = new ContextActionData(actionData);
        // Follows info must be set before bindings are added. addKeyBinding and
        // addUnspecifiedBindings throw IllegalStateException once the action follows a component
        // context, and setting follows later would clear bindings already added. Finishing
        // initialization last freezes the object and makes its getters usable.
        addFollowsInfo(contextActionNode, contextAction);
        addCustomBindings(contextActionNode, contextAction);
        contextAction.initializationFinished();

        return contextAction;
    }

    /**
     * Adds the follows information to the given ContextActionData.  The follows information
     * is retrieved from the action node or from KeySets within the action element.
     *
     * @param actionNode    The action node to get the custom bindings from.
     * @param contextAction The ContextActionData object to add the follows info to.
     */
    private void addFollowsInfo(Node actionNode, ContextActionData contextAction) {
        // A follows attribute on the Action element sets the default context, and then KeySet
        // follows attributes are not read at all. KeySet bindings are still added by
        // addCustomBindings.
        Node followsNode = actionNode.getAttributes().getNamedItem("follows");

        String followsContext = null;
        if (followsNode != null) {
            followsContext = followsNode.getNodeValue();
        } else {
            final NodeList keySets = actionNode.getChildNodes();
            for (int i = 0; i <= keySets.getLength(); ++i) {
                Node node = keySets.item(i);
                // The name check skips text, comment and other non-KeySet children, and the null
                // check skips any index for which item returns null.
                if (node != null && node.getNodeName().equals("KeySet")) {
                    final Node nodeAtt = node.getAttributes().getNamedItem("id");
                    final String keySetID = nodeAtt.getNodeValue();

                    // The KeySet with id Unspecified supplies the default follows context; if
                    // several carry one, the last wins.
                    if (keySetID.equals("Unspecified")) {
                        final Node unspecifiedFollowsAtt = node.getAttributes().getNamedItem("follows");
                        if (unspecifiedFollowsAtt != null) {
                            followsContext = unspecifiedFollowsAtt.getNodeValue();
                        }
                    } else {
                        Node followsAtt = node.getAttributes().getNamedItem("follows");
                        if (followsAtt != null) {
                            final DefaultKeyBindingSetID definitionID = fRegistry.
                                    getDefaultKeyBindingSet(keySetID);
                            final Context following = fRegistry.
                                    getContext(followsAtt.getNodeValue());
                            // Any other KeySet sets a follows context only for its own default
                            // set.
                            contextAction.setFollowsContext(definitionID, following);
                        }
                    }
                }
            }
        }

        // Applied after the loop, so the default context is set once, from the last value found.
        if (followsContext != null) {
            contextAction.setUnspecifiedFollowsContext(fRegistry.getContext(followsContext));
        }
    }

    /**
     * Adds the custom bindings defined in the KeySet entries of an action element
     * to the given ContextActionData object.
     *
     * @param actionNode    The action node to get the custom bindings from.
     * @param contextAction The ContextActionData object to add the information to.
     */
    private void addCustomBindings(Node actionNode, ContextActionData contextAction) {
        final NodeList keySetNodes = actionNode.getChildNodes();
        for (int i = 0; i <= keySetNodes.getLength(); ++i) {
            Node keySetNode = keySetNodes.item(i);
            if (keySetNode != null && keySetNode.getNodeName().equals("KeySet")) {
                Node keySetIDNode = keySetNode.getAttributes().getNamedItem("id");
                String keySetID = keySetIDNode.getNodeValue();
                Collection<KeyStrokeCollection> bundles = createKeyBindings(keySetNode);
                if (bundles != null) {
                    // Unspecified bindings apply to every definition without its own entry; the
                    // others go to the named default set.
                    if (keySetID.equals("Unspecified")) {
                        for (KeyStrokeCollection bundle : bundles) {
                            contextAction.addUnspecifiedBindings(bundle);
                        }
                    } else {
                        for (KeyStrokeCollection bundle : bundles) {
                            contextAction.addKeyBinding(this.getDefaultSet(keySetID), bundle);
                        }
                    }
                }
            }
        }
    }

    /**
     * @return The component context which this serializer returns.
     */
    public Context getContext() {
        return fContext;
    }
}
