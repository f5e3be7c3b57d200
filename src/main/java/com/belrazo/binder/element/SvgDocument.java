/*
 * Holds a drawing's width and height and an ordered list of SvgElement objects. Elements are
 * appended with addElement and read back through getElements, which returns the stored list
 * itself, not a copy.
 */
package com.belrazo.binder.element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SvgDocument implements Serializable, Cloneable {
    private float width;
    private float height;

    private ArrayList<SvgElement> elements;

    /**
     * Object.clone copies fields shallowly, so a clone shares one elements list with the original.
     */
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

    /**
     * 
     * default constructor, create new SVGDocument.
     */
    public SvgDocument() {
        super();
        elements = new ArrayList<SvgElement>();
    }

    /**
     * @param width the width
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * @param height the height
     */
    public void setHeight(float height) {
        this.height = height;
    }

    public void addElement(SvgElement element) {
        elements.add(element);
    }

    public List<SvgElement> getElements() {

        return elements;
    }

}
