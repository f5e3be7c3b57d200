/*
 * Keeps one shared instance that turns drawing-tool settings and touch events into Annotation
 * objects and holds the single annotation being edited in current. The first getInstance call
 * fills the static list of element types it can wrap. It also starts a repeating 200 ms tick
 * through RefreshHandler and subscribes to DrawingSettings, so each settings change rewrites
 * drawOptions. Touch handlers create an annotation for the active tool on the first down event and
 * forward later points to it. convertElement instead wraps existing page elements, gathering
 * several under a GroupShape. tick reaches current only while the temporary flag is set:
 * convertElement sets it, and a new tool annotation clears it.
 */
package com.belrazo.binder.annotation;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import com.belrazo.binder.annotation.Annotation.AnnotationView;
import com.belrazo.binder.annotation.Annotation.TouchPhase;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BinderTypes.PageElementType;
import com.belrazo.binder.canvas.DrawingSettings;
import com.belrazo.binder.element.RectElement;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgEllipse;
import com.belrazo.binder.element.SvgGroup;
import com.belrazo.binder.element.SvgImage;
import com.belrazo.binder.element.SvgLine;
import com.belrazo.binder.element.SvgPath;
import com.belrazo.binder.element.TextAreaElement;
import com.belrazo.binder.util.callback.Tickable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("UseValueOf")
public class AnnotationManager implements Tickable, Observer {

	private static AnnotationManager instance = null;

	/**
	 * Filled once by the first constructor call. isSupported, convertElement and isAnnotatable
	 * accept an element only if its type is listed here.
	 */
	private static ArrayList<SvgElement.ElementType> drawableTypes = null;

	protected AnnotationManager() {
		if (drawableTypes == null) {
			drawableTypes = new ArrayList<SvgElement.ElementType>();
			drawableTypes.add(SvgElement.ElementType.svgPath);
			drawableTypes.add(SvgElement.ElementType.svgRect);
			drawableTypes.add(SvgElement.ElementType.svgCircle);
			drawableTypes.add(SvgElement.ElementType.svgEllipse);
			drawableTypes.add(SvgElement.ElementType.svgLine);
			drawableTypes.add(SvgElement.ElementType.svgPolyline);
			drawableTypes.add(SvgElement.ElementType.svgPolygon);
			drawableTypes.add(SvgElement.ElementType.svgText);
			drawableTypes.add(SvgElement.ElementType.svgImage);
			drawableTypes.add(SvgElement.ElementType.svgGroup);
			drawableTypes.add(SvgElement.ElementType.svgAudio);
		}

		// Instance field initializers run before this body, so refreshHandler already exists.
		// Message code 1 makes RefreshHandler call tick and repost itself every 200 ms, so the
		// loop keeps running for the life of the instance.
		refreshHandler.sendEmptyMessageDelayed(1, 200);

		// From now on every DrawingSettings notification reaches update(), which rebuilds
		// drawOptions.
		DrawingSettings.getInstance().addObserver(this);
	}

	// 懒汉式
	public static AnnotationManager getInstance() {
		if (instance == null) {
			instance = new AnnotationManager();
		}
		return instance;
	}

	/**
	 * Handler's no-argument constructor binds to the calling thread's Looper. The first
	 * getInstance call must therefore run on a thread that has one, and tick runs on that thread.
	 */
	private Handler refreshHandler = new RefreshHandler(this);

	/**
	 * The annotation receiving touches. setCurrent releases the previous one, but convertElement
	 * also assigns it directly.
	 */
	Annotation current;
	ToolType tool;
	/**
	 * True when current wraps existing elements (set in convertElement), false for a freshly drawn
	 * annotation. Only temporary annotations are ticked.
	 */
	boolean temporary;

	/**
	 * Null until the first applySettings. Its keys are handed to restoreProperties of every
	 * annotation built here.
	 */
	Hashtable<String, Object> drawOptions = null;

	private boolean enabled = true;

	/**
	 * Whole seconds since the epoch, because the milliseconds are divided by 1000.
	 */
	public long downTime, upTime;

