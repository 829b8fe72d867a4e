package com.mathworks.mwswing.binding;

import com.mathworks.util.Log;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a <CustomKeySet> document into a CustomKeyBindingSet built on the set named by its
 * derivedfrom attribute.
 */
public final class CustomKeyBindingSetSerializer extends Serializer
{
    /** The custom keybinding map. */
    private final CustomKeyBindingSet fCustomSet;


    // ------------------------------------------------------------------------------------------------------------------------
    //
    // Statics
    //
    // ------------------------------------------------------------------------------------------------------------------------
    private static final String CUSTOM_KEY_SET_TAG = "CustomKeySet";
    private static final String DERIVED_FROM_ATTRIBUTE = "derivedfrom";
    private static final String SUPPORTS_MAC_ATTRIBUTE = "supportsmac";


    /**
     * Main constructor for deserialization.
     *
     * @param displayName display name for the key bindings
     * @param name internal name for the key bindings
     * @param fileStream the stream to parse; must have a valid <CustomKeySet> tag.
     * @param registry the registry of contexts and actions which must be available to process the file
     */
    public CustomKeyBindingSetSerializer(
        final String displayName,
        final String name,
        final InputStream fileStream,
        final KeyBindingManagerRegistry registry
        ) throws ReadWriteException
    {
        super(fileStream, CUSTOM_KEY_SET_TAG, registry);

        final String defaultSetFromFileIfItExistsString = fDocumentElement.getAttributes().getNamedItem(DERIVED_FROM_ATTRIBUTE).getNodeValue();
        final Node supportsMacNode = fDocumentElement.getAttributes().getNamedItem(SUPPORTS_MAC_ATTRIBUTE);
        // A missing supportsmac attribute means false. Boolean.valueOf accepts only "true",
        // ignoring case.
        final boolean permitsMac = supportsMacNode != null && Boolean.valueOf(supportsMacNode.getNodeValue());

        fCustomSet = new CustomKeyBindingSet(
            name,
            getDefaultSet(defaultSetFromFileIfItExistsString),
            displayName,
            permitsMac
            );


        // read in the content of each context ...
        NodeList contextNodes = fDocumentElement.getElementsByTagName("Context");

        // getElementsByTagName returns Context elements at any depth, in document order.
        for (int i = 0; i < contextNodes.getLength(); ++i) {
            final Node contextNode = contextNodes.item(i);
            addContextInfo(contextNode);
        }
    }


    /**
     * Parse the context nodes for keybindings, add them to the custom set.
     */
    private void addContextInfo(final Node contextNode) throws ReadWriteException {
        final String contextStringId = contextNode.getAttributes().getNamedItem("id").getNodeValue();

        // An unregistered context is logged and skipped so the rest of the file still loads.
        if ( !fRegistry.containsContext(contextStringId) ) {
            Log.printLn(
                "Custom keybinding set '" + fCustomSet.getName() + "' references context '" +
                contextStringId + "'. " +
                "However, the context has not been registered with the keybinding manager and will therefore be ignored."
                );

        } else {
            // Child nodes include text and comment nodes, hence the node name check below.
            NodeList keyBindingNodes = contextNode.getChildNodes();

            // process each one of these things -- the Action nodes.

            for (int j = 0; j <= keyBindingNodes.getLength(); ++j) {
                final Node actionNode = keyBindingNodes.item(j);

                if (actionNode != null && actionNode.getNodeName().equals("Action")) {
                    final String actionStringId = actionNode.getAttributes().getNamedItem("id").getNodeValue();

                    ActionData actionData = fRegistry.getActionData(actionStringId);
                    Context context = fRegistry.getContext(contextStringId);

                    List<KeyStrokeList> list = createKeyBindings(actionNode);

                    // Entries under the Global context go to the global map. A null list still
                    // registers an empty override there.
                    if ( Context.GLOBAL.getID().equals(contextStringId) ) {
                        fCustomSet.addGlobalBindings(actionData, list);

                    } else {
                        Node followsGlobal = actionNode.getAttributes().getNamedItem("follows");

                        // A missing or Global follows attribute means the slot follows Global.
                        if ( followsGlobal == null || followsGlobal.getNodeValue().equals(Context.GLOBAL.getID()) ) {
                            // setCustomKeyBindings replaces any earlier entry, so a later Action
                            // with the same id in the same context wins.
                            fCustomSet.setCustomKeyBindings(context, actionData, true, list);

                        } else if ( followsGlobal.getNodeValue().equals(Context.NONE.getID()) ) {
                            fCustomSet.setCustomKeyBindings(context, actionData, false, list);

                        } else {
                            // Any other follows value is rejected, because a custom entry stores
                            // only a follows-global flag.
                            throw new ReadWriteException(
                                "Custom Context entries in a custom Key Binding file can only follow the Global context or None. " +
                                " Problem with context '" + context.getID() + "'.",
                                IOState.READ_UNKNOWN
                                );
                        }
                    }
                }
            }
        }
    }


    /**
     * Get the custom key binding set for this file object.
     */
    public CustomKeyBindingSet getKeyBindingSet() {
        return fCustomSet;
    }
}
