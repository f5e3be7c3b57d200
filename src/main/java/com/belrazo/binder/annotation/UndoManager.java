/*
 * Keeps one linear undo history of cloned SvgNode snapshots and replays them against the current
 * BoardBase page view. recordAt clones an element, drops any entries past undoIndex, and appends
 * the copy tagged with an undo type and a group id; entries that share a group id are undone or
 * redone together. undo walks backward and redo walks forward, deleting, re-creating or restoring
 * elements through the page view and swapping fresh snapshots into the history. Both do nothing
 * until setPageView supplies a page view, and restoring updates also needs setSvgSource to find
 * live elements.
 */
package com.belrazo.binder.annotation;

import android.graphics.RectF;

import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgNode;
import com.belrazo.binder.element.SvgNode.UndoType;
import com.belrazo.binder.canvas.DrawingSettings;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardBase;
import com.belrazo.binder.board.ElementInfo;

import java.util.ArrayList;
import java.util.List;

public class UndoManager {

	/**
	 * All callers share this one instance, and with it one history and one index.
	 */
	private static final UndoManager INSTANCE = new UndoManager();

	public interface SvgSource {
		public List<SvgElement> getAllSVGElements();
	}

	private final static RectF emptyRect = new RectF();
	private List<SvgNode> history;
	private BoardBase pageView;
	/**
	 * Count of history entries currently applied; entries from here to the end form the redo tail,
	 * so it stays between 0 and history.size().
	 */
	private int undoIndex;
	private SvgSource svgSource;
	/**
	 * Kept free of nulls and duplicates by addId.
	 */
	private List<String> lockedIds = new ArrayList<String>();

	private UndoManager() {
		history = new ArrayList<SvgNode>();
	}

	public void setSvgSource(SvgSource svgSource) {
		this.svgSource = svgSource;
	}

	public static UndoManager getInstance() {
		return INSTANCE;
	}

	public void setPageView(BoardBase pageView) {
		this.pageView = pageView;
	}

	public BoardBase getPageView() {
		return pageView;
	}

	private List<SvgElement> getAllElements() {
		// Without a source this returns null, and restoreElement then reports nothing to redraw.
		return svgSource != null ? svgSource.getAllSVGElements() : null;
	}

	public void clear() {
		history.clear();
		undoIndex = 0;
		lockedIds.clear();
	}

