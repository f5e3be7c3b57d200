/*
 * Shows member option cells as the base model builds them, except that cells of type 9 get an
 * opaque red title.
 */
package com.belrazo.binder.conversation;

import android.content.Context;

import com.belrazo.binder.board.BoardPresenter;
import com.belrazo.binder.member.BinderOptionsModel;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.model.TableCell;
import com.belrazo.binder.widget.uitableview.view.SimpleTableCell;

public class ConversationMemberItem extends BinderOptionsModel {

	public ConversationMemberItem(BoardPresenter presenter, int id) {
		super(presenter, id);
	}

	@Override
	public SimpleTableCell getCellView(Context context, IndexPath indexPath, TableCell item, SimpleTableCell cell) {
		cell = super.getCellView(context, indexPath, item, cell);
		// The cell type is derived from the index path, so the red title follows the row position
		// rather than the item passed in.
		int cellType = super.getCellType(indexPath);
		if (cellType == 9) {
			cell.getTitleView().setTextColor(0xFFFF0000);
		}
		return cell;
	}
}
