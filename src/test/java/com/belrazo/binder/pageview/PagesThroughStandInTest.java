package com.belrazo.binder.pageview;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.Members;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.StandIn;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.board.BoardPageAssets;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.conversation.BinderConversationFragment;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.conversation.PageGridFragment;
import com.belrazo.binder.conversation.SubPagesDialogFragment;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.multiimagepicker.PickerIntent;
import com.belrazo.binder.util.MediaUtil;
import com.belrazo.media.Messages.PageType;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.canvas.LayerView;
import com.belrazo.binder.canvas.PageView;
import com.belrazo.binder.element.RectElement;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgPath;
import com.belrazo.binder.conversation.PagesFragment;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageGroup;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.sdk.MXChatManager;
import com.vector.svg.parser.SvgParser;

import java.io.File;
import java.io.FileOutputStream;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * A binder's pages between two members, through the SDK's server stand-in: what one member does on a page (a
 * comment, a drawing, a copy, a picture or video added) is on the server and shows to the other.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesThroughStandInTest {
    private Members members;

    @Before
    public void start() throws Exception {
        members = new Members();
    }

    @After
    public void stop() throws Exception {
        // the page views opened end, as leaving them does: an open one takes the page view's events (a bubble's pick)
        for (ActivityController<PageViewActivity> page : pageViews) {
            page.pause().stop().destroy();
        }
        members.stop();
    }

    private PagesFragment tab;
    private AdapterView<?> grid;
    private final List<ActivityController<PageViewActivity>> pageViews = new ArrayList<ActivityController<PageViewActivity>>();

    /** Opens the binder's pages tab as the chat tab opens a chat, once it lists that many pages. */
    private MXConversationActivity openPages(String binderId, int pages) throws Exception {
        Activity chats = Robolectric.buildActivity(Activity.class).setup().get();
        MXChatManager.getInstance().openChat(binderId, null);
        Intent open = shadowOf(chats).getNextStartedActivity();
        open.putExtra("viewIndex", 1);
        MXConversationActivity conversation = Robolectric.buildActivity(MXConversationActivity.class, open).setup().get();
        for (Fragment f : conversation.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                tab = child instanceof PagesFragment ? (PagesFragment) child : tab;
            }
        }
        grid = (AdapterView<?>) tab.getView().findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == pages));
        return conversation;
    }

    /** Opens the binder's pages tab and taps the page at that position. */
    private PageViewActivity openPage(String binderId, int pages, int position) throws Exception {
        MXConversationActivity conversation = openPages(binderId, pages);
        tab.onItemClick(grid, null, position, position);
        pageViews.add(Robolectric.buildActivity(PageViewActivity.class, shadowOf(conversation).getNextStartedActivity()).setup());
        shadowOf(Looper.getMainLooper()).idle();
        return pageViews.get(pageViews.size() - 1).get();
    }

    /** Taps the option of the pages tab's add-page menu, which its add button opens. */
    private void tapAddOption(int option) {
        tab.getView().findViewById(R.id.btn_add_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup cells = (ViewGroup) tab.getView().findViewById(R.id.vp_mainview);
        for (int c = 0; c < cells.getChildCount(); c++) {
            GridView grid = (GridView) cells.getChildAt(c);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (grid.getAdapter().getItemId(i) == option) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, option);
                }
            }
        }
    }

    private static PageViewFragment2 content(FragmentActivity activity) {
        return (PageViewFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.layout_content_container);
    }

    private static View find(View view, Class<?> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? view : null;
    }

    public static void swipe(View page) {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 50, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 80, 60, 0));
    }

    /** A tap at that point of the page view, which it takes once no double tap can follow. */
    private static void tap(View page, float x, float y) {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Annotates B1's first page with the tools tapped in turn and the third swatch (red) picked, swipes, and answers
     * the element that the server keeps.
     */
    private SvgElement drawInRed(PageViewActivity board, int... tools) throws Exception {
        board.findViewById(R.id.page_annotation).performClick();
        for (int tool : tools) {
            board.findViewById(tool).performClick();
        }
        board.findViewById(R.id.page_detail_selected_color).performClick();
        board.findViewById(R.id.page_detail_color_3).performClick();
        swipe(find(content(board).getCurrentFragment().getView(), PageView.class));
        assertTrue(waitFor(() -> members.server.board("B1").getPages(0).getElementsCount() == 1));
        return firstElement();
    }

    @Test
    public void aDrawingAndACommentOfOneMemberShowToTheOther() throws Exception {
        members.link(Members.ANN);
        PageViewActivity board = openPage("B1", 2, 0);
        SvgPath stroke = (SvgPath) drawInRed(board, R.id.annotation_draw);
        // one segment for each of the swipe's four points, in the colour picked (the third swatch, red)
        assertEquals(4, stroke.getSegments().size());
        assertEquals(Integer.valueOf(Color.RED), stroke.getStroke());
        board.findViewById(R.id.page_annotation_done).performClick();
        swipe(find(content(board).getCurrentFragment().getView(), PageView.class));
        board.finish();
        PageViewActivity ann = openPage("B1", 2, 1);
        content(ann).onCommentsClicked(null);
        EditText comment = (EditText) ann.findViewById(R.id.et_comments);
        comment.setText("Looks good");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(waitFor(() -> {
            Page p = members.server.board("B1").getPages(1);
            return p.getCommentsCount() == 1 && p.getComments(0).getText().equals("Looks good");
        }));
        // the swipe after Done drew nothing
        assertEquals(1, members.server.board("B1").getPages(0).getElementsCount());
        ann.finish();
        members.switchTo(Members.BOB);
        PageViewActivity bob = openPage("B1", 2, 1);
        PageViewFragment2 pages = (PageViewFragment2) bob.getSupportFragmentManager()
                .findFragmentById(R.id.layout_content_container);
        pages.onCommentsClicked(null);
        final ListView list = (ListView) bob.findViewById(R.id.layout_comments_holder).findViewById(android.R.id.list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // the comment's author, words and time
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.tv_owner)).getText().toString());
        assertEquals("Looks good", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.tv_updated_time)).getText().toString().startsWith("1970"));
        bob.finish();
        // Ann's stroke is in Bob's drawing layer
        PageView whiteboard = (PageView) find(content(openPage("B1", 2, 0)).getCurrentFragment().getView(), PageView.class);
        assertTrue(waitFor(() -> whiteboard.getSvgElements().size() == 1));
    }

    /** Renames the page open in the page view from its title. */
    private static void rename(PageViewActivity page, String title) {
        page.findViewById(R.id.txt_page_title).performClick();
        answerLatestDialog(title);
    }

    /** Types the text into the latest dialog's field and presses its positive button. */
    private static void answerLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        dialog.findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void aPageRenamedShowsItsTitleToTheOther() throws Exception {
        members.link(Members.ANN);
        PageViewActivity ann = openPage("B1", 2, 0);
        rename(ann, "Plan");
        assertTrue(waitFor(() -> "Plan".equals(members.server.board("B1").getPages(0).getName())));
        ann.finish();
        members.switchTo(Members.BOB);
        TextView title = (TextView) openPage("B1", 2, 0).findViewById(R.id.txt_page_title);
        assertTrue(waitFor(() -> "Plan".equals(title.getText().toString())));
    }

    @Test
    public void aPageDeletedFromThePageViewIsGoneFromTheServerAndFromTheOthersGrid() throws Exception {
        members.link(Members.ANN);
        PageViewActivity ann = openPage("B1", 2, 0);
        // the page view's more, delete, then Delete
        content(ann).onDeleteClicked(null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(waitFor(() -> members.server.board("B1").getPagesCount() == 1));
        ann.finish();

        members.switchTo(Members.BOB);
        openPages("B1", 1);
    }

    @Test
    public void aPageRenamedFromThePageViewShowsItsTitleOnTheRenamersGrid() throws Exception {
        members.link(Members.ANN);
        rename(openPage("B1", 2, 0), "Plan");
        assertTrue(waitFor(() -> ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_page_info))
                .getText().toString().endsWith("Plan")));
    }

    @Test
    public void aStrokeErasedIsNoElementOnTheServer() throws Exception {
        members.link(Members.ANN);
        PageViewActivity board = openPage("B1", 2, 0);
        drawInRed(board, R.id.annotation_draw);
        board.findViewById(R.id.annotation_eraser).performClick();
        swipe(find(content(board).getCurrentFragment().getView(), PageView.class));
        assertTrue(waitFor(() -> members.server.board("B1").getPages(0).getElementsList().stream()
                .allMatch(e -> e.getIsDeleted())));
    }

    @Test
    public void aStrokeOnTheSecondPageLeavesItShownAndItsUndoTakesItOffTheServer() throws Exception {
        members.link(Members.ANN);
        PageViewActivity board = openPage("B1", 2, 1);
        String second = members.server.board("B1").getPages(1).getClientUuid();
        board.findViewById(R.id.page_annotation).performClick();
        board.findViewById(R.id.annotation_draw).performClick();
        swipe(find(content(board).getCurrentFragment().getView(), PageView.class));
        assertTrue(waitFor(() -> members.server.board("B1").getPages(1).getElementsCount() == 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, content(board).getCurrentPage().getPageId());
        board.findViewById(R.id.page_detail_undo).performClick();
        assertTrue(waitFor(() -> members.server.board("B1").getPages(1).getElements(0).getIsDeleted()));
    }

    @Test
    public void aRotateOnTheSecondPageShowsItTurnedAtOnce() throws Exception {
        members.link(Members.ANN);
        PageViewActivity board = openPage("B1", 2, 1);
        // the page view's more, rotate
        content(board).onRotateClicked(null);
        assertTrue(waitFor(() -> members.server.board("B1").getPages(1).getRotation() == 90));
        View layer = find(content(board).getCurrentFragment().getView(), LayerView.class);
        assertTrue(waitFor(() -> layer.getRotation() == 90));
    }

    @Test
    public void aBubbleSavedFromThePageViewHoldsItsTextOnTheServerAndDrawsItsPictureForTheOther() throws Exception {
        members.link(Members.ANN);
        PageViewActivity board = openPage("B1", 2, 0);
        // a tap on the page opens the bubbles and tags, the first bubble its editor, whose Done takes the text
        FragmentActivity tags = openBubblesAndTags(board);
        View page = find(content(board).getCurrentFragment().getView(), PageView.class);
        tags.findViewById(R.id.imgb_bubble1).performClick();
        FragmentActivity editor = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(tags).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.edt_bubble_text)).setText("Meet here");
        editor.findViewById(R.id.btn_right_text).performClick();
        // a tap beside the bubble saves it
        tap(page, 10, 10);
        assertTrue(waitFor(() -> members.server.board("B1").getPages(0).getElementsCount() == 1));
        assertTrue(members.server.board("B1").getPages(0).getElements(0).getKey().contains(">Meet here</textArea>"));

        // Bob's phone has no file of Ann's: the picture that the bubble draws for him is the server's copy
        Page saved = members.server.board("B1").getPages(0);
        new File(saved.getElements(0).getKey().replaceAll("(?s).*localLink=\"([^\"]*)\".*", "$1")).delete();
        byte[] image = StandIn.get(members.server, "/board/B1/" + saved.getSequence() + "/" + saved.getResources(0).getSequence());
        Bitmap copy = BitmapFactory.decodeByteArray(image, 0, image.length);
        members.switchTo(Members.BOB);
        View bobs = find(content(openPage("B1", 2, 0)).getCurrentFragment().getView(), PageView.class);
        List<Boolean> drawn = new ArrayList<Boolean>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap.sameAs(copy));
            }
        };
        assertTrue(waitFor(() -> {
            bobs.draw(canvas);
            return drawn.contains(true);
        }));
    }

    @Test
    public void aTagsRightSideButtonSelectsTheRightSide() throws Exception {
        members.link(Members.ANN);
        FragmentActivity tags = openBubblesAndTags(openPage("B1", 2, 0));
        tags.findViewById(R.id.imgb_text_tag_text).performClick();
        FragmentActivity editor = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(tags).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.btn_right).performClick();
        assertTrue(editor.findViewById(R.id.btn_right).isSelected());
        assertFalse(editor.findViewById(R.id.btn_left).isSelected());
    }

    /** Picks the bubble tool on the board's page and taps the page, which opens the bubbles and tags; answers their screen. */
    private FragmentActivity openBubblesAndTags(PageViewActivity board) throws Exception {
        board.findViewById(R.id.page_annotation).performClick();
        board.findViewById(R.id.annotation_bubble).performClick();
        tap(find(content(board).getCurrentFragment().getView(), PageView.class), 160, 170);
        return Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
    }

    /** Writes "Plan" with the text tool on B1's first page, then edits it again to "Plan B"; answers the page view. */
    private PageView editTextAgain() throws Exception {
        PageViewActivity board = openPage("B1", 2, 0);
        board.findViewById(R.id.page_annotation).performClick();
        board.findViewById(R.id.annotation_text).performClick();
        View page = find(content(board).getCurrentFragment().getView(), PageView.class);
        EditText input = (EditText) page.findViewById(R.id.et_input);
        // a tap with the text tool opens the input box, a tap off the box saves its text
        tap(page, 100, 100);
        input.setText("Plan");
        tap(page, 10, 600);
        assertTrue(waitFor(() -> members.server.board("B1").getPages(0).getElementsCount() == 1));
        // a tap on the text selects it, a second opens it in the input box
        tap(page, 110, 110);
        tap(page, 110, 110);
        input.setText("Plan B");
        tap(page, 10, 600);
        return (PageView) page;
    }

    @Test
    public void aTextEditedAgainIsTheServersElementText() throws Exception {
        members.link(Members.ANN);
        PageView page = editTextAgain();
        assertTrue(waitFor(() -> members.server.board("B1").getPages(0).getElements(0).getKey().contains(">Plan B</textArea>")));
        // the page view takes the server's change, as the other member's does
        assertTrue(waitFor(() -> page.getSvgElements().get(0).getAnnotation().getElementKey().contains(">Plan B<")));
    }

    @Test
    public void aTextEditedAgainIsDrawnOnTheEditorsPage() throws Exception {
        members.link(Members.ANN);
        PageView page = editTextAgain();
        List<String> drawn = new ArrayList<String>();
        // a canvas of the page view's size: a text is laid out only within the canvas's clip
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
            }
        };
        assertTrue(waitFor(() -> {
            drawn.clear();
            page.draw(canvas);
            return drawn.contains("Plan B");
        }));
    }

    /** A drag on the page view from one point to another, in four moves. */
    private static void drag(View page, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** B1's first element on the server, as the page view parses it. */
    private SvgElement firstElement() throws Exception {
        return SvgParser.parse("<svg>" + members.server.board("B1").getPages(0).getElements(0).getKey() + "</svg>")
                .getElements().get(0);
    }

    @Test
    public void aRectangleDraggedTwiceIsAtTheSecondPlaceOnTheServer() throws Exception {
        members.link(Members.ANN);
        PageViewActivity board = openPage("B1", 2, 0);
        board.findViewById(R.id.page_annotation).performClick();
        board.findViewById(R.id.annotation_arrow).performClick();
        board.findViewById(R.id.annotation_rectangle).performClick();
        View page = find(content(board).getCurrentFragment().getView(), PageView.class);
        drag(page, 100, 100, 200, 180);
        assertTrue(waitFor(() -> members.server.board("B1").getPages(0).getElementsCount() == 1));
        RectElement drawn = (RectElement) firstElement();
        // a tap selects it; it is dragged by its middle twice, and a tap on the empty page ends the selection
        tap(page, 150, 140);
        drag(page, 150, 140, 190, 170);
        drag(page, 190, 170, 230, 200);
        tap(page, 10, 600);
        assertTrue(waitFor(() -> ((RectElement) firstElement()).getX() != drawn.getX()));
        // each drag of 40 by 30 on the view moves it 100 by 75 on the page (to a unit, as the view's scale rounds)
        RectElement moved = (RectElement) firstElement();
        assertEquals(drawn.getX() + 200, moved.getX(), 1);
        assertEquals(drawn.getY() + 150, moved.getY(), 1);
    }

    @Test
    public void anOvalKeepsTheColourPicked() throws Exception {
        members.link(Members.ANN);
        // the shapes open under the arrow
        SvgElement oval = drawInRed(openPage("B1", 2, 0), R.id.annotation_arrow, R.id.annotation_oval);
        assertEquals(Integer.valueOf(Color.RED), oval.getStroke());
    }

    @Test
    public void pagesCopiedToAnotherBinderShowThere() throws Exception {
        members.link(Members.ANN);
        PageViewActivity pages = openPage("B1", 2, 1);
        content(pages).onCopyClicked(null);
        FragmentActivity stack = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(pages).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment binders = (ListFragment) stack.getSupportFragmentManager().getFragments().get(0);
        // row 0 is the list's header, row 1 the one other binder, B2
        binders.getListView().performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> members.server.board("B2").getPagesCount() == 1));
        pages.finish();

        openPage("B2", 1, 0);
    }

    @Test
    public void aPageViewStartedAgainForAnotherBinderShowsThatBinder() throws Exception {
        members.link(Members.ANN);
        PageViewActivity pages = openPage("B1", 2, 0);
        // B2, which has no pages, asked for while B1's page view is open: it is paused, gets the new intent and is
        // resumed
        BasePageViewActivity.startPageView(pages, UserContactModel.getInstance().getMember("B2"), null);
        pageViews.get(0).pause().newIntent(shadowOf(pages).getNextStartedActivity()).resume();
        assertTrue(waitFor(() -> "B2".equals(pages.getCurrentBinder().getBoardId())));
        assertEquals(0, ((ViewPager) content(pages).getView().findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** A red picture of 40 by 30 in the app's cache, under that name. */
    private static File redPicture(String name) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    @Test
    public void aPictureOneMemberAddsShowsAsAPageWithItsImageToTheOther() throws Exception {
        members.link(Members.ANN);
        File picture = redPicture("picture.png");
        MXConversationActivity binder = openPages("B1", 2);
        tapAddOption(R.string.Gallery);
        PopupMenu gallery = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(gallery).getOnMenuItemClickListener().onMenuItemClick(gallery.getMenu().findItem(R.id.photo));
        PickerIntent picked = new PickerIntent(new Intent());
        picked.setPaths(new ArrayList<String>(Arrays.asList(picture.getPath())));
        shadowOf(binder).receiveResult(shadowOf(binder).getNextStartedActivity(), Activity.RESULT_OK,
                picked.getIntent());
        assertTrue(waitFor(() -> members.server.board("B1").getPagesCount() == 3));
        Page added = members.server.board("B1").getPages(2);
        assertEquals(PageType.PAGE_TYPE_IMAGE, added.getPageType());
        byte[] image = StandIn.get(members.server, "/board/B1/" + added.getSequence() + "/" + added.getThumbnailResourceId());

        members.switchTo(Members.BOB);
        openPages("B1", 3);
        PageAssets page = (PageAssets) grid.getAdapter().getItem(2);
        assertTrue(waitFor(() -> page.getThumbnailUrl() != null
                && Arrays.equals(image, Files.readAllBytes(Paths.get(page.getThumbnailUrl())))));
        assertEquals(40, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
    }

    /** Local's Import of the file from the pages tab, as LocalFilesFragment posts it. */
    private static void importLocally(File file) {
        Event imported = new Event(166);
        Bundle from = new Bundle();
        from.putString("REQUEST_FROM", "PAGE_THUMBNAIL");
        imported.setBundle(from);
        imported.setExtra(new ArrayList<Object>(Arrays.asList(file.getPath())));
        SharedInstances.getSharedInstance().post(imported);
    }

    @Test
    public void aLocalFileImportedIsAPageOfTheBinder() throws Exception {
        members.link(Members.ANN);
        File picture = redPicture("local.png");
        openPages("B1", 2);
        importLocally(picture);
        assertTrue(waitFor(() -> members.server.board("B1").getPagesCount() == 3));
        Page added = members.server.board("B1").getPages(2);
        assertEquals(PageType.PAGE_TYPE_IMAGE, added.getPageType());
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                StandIn.get(members.server, "/board/B1/" + added.getSequence() + "/" + added.getBackgroundResourceId()));
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 3));
    }

    @Test
    public void aFileOpenedInTheBinderIsImportedOnceThoughTheScreenIsRecreated() throws Exception {
        members.link(Members.ANN);
        Activity chats = Robolectric.buildActivity(Activity.class).setup().get();
        MXChatManager.getInstance().openChat("B1", null);
        Intent open = shadowOf(chats).getNextStartedActivity();
        open.putExtra("com.belrazo.binder.open_in_file_path", redPicture("local.png").getPath());
        ActivityController<MXConversationActivity> conversation = Robolectric.buildActivity(MXConversationActivity.class, open).setup();
        // the import starts once the conversation's binder is there, at the first recreate
        conversation.recreate();
        assertTrue(waitFor(() -> members.server.board("B1").getPagesCount() == 3));
        conversation.recreate();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, members.server.board("B1").getPagesCount());
    }

    @Test
    public void aPictureImportedOpensAsAPageOfThePicturesSize() throws Exception {
        members.link(Members.ANN);
        openPages("B1", 2);
        importLocally(redPicture("local.png"));
        PageView page = (PageView) find(content(openPage("B1", 3, 2)).getCurrentFragment().getView(), PageView.class);
        assertTrue(waitFor(() -> page.getPageSize().width == 40 && page.getPageSize().height == 30));
    }

    @Test
    public void aPictureImportedDrawsItsPictureForTheOther() throws Exception {
        members.link(Members.ANN);
        openPages("B1", 2);
        importLocally(redPicture("local.png"));
        assertTrue(waitFor(() -> members.server.board("B1").getPagesCount() == 3));

        members.switchTo(Members.BOB);
        PageView page = (PageView) find(content(openPage("B1", 3, 2)).getCurrentFragment().getView(), PageView.class);
        ImageView background = ((LayerView) find(page, LayerView.class)).getImageView();
        // the page's background is the red picture, decoded from the file the app downloaded (a made-up bitmap is not red)
        assertTrue(waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(20, 15) == Color.RED));
    }

    @Test
    public void aNewPageOneMemberAddsShowsToTheOther() throws Exception {
        members.link(Members.ANN);
        openPages("B1", 2);
        tapAddOption(R.string.New_Page);
        assertTrue(waitFor(() -> members.server.board("B1").getPagesCount() == 3));
        assertEquals(PageType.PAGE_TYPE_WHITEBOARD, members.server.board("B1").getPages(2).getPageType());

        members.switchTo(Members.BOB);
        openPages("B1", 3);
        // the chat tab's preview tells of the page
        assertTrue(waitFor(() -> MXChatManager.getInstance().getGroupChatSessions().stream().anyMatch(chat ->
                chat.getSessionID().equals("B1") && "Ann Lee added a whiteboard".equals(chat.getLastFeedContent()))));
    }

    @Test
    public void aVideoOneMemberPicksGoesUpAsAPageWithItsVideo() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity binder = openPages("B1", 2);
        // a video in the gallery (the media store's row and its file)
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        Uri picked = binder.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        File video;
        try (Cursor c = binder.getContentResolver().query(picked, null, null, null, null)) {
            c.moveToFirst();
            video = new File(c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA)));
        }
        byte[] clip = "a picked clip".getBytes();
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), clip);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ((BinderConversationFragment) binder.getSupportFragmentManager().findFragmentById(
                R.id.layout_content_container)).onItemSelected(R.string.Choose_Video, null);
        shadowOf(binder).receiveResult(shadowOf(binder).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        assertTrue(waitFor(() -> members.server.board("B1").getPagesCount() == 3));
        Page added = members.server.board("B1").getPages(2);
        assertEquals(PageType.PAGE_TYPE_VIDEO, added.getPageType());
        assertArrayEquals(clip, StandIn.get(members.server, "/board/B1/" + added.getSequence() + "/" + added.getVectorResourceId()));
    }

    /** Ticks the pages at those positions in the pages tab's Edit, and taps the button of that id. */
    private void onTicked(int button, int... positions) {
        tab.getView().findViewById(R.id.btn_page_edit).performClick();
        for (int p : positions) {
            tab.onItemClick(grid, null, p, p);
        }
        tab.getView().findViewById(button).performClick();
    }

    /** Ticks the pages at those positions in the pages tab's Edit and saves them with its Share's Save to Album. */
    private void saveTickedToAlbum(int... positions) throws Exception {
        onTicked(R.id.btn_page_share, positions);
        // the Share Options that the link opens, on screen: its Save to Album
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null));
        ListView options = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        options.performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> tab.getString(R.string.These_page_imagevideo_have_been_saved_to_your_photo_album)
                .equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void saveToAlbumFromThePagesTabSavesBothTickedPages() throws Exception {
        members.link(Members.ANN);
        openPages("B1", 2);
        tapAddOption(R.string.New_Page);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 3));
        saveTickedToAlbum(0, 2);
        // each page under the name the album gives it, from its binder, number and revision
        for (int p : new int[] {0, 2}) {
            Page saved = members.server.board("B1").getPages(p);
            assertTrue(MediaUtil.hasSavedImage("IMG_B1_" + saved.getPageNumber() + "_" + saved.getRevision()));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageTurnedAQuarterIsSavedToTheAlbumTurned() throws Exception {
        members.link(Members.ANN);
        openPages("B1", 2);
        // Bob turns the whiteboard, 800 wide and 600 high, a quarter, as the page view's rotate sends it
        WebSocket bob = StandIn.client(members.server, "bob@users.example", new WebSocket.Listener() { });
        onB1(bob, RequestType.BOARD_REQUEST_UPDATE_PAGE, Board.newBuilder().addPages(Page.newBuilder()
                .setClientUuid("p-wb").setRotation(90)));
        int whiteboard = IntStream.range(0, 2).filter(i -> "p-wb".equals(((PageAssets) grid.getAdapter().getItem(i))
                .getPageUid())).findFirst().getAsInt();
        assertTrue(waitFor(() -> ((PageAssets) grid.getAdapter().getItem(whiteboard)).getRotation() == 90));
        saveTickedToAlbum(whiteboard);
        Page saved = members.server.board("B1").getPages(0);
        byte[] jpeg = Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Belrazo/IMG_B1_" + saved.getPageNumber() + "_" + saved.getRevision() + ".jpg").toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(600, image.getWidth());
        assertEquals(800, image.getHeight());
    }

    /** Groups the pages at those positions under that name: Edit, the ticks, Group, the name and Create. */
    private void group(String name, int... positions) {
        onTicked(R.id.btn_page_group, positions);
        answerLatestDialog(name);
    }

    @Test
    public void twoPagesGroupedUnderANameAreOneGroupWithThatNameForBoth() throws Exception {
        members.link(Members.ANN);
        openPages("B1", 2);
        group("Sketches", 0, 1);
        // one group of that name on the server, which both pages name, and one item of the grid
        assertTrue(waitFor(() -> members.server.board("B1").getPageGroupsCount() == 1 && members.server.board("B1")
                .getPagesList().stream().allMatch(p -> p.getPageGroupId().equals(
                        members.server.board("B1").getPageGroups(0).getClientUuid()))));
        assertEquals("Sketches", members.server.board("B1").getPageGroups(0).getName());
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));

        members.switchTo(Members.BOB);
        openPages("B1", 1);
        assertEquals("Sketches", firstGroupName());
    }

    @Test
    public void aTapOnAGroupShowsItsTwoPagesAndATapOnOneOpensIt() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openPages("B1", 2);
        group("Sketches", 0, 1);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));
        tab.onItemClick(grid, null, 0, 0);
        // the group's grid loads its pages a moment after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PageGridFragment pages = null;
        for (Fragment f : tab.getFragmentManager().getFragments()) {
            pages = f instanceof SubPagesDialogFragment
                    ? (PageGridFragment) f.getChildFragmentManager().getFragments().get(0) : pages;
        }
        AdapterView<?> groupGrid = (AdapterView<?>) pages.getView().findViewById(R.id.gridview);
        assertTrue(waitFor(() -> groupGrid.getAdapter().getCount() == 2));
        // numbered by group and page: the first group's second page
        assertTrue(((TextView) groupGrid.getAdapter().getView(1, null, groupGrid).findViewById(R.id.tv_page_info))
                .getText().toString().startsWith("1-2"));
        pages.onItemClick(groupGrid, null, 1, 1);
        pageViews.add(Robolectric.buildActivity(PageViewActivity.class, shadowOf(conversation).getNextStartedActivity()).setup());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(members.server.board("B1").getPages(1).getClientUuid(),
                content(pageViews.get(0).get()).getCurrentPage().getPageId());
    }

    @Test
    public void aGroupsDeleteRemovesThatGroupAndItsPagesOnTheStandIn() throws Exception {
        members.link(Members.ANN);
        openPages("B1", 2);
        group("Sketches", 0, 1);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1 && members.server.board("B1").getPageGroupsCount() == 1));
        onTicked(R.id.btn_page_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // the server keeps neither the group nor its pages, and the grid shows neither
        assertTrue(waitFor(() -> members.server.board("B1").getPageGroupsCount() == 0
                && members.server.board("B1").getPagesCount() == 0));
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 0));
    }

    @Test
    public void aPageMovedToAnotherBinderLeavesThisOneAndTheMoveEnds() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openPages("B1", 2);
        onTicked(R.id.btn_page_move, 0);
        FragmentActivity stack = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(conversation).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment binders = (ListFragment) stack.getSupportFragmentManager().getFragments().get(0);
        // row 0 is the list's header, row 1 the one other binder (B2)
        binders.getListView().performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> members.server.board("B2").getPagesCount() == 1
                && members.server.board("B1").getPagesList().stream().filter(p -> !p.getIsDeleted()).count() == 1));
        // the move is done: the Moving HUD gives way to the toast
        assertTrue(waitFor(() -> tab.getString(R.string.Forwarded_successfully).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aNoteGroupedWithItsPageIsOneGroupInTheGroupersGrid() throws Exception {
        members.link(Members.ANN);
        PageViewActivity page = openPage("B1", 2, 0);
        // the clip preview's Save of a note recorded on the first page, which numbers it before that page
        MediaPickTask.VideoInfo note = new MediaPickTask.VideoInfo();
        note.extra = "Note";
        note.filePath = redPicture("note.mp4").getPath();
        note.duration = 2000;
        Event save = new Event(153);
        save.setData(note);
        SharedInstances.getSharedInstance().post(save);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 3));
        page.finish();
        // the note and the page it was recorded on: all but the picture page
        group("Spoken", IntStream.range(0, 3).filter(i -> !"p-img".equals(((PageAssets) grid.getAdapter().getItem(i))
                .getPageUid())).toArray());
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2
                && IntStream.range(0, 2).anyMatch(i -> grid.getAdapter().getItem(i) instanceof BoardPageAssets)));
    }

    /** Sends that request on binder B1 from the client, as the app sends it. */
    private static void onB1(WebSocket client, RequestType type, Board.BoardBuilder board) {
        client.sendBinary(ByteBuffer.wrap(OfflineRequest.newBuilder().setType(type).setObject(SerializableMessage
                .newBuilder().setBoard(board.setId("B1"))).build().toByteArray()), true).join();
    }

    private String firstGroupName() {
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_group_name)).getText().toString();
    }

    @Test
    public void pagesTheOtherMemberGroupsRenamesAndUngroupsChangeAnOpenGrid() throws Exception {
        members.link(Members.ANN);
        openPages("B1", 2);
        // Bob, on a client of his own, groups both pages as the app does (the group, then its pages), renames the
        // group and ungroups its pages, while Ann's pages tab is open
        WebSocket bob = StandIn.client(members.server, "bob@users.example", new WebSocket.Listener() { });
        onB1(bob, RequestType.BOARD_REQUEST_CREATE_PAGE_GROUP, Board.newBuilder().addPageGroups(PageGroup.newBuilder()
                .setClientUuid("g-bob").setName("Sketches")));
        onB1(bob, RequestType.BOARD_REQUEST_UPDATE_PAGE, Board.newBuilder().addPages(Page.newBuilder()
                .setClientUuid("p-wb").setPageGroupId("g-bob")).addPages(Page.newBuilder().setClientUuid("p-img").setPageGroupId("g-bob")));
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1 && "Sketches".equals(firstGroupName())));
        onB1(bob, RequestType.BOARD_REQUEST_UPDATE_PAGE_GROUP, Board.newBuilder().addPageGroups(PageGroup.newBuilder()
                .setClientUuid("g-bob").setName("Plans")));
        assertTrue(waitFor(() -> "Plans".equals(firstGroupName())));
        onB1(bob, RequestType.BOARD_REQUEST_UPDATE_PAGE, Board.newBuilder().addPages(Page.newBuilder()
                .setClientUuid("p-wb").setPageGroupId("")).addPages(Page.newBuilder().setClientUuid("p-img").setPageGroupId("")));
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));
        bob.abort();
    }
}
