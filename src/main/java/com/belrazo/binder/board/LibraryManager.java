/*
 * Keeps one shared instance that wraps a resource store created from the SDK, caches the store's
 * category list and its flagged category, and forwards store callbacks to the rest of the app as
 * PageMessage events posted through SharedInstances. getInstance creates the instance lazily and
 * runs init unless the user is logged out; init builds the store, registers this object as its
 * listener and loads the folder list. Store callbacks for added, removed or selected categories
 * first update the cached list or the selected category, then post a message. release tears down
 * the store, observers and cache, and the next getInstance call initializes again. Observers added
 * through the static methods are notified only from setCurrentCategory.
 */
package com.belrazo.binder.board;

import android.text.TextUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.PageMessage;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;

public class LibraryManager implements MeetBoardCallback {
    private static final String TAG = LibraryManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile LibraryManager INSTANCE = null;
    /**
     * Set by init and cleared by release; getController returns null while it is false, and
     * ensureInitialized uses it to decide whether to run init.
     */
    private boolean initialized;
    /**
     * Its observers are notified only by setCurrentCategory, and release removes all of them.
     */
    private ObservableNotifier observable = new ObservableNotifier();
    /**
     * Set only from outside through setBusinessCategory; when null, resolveBusinessCategory falls
     * back to the default category.
     */
    private Category businessCategory;
    private AbstractResourceStore controller;
    private List<Category> categories;
    /**
     * The flagged category most recently seen by init, addCategory or selectCategory; removing any
     * flagged category sets it back to null.
     */
    private Category selectedCategory;
    /**
     * Kept apart from selectedCategory; a change here is the only thing that notifies observers.
     */
    private Category currentCategory;

    private LibraryManager() {
    }

    /**
     * Does nothing before getInstance has created the instance, and it does not create one.
     */
    public static void removeObserver(Observer observer) {
        if (INSTANCE != null) {
            INSTANCE.observable.deleteObserver(observer);
        }
    }

    /**
     * An observer added before the first getInstance call is dropped silently, and release also
     * clears observers, so callers must register again after a re-init.
     */
    public static void addObserver(Observer observer) {
        if (INSTANCE != null) {
            INSTANCE.observable.addObserver(observer);
        }

    }

    /**
     * Ignored for a null category or before init has loaded the list. A flagged category becomes
     * the selected one even when its id is already cached.
     */
    public void addCategory(Category category) {
        if (category != null && this.categories != null) {
            if (category.isFlagged()) {
                this.selectedCategory = category;
            }

            boolean isCategoryExisted = false;
            Iterator iterator = this.categories.iterator();

            Category ca;
            // Duplicates are found by id, so a second object with a cached id is not added and the
            // cached object stays in the list.
            while (iterator.hasNext()) {
                ca = (Category) iterator.next();
                if (ca != null && category.getCategoryId() == ca.getCategoryId()) {
                    isCategoryExisted = true;
                    break;
                }
            }

            if (!isCategoryExisted) {
                this.categories.add(category);
            }

            // Posted even for a duplicate id, with the incoming object as data rather than the
            // cached one.
            PageMessage message = new PageMessage(12);
            message.setData(category);
            SharedInstances.getSharedInstance().post(message);
        }
    }