	/**
	 * Unlike isAnnotatable, this ignores whether the current annotation has erased the element.
	 */
	public boolean isSupported(SvgElement element) {
		boolean result = false;
		if (element != null && drawableTypes != null) {
			SvgElement.ElementType et = element.getType();
			if (drawableTypes.contains(et)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Maps an element type to an annotation class. An svgPath whose annotation is marked as an
	 * arrow becomes ArrowLineAnnotation, and any other path becomes freehand. Listed types without
	 * a branch, such as svgCircle, svgPolyline and svgPolygon, yield null.
	 */
	public Annotation createAnnotation(SvgElement element) {
		Annotation anno = null;
		if (element != null) {
			SvgElement.ElementType et = element.getType();
			if (et == SvgElement.ElementType.svgText) {
				anno = new TextAnnotation();
			} else if (et == SvgElement.ElementType.svgPath) {
				// A path with no annotation gives null here and so falls through to
				// FreehandAnnotation.
				BinderTypes.PageElementType t = element.getAnnotation() != null ? element.getAnnotation().getElementType() : null;
				if (t == BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_ARROW) {
					anno = new ArrowLineAnnotation();
				} else {
					anno = new FreehandAnnotation();
				}
			} else if (et == SvgElement.ElementType.svgImage) {
				anno = new ImageAnnotation();
			} else if (et == SvgElement.ElementType.svgLine) {
				anno = new LineShape();
			} else if (et == SvgElement.ElementType.svgRect) {
				anno = new RectShape2();
			} else if (et == SvgElement.ElementType.svgEllipse) {
				anno = new EllipseShape();
			} else if (et == SvgElement.ElementType.svgGroup) {
				anno = new GroupAnnotation();
			} else if (et == SvgElement.ElementType.svgAudio) {
				anno = new AudioAnnotation();
			}

			if (anno != null) {
				// Loads the element's geometry into the new annotation before it is returned.
				anno.onElementChanged(element);
			}
		}
		return anno;
	}

	/**
	 * Builds an empty annotation for the active tool and styles it from drawOptions. Tools without
	 * a case, such as None, Signature or the tag tools, give null.
	 */
	public Annotation createForTool() {
		if (drawOptions == null) {
			applySettings(DrawingSettings.getInstance());
		}

		Annotation anno = null;
		ToolType tool = getActiveTool();

		switch (tool) {
		case Points:
			anno = new FreehandAnnotation();
			break;
		case Highlight:
			anno = new HighlightAnnotation();
			break;
		case ArrowLine:
			anno = new ArrowLineAnnotation();
			break;
		case Eraser:
			anno = new EraserTool();
			break;
		case Text:
			anno = new TextAnnotation();
			break;
		case Image:
			anno = new ImageAnnotation();
			break;
		case Line:
			anno = new LineShape();
			break;
		case Rect:
			anno = new RectShape2();
			break;
		case Ellipse:
			anno = new EllipseShape();
			break;
		case Select:
			anno = new GroupShape();
			break;
		default:
			break;
		}

		if (anno != null && drawOptions != null) {
			anno.restoreProperties(drawOptions);
		}

		return anno;
	}

	/**
	 * Starts a text annotation at a page point with the current text settings and makes it the
	 * current one, shown in the given view.
	 */
	public TextAnnotation createTextAt(PointF point, Annotation.DrawCallback host) {
		if (drawOptions == null) {
			applySettings(DrawingSettings.getInstance());
		}
		TextAnnotation text = new TextAnnotation();
		text.restoreProperties(drawOptions);
		// A zero-size rect at the truncated point, e.g. (120.7, 40.2) gives Rect(120, 40, 120,
		// 40).
		text.setRect(new Rect((int) point.x, (int) point.y, (int) point.x, (int) point.y));
		setCurrent(text);
		// Not temporary, so tick leaves this text annotation alone.
		setTemporary(false);
		text.draw(host);
		return text;
	}

	public Annotation getCurrent() {
		return current;
	}

	public ToolType getActiveTool() {
		return DrawingSettings.getInstance().getShapeType();
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	/**
	 * A null setting is ignored. Otherwise every key is overwritten from the current settings.
	 */
	public void applySettings(DrawingSettings setting) {
		if (setting != null) {
			if (drawOptions == null)
				drawOptions = new Hashtable<String, Object>();

			if (tool != setting.getShapeType()) {
				tool = setting.getShapeType();
			}

			drawOptions.put("kBinderAnnotDrawStrokeColorKey", setting.getStrokeColor());
			drawOptions.put("kBinderAnnotDrawFillColorKey", setting.getStrokeColor());
			// A non-positive stroke width falls back to 2, e.g. 0 stores 2.
			if (setting.getStrokeWidth() > 0)
				drawOptions.put("kBinderAnnotDrawWeightKey", setting.getStrokeWidth());
			else
				drawOptions.put("kBinderAnnotDrawWeightKey", 2);
			drawOptions.put("kBinderAnnotHighlightColorKey", setting.getFillColor());
			// The highlight weight is taken from the eraser width setting.
			drawOptions.put("kBinderAnnotHighlightWeightKey", setting.getEraserWidth());
			drawOptions.put("kBinderAnnotFontColorKey", setting.getTextColor());
			drawOptions.put("kBinderAnnotFontWeightKey", setting.getTextSize());
			drawOptions.put("kBinderAnnotFontNameKey", setting.getFontFamily());
		}
	}

	/**
	 * change current annotation object. set old one as not current.
	 */
	public void setCurrent(Annotation anno) {
		// Passing the annotation that is already current does nothing, so it is not released.
		// Otherwise the old one is released before being replaced.
		if (current != anno) {
			if (current != null) {
				current.release();
			}
			current = anno;
		}
	}

	@Override
	public void tick() {
		if (this.isTemporary() && getCurrent() != null) {
			getCurrent().tick();
		}
	}

	/**
	 * return if the active tool is a drawing tool.
	 *
	 */

	public boolean isDrawingTool() {
		// Has the side effect of filling drawOptions on first use. Every tool except Text and None
		// counts, including Eraser and Select.
		if (drawOptions == null) {
			applySettings(DrawingSettings.getInstance());
		}

		ToolType type = DrawingSettings.getInstance().getShapeType();
		return (type != ToolType.Text) && (type != ToolType.None);
	}

	public boolean isEditingNonText() {
		return this.current != null && current.getType() != ToolType.Text;
	}

	public void setEnabled(boolean b) {
		this.enabled = b;
	}

	/*
	 * Touch down handler - returns true if the current annotation accepted the touch and was attached to the view.
	 */
	public boolean onTouchDown(PointF pt, AnnotationView view) {
		boolean result = false;
		downTime = System.currentTimeMillis() / 1000;
		DrawingSettings settings = DrawingSettings.getInstance();
		ToolType tool = settings.getShapeType();
		// None and LaserPointer never create or touch an annotation.
		if (tool == ToolType.None || tool == ToolType.LaserPointer) {
			return result;
		}

		// An existing current annotation keeps receiving touches; one is created only when there
		// is none.
		if (current == null) {
			current = createForTool();
			if (current == null) {
				return result;
			}
			this.setTemporary(false);
			current.view = view;
		}

		if (current != null) {
			// The AnnotationView must be an android View, otherwise the cast throws. done is false
			// until onTouchUp.
			result = current.onTouch(pt, downTime, (View) view, false);
			if (result) {
				// The view is attached only when the annotation accepted the first point.
				current.attachView((View) view);
			}
		}
		return result;
	}

	public boolean onTouchMove(PointF pt, AnnotationView view) {
		boolean result = false;
		if (current != null) {
			long ctime = System.currentTimeMillis() / 1000;
			result = current.onTouch(pt, ctime, (View) view, false);
		}
		return result;
	}

	/**
	 * Forwards the last point with done set to true, which closes the gesture for the current
	 * annotation.
	 */
	public boolean onTouchUp(PointF pt, AnnotationView view) {
		boolean result = false;
		this.upTime = System.currentTimeMillis() / 1000;
		if (this.current != null) {
			current.onTouch(pt, System.currentTimeMillis() / 1000, (View) view, true);
		}
		return result;
	}

	public boolean convertElements(ArrayList<SvgElement> elements) {
		if (elements.size() == 0)
			return false;

		for (int i = 0; i < elements.size(); i++) {
			SvgElement element = elements.get(i);
			if (convertElement(element)) {
				// Each element that convertElement accepted is marked selected.
				element.setSelected(true);
			}
		}

		return false;
	}

	/**
	 * Adds one page element to the editing selection. An element already in the current
	 * annotation's erased list, or of an unlisted type, is refused. With no current annotation the
	 * element becomes current, wrapped in a GroupShape unless it draws its own handles. Otherwise
	 * current is turned into a group if needed and the element is added as a child. Example: an
	 * ellipse, then a rect, leaves a GroupShape holding an EllipseShape and a RectShape2.
	 */
	public boolean convertElement(SvgElement element) {
		boolean result = false;

		if (element != null && (this.current == null || !this.current.getErasedElements().contains(element))) {
			SvgElement.ElementType et = element.getType();

			if (drawableTypes.contains(et)) {
				element.selected = true;
				// A lone non-group annotation is moved into a new group, so that more elements can
				// join. The child loses its view and touch phase, so only the group reacts to
				// touches.
				if (this.current != null && !(this.current instanceof GroupShape)) {
					GroupShape group = new GroupShape();
					group.addChild(this.current);
					this.current.setTouchPhase(TouchPhase.TouchNonePhase);
					this.current.view = null;
					// setCurrent calls release on the previous annotation, which is now the
					// group's child.
					setCurrent(group);

					group.setTouchPhase(TouchPhase.TouchWaitingPhase);
				}

				if (this.current != null) {
					Annotation anno = createAnnotation(element);
					if (anno != null) {
						this.current.addChild(anno);
						anno.setTouchPhase(TouchPhase.TouchNonePhase);
						this.temporary = true;
						result = true;
					}
				} else {
					if (this.current == null) {
						this.current = createAnnotation(element);
						if (this.current == null) {
							return result;
						}
						this.current.setTouchPhase(TouchPhase.TouchWaitingPhase);
						this.temporary = true;
					}
					// Shapes that return true from hasOwnHandles, such as EllipseShape, stay
					// unwrapped.
					if (current != null && !this.current.hasOwnHandles()) {
						GroupShape group = new GroupShape();
						group.addChild(this.current);
						this.current.touchPhase = TouchPhase.TouchNonePhase;
						this.current.view = null;
						group.touchPhase = TouchPhase.TouchWaitingPhase;
						// Assigned directly rather than through setCurrent, so the wrapped child
						// is not released.
						this.current = group;
					}
					result = this.current != null;
				}

			}
		}

		return result;
	}

	/**
	 * Builds annotations for the given elements without changing current. Elements that fail
	 * isAnnotatable or map to no annotation class are skipped. A null or empty list gives an empty
	 * result.
	 */
	public ArrayList<Annotation> createAnnotations(List<SvgElement> elements) {
		ArrayList<Annotation> result = new ArrayList<Annotation>();

		if (elements != null && elements.size() != 0) {

			for (SvgElement e : elements) {
				if (this.isAnnotatable(e)) {
					Annotation anno = this.createAnnotation(e);
					if (anno != null) {
						result.add(anno);
					}
				}
			}
		}

		return result;
	}

	public boolean isAnnotatable(SvgElement element) {
		boolean result = false;
		if (element != null && (getCurrent() == null || !getCurrent().getErasedElements().contains(element))) {
			SvgElement.ElementType et = element.getType();
			if (drawableTypes.contains(et)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * RectF.intersect counts only an overlap with positive area, and replaces r with that overlap
	 * when it returns true. Hidden elements are never returned.
	 */
	public ArrayList<SvgElement> findIntersecting(List<SvgElement> elements, RectF rect) {
		ArrayList<SvgElement> result = new ArrayList<SvgElement>();

		for (SvgElement e : elements) {
			if (!e.isHidden()) {
				RectF r = e.computeBounds();
				if (r.intersect(rect)) {
					result.add(e);
				}
			}
		}
		return result;
	}

	/*
	 * finds the index of the first element matching the active tool
	 */
	public int findMatchingIndex(ArrayList<SvgElement> elements) {
		Integer index = -1;
		ToolType tool = getActiveTool();

		String targetClass = null;
		// Stays UNDEFINED for Points and Highlight. Those tools therefore match only paths whose
		// annotation type is UNDEFINED, never arrows.
		PageElementType pt = PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED;

		switch (tool) {
		case Points:
			targetClass = SvgPath.class.getName();
			break;
		case Highlight:
			targetClass = SvgPath.class.getName();
			break;
		case ArrowLine:
			targetClass = SvgPath.class.getName();
			pt = PageElementType.PAGE_ELEMENT_TYPE_ARROW;
			break;
		case Eraser:
			break;
		case Text:
			targetClass = TextAreaElement.class.getName();
			break;
		case Image:
			targetClass = SvgImage.class.getName();
			break;
		case Line:
			targetClass = SvgLine.class.getName();
			break;
		case Rect:
			targetClass = RectElement.class.getName();
			break;
		case Ellipse:
			targetClass = SvgEllipse.class.getName();
			break;
		case Signature:
			targetClass = SvgImage.class.getName();
			pt = PageElementType.PAGE_ELEMENT_TYPE_SIGNATURE;
			break;
		case VoiceTag:
		case AudioBubble:
		case TextTag:
			targetClass = SvgGroup.class.getName();
			break;
		default:
			break;
		}

		// Eraser, Select and any tool without a case end here with -1.
		if (targetClass == null || tool == ToolType.None) {
			return index;
		}

		if (elements == null || elements.size() < 1) {
			return index;
		}

		for (SvgElement e : elements) {
			// Locked elements are skipped only when the list holds more than one, so a single
			// locked element can still match.
			if (e.isLocked() && elements.size() > 1)
				continue;

			if (e.isHidden())
				continue;

			// Compares exact class names, so subclasses of the target class do not match.
			String className = e.getClass().getName();

			if (!e.isHidden() && className.compareTo(targetClass) == 0) {
				// Groups need only a non-null annotation. Other classes also need pt to equal the
				// annotation's type, e.g. ArrowLine over [path(UNDEFINED), path(ARROW)] returns 1.
				if (e.getAnnotation() != null && targetClass.equalsIgnoreCase(SvgGroup.class.getName())) {
					index = elements.indexOf(e);
					break;
				} else {
					if (e.getAnnotation() != null) {
						PageElementType p = e.getAnnotation().getElementType();
						if (pt == p) {
							index = elements.indexOf(e);
							break;
						}
					}
				}
			}
		}
		return index;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The notification arguments are ignored, and the shared settings are read again.
		applySettings(DrawingSettings.getInstance());
	}
}
