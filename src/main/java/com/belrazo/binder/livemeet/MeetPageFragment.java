/*
 * Shows one meet page inside the meet UI and keeps it in step with the live session. Desktop-share
 * pages get a PageContainerView that the controller feeds through the DsListener callbacks. Video
 * and note pages observe the controller and start playback when the shared page matches. Scroll
 * and deactivation are reported to the page manager when it is a MeetingSession.
 */
package com.belrazo.binder.livemeet;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.MeetingSession;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.board.BinderTypes.VideoState;
import com.belrazo.binder.canvas.MediaPageView;
import com.belrazo.binder.canvas.PageFragment;
import com.belrazo.binder.canvas.ZoomableFrame;
import com.belrazo.binder.capture.DesktopTypes.CursorUpdate;
import com.belrazo.binder.capture.DesktopTypes.MonitorInfo;
import com.belrazo.binder.capture.DesktopShareController.DsListener;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.widget.MXHScrollView;
import com.belrazo.binder.widget.MXScrollView;

import java.util.Observable;
import java.util.Observer;

public class MeetPageFragment extends PageFragment
    implements DsListener, Observer {
  private static final String TAG = MeetPageFragment.class.getSimpleName();

  private PageContainerView desktopShareView;
  private VideoState videoState;

  private boolean isObservingMeet;

  /**
   * The page manager is set directly; only the page uuid travels in the fragment arguments, under
   * pageUuid.
   */
  public static PageFragment newInstance(String pageUuid, BoardBase2 board) {
    PageFragment f = new MeetPageFragment();
    f.setPageManager(board);
    Bundle args = new Bundle();
    args.putString("pageUuid", pageUuid);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // A fragment recreated without a page manager takes the controller's live model, filled in
    // before the superclass's onCreate runs.
    if (pageManager == null && MeetManager.getMeetModel() != null) {
      pageManager = MeetManager.getMeetModel().getLiveModel();
    }
    super.onCreate(savedInstanceState);

    // With no controller the hosting activity is closed.
    if (MeetManager.getMeetModel() == null) {
      getActivity().finish();
    } else if (MeetManager.getMeetModel() != null && page != null) {
      // observe meet updates for video and note pages
      PageType type = page.getPageType();
      if (type == PageType.PAGE_TYPE_VIDEO || type == PageType.PAGE_TYPE_NOTE) {
        // The flag records the registration, so onDestroy removes only an observer that was added.
        isObservingMeet = true;
        MeetManager.getMeetModel().addObserver(this);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (MeetManager.getMeetModel() != null && isObservingMeet) {
      MeetManager.getMeetModel().removeObserver(this);
    }
    // Releasing the share view here also makes later monitor callbacks no-ops, since each one
    // checks desktopShareView for null.
    if (desktopShareView != null) {
      desktopShareView.releaseViews();
      desktopShareView = null;
    }

    Logger.logDebug(TAG,"onDestroy pageType=");
  }

  @Override
  protected ZoomableFrame createContentView(Context ctx) {
    if (boardPage.getPageType() == PageType.PAGE_TYPE_DESKTOPSHARE) {
      desktopShareView = new PageContainerView(ctx);

      if (MeetManager.getMeetModel() != null) {
        Logger.logDebug(TAG,"onResume register DS Attendee Sink");
        // Registering as the screen-share callback and refreshing sharing info lets the new view
        // receive monitor data; releaseMeetModel detaches the callback again.
        MeetManager.getMeetModel().setScreenShareCallback(this);
        MeetManager.getMeetModel().refreshSharingInfo();
      }
      return desktopShareView;
    } else {
      return super.createContentView(ctx);
    }
  }

  @Override
  protected void notifyPageCreated() {
    if (boardPage.getPageType() == PageType.PAGE_TYPE_DESKTOPSHARE) {
      // Monitors are synced only while the fragment is visible to the user.
      if (getUserVisibleHint() && desktopShareView != null) {
        desktopShareView.syncMonitors();
      }
    } else {
      super.notifyPageCreated();
    }
  }

  @Override
   public void onEvent() {
    Logger.logDebug("pageUpdated start");
    // A changed page URL reloads through super.onEvent, except on desktop-share pages, which then
    // skip the reload entirely. An unchanged URL always goes to super.
    if (boardPage != null && isPageUrlChanged(boardPage)) {
      PageType contentType = boardPage.getPageType();
      Logger.logDebug(TAG, "pageUpdated(), contentType = " + contentType);

      if (contentType != PageType.PAGE_TYPE_DESKTOPSHARE) {
        super.onEvent();
        // While video plays, the media view plays the video again after the page reload.
        if (videoState == VideoState.VIDEO_PLAYING) {
          if (contentView instanceof MediaPageView) {
            MediaPageView mediaView = (MediaPageView) contentView;
            mediaView.playVideo();
          }
        }
      }
    } else {
      super.onEvent();
    }

  }

  @Override
  public void update(Observable observable, Object data) {
    // Only MeetingStateHolder updates are handled, and the video state is cached for onEvent even
    // when the page does not match.
    if (observable instanceof MeetingStateHolder) {
      MeetingStateHolder holder = (MeetingStateHolder) observable;
      PageAssets visMeetPage = holder.getPage();
      videoState = holder.getVideoState();
      long timestamp = holder.getVideoTime();

      if (visMeetPage == null || page == null) {
        return;
      }

      // Reacts only when the session's visible page has this fragment's page number.
      if (visMeetPage.getPageNumber() == page.getPageNumber()) {
        onPageDataChanged(videoState, timestamp);
      }
    }
  }

  private void onPageDataChanged(VideoState videoState, long timestamp) {
    if (page == null) {
      return;
    }

    String path = page.getVectorUrl();
    Logger.logDebug(TAG, "path = " + path);
    // Without a vector URL a Loading toast is shown instead of playback; otherwise contentView is
    // assumed to be a MediaPageView.
    if (path != null) {
      MediaPageView mediaView = (MediaPageView) contentView;
      mediaView.playVideo();

    } else {
      ActivityUtils.showToast(getActivity(), getString(R.string.Loading));
    }
  }

  private boolean isDesktopSharePage() {
    return (page != null) && (page.getPageType() == PageType.PAGE_TYPE_DESKTOPSHARE);
  }

  @Override
  public boolean onInterceptScroll(MXHScrollView attendeeScrollView) {
    // Desktop-share pages answer true without asking the superclass, for horizontal scroll views
    // here and vertical ones below.
    if (isDesktopSharePage()) {
      return true;
    }

    return super.onInterceptScroll(attendeeScrollView);
  }

  @Override
  public boolean onInterceptScroll(MXScrollView attendeeScrollView) {
    if (isDesktopSharePage()) {
      return true;
    }

    return super.onInterceptScroll(attendeeScrollView);
  }

  @Override
  public boolean isPageReady() {
    // A desktop-share page counts as ready at once, since its content comes from the share
    // callbacks.
    if (isDesktopSharePage()) {
      return true;
    }

    return super.isPageReady();
  }

  public void onScrollPositionChanged(int x, int y) {
    MeetingSession session = null;
    // Only a MeetingSession page manager syncs scrolling, and the page is passed as PageAssets.
    if (pageManager instanceof MeetingSession) {
      session = (MeetingSession) pageManager;
    }

    if (session != null) {
      session.syncScrollPosition((PageAssets) page, x, y);
    }
  }

  @Override
  public void deactivatePageView() {
    // Superclass deactivation runs first, then a MeetingSession manager is told about the page.
    super.deactivatePageView();
    MeetingSession session = null;
    if (pageManager instanceof MeetingSession) {
      session = (MeetingSession) pageManager;
    }

    if (session != null) {
      session.pageNumberAfter(page);
    }
  }

  public void onSharePaused() {
  }

  @Override
  public void onMonitorBlocks(MonitorInfo monitorInfo, int[] roBlock) {
    // Every screen-share monitor and cursor callback is forwarded to the share view only while one
    // exists; share start, stop, error and pause are ignored.
    if (desktopShareView != null) {
      desktopShareView.onMonitorBlocks(monitorInfo, roBlock);
    }
  }

  @Override
  public void onMonitorAdded(MonitorInfo monitorInfo) {
    if (desktopShareView != null) {
      desktopShareView.onMonitorAdded(monitorInfo);
    }
  }

  @Override
  public void onMonitorFrame(MonitorInfo monitorInfo, Rect area, int[] archive) {
    if (desktopShareView != null) {
      desktopShareView.onMonitorFrame(monitorInfo, area, archive);
    }
  }

  @Override
  public void onCursorUpdate(CursorUpdate info) {
    if (desktopShareView != null) {
      desktopShareView.onCursorUpdate(info);
    }
  }

  @Override
  public void onShareStarted() {

  }

  @Override
  public void onShareStopped() {

  }

  @Override
  public void onShareError() {

  }
}
