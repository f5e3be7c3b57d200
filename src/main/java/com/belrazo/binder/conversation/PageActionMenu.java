/*
 * Builds a popup menu of page actions from a bit mask and passes the chosen item's id, along with
 * an opaque extra object, to one listener. Callers set the extra data and the listener, call
 * addItems, then show the menu. Each click reports the item id, which equals the bit that added
 * it.
 */
package com.belrazo.binder.conversation;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.R;

public class PageActionMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {

    public static interface OnActionListener {
        public void onActionSelected(int actionId, Object extra);
    }

    private Object extraData = null;
    private OnActionListener listener = null;
    /**
     * Running count of added items. Each item gets order nextOrder + 1, so display order follows
     * call order, not bit value.
     */
    private int nextOrder = 0;

    public PageActionMenu(View anchor) {
        super(anchor.getContext(), anchor);
        this.setOnMenuItemClickListener(this);
    }

    public void setExtraData(Object e) {
        this.extraData = e;
    }

    public void setActionListener(OnActionListener l) {
        this.listener = l;
    }

    // each set bit of actionSpec adds one menu item, in this fixed order
    public void addItems(int actionSpec) {
        // Example: a spec of 0x21 adds Clip with order 1 and then Share with order 2, so Clip is
        // listed first although its bit is higher.
        if ((actionSpec & 0x20) != 0) {
            addItem(0x20);
        }
        if ((actionSpec & 0x1) != 0) {
            addItem(0x1);
        }
        if ((actionSpec & 0x80) != 0) {
            // The to-do entry needs both its bit and the branding switch. When the switch is off,
            // the bit is ignored and takes no order slot.
            if(BrandingConfig.getInstance().showTodo()) {
                addItem(0x80);
            }
        }
        if ((actionSpec & 0x100) != 0) {
            addItem(0x100);
        }
        if ((actionSpec & 0x2) != 0) {
            addItem(0x2);
        }
        if ((actionSpec & 0x4) != 0) {
            addItem(0x4);
        }
        if ((actionSpec & 0x8) != 0) {
            addItem(0x8);
        }
        if ((actionSpec & 0x10) != 0) {
            addItem(0x10);
        }
        if ((actionSpec & 0x40) != 0) {
            addItem(0x40);
        }
        if ((actionSpec & 0x200) != 0) {
            addItem(0x200);
        }
    }

    private void addItem(int action) {
        Menu menu = getMenu();
        if (menu != null) {
            // The counter advances only when the popup has a menu to add to.
            addMenuItem(menu, this.nextOrder, action);
            this.nextOrder++;
        }
    }

    private void addMenuItem(Menu menu, int nextOrder, int code) {
        switch (code) {
            case 0x20:
                menu.add(0, 0x20, nextOrder + 1, R.string.Belrazo_Clip);
                break;
            case 0x1:
                menu.add(0, 0x1, nextOrder + 1, R.string.Share);
                break;
            case 0x80:
                menu.add(0, 0x80, nextOrder + 1, R.string.Add_a_To_Do);
                break;
            case 0x40:
                menu.add(0, 0x40, nextOrder + 1, R.string.Meet);
                break;
            case 0x2:
                menu.add(0, 0x2, nextOrder + 1, R.string.Forward);
                break;
            case 0x4:
                menu.add(0, 0x4, nextOrder + 1, R.string.Delete);
                break;
            case 0x8:
                menu.add(0, 0x8, nextOrder + 1, R.string.Annotation);
                break;
            case 0x10:
                menu.add(0, 0x10, nextOrder + 1, R.string.Comments);
                break;
            case 0x100:
                menu.add(0, 0x100, nextOrder + 1, R.string.Rotate);
                break;
            case 0x200:
                menu.add(0, 0x200, nextOrder + 1, R.string.Download);
                break;
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (listener != null) {
            listener.onActionSelected(item.getItemId(), extraData);
        }
        // Always reports the click as handled, even when no listener is set.
        return true;
    }

}
