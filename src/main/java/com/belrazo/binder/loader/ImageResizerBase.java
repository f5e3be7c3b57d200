/*
 * Empty abstract base class that ImageResizer extends; it declares no members.
 */
package com.belrazo.binder.loader;

public abstract  class ImageResizerBase {
}
