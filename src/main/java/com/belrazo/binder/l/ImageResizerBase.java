package com.belrazo.binder.l;

/**
 * Empty base type. ImageResizer extends it.
 */
public abstract  class ImageResizerBase {
}
