/*
 * List offering JList's empty, array and model constructors, with no added behaviour.
 */
package com.mathworks.mwswing;

import javax.swing.JList;
import javax.swing.ListModel;

public class MJList extends JList {

    public MJList() {
    }

    public MJList(Object[] listData) {
        super(listData);
    }

    public MJList(ListModel model) {
        super(model);
    }
}
