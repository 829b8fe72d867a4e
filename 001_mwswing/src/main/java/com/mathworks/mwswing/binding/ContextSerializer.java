package com.mathworks.mwswing.binding;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a context and its supported actions from an XML file, and can be used to query data about the actions of
 * the context.
 */
public final class ContextSerializer extends Serializer {
    private final Context fContext;
    private static final String TAG_ATTRIBUTE = "tag";

    /**
     * The constructor.
     *
     * @param inputStream
     *            An open input stream to an XML file from which this data is to be extracted.
     * @param registry
     *            The key binding manager registry used to look up the data referenced by the file.
     * @throws ReadWriteException
     *             if the data cannot be read.
     */
    public ContextSerializer(final InputStream inputStream, final KeyBindingManagerRegistry registry) throws Serializer.ReadWriteException {
        super(inputStream, "Context", registry);
        // The root Context element needs an id attribute; otherwise getNamedItem returns null and
        // this line throws.
        final String contextId = fDocumentElement.getAttributes().getNamedItem("id").getNodeValue();
        final NodeList action = fDocumentElement.getElementsByTagName("Action");
        final Collection<ContextActionData> actions = new LinkedList<ContextActionData>();
        for (int iter = 0; iter < action.getLength(); iter++) {
            actions.add(createContextAction(action.item(iter)));
        }
        // The context is created only after all of its actions are built and sealed, and it is
        // marked as supporting actions.
        fContext = new Context(contextId, getFromRes("Context", contextId, "Label"), actions);
    }

    /**
     * Get the set of all actions that have a specific tag. This set only includes those actions that are a part of this
     * context.
     *
     * @param tag
     *            The tag in question to search actions for. A string.
     * @return All ID Strings of actions that contain the tag that was given here.
     */
    public Collection<String> getActionsWithTag(final String tag) {
        // The DOM is searched again on every call, and results come in document order. Actions
        // without a tag attribute never match.
        final NodeList action = fDocumentElement.getElementsByTagName("Action");
        final List<String> ret = new LinkedList<String>();
        for (int i = 0; i < action.getLength(); i++) {
            addIfTagMatches(tag, action.item(i), ret);
        }
        return Collections.unmodifiableList(ret);
    }

    /**
     * If the tag of the passed action node matches the given tag, the ID of the action is added to the container.
     *
     * @param tag
     *            The tag in question.
     * @param node
     *            The Node to possibly mine for info.
     * @param container
     *            The Collection to which to add the ID of the action.
     */
    private static void addIfTagMatches(final String tag, final Node node, final Collection<String> container) {
        final Node actionTagNode = node.getAttributes().getNamedItem(TAG_ATTRIBUTE);
        if (actionTagNode != null && actionTagNode.getNodeValue().equals(tag)) {
            container.add(node.getAttributes().getNamedItem("id").getNodeValue());
        }
    }

    private ContextActionData createContextAction(final Node node) {
        final String nodeId = node.getAttributes().getNamedItem("id").getNodeValue();
        // Every action listed in a context must already be known to the registry under this ID.
        final ActionData actionData = fRegistry.getActionData(nodeId);
        final ContextActionData contextAction = new ContextActionData(actionData);
        // Follows information must be set before the custom bindings. Both adding methods reject
        // bindings for sets that follow a context supporting actions, whereas setting follows
        // afterwards would silently clear those bindings.
        addFollowsInfo(node, contextAction);
        addCustomBindings(node, contextAction);
        // Sealed last, because both steps above require the object to be mutable and later reads
        // require it to be immutable.
        contextAction.initializationFinished();
        return contextAction;
    }

    private void addFollowsInfo(final Node node, final ContextActionData contextAction) {
        final Node follows = node.getAttributes().getNamedItem("follows");
        String followsString = null;
        // A follows attribute on the Action itself sets the unspecified case, and the follows
        // attributes of its KeySet elements are then not read at all.
        if (follows != null) {
            followsString = follows.getNodeValue();
        } else {
            final NodeList possNodes = node.getChildNodes();
            for (int iter = 0; iter <= possNodes.getLength(); iter++) {
                final Node possNode = possNodes.item(iter);
                if (possNode != null && possNode.getNodeName().equals("KeySet")) {
                    final String id = (possNode.getAttributes().getNamedItem("id")).getNodeValue();
                    if (id.equals("Unspecified")) {
                        // An Unspecified KeySet must carry a follows attribute here; without one
                        // this line throws NullPointerException.
                        followsString = possNode.getAttributes().getNamedItem("follows").getNodeValue();
                    } else {
                        final Node setFollows = possNode.getAttributes().getNamedItem("follows");
                        if (setFollows != null) {
                            // Named sets without a follows attribute fall back to the unspecified
                            // follows context.
                            contextAction.setFollowsContext(fRegistry.getDefaultKeyBindingSet(id), fRegistry.getContext(setFollows.getNodeValue()));
                        }
                    }
                }
            }
        }
        if (followsString != null) {
            contextAction.setUnspecifiedFollowsContext(fRegistry.getContext(followsString));
        }
    }

    private void addCustomBindings(final Node node, final ContextActionData contextAction) {
        final NodeList possNodes = node.getChildNodes();
        for (int iter = 0; iter <= possNodes.getLength(); iter++) {
            final Node possNode = possNodes.item(iter);
            if (possNode != null && possNode.getNodeName().equals("KeySet")) {
                final String id = (possNode.getAttributes().getNamedItem("id")).getNodeValue();
                final List<KeyStrokeList> bindings = createKeyBindings(possNode);
                // A null list adds nothing for this KeySet.
                if (bindings != null) {
                    if (id.equals("Unspecified")) {
                        for (KeyStrokeList binding : bindings) {
                            contextAction.addUnspecifiedBindings(binding);
                        }
                    } else {
                        for (KeyStrokeList binding : bindings) {
                            contextAction.addKeyBinding(getDefaultSet(id), binding);
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the context object constructed from the passed input stream in this class's constructor.
     *
     * @return The context object constructed from the passed input stream in this class's constructor.
     */
    public Context getContext() {
        return fContext;
    }
}
