/*
 * Menu choices an annotation can offer, each enum constant carrying a fixed integer code from 0 to
 * 2.
 */
package com.belrazo.binder.annotation;

public interface AnnotationMenu {
    public enum MenuItem2 {
        MenuItemDone(0),
        MenuItemDelete(1),
        MenuItemEdit(2);

        private int value;
        private MenuItem2(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
