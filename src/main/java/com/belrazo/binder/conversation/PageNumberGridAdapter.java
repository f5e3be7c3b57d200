/*
 * Labels pages as "group-page", both 1-based, using the group index PageGridFragment stores
 * statically; group 1 at position 3 shows "2-4".
 */
package com.belrazo.binder.conversation;

import android.content.Context;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;

class PageNumberGridAdapter extends PageGridAdapter {
    final PageGridFragment fragment;
    PageNumberGridAdapter(PageGridFragment fragment0, Context ctx, BoardItem binder, BoardBase2 groupSource) {
        super(ctx, binder, groupSource);
        this.fragment = fragment0;
    }

    @Override
    protected String pageLabel(int position) {
        return String.format("%d-%d", PageGridFragment.groupNumber + 1, position + 1);
    }
}
