/*
 * Keeps an ordered list of child nodes, created empty in the constructor; getChildren hands out
 * that same list, so changes made through it reach the node.
 */
package com.belrazo.binder.board;

import java.util.ArrayList;
import java.util.List;

public class EntryNode
{
    private List<EntryNode> children = null;

    public EntryNode() {
        this.children = new ArrayList();
    }

    public void clearChildren() {
        this.children.clear();
    }

    public void addChild(EntryNode child) {
        this.children.add(child);
    }

    public List<EntryNode> getChildren() {
        return this.children;
    }
}
