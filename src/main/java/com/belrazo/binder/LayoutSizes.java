package com.belrazo.binder;

/**
 * Sizes in dp (width, height) of the meet's attendee tiles: square tiles in the attendee grid and
 * the grid rows on tablets and phones.
 */
public class LayoutSizes {
    public static final int[] squareSizeMedium = {60, 60};
    public static final int[] squareSizeSmall = {48, 48};
    public static final int[] tabletGridSize = {120, 120};
    public static final int[] phoneGridSize = {100, 100};
}
