package com.belrazo.binder.webnote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardBase;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.LoginConfig;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Edits a note's text. The note travels through LoginConfig: its text (endpoint), its title
 * (region), the note page being edited (handler) or, for a new note, the binder it goes to
 * (storage). Done writes the text back to the page's source file, or uploads a new note file to
 * the binder.
 */
public class RichTextEditorFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = RichTextEditorFragment.class.getSimpleName();

    private EditText titleEdit;
    private EditText bodyEdit;

    /** Opens the editor on a new, empty note for the given binder. */
    public static void openEditor(BoardBase2 binder) {
        LoginConfig config = LoginConfig.getInstance();
        config.setEndpoint(null);
        config.setRegion(null);
        config.setHandler(null);
        config.setStorage(binder);
        ActivityUtils.startStackActivityWithFragmentName(ApplicationDelegate.getContext(), NoteEditorActivity.class,
                RichTextEditorFragment.class.getName(), new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.webnote_editor, container, false);
        titleEdit = (EditText) rootView.findViewById(R.id.note_title);
        bodyEdit = (EditText) rootView.findViewById(R.id.note_body);
        LoginConfig config = LoginConfig.getInstance();
        titleEdit.setText(config.getRegion());
        bodyEdit.setText(config.getEndpoint());
        rootView.findViewById(R.id.note_done).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (saveNote(titleEdit.getText().toString(), bodyEdit.getText().toString()) && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The edited note page keeps its source file; a new note is written to a file named after its
     * title and uploaded to the binder the editor was opened for.
     */
    boolean saveNote(String title, String text) {
        LoginConfig config = LoginConfig.getInstance();
        config.setRegion(title);
        config.setEndpoint(text);
        BoardBase page = config.getHandler();
        try {
            if (page != null) {
                String path = page.getDocumentPath();
                if (path == null) {
                    return false;
                }
                writeText(new File(path), text);
                return true;
            }
            BoardBase2 binder = config.getStorage();
            if (binder == null) {
                return false;
            }
            String name = (TextUtils.isEmpty(title) ? getString(R.string.Note) : title).replaceAll("[\\\\/:*?\"<>|]", "_");
            File file = new File(ApplicationDelegate.getContext().getCacheDir(), name + ".txt");
            writeText(file, text);
            return binder.uploadFile(file.getPath(), file.getName(), null) == 10000;
        } catch (IOException e) {
            Logger.logDebugWithThrowable(TAG, "saveNote", e);
            return false;
        }
    }

    private static void writeText(File file, String text) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
