/*
 * Runs the control bar of a page-detail screen, switching between a main toolbar, an annotation
 * tool strip, a color picker row and a stroke-size popup, and passing each user choice on to a
 * PageDetailPanelListener. Views are looked up in onFinishInflate, where their clicks are routed
 * back to onClick, which dispatches by view id to one handler per button. Tool radio buttons are
 * moved between buttonGroup and arrowGroup so the last chosen tool sits first in buttonGroup. The
 * annotationMode and panelHidden flags decide which views show and whether the
 * AnnotationToolCallback is made visible or editable. Pen, highlight and arrow colors and sizes
 * fall back to their defaults while zero, and size changes reach the color buttons through an
 * Observable.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.canvas.DrawingSettings;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ViewAnimUtils;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Observable;

/**
 *
 * This class will display control panel for page detail view.
 * 
 * 
 */
public abstract class PageDetailControlPanel extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Primary panel contains close and laser point buttons.
     */
    private View primaryPanel;

    /**
     * Secondary panel contains color buttons and back button
     */
    private View secondaryPanel1, secondaryPanel2;
    /**
     * Hidden at inflate and in finishAnnotation, and made visible by showAnnotationPanel, so the
     * undo and redo buttons appear only while the annotation panel is open.
     */
    private View undoRedoPanel;

    private TextView titleView;
    private CheckBox laserPointCheckBox;
    private Button doneButton, fontDoneButton, closeButton;

    private ImageButton annotationButton;
    /**
     * Package-private row of color choices. onSelectedColorClicked casts every child to
     * PageDetailColorButton, so this group must hold nothing else. Its child order changes as
     * buttons are moved to the back.
     */
    RadioGroup colorButtonGroup;
    private RadioGroup buttonGroup;
    private RadioButton drawButton, highlightButton;
    private RadioButton arrowButton, signatureButton;
    private RadioButton pictureButton;
    private RadioButton eraserButton, textButton;
    private RadioButton selectToolButton;
    private RadioButton lineButton, ovalButton, rectangleButton;
    private RadioButton bubbleButton;
    
    /**
     * Holds the shape tools that are not at the head of buttonGroup. selectAnnotationTool and
     * swapArrowTool move buttons between the two groups. It is shown when DrawingSettings reports
     * a line shape, or after an arrow or shape click.
     */
    private RadioGroup arrowGroup; 

    /**
     * Preview of the active color and stroke size, shown next to the tool icon during annotation.
     * It observes colorNotifier, so every size change redraws it.
     */
    PageDetailColorButton selectedColorButton;
    private ImageButton selectedToolButton;
    private PageDetailColorButton colorButton1, colorButton2, colorButton3, colorButton4, colorButton5, colorButton6, colorButton7;
    private ImageButton undoButton, redoButton;

    /**
     * Built only while this field is null, inside onSelectedColorClicked. The seek bar listener
     * captures the tool resource id that is current at build time.
     */
    PopupWindow strokeSizePopup;

    private HListView thumbListView;

    private View thumbnailsPanel;

    private View mainToolbar;

    private LinearLayout textFontMenu;
    private ImageButton fontButton1, fontButton2, fontButton3, fontButton4, fontButton5;

    private ImageView thumbnailSwitchIcon;
    /**
     * thumbnailsShown is flipped by the thumbnail switch. annotationMode is set by
     * showAnnotationPanel and cleared by finishAnnotation. panelHidden is set by setPanelHidden
     * and setPanelShown, and gates every call made to the callback.
     */
    private boolean thumbnailsShown, annotationMode, panelHidden;

    protected PageDetailPanelListener panelListener;
    protected AnnotationToolCallback callback;

    /**
     * Fallbacks used wherever the matching current value below is still zero.
     */
    private int defaultPenColor, defaultHighlightColor, defaultPenSize, defaultHighlightSize,
        defaultArrowColor, defaultArrowSize;
    /**
     * Current choices. A value of zero is read as not yet chosen and is replaced by the default
     * when the preview or the seek bar is filled.
     */
    private int penColor, penSize, highlightColor, highlightSize, arrowColor, arrowSize;

    /**
     * Seven ARGB colors. colorButton1 to colorButton7 take entries 0 to 6 in order, and entry 6 is
     * also the first fill of selectedColorButton.
     */
    public static final int[] penColors = {0xFF202020, 0xFF333366, 0xFFFF0000, 0xFF0066DE, 0xFFFF9900, 0xFF00CC00, 0xFFFFFF00};

    /**
     * Observable only notifies when setChanged was called first, so this wrapper pairs the two
     * calls. Each observer receives the size boxed as an Integer.
     */
    private class ColorChangeNotifier extends Observable {
        public void notifyStrokeSize(int size) {
            setChanged();
            notifyObservers(size);
        }
    }

    /**
     * Observable object used to update size. Currently accommodates all color buttons.
     */
    private ColorChangeNotifier colorNotifier = new ColorChangeNotifier();

    /**
     * Handler to process message.
     */
    protected Handler handler = new PanelHandler(this);
    
    /**
     * Every view field stays null until onFinishInflate runs, so no method that touches the panels
     * should be called before inflation finishes.
     */
    public PageDetailControlPanel(Context context) {
        super(context);
    }

    public PageDetailControlPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PageDetailControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Subclass can override to disable auto hide behavior.
     * 
     * @return auto hide enabled
     */
    protected boolean isAutoHideEnabled() {
        // When this returns true, handleVisibility queues message 1 with a 5000 ms delay each time
        // it shows the panels.
        return true;
    }

    final void hidePanel() {
        // hidePanels may itself show the panels and queue message 1 when the primary panel was
        // hidden, so removing the message afterwards cancels that freshly queued auto-hide as
        // well.
        hidePanels();
        // message 1 is the auto hide message
        handler.removeMessages(1);
    }

    /**
     * Hide primary & secondary control panels.
     */
    public void hidePanels() {
        // Despite the name, this toggles: outside annotation mode it hides visible panels or shows
        // hidden ones, and during annotation it changes nothing.
        handleVisibility(false);
    }

    public void setOnPageDetailControlPanelListener(PageDetailPanelListener listener) {
        panelListener = listener;
    }

    /**
     * Set annotation tool operation callback, used to toggle visibility and editing while
     * annotating.
     * 
     * @param callback
     */
    public void setCallback(AnnotationToolCallback callback) {
        this.callback = callback;
    }

    /**
     * Set default pen color. will be used for annotation.
     * 
     * @param color
     */
    public void setDefaultPenColor(int color) {
        defaultPenColor = color;
    }

    /**
     * Set pen color when pen drawn a line.
     * 
     * @param color
     */
    private void setPenColor(int color) {
        this.penColor = color;
    }

    /**
     * Set default highlight color. will be used for annotation highlight tool.
     * 
     * @param color
     */
    public void setDefaultHighlightColor(int color) {
        defaultHighlightColor = color;
    }

    /**
     * Set highlight color when highlight draw a line.
     * 
     * @param color
     */
    private void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    /**
     * Set default pen size for annotation.
     * 
     * @param penSize
     */
    public void setDefaultPenSize(int penSize) {
        defaultPenSize = penSize;
    }

    /**
     * Whether or not shown text font menu.
     * 
     * @param show
     */
    public void updateFontMenu(boolean show) {
        // Returns early when the layout has no font menu.
        if (textFontMenu == null) return;

    }

    /**
     * Set pen size when pen drawn a line.
     * 
     * @param size
     */
    final void setPenSize(int size) {
        // Package-private and final. Besides storing the size, it pushes it to every registered
        // color button and to the preview through colorNotifier.
        this.penSize = size;
        colorNotifier.notifyStrokeSize(size);
    }

    /**
     * Set default highlight size for annotation highlight tool.
     * 
     * @param penSize
     */
    public void setDefaultHighlightSize(int penSize) {
        defaultHighlightSize = penSize;
    }

    /**
     * Set highlight size when highlight draw a line.
     * 
     * @param size
     */
    final void setHighlightSize(int size) {
        this.highlightSize = size;
        colorNotifier.notifyStrokeSize(size);
    }

    /**
     * Set default arrow color. will be used for annotation arrow tool.
     * 
     * @param color
     */
    public void setDefaultArrowColor(int color) {
        defaultArrowColor = color;
    }

    /**
     * Set default arrow size. will be used for annotation arrow tool.
     * 
     * @param size
     */
    public void setDefaultArrowSize(int size) {
        defaultArrowSize = size;
    }



    /**
     * Set arrow size when arrow draw a line.
     * 
     * @param size
     */
    final void setArrowSize(int size) {
        this.arrowSize = size;
        colorNotifier.notifyStrokeSize(size);
    }
    
    private boolean isInArrowGroup(View button){
        // indexOfChild gives -1 for a view that is not a direct child, so only buttons currently
        // parked in arrowGroup count. arrowGroup must be non-null.
        return arrowGroup.indexOfChild(button) != -1;
    }
    
    private boolean isShapeTool(View button){
        // Only line, oval and rectangle count here. The arrow button is not a shape tool for this
        // test, unlike in isShapeToolResId.
        return button == lineButton||button == ovalButton||button == rectangleButton;
    }
    
    private boolean isShapeToolResId(int resId){
        // Used to choose arrowSize for the stroke seek bar. The arrow icon counts here, so arrow,
        // line, oval and rectangle all share one size.
        return resId == R.drawable.annotation_arrow_selected||
               resId == R.drawable.annotation_line_selected||
               resId == R.drawable.annotation_oval_selected||
               resId == R.drawable.annotation_rect_selected;
    }

    @Override
    protected void onFinishInflate() {
        // Most lookups are null-checked, so a layout may leave views out. The tool, arrow and
        // color groups start GONE, so the main toolbar is what shows first.
        super.onFinishInflate();

        primaryPanel = super.findViewById(R.id.MX_PageDetail_Primary);
        secondaryPanel1 = super.findViewById(R.id.MX_PageDetail_Secondary1);
        secondaryPanel2 = super.findViewById(R.id.MX_PageDetail_Secondary2);

        textFontMenu = (LinearLayout) super.findViewById(R.id.ll_text_font_menu);
        // Runs before the other lookups and hides the font menu when the layout has one.
        initFontMenu();

        thumbnailSwitchIcon = (ImageView) super.findViewById(R.id.iv_thumbnail_switch);
        if (thumbnailSwitchIcon != null) {
            // Both the switch icon and the larger switch area lead to onThumbnailSwitchClicked.
            thumbnailSwitchIcon.setOnClickListener(this);
        }
        View v = super.findViewById(R.id.v_thumbnail_switch);
        if (v != null) {
            v.setOnClickListener(this);
        }

        thumbnailsPanel = super.findViewById(R.id.page_detail_thumbnails);
        thumbListView = (HListView) super.findViewById(R.id.list_page_thumbnails);
        if (thumbListView != null) {
            // Single choice mode keeps at most one page thumbnail checked at a time.
            thumbListView.setChoiceMode(AbsHListView.CHOICE_MODE_SINGLE);
        }

        mainToolbar = super.findViewById(R.id.page_detail_main_toolbar);
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.VISIBLE);
        }

        annotationButton = (ImageButton) super.findViewById(R.id.page_annotation);
        annotationButton.setVisibility(View.VISIBLE);
        if (annotationButton != null) {
            annotationButton.setOnClickListener(this);
        }

        laserPointCheckBox = (CheckBox) super.findViewById(R.id.page_detail_laser_point);
        if (laserPointCheckBox != null) {
            // The laser box reports through onCheckedChanged(CompoundButton, boolean), which
            // forwards only this box's changes.
            laserPointCheckBox.setOnCheckedChangeListener(this);
        }

        doneButton = (Button) super.findViewById(R.id.page_annotation_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
        }
        closeButton = (Button) super.findViewById(R.id.page_detail_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        buttonGroup = (RadioGroup) super.findViewById(R.id.annotation_button_group);
        if (buttonGroup != null) {
            // Group-level checks reach the empty onCheckedChanged(RadioGroup, int). Tool changes
            // are handled by the per-button click handlers instead, which also fire when the
            // already checked tool is tapped again.
            buttonGroup.setOnCheckedChangeListener(this);
            buttonGroup.setVisibility(View.GONE);
        }
        
        arrowGroup = (RadioGroup) super.findViewById(R.id.annotation_arrow_group);
        if (arrowGroup != null) {
            arrowGroup.setVisibility(View.GONE);
        }

        colorButtonGroup = (RadioGroup) super.findViewById(R.id.color_button_group);
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }

        drawButton = (RadioButton) super.findViewById(R.id.annotation_draw);
        if (drawButton != null) {
            drawButton.setOnClickListener(this);
        }

        highlightButton = (RadioButton) super.findViewById(R.id.annotation_highlight);
        if (highlightButton != null) {
            highlightButton.setOnClickListener(this);
        }

        bubbleButton = (RadioButton) super.findViewById(R.id.annotation_bubble);
        if (bubbleButton != null) {
            bubbleButton.setOnClickListener(this);
        }
        signatureButton = (RadioButton) super.findViewById(R.id.annotation_signature);
        if (signatureButton != null) {
            signatureButton.setOnClickListener(this);
        }
        pictureButton = (RadioButton) super.findViewById(R.id.annotation_picture);
        if (pictureButton != null) {
            pictureButton.setOnClickListener(this);
        }
        arrowButton = (RadioButton) super.findViewById(R.id.annotation_arrow);
        if (arrowButton != null) {
            arrowButton.setOnClickListener(this);
        }
        selectToolButton = (RadioButton) super.findViewById(R.id.annotation_selecttool);
        if (selectToolButton != null) {
            selectToolButton.setOnClickListener(this);
        }
        eraserButton = (RadioButton) super.findViewById(R.id.annotation_eraser);
        if (eraserButton != null) {
            eraserButton.setOnClickListener(this);
        }
        textButton = (RadioButton) super.findViewById(R.id.annotation_text);
        if (textButton != null) {
            textButton.setOnClickListener(this);
        }
        
        lineButton = (RadioButton) super.findViewById(R.id.annotation_line);
        if(lineButton != null){
            lineButton.setOnClickListener(this);
        }
        ovalButton = (RadioButton) super.findViewById(R.id.annotation_oval);
        if(ovalButton != null){
            ovalButton.setOnClickListener(this);
        }
        rectangleButton = (RadioButton) super.findViewById(R.id.annotation_rectangle);
        if(rectangleButton != null){
            rectangleButton.setOnClickListener(this);
        } 

        titleView = (TextView) super.findViewById(R.id.txt_page_title);
        if (titleView != null) {
            titleView.setOnClickListener(this);
        }

        selectedToolButton = (ImageButton) super.findViewById(R.id.page_detail_selected_tool);
        if (selectedToolButton != null) {
            // Stays hidden until showAnnotationPanel gives it the icon of the checked tool.
            selectedToolButton.setVisibility(View.GONE);
            selectedToolButton.setOnClickListener(this);
        }

        selectedColorButton = (PageDetailColorButton) super.findViewById(R.id.page_detail_selected_color);
        if (selectedColorButton != null) {
            // Starts with the last palette color and stays hidden until annotation shows it. It is
            // registered as an observer so stroke-size changes reach it.
            selectedColorButton.setFilledColor(penColors[6]);
            selectedColorButton.setVisibility(View.GONE);
            selectedColorButton.setOnClickListener(this);
            colorNotifier.addObserver(selectedColorButton);
         }

        undoRedoPanel = super.findViewById(R.id.undo_redo_panel);
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        undoButton = (ImageButton) super.findViewById(R.id.page_detail_undo);
        if (undoButton != null) {
            undoButton.setOnClickListener(this);
            // The redo lookup sits inside the undo check, so a layout that has the undo button
            // must also have the redo button.
            redoButton = (ImageButton) super.findViewById(R.id.page_detail_redo);
            redoButton.setOnClickListener(this);
        }

        colorButton1 = (PageDetailColorButton) super.findViewById(R.id.page_detail_color_1);
        if (colorButton1 != null) {
            colorButton1.setOnClickListener(this);
            // Each color button is filled from penColors by position and registered with
            // colorNotifier, so a single size change reaches all seven.
            colorButton1.setFilledColor(penColors[0]);
            colorNotifier.addObserver(colorButton1);
        }

        colorButton2 = (PageDetailColorButton) super.findViewById(R.id.page_detail_color_2);
        if (colorButton2 != null) {
            colorButton2.setOnClickListener(this);
            colorButton2.setFilledColor(penColors[1]);
            colorNotifier.addObserver(colorButton2);
        }

        colorButton3 = (PageDetailColorButton) super.findViewById(R.id.page_detail_color_3);
        if (colorButton3 != null) {
            colorButton3.setOnClickListener(this);
            colorButton3.setFilledColor(penColors[2]);
            colorNotifier.addObserver(colorButton3);
        }

        colorButton4 = (PageDetailColorButton) super.findViewById(R.id.page_detail_color_4);
        if (colorButton4 != null) {
            colorButton4.setOnClickListener(this);
            colorButton4.setFilledColor(penColors[3]);
            colorNotifier.addObserver(colorButton4);
        }

        colorButton5 = (PageDetailColorButton) super.findViewById(R.id.page_detail_color_5);
        if (colorButton5 != null) {
            colorButton5.setOnClickListener(this);
            colorButton5.setFilledColor(penColors[4]);
            colorNotifier.addObserver(colorButton5);
        }

        colorButton6 = (PageDetailColorButton) super.findViewById(R.id.page_detail_color_6);
        if (colorButton6 != null) {
            colorButton6.setOnClickListener(this);
            colorButton6.setFilledColor(penColors[5]);
            colorNotifier.addObserver(colorButton6);
        }

        colorButton7 = (PageDetailColorButton) super.findViewById(R.id.page_detail_color_7);
        if (colorButton7 != null) {
            colorButton7.setOnClickListener(this);
            colorButton7.setFilledColor(penColors[6]);
            colorNotifier.addObserver(colorButton7);
        }
    }

    private void initFontMenu() {
        if (textFontMenu != null) {
            // The menu starts hidden. The font done button posts an event through
            // onFontMenuClicked, which onClick calls after every click.
            textFontMenu.setVisibility(View.GONE);

            fontButton1 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton1 != null) {
                fontButton1.setOnClickListener(this);
            }

            fontButton2 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton2 != null) {
                fontButton2.setOnClickListener(this);
            }

            fontButton3 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton3 != null) {
                fontButton3.setOnClickListener(this);
            }

            fontButton4 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton4 != null) {
                fontButton4.setOnClickListener(this);
            }

            fontButton5 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton5 != null) {
                fontButton5.setOnClickListener(this);
            }

            fontDoneButton = (Button) super.findViewById(R.id.btn_font_done);
            if (fontDoneButton != null) {
                fontDoneButton.setOnClickListener(this);
            }
        }
    }

    public HListView getPageThumbListView() {
        // Returns null when the layout has no thumbnail list.
        return thumbListView;
    }

    protected void collapseThumbnails() {
        // Unlike resetThumbnails, this also slides the whole thumbnails panel away, and it clears
        // thumbnailsShown so that hidePanelsInternal no longer keeps the panel.
        if (thumbnailSwitchIcon != null) {
            thumbnailSwitchIcon.setImageResource(R.drawable.slide_up);
        }
        thumbnailsShown = false;
        if (thumbListView != null && thumbListView.getVisibility() != View.GONE) {
            thumbListView.setVisibility(View.GONE);
        }
        setThumbnailsVisible(false);
    }

    public void setThumbnailsVisible(boolean visible) {
        if (thumbnailsPanel != null) {
            // The height is read at call time, so a panel not yet laid out reports 0. Showing
            // passes offset 0 with VISIBLE, and hiding passes the panel's own height with GONE.
            int height = thumbnailsPanel.getHeight();
            if (visible) {
                ViewAnimUtils.slideView(thumbnailsPanel, 0, View.VISIBLE);
            } else {
                ViewAnimUtils.slideView(thumbnailsPanel, height, View.GONE);
            }
        }
    }

    private void onThumbnailSwitchClicked(View v) {
        // Toggles only when the icon exists, so clicks on the switch area do nothing in layouts
        // without it. Expanding shows the list, while resetting hides the list but leaves the
        // panel visible.
        if (thumbnailSwitchIcon != null) {
            thumbnailsShown = !thumbnailsShown;
            if (thumbnailsShown) {
                expandThumbnails();
            } else {
                resetThumbnails();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Observers are added only in onFinishInflate, so after this call size notifications reach
        // no button, even if the view is attached again.
        colorNotifier.deleteObservers();
    }

    /**
     * @return true if annotation is in progress.
     */
    public boolean isAnnotating() {
        return annotationMode;
    }

    public boolean isButtonGroupVisible() {
        // handleAnnotationToggle uses this to tell that the tool strip is open.
        return buttonGroup != null && buttonGroup.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // finishAnnotation and showAnnotationPanel uncheck this box in code. When it was checked,
        // that change also arrives here and is forwarded to the listener.
        if (buttonView.getId() == R.id.page_detail_laser_point) {
            if (panelListener != null) {
                panelListener.onLaserPointCheckedChanged(buttonView, isChecked);
            }
        }

    }

    @Override
    public void onClick(View v) {

        // Exactly one branch runs per id. Ids not listed fall through with no handler, and
        // onFontMenuClicked then checks the same id again for the font buttons.
        int id = v.getId();
        if (id == R.id.page_annotation) {
            onAnnotationButtonClicked();
        } else if (id == R.id.page_annotation_done) {
            if (panelListener != null) {
                panelListener.onAnnotationDoneClicked(v);
            }
            finishAnnotation();
        } else if (id == R.id.page_detail_close) {
            onCloseClicked(v);
        } else if (id == R.id.page_share) {
            onShareClicked(v);
        } else if (id == R.id.page_record) {
            onRecordClicked(v);
        } else if (id == R.id.annotation_draw) {
            onDrawClicked(v);
        } else if (id == R.id.page_detail_selected_tool) {
            onSelectedToolClicked(v);
        } else if (id == R.id.annotation_highlight) {
            onHighlightClicked(v);
        } else if (id == R.id.annotation_bubble) {
            onBubbleClicked(v);
        } else if (id == R.id.annotation_signature) {
            onSignatureClicked(v);
        } else if (id == R.id.annotation_picture) {
            onPictureClicked(v);
        } else if (id == R.id.annotation_arrow) {
            onArrowClicked(v);
        } else if (id == R.id.annotation_line) {
            onLineClicked(v);
        } else if (id == R.id.annotation_oval) {
            onOvalClicked(v);
        } else if (id == R.id.annotation_rectangle) {
            onRectangleClicked(v);
        } else if (id == R.id.annotation_selecttool) {
            onSelectToolClicked(v);
        } else if (id == R.id.annotation_eraser) {
            onEraserClicked(v);
        } else if (id == R.id.annotation_text) {
            onTextToolClicked(v);
        } else if (id == R.id.page_detail_selected_color) {
            onSelectedColorClicked(v);
        } else if (id == R.id.page_detail_color_1) {
            onColorButtonClicked(v);
        } else if (id == R.id.page_detail_color_2) {
            onColorButtonClicked(v);
        } else if (id == R.id.page_detail_color_3) {
            onColorButtonClicked(v);
        } else if (id == R.id.page_detail_color_4) {
            onColorButtonClicked(v);
        } else if (id == R.id.page_detail_color_5) {
            onColorButtonClicked(v);
        } else if (id == R.id.page_detail_color_6) {
            onColorButtonClicked(v);
        } else if (id == R.id.page_detail_color_7) {
            onColorButtonClicked(v);
        } else if (id == R.id.txt_page_title) {
            onTitleClicked(v);
        } else if (id == R.id.page_detail_undo) {
            onUndoClicked(v);
        } else if (id == R.id.page_detail_redo) {
            onRedoClicked(v);
        } else if (id == R.id.iv_thumbnail_switch || id == R.id.v_thumbnail_switch) {
            onThumbnailSwitchClicked(v);
        }

        onFontMenuClicked(v);
    }

    private void onFontMenuClicked(View v) {
        // The bold button is accepted and ignored. Only the font done button has an effect.
        int id = v.getId();
        if (id == R.id.btn_font_bold) {
            // nothing to do
        } else if (id == R.id.btn_font_done) {
            // Posts an Event with code 218 through SharedInstances. This panel changes none of its
            // own views here.
            Event done = new Event(218);
            SharedInstances.getSharedInstance().post(done);
        }
    }

    private void onUndoClicked(View v) {
        if (panelListener != null) {
            panelListener.onUndoClicked(v);
        }
    }

    private void onRedoClicked(View v) {
        if (panelListener != null) {
            panelListener.onRedoClicked(v);
        }
    }

    private void onTitleClicked(View v) {
        if (panelListener != null) {
            panelListener.onTitleClicked(v);
        }
    }

    private void onColorButtonClicked(View v) {
        // Closes the color row and restores secondaryPanel1 before updating the preview. Moving
        // the clicked button to the back reorders the row: clicking colorButton3 in
        // [1,2,3,4,5,6,7] gives [1,2,4,5,6,7,3].
        if(colorButtonGroup != null){
            colorButtonGroup.setVisibility(View.GONE);
        }
        if(secondaryPanel1 != null){
            secondaryPanel1.setVisibility(View.VISIBLE);
        }
        moveToBack(colorButtonGroup, v);
        int color = ((PageDetailColorButton)v).getFilledColor();
        
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.VISIBLE);
            selectedColorButton.setFilledColor(color);
            if (v instanceof PageDetailColorButton) {
                // The preview copies the clicked button's stroke size along with its color, so it
                // shows the size that colorNotifier last sent.
                selectedColorButton.setStrokeSize(((PageDetailColorButton) v).getStrokeSize());
            }
            selectedColorButton.invalidate();
        }

        if (panelListener != null) {
            panelListener.onColorSelected(color);
        }
    }

    protected PopupWindow createStrokePopup(View contentView, View.OnTouchListener listener) {
        PopupWindow strokeSizePopup;
        // Wrap-content popup that does not take focus. Touch events pass through the given
        // interceptor, and touches outside the popup are delivered so it can close.
        strokeSizePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        strokeSizePopup.setBackgroundDrawable(new ColorDrawable(0xEEEEEE));
        strokeSizePopup.setFocusable(false);
        strokeSizePopup.setTouchable(true);
        strokeSizePopup.setOutsideTouchable(true);
        strokeSizePopup.setTouchInterceptor(listener);
        return strokeSizePopup;
    }
    
    private void onSelectedColorClicked(View v) {
        // The listener is told first, then applyAnnotationState(true) hides the toolbars and opens
        // the color row.
        if (panelListener != null) {
            panelListener.onSelectedColorClicked(v);
        }
        applyAnnotationState(true);
        if (v instanceof PageDetailColorButton) {
            int color = ((PageDetailColorButton) v).getFilledColor();
            // find matched color button for color
            // move it to back.
            int size = colorButtonGroup.getChildCount();
            // Finds the first row button whose fill equals the preview color. When none matches,
            // the loop ends with index equal to the child count and button null, so nothing is
            // moved.
            PageDetailColorButton button = null;
            int index = 0;
            for (; index < size; index++) {
                button = (PageDetailColorButton) colorButtonGroup.getChildAt(index);
                if (color == button.getFilledColor()) {
                    break;// found the matching button
                }
                button = null;
            }

            if (index >= 0 && index < colorButtonGroup.getChildCount()) {
                if (button != null) {
                    moveToBack(colorButtonGroup, button);
                }
            }
        }

        if (strokeSizePopup == null) {
            View contentView = View.inflate(getContext(), R.layout.page_detail_set_stroke_size, null);
            TextView strokeSizeTV = (TextView) contentView.findViewById(R.id.stroke_value);
            // The seek bar starts at size minus one, with the default used while the current size
            // is zero. For example, penSize 5 gives progress 4, while penSize 0 with
            // defaultPenSize 3 gives progress 2. Tools other than draw, highlight and the shapes
            // leave the progress untouched.
            int resId = getSelectedToolResId();
            
            SeekBar strokeSizeSeekBar = (SeekBar) contentView.findViewById(R.id.seek_stroke_size);
            strokeSizeSeekBar.setOnSeekBarChangeListener(new AnnotationSizeListener(this, resId, strokeSizeTV));

            if (resId == R.drawable.annotation_draw_selected) {
                if (penSize == 0)
                    strokeSizeSeekBar.setProgress(defaultPenSize - 1);
                else
                    strokeSizeSeekBar.setProgress(penSize - 1);
            } else if (resId == R.drawable.annotation_highlight_selected) {
                if (highlightSize == 0)
                    strokeSizeSeekBar.setProgress(defaultHighlightSize - 1);
                else
                    strokeSizeSeekBar.setProgress(highlightSize - 1);
            }else if(isShapeToolResId(resId)){
                if(arrowSize ==0){
                    strokeSizeSeekBar.setProgress(defaultArrowSize-1);
                }else{
                    strokeSizeSeekBar.setProgress(arrowSize-1);
                }
            }
            // The touch interceptor and the dismiss listener are built only with the popup, so
            // both stay tied to this panel for the popup's lifetime.
            strokeSizePopup = createStrokePopup(contentView, new PopupDismissTouchListener(this));
            strokeSizePopup.setOnDismissListener(new PopupDismissListener(this));
        }

        // Posting defers the showing of the popup until the current click handler has returned.
        handler.post(new ShowPopupRunnable(this, v));
    }

    public boolean isPanelHidden() {
        return panelHidden;
    }

    /**
     * Hide panels.
     */
    public void setPanelHidden() {
        
        // Only the close button and the title are hidden here. The panels stay as they are, and
        // the flag changes how later calls treat the callback.
        panelHidden = true;

        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setPanelShown() {
        
        panelHidden = false;

        // While annotating, the close button and the title stay hidden, because annotation mode
        // manages them itself.
        if (!annotationMode) {
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onRecordClicked(View v) {
        // Removes any pending auto-hide message before the listener is told about the click.
        handler.removeMessages(1);

        if (panelListener != null) {
            panelListener.onRecordClicked(v);
        }
    }

    private void onShareClicked(View v) {
        if (panelListener != null) {
            panelListener.onShareClicked(v);
        }
    }

    private void onCloseClicked(View v) {
        if (panelListener != null) {
            panelListener.onCloseClicked(v);
        }
    }

    private void onTextToolClicked(View v) {
        selectAnnotationTool(v);
        if (panelListener != null) {
            panelListener.onToolSelected(v.getId());
        }
    }

    public void setPageTitle(String title) {
        // A null or empty title keeps the text that is already shown.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) { 
    }

    /**
     * Switch to the annotation toolbar unless the listener skips it.
     */
    private void onAnnotationButtonClicked() {
        // When the listener asks to skip the toolbar, it is only told that annotation started, and
        // none of this panel's views change.
        if(panelListener != null && panelListener.shouldSkipAnnotationToolbar() == true){
            panelListener.onAnnotationStarted();
        }else {
            if (secondaryPanel1 != null) {
                secondaryPanel1.setVisibility(View.GONE);
            }

            if (panelListener != null) {
                panelListener.onAnnotationStarted();// get into annotation mode
            }

            // Reporting the checked id afterwards keeps the listener's tool in line with the
            // strip. With nothing checked, RadioGroup returns -1 and that value is passed on.
            showAnnotationToolbar();

            if (panelListener != null && buttonGroup != null) {
                panelListener.onToolSelected(buttonGroup.getCheckedRadioButtonId());//make sure the right resource id be set.
            }            
        }
    }

    public void finishAnnotation() {
        // doneButton and laserPointCheckBox are used without null checks, so both must exist. The
        // close button comes back only when the panel is not hidden, while the title is always
        // shown again.
        annotationMode = false;
        doneButton.setVisibility(View.GONE);
        if (!panelHidden && closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
        this.laserPointCheckBox.setChecked(false);

        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.GONE);
        }
        if (selectedToolButton != null) {
            selectedToolButton.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        if (secondaryPanel1 != null) {
            secondaryPanel1.setVisibility(View.VISIBLE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }

        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
        
        // The main toolbar is restored and every tool and color group is hidden before the
        // listener hears that annotation finished.
        showMainToolbar();

        if (panelListener != null) {
            panelListener.onAnnotationFinished();
        }
    }


    /**
     * Show main toolbar and hide others.
     */
    private void showMainToolbar() {
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.VISIBLE);
        }
        if (buttonGroup != null) {
            buttonGroup.setVisibility(View.GONE);
        }
        if (arrowGroup != null) {
            arrowGroup.setVisibility(View.GONE);
        }
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }

    }

    /**
     * Show annotation toolbar and hide others.
     */
    private void showAnnotationToolbar() {
        // When panelHidden is set, the callback is made non-editable while the tool strip is open.
        // showAnnotationPanel turns editing back on.
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
        }
        if (buttonGroup != null) {
            buttonGroup.setVisibility(View.VISIBLE);
        }
        if (arrowGroup != null){
            // The shape row opens together with the tool strip when the drawing settings already
            // use a line shape.
            if(DrawingSettings.getInstance().isLineShape()){
                arrowGroup.setVisibility(View.VISIBLE);
            }else{
                arrowGroup.setVisibility(View.GONE);
            }
        }
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }

        if (callback != null && panelHidden) {
            callback.setEditable(false);
        }
    }

    /**
     * Handle UI changes for entering annotation selector mode.
     * 
     * @param chooseColor true if we are choosing color, false if choosing tool.
     */
    private void applyAnnotationState(boolean chooseColor) {
        // show/hide toolbars
        if (secondaryPanel1 != null) {
            // With chooseColor true, only the color row is left visible. With false,
            // secondaryPanel1 comes back and every group stays hidden. When panelHidden is set,
            // editing is allowed only while no color is being chosen.
            secondaryPanel1.setVisibility(chooseColor ? View.GONE : View.VISIBLE);
        }
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
        }
        if (buttonGroup != null) {
            buttonGroup.setVisibility(View.GONE);
        }
        if (arrowGroup != null) {
            arrowGroup.setVisibility(View.GONE);
        }
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(chooseColor ? View.VISIBLE : View.GONE);
        }
        if (callback != null && panelHidden) {
            callback.setEditable(!chooseColor);
        }
    }

    private void onEraserClicked(View v) {
        selectAnnotationTool(v);
        if (panelListener != null) {
            panelListener.onToolSelected(v.getId());
        }
    }

    private void onSelectToolClicked(View v) {
        selectAnnotationTool(v);

        if (panelListener != null) {
            panelListener.onToolSelected(v.getId());
        }
    }

    private void onArrowClicked(View v) {
                
        // This handler is shared by arrow, line, oval and rectangle. With a line shape active, the
        // tapped button is selected at once. Otherwise it is put first in buttonGroup and the
        // shape row opens, without entering the annotation panel.
        if(DrawingSettings.getInstance().isLineShape()){
            selectAnnotationTool(v);//select directly.
        }else{
            moveToFront(buttonGroup, v);
             
            showAnnotationToolbar(); 
            if(arrowGroup != null){
                arrowGroup.setVisibility(View.VISIBLE);
            }
        }
        if (panelListener != null) {
            // Either way the listener receives the tapped button's id.
            panelListener.onToolSelected(v.getId());
        }
    }
    
    private void onLineClicked(View v){
        onArrowClicked(v);
    }
    
    private void onOvalClicked(View v){
        onArrowClicked(v);
    }
    
    private void onRectangleClicked(View v){
        onArrowClicked(v);
    }

    private void onPictureClicked(View v) {
        selectAnnotationTool(v);

        if (panelListener != null) {
            panelListener.onToolSelected(v.getId());
        }
    }

    private void onHighlightClicked(View v) {
        selectAnnotationTool(v);

        if (panelListener != null) {
            panelListener.onToolSelected(v.getId());
        }
    }

    private void onBubbleClicked(View v) {
        selectAnnotationTool(v);

        if (panelListener != null) {
            panelListener.onToolSelected(v.getId());
        }
    }

    private void onSignatureClicked(View v) {
        // selectAnnotationTool runs showAnnotationPanel, which sets annotationMode, so the flag
        // has been set by the time of this check.
        selectAnnotationTool(v);

        if (annotationMode) {
            if (panelListener != null) {
                panelListener.onToolSelected(v.getId());
            }
        }
    }

    private void onSelectedToolClicked(View v) {
        // Clears the preview icon and hides both previews, then reopens the tool strip so another
        // tool can be picked.
        if (secondaryPanel1 != null) {
            secondaryPanel1.setVisibility(View.GONE);
        }
        if (panelListener != null) {
            panelListener.onSelectedToolClicked(v);
        }
        if (selectedToolButton != null) {
            selectedToolButton.setVisibility(View.GONE);
            selectedToolButton.setImageResource(0);
        }
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.GONE);
        }

        showAnnotationToolbar();
    }

    public void showAnnotationPanel() {
        if (!annotationMode) {
            // This block runs only on entering annotation mode. It shows the done button, hides
            // close, unchecks the laser box and reports the checked tool. The steps after it run
            // on every call.
            annotationMode = true;
            doneButton.setVisibility(View.VISIBLE);
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
            laserPointCheckBox.setChecked(false);

            if (panelListener != null && buttonGroup != null) {
                // sync current mode with inner panel listener.
                panelListener.onToolSelected(buttonGroup.getCheckedRadioButtonId());
            }
        }

        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
        }
        if (buttonGroup != null) {
            buttonGroup.setVisibility(View.GONE);
        }
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }

        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.VISIBLE);
        }
        // When panelHidden is set, editing is turned back on after showAnnotationToolbar or
        // applyAnnotationState turned it off.
        if (callback != null && panelHidden) {
            callback.setEditable(true);
        }
        // showPanels tells the callback it is not visible while panelHidden is set. The last step
        // of this method sets it visible again, so the net result is visible.
        showPanels();

        // The icon shows the checked tool. When nothing is checked, getSelectedToolResId returns
        // the draw icon.
        int resId = getSelectedToolResId();

        if (selectedToolButton != null) {
            selectedToolButton.setVisibility(View.VISIBLE);
            selectedToolButton.setImageResource(resId);
        }

        if (selectedColorButton != null) {
            if (resId == R.drawable.annotation_draw_selected) {
                // Each value falls back to its default while zero. For a highlight tool with
                // highlightColor 0 and highlightSize 3, the preview gets defaultHighlightColor and
                // stroke 3.
                if (penColor == 0) {
                    selectedColorButton.setFilledColor(defaultPenColor);
                } else {
                    selectedColorButton.setFilledColor(penColor);
                }
                if (penSize == 0)
                    selectedColorButton.setStrokeSize(defaultPenSize);
                else
                    selectedColorButton.setStrokeSize(penSize);

            } else if (resId == R.drawable.annotation_highlight_selected) {
                if (highlightColor == 0) {
                    selectedColorButton.setFilledColor(defaultHighlightColor);
                } else {
                    selectedColorButton.setFilledColor(highlightColor);
                }
                if (highlightSize == 0)
                    selectedColorButton.setStrokeSize(defaultHighlightSize);
                else
                    selectedColorButton.setStrokeSize(highlightSize);
            } else if (resId == R.drawable.annotation_arrow_selected) {
                // Arrow, line, oval and rectangle all share arrowColor and arrowSize, so changing
                // one shape's size changes what all four show.
                if (arrowColor == 0) {
                    selectedColorButton.setFilledColor(defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(arrowColor);
                }
                if (arrowSize == 0)
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                else
                    selectedColorButton.setStrokeSize(arrowSize);
            }else if (resId == R.drawable.annotation_line_selected){
                if (arrowColor == 0) {
                    selectedColorButton.setFilledColor(defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(arrowColor);
                }
                if (arrowSize == 0)
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                else
                    selectedColorButton.setStrokeSize(arrowSize);                     
            }else if (resId == R.drawable.annotation_oval_selected){
                if (arrowColor == 0) {
                    selectedColorButton.setFilledColor(defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(arrowColor);
                }
                if (arrowSize == 0)
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                else
                    selectedColorButton.setStrokeSize(arrowSize);       
            }else if (resId == R.drawable.annotation_rect_selected){
                if (arrowColor == 0) {
                    selectedColorButton.setFilledColor(defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(arrowColor);
                }
                if (arrowSize == 0)
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                else
                    selectedColorButton.setStrokeSize(arrowSize);       
            }
            
            // only show for drawing tools
            selectedColorButton.setVisibility(isDrawingTool() ? View.VISIBLE : View.GONE);

            if (panelListener != null) {
                // The listener gets the preview's color and size even when the preview is hidden.
                // For tools without a branch above, such as the eraser, the preview keeps whatever
                // fill it had before.
                panelListener.onColorSelected(selectedColorButton.getFilledColor());// let current
                                                    // color take
                                                    // effect
                panelListener.onToolSettingsChanged(resId, selectedColorButton.getStrokeSize());
            }
        }
        if (callback != null && panelHidden) {
            // Undoes the setVisible(false) made by showPanels earlier in this call when
            // panelHidden is set.
            callback.setVisible(true);
        }
    }

    public void setAnnotationButtonVisible(boolean visible) {
        if (annotationButton != null) {
            // The laser box is shown or hidden together with the annotation button.
            annotationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (laserPointCheckBox != null) {
            laserPointCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void onDrawClicked(View v) {
        selectAnnotationTool(v);

        if (panelListener != null) {
            panelListener.onToolSelected(v.getId());
        }
    }

    private int getSelectedToolResId() { 
        int resId;
        // Maps the checked radio id to its selected-state drawable. Draw, no checked button (-1)
        // and a missing group all give the draw icon.
        if(buttonGroup==null){
            resId= R.drawable.annotation_draw_selected;
        }else{
            int id = buttonGroup.getCheckedRadioButtonId();
            if (id == R.id.annotation_highlight) {
                resId= R.drawable.annotation_highlight_selected;
            } else if (id == R.id.annotation_picture) {
                resId= R.drawable.annotation_picture_selected;
            } else if (id == R.id.annotation_arrow) {
                resId= R.drawable.annotation_arrow_selected;
            } else if (id == R.id.annotation_selecttool) {
                resId= R.drawable.annotation_selecttool_selected;
            } else if (id == R.id.annotation_eraser) {
                resId= R.drawable.annotation_eraser_selected;
            } else if (id == R.id.annotation_text) {
                resId= R.drawable.annotation_text_selected;
            } else if (id == R.id.annotation_bubble) {
                resId= R.drawable.annotation_text_speech_bubble_selected;
            } else if (id == R.id.annotation_signature) {
                resId= R.drawable.annotation_signature_selected;
            }else if (id == R.id.annotation_line) {
                resId= R.drawable.annotation_line_selected;
            }else if (id == R.id.annotation_oval) {
                resId= R.drawable.annotation_oval_selected;
            }else if (id == R.id.annotation_rectangle) {
                resId= R.drawable.annotation_rect_selected;
            } else {
                resId= R.drawable.annotation_draw_selected;
            }            
        }

        return resId;
    }

    // whether the checked tool draws strokes and so shows the selected color button.
    private boolean isDrawingTool() {
        // Tools outside the six listed, and no checked button at all, give false.
        // showAnnotationPanel then hides the preview for eraser, text, select, picture, bubble and
        // signature.
        boolean drawable = false;
        if (buttonGroup != null) {
            int id = buttonGroup.getCheckedRadioButtonId();
            if (id == R.id.annotation_draw || id == R.id.annotation_highlight
                                           || id == R.id.annotation_arrow
                                           || id == R.id.annotation_line
                                           || id == R.id.annotation_oval
                                           || id == R.id.annotation_rectangle) {
                drawable = true;// currently all drawable tools, other tools
                                // such as text/eraser have own tool strip.
            }
        }
        return drawable;
    }

    /**
     * 
     * This method will handle the corresponding UI effect when annotation item clicked. Should be
     * called in VIEW click event.
     * 
     * @param view the annotation item clicked.
     */
    private void selectAnnotationTool(View view) {//TOP of group always visible.
    	// A shape parked in arrowGroup is swapped into the head of buttonGroup. Otherwise, when
    	// the head is a shape, that shape goes back to arrowGroup and arrowButton takes the head.
    	// For example, with oval at the head, tapping eraser puts arrowButton first and oval first
    	// in arrowGroup, while eraser keeps its place.
    	if(isInArrowGroup(view)) {
            swapArrowTool(view);
        }else{	
            View topChild = buttonGroup.getChildAt(0);
            if(isShapeTool(topChild)){  //show most recent pick at head place.
                arrowGroup.removeView(arrowButton);
                buttonGroup.addView(arrowButton,0);   
                buttonGroup.removeView(topChild);      
                arrowGroup.addView(topChild,0);
                moveToFront(buttonGroup,arrowButton);
            }else {
                moveToFront(buttonGroup, view);             
            }
        }        
        // Entering the annotation panel runs after the reorder, so the tool icon and preview
        // reflect the newly checked button. The shape row is then closed.
        showAnnotationPanel();
        if(arrowGroup != null){
            arrowGroup.setVisibility(View.GONE);
        }
    }
    
    private void moveToFront(RadioGroup group, View button){       
        // Removes the button and reinserts it at index 0. For example, [a,b,c] with c moved
        // becomes [c,a,b]. A button that is already first is left alone.
        int index =group.indexOfChild(button);
        if(button != null && index != 0){
            group.removeView(button);
            group.addView(button, 0);
        }
    }
    
    private void swapArrowTool(View button){
    	
    	// The two group head positions are fixed: index 0 in buttonGroup and index 2 in
    	// arrowGroup.
    	int index = arrowGroup.indexOfChild(button);    	
    	int buttonGroupTop =0;
    	int arrowGroupTop = 2;
    	if(button != null && index != -1){
		arrowGroup.removeView(button);
    	}
		
	// When arrowGroup still has children, the current head of buttonGroup is unchecked and moved
	// into arrowGroup at index 2. That insertion needs at least two children left. For example,
	// arrowGroup [arrow,line,oval] with rect at the head, after tapping oval, becomes
	// [arrow,line,rect].
	if(arrowGroup.getChildCount() > 0){
		View top = buttonGroup.getChildAt(buttonGroupTop);
		buttonGroup.removeView(top);
		RadioButton topBtn = (RadioButton) top;
		topBtn.setChecked(false);
		arrowGroup.addView(top, arrowGroupTop);
	}    	
    	
    	// The tapped button becomes the head of buttonGroup in every case.
    	buttonGroup.addView(button, buttonGroupTop);
    }

    private void moveToBack(RadioGroup group, View view) {
        // Moves the view to the end of the group. For example, [a,b,c] with a moved becomes
        // [b,c,a]. A view already last is left in place.
        int lastIdx = group.getChildCount() - 1;
        int idx = group.indexOfChild(view);
        if (view != null && idx != lastIdx) {
            group.removeView(view);
            group.addView(view);         
        }
    }

    /**
     * Check if primary panel is visible.
     * 
     */
    public boolean isPrimaryVisible() {
        // primaryPanel must exist, since handleVisibility calls this without a null check.
        return this.primaryPanel.getVisibility() == View.VISIBLE;
    }

    protected void handleVisibility(boolean visible) {
        // Showing always goes through showPanels. Hiding acts only outside annotation mode: an
        // open tool strip is closed by reopening the annotation panel, and otherwise the primary
        // panel is toggled.
        if (visible) {
            showPanels();
        } else if (!annotationMode) {
            // is showing primary before?
            boolean primaryVisible = isPrimaryVisible();
            // is int annotation mode?
            boolean onAnnotation = handleAnnotationToggle(false);
            if (!onAnnotation) {
                // toggle show/hide since we aren't annotating.
                if (primaryVisible) {
                    hidePanelsInternal();
                } else {
                    showPanels();
                    // Each time the panels are shown this way, a new auto-hide message 1 is queued
                    // for 5000 ms later.
                    if (isAutoHideEnabled()) {
                        // re-schedule auto hide
                        handler.sendEmptyMessageDelayed(1, 5000);
                    }
                }
            }
        }
    }

    private boolean handleAnnotationToggle(boolean force) {
        boolean handled = true;
        // Returns true only when it reopened the annotation panel, which tells handleVisibility
        // not to toggle the primary panel as well. With force false, that happens only when the
        // tool strip is visible.
        if (force || isButtonGroupVisible()) {
            showAnnotationPanel();
        } else {
            handled = false;
        }
        return handled;
    }

    /*
     * show panels.
     */
    protected void showPanels() {
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }

        if (secondaryPanel1 != null) {
            secondaryPanel1.setVisibility(View.VISIBLE);
        }

        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.VISIBLE);
        }

        // The thumbnails panel slides back in whenever the panels are shown, even if the user had
        // collapsed it.
        setThumbnailsVisible(true);

        if (callback != null && panelHidden) {
            // When panelHidden is set, the callback is hidden while the panels are shown, and
            // hidePanelsInternal shows it again.
            callback.setVisible(false);
        }
    }
    
    /**
     * A helper method for users to hide panels. Subclass can override to handle the event.
     */
    protected void hidePanelsInternal() {
        // Removes any pending auto-hide first, so the message cannot arrive after the panels are
        // already hidden.
        handler.removeMessages(1);

        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.GONE);
        }
        if (secondaryPanel1 != null) {
            secondaryPanel1.setVisibility(View.GONE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.GONE);
        }

        // Thumbnails the user expanded stay on screen when the other panels hide.
        if (!thumbnailsShown) {
            setThumbnailsVisible(false);
        }

        if (callback != null && panelHidden) {
            callback.setVisible(true);
        }
    }

    private void expandThumbnails() {
        // Flips the icon to slide_down and makes both the list and its panel visible.
        // thumbnailsShown is set by the caller.
        if (thumbnailSwitchIcon != null) {
            thumbnailSwitchIcon.setImageResource(R.drawable.slide_down);
        }
        if (thumbListView != null) {
            thumbListView.setVisibility(View.VISIBLE);
        }
        if (thumbnailsPanel != null) {
            thumbnailsPanel.setVisibility(View.VISIBLE);
        }
    }

    private void resetThumbnails() {
        // Hides only the list and keeps the thumbnails panel visible. collapseThumbnails instead
        // slides the whole panel away.
        if (thumbnailSwitchIcon != null) {
            thumbnailSwitchIcon.setImageResource(R.drawable.slide_up);
        }
        if (thumbListView != null && thumbListView.getVisibility() != View.GONE) {
            thumbListView.setVisibility(View.GONE);
        }
        if (thumbnailsPanel != null) {
            thumbnailsPanel.setVisibility(View.VISIBLE);
        }
    }

};