	/**
	 * Any exception is printed and null is returned, so recordAt records nothing for that element.
	 */
	private SvgElement cloneElement(SvgElement e) {
		SvgElement copy = null;
		try {
			copy = (SvgElement) e.clone();

			if (copy != null) {
				copy.copyFrom(e);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return copy;

	}

	public void recordAt(SvgElement e, UndoType type) {
		recordAt(e, type, this.undoIndex);
	}

	/**
	 * Every element is recorded with the group id read before the loop, so the batch undoes as one
	 * step even though each recordAt moves undoIndex forward.
	 */
	public void recordAll(List<SvgElement> elements, UndoType type) {
		if (elements == null) {
			return;
		}

		int index = this.undoIndex;
		for (SvgElement e : elements) {
			recordAt(e, type, index);
		}
	}

	public void recordAt(SvgElement e, UndoType type, int groupId) {
		if (e == null) {
			return;
		}

		SvgElement copy = cloneElement(e);
		if (copy == null) {
			return;
		}

		// Other undo types are ignored, and the clone is dropped without touching the history.
		if (type == UndoType.kUndoTypeAdded || type == UndoType.kUndoTypeRemoved || type == UndoType.kUndoTypeUpdate) {
			int count = history.size();

			// Recording a new step discards the redo tail; e.g. with 5 entries and undoIndex 3,
			// entries 4 and 5 are removed, the copy is appended, and undoIndex becomes 4.
			while (count > undoIndex) {
				history.remove(count - 1);
				count = history.size();
			}

			copy.groupId = groupId;
			copy.setUndoType(type);
			history.add(copy);
			undoIndex = history.size();
		}
	}

	/**
	 * Re-creates a node's element on the page, then puts a fresh clone that points at the new
	 * ElementInfo into the node's history slot, so later undo and redo act on the live element.
	 */
	private SvgNode reapplyElement(BoardBase pageView, SvgNode node) {
		if (pageView == null) {
			return null;
		}
		if (node == null) {
			return null;
		}
		if (node.annotation == null) {
			return null;
		}

		ElementInfo elemInfo = null;

		// A node not flagged erased is re-created from its key alone; an erased node also passes
		// its element type and its collected property names and values.
		if (!node.erased) {
			elemInfo = pageView.createElement(node.annotation.getElementKey());
		} else {
			ArrayList<String> properties = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();
			node.collectSources(properties, values);
			elemInfo = pageView.createElement(node.annotation.getElementKey(),
			        node.getAnnotation() != null ? node.getAnnotation().getElementType()
			                : BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED,
			        properties, values);
		}

		if (elemInfo == null) {
			return null;
		}

		SvgNode nCopy = null;
		try {
			nCopy = (SvgNode) node.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		if (nCopy == null) {
			return null;
		}

		node.copyFrom(nCopy);

		nCopy.annotation = elemInfo;
		nCopy.setUndoType(node.getUndoType());
		nCopy.groupId = node.groupId;

		ToolType shapeType = DrawingSettings.getInstance().getShapeType();

		// While the eraser is the current shape, the replacement snapshot is flagged erased, so
		// its next re-creation takes the property path above.
		if (shapeType == ToolType.Eraser) {
			nCopy.erased = true;
		}

		// find the replace point in the history
		int index = history.indexOf(node);
		// If the node is no longer in the history, the clone is still returned but nothing is
		// replaced.
		if (index != -1) {
			history.set(index, nCopy);
		}

		return nCopy;
	}

	/**
	 * Finds the live element with the same annotation, saves its current state into the history
	 * slot, overwrites it with the node, and tells the page view; so each undo or redo of an
	 * update swaps the stored and live states, and the returned rect covers old and new bounds.
	 */
	private RectF restoreElement(BoardBase pageView, SvgNode node, int historyIndex) {
		if (node == null || pageView == null) {
			return emptyRect;
		}
		try {
			List<SvgElement> elements = getAllElements();
			if (elements == null) {
				return emptyRect;
			}

			for (SvgElement e : elements) {
				// Elements are matched by identity of the annotation object, not by equals.
				if (e.annotation == node.annotation) {
					SvgNode nCopy = (SvgNode) e.clone();
					String key = node.toSvg();

					RectF rc = e.getBounds();
					e.copyFrom(node);

					pageView.updateElement(e.annotation, key);
					nCopy.setUndoType(node.getUndoType());
					nCopy.groupId = node.groupId;

					// replace the node
					if (historyIndex < history.size()) {
						history.set(historyIndex, nCopy);
					}

					rc.union(e.getBounds());
					return rc;
				}
			}

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return emptyRect;
	}

	public boolean containsId(String svgId) {
		// A null svgId never matches, because equals(null) is false.
		for (String s : lockedIds) {
			if (s.equals(svgId))
				return true;
		}

		return false;
	}

	// lock id
	public void addId(String svgId) {
		if (svgId != null && !containsId(svgId)) {
			lockedIds.add(svgId);
		}
	}

	// unlock id
	public void removeId(String svgId) {
		for (String s : lockedIds) {
			if (s.equals(svgId)) {
				lockedIds.remove(svgId);
				// Stopping right after the removal keeps the loop from going on over a list it has
				// just changed.
				break;
			}
		}
	}

	/**
	 * Undoes one group: the last applied entry and every earlier contiguous entry with the same
	 * group id. Added entries are deleted, removed entries are re-created, and updates are swapped
	 * back; e.g. groups [1,2,2] with undoIndex 3 undo the last two entries and leave undoIndex at
	 * 1.
	 */
	public void undo() {
		if (undoIndex <= 0 || history.size() < undoIndex || pageView == null) {
			return;
		}

		// index may be 0
		undoIndex--;

		RectF dirty = new RectF();
		SvgNode node = history.get(undoIndex);

		int groupId = node.groupId;
		while (node != null) {
			if (node.getUndoType() != null) {

				switch (node.getUndoType()) {
				case kUndoTypeAdded:
					dirty.union(node.getBounds());

					pageView.deleteElement(node.annotation);

					break;

				case kUndoTypeRemoved:
					dirty.union(node.getBounds());

					reapplyElement(pageView, node);

					break;

				case kUndoTypeUpdate:
					dirty.union(restoreElement(pageView, node, undoIndex));

					break;
				}

			}

			// index check
			if (undoIndex <= 0) {
				break;
			}
			node = history.get(undoIndex - 1);
			// Entries are grouped only while they are adjacent, so a group id that returns later
			// counts as a separate step.
			if (node.groupId != groupId) {
				// it is not the same group
				break;
			}
			// index will never be 0 here.
			undoIndex--;
		}
	}

	public boolean canRedo() {
		// Redo is refused while AnnotationManager has a current annotation, even if a redo tail
		// exists.
		return AnnotationManager.getInstance().getCurrent() == null && history.size() > undoIndex;
	}

	/**
	 * Redoes one group forward: the entry at undoIndex and every following entry with the same
	 * group id. Added entries are re-created, removed entries are deleted, and updates are
	 * swapped; e.g. groups [1,2,2] with undoIndex 1 end at 3.
	 */
	public void redo() {
		if (!canRedo()) {
			return;
		}

		if (history == null || pageView == null) {
			return;
		}

		if (history.size() <= undoIndex) {
			return;
		}

		undoIndex++;

		RectF dirty = new RectF();
		SvgNode node = history.get(undoIndex - 1);
		int groupId = node.groupId;

		while (node != null) {
			if (node.getUndoType() != null) {
				switch (node.getUndoType()) {
				case kUndoTypeAdded:

					dirty.union(node.getBounds());
					reapplyElement(pageView, node);
					break;

				case kUndoTypeRemoved:
					dirty.union(node.getBounds());

					pageView.deleteElement(node.annotation);

					break;

				case kUndoTypeUpdate:
					// undoIndex has already moved past this node, so its history slot is undoIndex
					// - 1.
					dirty.union(restoreElement(pageView, node, undoIndex - 1));
					break;
				}
			}

			if (undoIndex >= history.size()) {
				break;
			}

			node = history.get(undoIndex);
			if (node.groupId != groupId) {
				break;
			}

			undoIndex++;
		}
	}
}
