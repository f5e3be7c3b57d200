/*
 * Shared two-element size constants: integer pixel sizes for thumbnails, previews and icons, and
 * 1024 by 1024 for the largest image. Float sizes cover cards, squares and tiles. Two packed color
 * ints are built with Color.rgb.
 */
package com.belrazo.binder;

import android.graphics.Color;

/**
 * entities constant
 */
public interface ScreenSize {

	public static final int[]  defaultThumbSize         = {320, 280};
	public static final int[]  defaultPreviewSize       = {320, 280};
	public static final int[]  defaultIconSize          = {320, 280};
	public static final int[]  maxImageSize             = {1024, 1024};
	public static final float[]  cardSizeLarge            = {138f, 164.05103f};
	public static final float[]  cardSizeXLarge           = {196f, 233f};
	public static final float[]  cardSizeMedium           = {139f, 183f};
	public static final float[]  cardSizeSmallLarge       = {185f, 242f};
	public static final float[]  squareSizeSmall          = {140f, 140f};
	public static final float[]  squareSizeMedium         = {180f, 180f};
	public static final float[]  tileSize                 = {92f, 92f};
	public static final float[]  tileSizeWide             = {92f, 96f};
	public static final float[]  tileSizeTall             = {98f, 110f};

    /**
     * Color.rgb sets alpha to 0xff, so both colors are opaque; white packs to 0xffffffff.
     */
    public static final int      colorWhite               = Color.rgb(0xff, 0xff, 0xff);
    public static final int      colorOrange              = Color.rgb(0xff, 0xa5, 0x00);

}
