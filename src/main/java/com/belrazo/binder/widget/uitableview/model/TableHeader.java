package com.belrazo.binder.widget.uitableview.model;

/**
 * The model of a section header.
 */
public class TableHeader {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
