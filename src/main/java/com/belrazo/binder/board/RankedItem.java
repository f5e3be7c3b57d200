/*
 * Holds a page with an order number, a label and a score, and compares items by score and then by
 * order; the label plays no part in ordering.
 */
package com.belrazo.binder.board;

import com.belrazo.media.Messages.Page;

class RankedItem {
    private long order;
    private String label;
    private float score;

    private Page item;

    public void setValues(long order, String label, float score) {
        this.setOrder(order);
        this.setLabel(label);
        this.setScore(score);
    }

    public void setItem(Page item) {
        this.item = item;
    }

    public Page getItem() {
        return item;
    }

    /**
     * Sorts ascending by score, then by order. Example: scores 0.5 and 0.8 give -1, and equal
     * scores with orders 7 and 3 give 1. A null argument gives 1, so null ranks below this item.
     */
    public int compareTo(RankedItem rh) {
        int ret = 1;

        if (rh == null) {
            return 1;
        }

        if (getScore() < rh.getScore()) {
            ret = -1;
        } else if (getScore() > rh.getScore()) {
            ret = 1;
        } else {
            if (getOrder() < rh.getOrder()) {
                ret = -1;
            } else if (getOrder() > rh.getOrder()) {
                ret = 1;
            } else {
                ret = 0;
            }
        }

        return ret;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

}
