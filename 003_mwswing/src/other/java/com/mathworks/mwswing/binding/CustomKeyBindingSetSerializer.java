package com.mathworks.mwswing.binding;

import java.io.InputStream;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serializer class for a custom set built.
 */
public final class CustomKeyBindingSetSerializer extends Serializer {
    private static final String CUSTOM_KEY_SET_TAG = "CustomKeySet";
    private static final String DERIVED_FROM_ATTRIBUTE = "derivedfrom";

    /**
     * The definition set that this serializer constructed.
     */
    final private CustomKeyBindingSet fCustomSet;

    /**
     * @param label    The label of the custom key set.
     * @param id       The id of the custom key set.
     * @param input    Stream to the file from which to construct the custom key set.
     * @param registry The registry used to look up actions, contexts and sets.
     * @throws ReadWriteException If the file can not be read or does not fit the format.
     */
    public CustomKeyBindingSetSerializer(String label,
                                         String id, InputStream input,
                                         KeyBindingManagerRegistry registry) throws
            ReadWriteException {

        super(input, CUSTOM_KEY_SET_TAG, registry);

        // The root must carry a derivedfrom attribute naming a default set, so a set read from
        // file always derives directly from a default set.
        final Node idNode = fDocumentElement.getAttributes().getNamedItem(DERIVED_FROM_ATTRIBUTE);
        final String derivedFrom = idNode.getNodeValue();
        fCustomSet = new CustomKeyBindingSet(id, getDefaultSet(derivedFrom),
                label);

        // Context elements are found at any depth, in document order. A later entry for the same
        // context and action replaces an earlier one.
        final NodeList contexts = fDocumentElement.getElementsByTagName("Context");
        for (int i = 0; i < contexts.getLength(); ++i) {
            addContextInfo(contexts.item(i));
        }
    }

    /**
     * Adds building information to the current instance of this serializer.
     *
     * @param contextNode The component context node to add the information from.
     */
    private void addContextInfo(Node contextNode) throws ReadWriteException {
        final Node contextIDNode = contextNode.getAttributes().getNamedItem("id");
        final String contextID = contextIDNode.getNodeValue();

        final NodeList actions = contextNode.getChildNodes();
        for (int i = 0; i <= actions.getLength(); ++i) {
            Node action = actions.item(i);
            // The name check skips text and other non-Action children, and the null check skips
            // any index for which item returns null.
            if (action != null && action.getNodeName().equals("Action")) {
                final Node actionIDNode = action.getAttributes().getNamedItem("id");
                final String actionID = actionIDNode.getNodeValue();

                final ActionData actionData = fRegistry.getActionData(actionID);
                final Context context = fRegistry.getContext(contextID);
                final Collection<KeyStrokeCollection> bindings = createKeyBindings(action);
                // Actions under the GLOBAL context id become global bindings and merge with any
                // already added; duplicates are ignored.
                if (Context.GLOBAL.getID().equals(contextID)) {
                    fCustomSet.addGlobalBindings(actionData, bindings);
                } else {
                    final Node followsNode = action.getAttributes().getNamedItem("follows");
                    // Without a follows attribute, the action keeps following the global bindings
                    // alongside its own.
                    if (followsNode == null) {
                        fCustomSet.setCustomKeyBindings(context, actionData, true, bindings);
                    } else {
                        // A custom entry can store only GLOBAL or NONE, so any other follows value
                        // is rejected with ReadWriteException.
                        if (followsNode.getNodeValue().equals(Context.NONE.getID())) {
                            fCustomSet.setCustomKeyBindings(context, actionData, false, bindings);
                        } else if (followsNode.getNodeValue().equals(Context.GLOBAL.getID())) {
                            fCustomSet.setCustomKeyBindings(context, actionData, true, bindings);
                        } else {
                            throw new ReadWriteException("Custom Context entries in a custom" +
                                    " Key Binding file can only follow the Global context or None." +
                                    "  Problem with context " +
                                    "'" + context.getID() + "'.", IOState.READ_UNKNOWN);
                        }
                    }
                }
            }
        }
    }

    /**
     * Return the definition set that this file defines.
     *
     * @return The definition set that this file defines.
     */
    public CustomKeyBindingSet getKeyBindingSet() {
        return fCustomSet;
    }
}
