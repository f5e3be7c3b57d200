/*
 * Table adapter base that returns empty header and cell models and creates a header or cell view
 * only when no view is passed in for recycling. A recycled view is returned as is, without being
 * rebound to the new path or model.
 */
package com.belrazo.binder.adapter;

import android.content.Context;

import com.belrazo.binder.widget.uitableview.adapter.TableAdapter;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.model.TableCell;
import com.belrazo.binder.widget.uitableview.model.TableHeader;
import com.belrazo.binder.widget.uitableview.view.SimpleTableCell;
import com.belrazo.binder.widget.uitableview.view.TableHeaderView;

public abstract class UiTableViewFactory extends TableAdapter<SimpleTableCell>
{

  @Override
  public TableHeader getHeader(Context context, final IndexPath path)
  {
    return new TableHeader();
  }

  @Override
  public TableCell getCell(Context context, final IndexPath path)
  {
    return new TableCell();
  }

  @Override
  public TableHeaderView getHeaderView(Context context, final IndexPath index,
                                              final TableHeader sectionInfo,
                                              final TableHeaderView viewToRecycle)
  {
    // A new header view is built with this index path; a recycled one keeps whatever path it was
    // built with.
    if (viewToRecycle == null)
    {
      final TableHeaderView view = new TableHeaderView(context, index);
      return view;
    }
    else
    {
      return viewToRecycle;
    }

  }

  @Override
  public SimpleTableCell getCellView(Context context, final IndexPath indexPath, final TableCell cellInfo,
    final SimpleTableCell cellToRecycle)
  {

    // A recycled cell is returned unchanged, so cellInfo and indexPath are used only when a new
    // cell is built.
    if (cellToRecycle == null)
    {
      final SimpleTableCell cell = new SimpleTableCell(context, indexPath);
      return cell;
    }
    else
    {
      return cellToRecycle;
    }
  }
}
