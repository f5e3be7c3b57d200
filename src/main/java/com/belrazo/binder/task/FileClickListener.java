/*
 * Opens the attachment that a file row stands for. It finds the row's PageIdHolder through the
 * position stored in the row's FileViewHolder tag, resolves it to a page and hands that page to
 * the adapter's listener. Resolution follows the adapter's isResolvable and bindView: the first id
 * under "pages" wins, else the first page of the group named by the first id under "pagegroups".
 */
package com.belrazo.binder.task;

import android.view.View;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.PageIdHolder;
import com.belrazo.binder.board.BoardPageAssets;

import java.util.List;
import java.util.Map;

// listener for 'file' clicked
class FileClickListener implements View.OnClickListener {
    final TaskAttachmentAdapter adapter;

    FileClickListener(TaskAttachmentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View fileItemView) {
        TaskAttachmentAdapter.FileViewHolder holder = (TaskAttachmentAdapter.FileViewHolder) fileItemView.getTag();

        // bindView refreshes holder.position on every bind, so a recycled row maps to the item it
        // currently shows; the add row's position gives null.
        PageIdHolder item = (PageIdHolder) this.adapter.getItem(holder.position);
        if (item != null) {
            PageAssets pageInfo = null;

            BoardBase2 source = this.adapter.listener.getPageSource();

            Map<String, List<Long>> pageIds = item.getPageIds();
            if (pageIds != null) {

                List<Long> pids = pageIds.get("pages");
                List<Long> gids = pageIds.get("pagegroups");

                if (pids != null && !pids.isEmpty()) {
                    pageInfo = source.getPageById(pids.get(0));
                } else if (gids != null && !gids.isEmpty()) {
                    BoardPageAssets bpa = source.getPageAssetsById(gids.get(0));
                    List<PageAssets> pas = source.getPagesInGroup(bpa);
                    if (pas != null && !pas.isEmpty()) {
                        pageInfo = pas.get(0);
                    }
                }
            }

            // Nothing happens when neither id list yields a page.
            if (pageInfo != null && this.adapter.listener != null) {
                this.adapter.listener.onFileClicked(pageInfo);
            }
        }
    }
}
