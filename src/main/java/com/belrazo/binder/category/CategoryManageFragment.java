/*
 * Category list screen that acts on bus events by code: 142 refreshes, 138 creates a category from
 * text input, 139 deletes, and 140 renames, with create and rename followed by cancel. Creating
 * shows a progress HUD and hands the name to a new resource store. A CategoryCreateCallback then
 * closes the HUD when the store reports back. Selecting a category makes it current and posts
 * event 141 with that category as its extra.
 */
package com.belrazo.binder.category;

import android.text.TextUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.CreateBinderModel;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ProgressHud;

public class CategoryManageFragment extends CategoryListFragment {
    @Override
    public ActionBarConfigurer createConfigurer(boolean requested) {
        return new CategoryActionBarConfig(this);
    }

    @Override
    @com.squareup.otto.Subscribe
    public void processEvent(Event e) {
        // Codes that are not listed fall through the switch and are ignored.
        switch (e.getCode()) {
            case 142:
                refresh();
                break;
            case 138:
                createCategory(e);
                cancel();
                break;
            case 139:
                deleteCategory(e);
                break;
            case 140:
                applyRename(e);
                cancel();
                break;
        }
    }

    @Override
    protected void createCategory(Event e) {
        ProgressHud.show(getActivity(), ApplicationDelegate.getString(R.string.Create_Category));
        String name = e.getBundle().getString("textInput");
        // A null or empty name skips creating a store, so no callback is registered and nothing is
        // sent.
        if (!TextUtils.isEmpty(name)) {
            AbstractResourceStore rm = ApplicationDelegate.getSdk().createResourceStore();
            // The callback receives the store itself so it can call cleanup on it once the add
            // succeeds or fails.
            rm.addListener(new CategoryCreateCallback(this, rm));
            rm.createCategory(name);
        }
    }

    @Override
    protected void deleteCategory(Event event) {
        Category binder = (Category) event.getExtra();
        Category template = CreateBinderModel.getInstance().getTemplate();
        // Clears the current category when the deleted one is the template, matched by category id.
        if (binder != null && template != null && binder.getCategoryId() == template.getCategoryId()) {
            // The cast picks the setCurrentCategory overload that takes a Category, so the null
            // argument is not ambiguous.
            LibraryManager.getInstance().setCurrentCategory((Category) null);
        }
        LibraryManager.getInstance().deleteCategory(binder);
        // The adapter reloads its categories before the table redraws, so the table reads the list
        // without the deleted entry.
        adapter.reloadCategories();
        tableView.reloadData();
        editButton.performClick();
        cancel();
    }

    @Override
    protected void selectCategory(Category template) {
        // cancel runs first, then the category is made current before event 141 announces it.
        cancel();
        LibraryManager.getInstance().setCurrentCategory(template);

        Event e = new Event(141);
        e.setExtra(template);
        SharedInstances.getSharedInstance().post(e);
    }
}
