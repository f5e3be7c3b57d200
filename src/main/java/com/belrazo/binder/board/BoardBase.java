package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.resource.BinderListener;
import com.belrazo.binder.util.callback.Tickable;
import com.belrazo.media.Messages.Page;

import java.util.List;

/**
 * Base for a board built on a session. It takes on the board, response, tick and binder callback
 * contracts and leaves page, member and element handling to subclasses.
 */
public abstract class BoardBase extends PageAssets implements BoardListener, ResponseHandler, Tickable, BinderListener {
	/** Creates an object with the given session. */
	public BoardBase(BinderSession session) {
		super(session);
	}

	public abstract int deleteComment(PageItem comment);
	public abstract int updateComment(PageItem comment, String text);
	public abstract int deleteElement(ElementInfo element);

	public abstract int deleteElements(List<ElementInfo> elements);
	public abstract PageItem createComment(String text, String attachKey, long parentId);
	public abstract ElementInfo updateElement(ElementInfo element, String svg);
	public abstract ElementInfo updateElementWithResources(ElementInfo element, String svg, List<String> resids, List<String> resources);
	/**
	 * Creates an element from the svg; the result when it is not created is up to the subclass.
	 */
	public abstract ElementInfo createElement(String svg);

	/**
	 * The resids and resources lists are paired for the element; subclasses decide how to handle
	 * lists of different lengths.
	 */
	public abstract ElementInfo createElement(String svg, BinderTypes.PageElementType type, List<String> resids, List<String> resources);
	public abstract String addElementWithType(String svg, BinderTypes.PageElementType type);
	public abstract String addElement(String svg);
	public abstract String addElementWithResources(String svg, BinderTypes.PageElementType type, List<String> resids, List<String> resources);

	@Override
	public abstract void clearLoader();
	public abstract void applyData(Page data);
	/**
	 * Applies only part of the page data, chosen by key, from the from index to the to index; the
	 * order and inclusiveness of the bounds are up to the subclass.
	 */
	public abstract void applyDataRange(Page data, String key, int from, int to);
	public abstract void handleEntry(EventCallback callback);
	public abstract void handleEntryUpdate(EventCallback callback, EntityLookup key);
	public abstract void handleItemRange(PageAssets items, long from, long to);

	public abstract List<ElementInfo> getElements();
	public abstract int rotate(long offset);
	public abstract List<PageItem> getComments();

	public abstract int getCommentCount();
	public abstract int beginEditing();
}
