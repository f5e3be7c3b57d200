package com.belrazo.binder.trial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.board.BoardItem;

/**
 * Shows a trial binder, the one the timeline set before opening the screen: its name.
 */
public class TrialBoardFragment extends Fragment {
    private static BoardItem board;

    public static void setBoard(BoardItem item) {
        board = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(board == null ? "" : board.getName());
        return title;
    }
}
