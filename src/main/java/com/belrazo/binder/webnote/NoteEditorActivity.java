package com.belrazo.binder.webnote;

import com.belrazo.binder.activity.MXStackActivity;

/**
 * Screen that hosts the note editor (RichTextEditorFragment, passed as its primary fragment).
 */
public class NoteEditorActivity extends MXStackActivity {
}
