/*
 * Builds an empty placeholder row view; binding such a row does nothing, and its holder type has
 * no fields.
 */
package com.belrazo.binder.adapter;

import android.content.Context;
import android.view.View;

public class BlankRows {

  public static View createBlankRow(Context context) {
    View view = new View(context);
    return view;
  }

  public static void bindBlankRow(BlankRowHolder holder, ListItem item) {
    // nothing to do
  }

  public static class BlankRowHolder
  {
  }
}