    /**
     * Only the creation step holds the lock; ensureInitialized runs on every call, so after
     * release the next call rebuilds the store unless the user is logged out.
     */
    public static LibraryManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LibraryManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LibraryManager();
                }
            }
        }

        INSTANCE.ensureInitialized();
        return INSTANCE;
    }

    /**
     * Observers are notified unless both the old and new categories are non-null with the same id.
     * For example, current id 3 and new id 3 replaces the reference silently, while clearing to
     * null or setting from null always notifies.
     */
    public void setCurrentCategory(Category category) {
        boolean changed = true;
        if (category != null && this.currentCategory != null && category.getCategoryId() == this.currentCategory.getCategoryId()) {
            changed = false;
        }

        this.currentCategory = category;
        if (changed) {
            this.observable.notifyChanged(category);
        }

    }

    public AbstractResourceStore getController() {
        if (!this.initialized) {
            Logger.logError(TAG, "Not initialized");
            return null;
        } else {
            return this.controller;
        }
    }

    /**
     * Returns 500 when no store exists, otherwise the store's own result.
     */
    public int joinBoard(String key) {
        return this.controller == null ? 500 : this.controller.joinBoardById(key);
    }

    public int leaveBoard(String key) {
        return this.controller == null ? 500 : this.controller.leaveBoardById(key);
    }

    public Category getCategoryOf(BoardItem binder) {
        return binder != null && this.controller != null ? this.controller.getFolderOf(binder) : null;
    }

    /**
     * The store decides the binder's folder. A binder with no folder counts as being in any
     * category whose isEmpty is true; otherwise the ids must match. Without a store or category
     * the answer is false.
     */
    public boolean isInCategory(BoardItem binder, Category category) {
        if (this.controller != null && category != null) {
            Category binderCategory = this.controller.getFolderOf(binder);
            // A binder without a category belongs to the default one
            boolean inDefault = binderCategory == null && category.isEmpty();
            boolean sameCategory = binderCategory != null && binderCategory.getCategoryId() == category.getCategoryId();
            return inDefault || sameCategory;
        } else {
            return false;
        }
    }

    /**
     * Linear search of the cached list that skips null entries and returns the first id match; it
     * returns null when nothing matches or before init.
     */
    public Category getCategoryById(long categoryId) {
        if (this.categories != null) {
            Iterator iter = this.categories.iterator();
            Category cate;
            // The loop exits through the inner return when the list runs out, so falling out of
            // the while means cate matched.
            do {
                if (!iter.hasNext()) {
                    return null;
                }

                cate = (Category) iter.next();
            } while (cate == null || cate.getCategoryId() != categoryId);

            return cate;
        } else {
            return null;
        }
    }

    /**
     * Returns the cached list itself, so changes a caller makes also change the manager's cache.
     */
    public List<Category> getCategories() {
        return this.categories;
    }

    /**
     * Builds a new list of the unflagged categories, which callers may change freely; the list is
     * empty when nothing is cached.
     */
    public List<Category> getCategoriesWithoutBusiness() {
        ArrayList cateList = new ArrayList();
        if (this.categories != null) {
            Iterator iter = this.categories.iterator();

            while (iter.hasNext()) {
                Category cate = (Category) iter.next();
                if (!cate.isFlagged()) {
                    cateList.add(cate);
                }
            }
        } else {
            Logger.logError(TAG, "getCategoriesWithoutBusinessLibrary(), categories is null");
        }

        return cateList;
    }

    /**
     * Returns the first category whose isEmpty is true, the same test isInCategory uses for
     * folderless binders.
     */
    public Category getDefaultCategory() {
        List<Category> cateList = getCategories();
        if (cateList != null) {
            Iterator iter = cateList.iterator();

            while (iter.hasNext()) {
                Category cate = (Category) iter.next();
                if (cate.isEmpty()) {
                    return cate;
                }
            }
        }

        return null;
    }

    public Category getSelectedCategory() {
        return this.selectedCategory;
    }

    /**
     * The flag is set first, so a repeated call, including one coming from ensureInitialized,
     * never creates a second store.
     */
    public void init() {
        if (!this.initialized) {
            this.initialized = true;
            this.controller = ApplicationDelegate.getSdk().createResourceStore();
            // After registration the store's callbacks reach addCategory, removeCategory and
            // selectCategory, which keep the cache in step.
            this.controller.addListener(this);
            this.categories = this.controller.listFolders();
            if (this.categories != null) {
                Iterator iterator = this.categories.iterator();

                // Only the first flagged category in store order becomes selected.
                while (iterator.hasNext()) {
                    Category category = (Category) iterator.next();
                    if (category != null && category.isFlagged()) {
                        this.selectedCategory = category;
                        break;
                    }
                }
            }
        }

    }

    /**
     * currentCategory and businessCategory are not cleared, so they keep their values across a
     * release and re-init.
     */
    public void release() {
        if (this.controller != null) {
            this.controller.cleanup();
            this.controller = null;
        }

        this.initialized = false;
        this.observable.deleteObservers();
        this.selectedCategory = null;
        this.categories = null;
    }

    /**
     * Each binder callback posts a message of a fixed type with the binder as its data; the
     * receivers tell events apart by type.
     */
    @Override
    public void onBinderCreated(BoardItem binder) {
        PageMessage message = new PageMessage(4);
        message.setData(binder);
        SharedInstances.getSharedInstance().post(message);
    }

    @Override
    public void onBinderUpdated(BoardItem binder) {
        PageMessage message = new PageMessage(5);
        message.setData(binder);
        SharedInstances.getSharedInstance().post(message);
    }

    @Override
    public void onBinderDeleted(BoardItem binder) {
        PageMessage message = new PageMessage(6);
        message.setData(binder);
        SharedInstances.getSharedInstance().post(message);
    }

    @Override
    public void onItemAdded(Category category) {
        this.addCategory(category);
    }

    @Override
    public void onCategorySelected(Category category) {
        this.selectCategory(category);
    }

    /**
     * Only a flagged category replaces the selected one, but the message is posted for every
     * non-null category.
     */
    private void selectCategory(Category category) {
        if (category != null) {
            if (category.isFlagged() && category != this.selectedCategory) {
                this.selectedCategory = category;
            }

            PageMessage message = new PageMessage(13);
            message.setData(category);
            SharedInstances.getSharedInstance().post(message);
        }
    }

    @Override
    public void onItemRemoved(Category category) {
        this.removeCategory(category);
    }

    /**
     * Any flagged category clears the selection, even one that is not the current
     * selectedCategory. List removal relies on the category's equals, unlike the id matching in
     * addCategory.
     */
    private void removeCategory(Category category) {
        if (category != null) {
            if (category.isFlagged()) {
                this.selectedCategory = null;
            }

            if (this.categories != null) {
                this.categories.remove(category);
            }

            PageMessage message = new PageMessage(14);
            message.setData(category);
            SharedInstances.getSharedInstance().post(message);
        }

    }

    @Override
    public void onRequestSucceeded() {
        PageMessage message = new PageMessage(2);
        SharedInstances.getSharedInstance().post(message);
    }

    /**
     * Error-style callbacks carry the code and text in the message's own code and message fields.
     */
    @Override
    public void onPageUpdated(int code, String msg) {
        PageMessage message = new PageMessage(3);
        message.setCode(code);
        message.setMessage(msg);
        SharedInstances.getSharedInstance().post(message);
    }

    @Override
    public void onRequestCancelled() {
        PageMessage message = new PageMessage(7);
        SharedInstances.getSharedInstance().post(message);
    }

    @Override
    public void onPageRemoved(int code, String msg) {
        PageMessage message = new PageMessage(8);
        message.setCode(code);
        message.setMessage(msg);
        SharedInstances.getSharedInstance().post(message);
    }

    @Override
    public void onRequestFailed(int code, String msg) {
        PageMessage message = new PageMessage(10);
        message.setCode(code);
        message.setMessage(msg);
        SharedInstances.getSharedInstance().post(message);
    }

    @Override
    public void onStopFailed(int code, String msg) {
        PageMessage message = new PageMessage(16);
        message.setCode(code);
        message.setMessage(msg);
        SharedInstances.getSharedInstance().post(message);
    }

    /**
     * These four callbacks post no message.
     */
    @Override
    public void onCategoryChanged(Category category) {
    }

    @Override
    public void onBindersListed(List<BoardItem> binders, String msg) {
    }

    @Override
    public void onPageFailed(int code, String msg) {
    }

    @Override
    public void onRequestFailedWithDetail(int code, String msg, String detail) {
    }

    @Override
    public void onMeetUpdated(BoardItem binder) {
        PageMessage message = new PageMessage(11);
        message.setData(binder);
        SharedInstances.getSharedInstance().post(message);
    }

    @Override
    public void onMeetUpdatedWithMessage(BoardItem binder, String detail) {
        PageMessage message = new PageMessage(17);
        message.setDetail(detail);
        message.setData(binder);
        SharedInstances.getSharedInstance().post(message);
    }

    @Override
    public void onStopFailedWithDetail(int code, String msg, String detail) {
        PageMessage message = new PageMessage(18);
        message.setDetail(detail);
        message.setCode(code);
        message.setMessage(msg);
        SharedInstances.getSharedInstance().post(message);
    }

    @Override
    public void onBinderAdded(BoardItem binder) {
        PageMessage message = new PageMessage(0);
        message.setData(binder);
        SharedInstances.getSharedInstance().post(message);
    }

    /**
     * The error code travels as boxed data rather than in the code field that the other callbacks
     * use.
     */
    @Override
    public void onPageCreated(int errCode, String errMsg) {
        PageMessage message = new PageMessage(1);
        message.setData(Integer.valueOf(errCode));
        SharedInstances.getSharedInstance().post(message);
    }

    /**
     * Prefers an explicitly set category; when none is set, the default category is the fallback,
     * and this returns null if there is also no default.
     */
    public Category resolveBusinessCategory() {
        return this.businessCategory == null ? this.getDefaultCategory() : this.businessCategory;
    }

    public void setBusinessCategory(Category category) {
        this.businessCategory = category;
    }

    public void deleteCategory(Category category) {
        if (this.controller != null) {
            this.controller.restoreFolder(category);
        }

    }

    public void renameCategory(Category category, String name) {
        if (this.controller != null) {
            this.controller.renameFolder(category, name);
        }

    }

    /**
     * Looks up the id in the cached list, so an id that is not cached is ignored without any
     * message.
     */
    public void renameCategoryById(long categoryId, String name) {
        if (this.controller != null) {
            Category category = this.getCategoryById(categoryId);
            if (category != null) {
                this.renameCategory(category, name);
            }
        }

    }

    /**
     * Fetches the full list from the store on every call and returns the first binder whose name
     * matches exactly, case included.
     */
    public BoardItem getBinderByName(String name) {
        if (this.controller == null) {
            return null;
        } else if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            List<BoardItem> binders = this.controller.listAllEntries();
            if (binders != null) {
                Iterator iterator = binders.iterator();

                while (iterator.hasNext()) {
                    BoardItem binder = (BoardItem) iterator.next();
                    if (name.equals(binder.getName())) {
                        return binder;
                    }
                }
            }

            return null;
        }
    }

    public void deleteBinder(BoardItem binder) {
        if (this.controller != null) {
            this.controller.deleteEntry(binder);
        }

    }

    /**
     * Maps the id to a name through the store and then searches by name, so if two binders share a
     * name the first listed one is returned.
     */
    public BoardItem getBinderById(long id) {
        if (this.controller != null) {
            String name = this.controller.getNameById(id);
            if (!TextUtils.isEmpty(name)) {
                return this.getBinderByName(name);
            }
        }

        return null;
    }

    /**
     * Applies read-write access to the names in addList and removes it for delList, addressing the
     * binder by its board id.
     */
    public void setBinderPermissions(BoardItem binder, List<String> addList, List<String> delList) {
        if (binder != null && this.controller != null) {
            this.controller.shareEntryById(binder.getBoardId(), BinderTypes.BoardAccessLevel.BOARD_READ_WRITE,
                    addList, delList, null, null, false);
        }

    }

    /**
     * Skipped while logged out, so getInstance can return an uninitialized instance whose
     * controller is null; most methods check for that and return a default.
     */
    private void ensureInitialized() {
        if (!this.initialized && !ApplicationDelegate.isLoggedOut()) {
            Logger.logInfo(TAG, "Not initialized");
            this.init();
        }

    }
}
