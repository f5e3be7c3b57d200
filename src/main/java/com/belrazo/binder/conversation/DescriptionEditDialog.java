/*
 * Dialog for editing a board description. newInstance stores the starting text in the arguments,
 * and onCreateDialog builds an alert whose edit field is filled from them. Done hands the edited
 * text to the BoardBase2 given through setDescriptionHandler, while Cancel only hides the
 * keyboard. setDescriptionHandler must be called before Done is pressed, or the edit is dropped.
 */
package com.belrazo.binder.conversation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardBase2;

public class DescriptionEditDialog extends DialogFragment {

    /**
     * Read by DescriptionSaveListener; while it is null, Done saves nothing.
     */
    BoardBase2 descriptionHandler;

    /**
     * Create a new instance of binder description editor.
     */
    public static DescriptionEditDialog newInstance(String description) {
        DescriptionEditDialog f = new DescriptionEditDialog();

        // Supply description as an argument.
        Bundle args = new Bundle();
        args.putString("description", description);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Edit);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final EditText et = (EditText) inflater.inflate(R.layout.binder_description_editor, null);
        // Relies on newInstance having set the arguments. A missing key yields an empty string.
        String description = getArguments().getString("description", "");
        et.setText(description);
        builder.setView(et);
        builder.setPositiveButton(R.string.Done, new DescriptionSaveListener(this, et));
        builder.setNegativeButton(R.string.Cancel, new DescriptionCancelListener(this, et));
        return builder.create();
    }

    public void setDescriptionHandler(BoardBase2 descriptionHandler) {
        this.descriptionHandler = descriptionHandler;
    }
}
