package com.mathworks.mwswing;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of SimpleElements, as returned by SimpleElement's child and tag queries.
 */
public class SimpleNodeList {
    private final List<SimpleElement> fElements;

    SimpleNodeList(List<SimpleElement> elements) {
        fElements = new ArrayList<SimpleElement>(elements);
    }

    public int getLength() {
        return fElements.size();
    }

    /**
     * Returns the element at the index, or null when the index is out of range.
     */
    public SimpleElement item(int index) {
        return index >= 0 && index < fElements.size() ? fElements.get(index) : null;
    }
}
