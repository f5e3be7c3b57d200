/*
 * Drives the share and save-to-album actions for board pages, resources and feed items. For
 * saving, saveToAlbum counts the supported pages, shows a progress dialog and starts one
 * SaveImageTask or SaveVideoTask per page. Each task calls back into onSaveFinished, which updates
 * the shared pending and failed counts and reports once the count reaches zero. For sharing a
 * file, the target path under the data directory is computed and cleared. Then either a local copy
 * exists and CopyFileTask copies it and opens a mail with it attached, or a download dialog waits
 * for progress and completion forwarded to ShareHandler. Instances register with SharedInstances
 * on construction, and release unregisters them.
 */
package com.belrazo.binder.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.board.BoardBase;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardResource;
import com.belrazo.binder.board.ElementInfo;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.loader.ImageResizer;
import com.belrazo.binder.resource.BinderListener;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.ClipboardUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.MailUtil;
import com.belrazo.binder.util.MediaUtil;
import com.belrazo.binder.util.PageCreator;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.ResponseCode;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.xmlpull.v1.XmlPullParserException;

public class ShareMenu implements DialogInterface.OnCancelListener, BinderListener {
	private Activity activity;
	private BoardBase2 boardModel;
	private BoardResource resource;
	private PageAssets currentPage;
	private List<PageAssets> pages;
	private String fileName;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this menu; progress and completion posted from callbacks are applied to the
	 * dialog on that thread.
	 */
	private Handler handler = new ShareHandler(this);
	/**
	 * Package-visible so ShareHandler and CopyFileTask can read them. feedItem supplies the title
	 * in download-failure toasts, and downloadPath is the copy target once a download completes.
	 */
	FeedItem feedItem;
	ProgressDialog progressDialog;
	String downloadPath;
	/**
	 * Last computed download percentage, written by updateDownloadProgress before message 0 is
	 * posted and read when the handler applies it.
	 */
	int progressPercent;
	/**
	 * Checked by notifyDownloadComplete, which drops completion messages while it is true; reset
	 * to false when a page or feed item download dialog opens.
	 */
	private boolean stopped;
	/**
	 * Batch counters for saveToAlbum: pendingCount holds tasks not yet reported and failedCount
	 * those that returned false; both are reset in showProgressDialog.
	 */
	private int pendingCount;
	private int failedCount;

	public ShareMenu() {
		// Every menu created this way stays registered until release is called.
		SharedInstances.getSharedInstance().register(this);
	}

	public static ShareMenu create() {
		return new ShareMenu();
	}
	public void release() {
		activity = null;
		boardModel = null;
		currentPage = null;
		pages = null;
		feedItem = null;
		fileName = null;
		SharedInstances.getSharedInstance().unregister(this);
	}

	/**
	 * Pages are stored first so onSaveFinished can size its progress and summary from them.
	 */
	public void saveToAlbum(List<PageAssets> pages) {
		if (pages == null || pages.isEmpty()) {
			Logger.logError("ShareMenu", "saveToAlbum there isn't any page!");
			return;
		}
		setPages(pages);
		// Local count of pages whose type has a saver; pages of other types are skipped here and
		// by savePage's default branch. For example, an image, a video and one unsupported page
		// give 2.
		int pendingCount = 0;
		for (PageAssets page : pages) {
			if (page.getPageType() != PageType.PAGE_TYPE_IMAGE
					&& page.getPageType() != PageType.PAGE_TYPE_NOTE
					&& page.getPageType() != PageType.PAGE_TYPE_VIDEO
					&& page.getPageType() != PageType.PAGE_TYPE_PDF
					&& page.getPageType() != PageType.PAGE_TYPE_WHITEBOARD) {
				continue;
			}
			pendingCount++;
		}
		// Returning here, before the dialog is shown and orientation is locked, means no unlock is
		// needed.
		if (pendingCount == 0) {
			Logger.logError("ShareMenu", "saveToAlbum there isn't any supported page!");
			return;
		}
		showProgressDialog(pendingCount);

		// Every page is passed on, unsupported ones included, and savePage ignores those; each
		// supported page gets its own AsyncTask.
		for (PageAssets page : pages) {
			savePage(page);
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setBoardModel(BoardBase2 boardModel) {
		this.boardModel = boardModel;
	}

	public void setPages(List<PageAssets> pages) {
		this.pages = pages;
	}

	public void setResource(BoardResource resource) {
		this.resource = resource;
	}

	/**
	 * Needs a model, at least one recipient, and pages set earlier through setPages or
	 * saveToAlbum; otherwise nothing is sent.
	 */
	public void shareToRecipients(List<String> recipients) {
		if (boardModel == null || recipients == null || recipients.isEmpty() || pages == null
				|| pages.isEmpty()) {
			return;
		}
		boardModel.emailPages(pages, recipients, null);
	}

	public void shareToUsers(List<String> userIds) {
		if (boardModel != null && userIds != null && !userIds.isEmpty()) {
			boardModel.inviteEmails(userIds, null);
		}
	}

	/**
	 * A null or empty link is ignored without notice; otherwise the link is copied and a long
	 * toast confirms it.
	 */
	public static void copyLinkToClipboard(String publicLink) {
		if (!TextUtils.isEmpty(publicLink)) {
			ClipboardUtils.copyText(ApplicationDelegate.getContext(), publicLink);
			ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(),
					R.string.This_share_link_has_been_copied_to_clipboard);
		}
	}

	/**
	 * Locks orientation until onSaveFinished sees the pending count reach zero, and stores the
	 * count that the callbacks decrement; the dialog runs from 0 to 100 percent.
	 */
	private void showProgressDialog(int pendingCount) {
		UiUtils.lockOrientation(true, activity);
		this.pendingCount = pendingCount;
		failedCount = 0;

		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(ApplicationDelegate.getString(R.string.Loading));
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	}

	/**
	 * Video and note pages are copied as files by SaveVideoTask, and image, PDF and whiteboard
	 * pages are rendered to a bitmap by SaveImageTask. Other types, and null pages through
	 * getPageType, start nothing.
	 */
	private void savePage(PageAssets page) {
		PageType type = getPageType(page);
		switch (type) {
			case PAGE_TYPE_VIDEO :
			case PAGE_TYPE_NOTE :
				new SaveVideoTask(this, page).execute();
				break;
			case PAGE_TYPE_IMAGE :
			case PAGE_TYPE_PDF :
			case PAGE_TYPE_WHITEBOARD :
				new SaveImageTask(this, page).execute();
				break;
			default :
				break;
		}
	}

	private PageType getPageType(PageAssets page) {
		return page == null ? PageType.PAGE_TYPE_NOT_SUPPORTED : page.getPageType();
	}

	/**
	 * Runs on the SaveImageTask background thread; the do-while(false) lets each failed
	 * precondition break straight to returning false.
	 */
	boolean saveImage(PageAssets page) {
		boolean result = false;

		do {
			if (boardModel == null || page == null) {
				break;
			}

			// The name is IMG_<boardId>_<pageNumber>_<revision>; for example, board b1, page 3,
			// revision 7 gives IMG_b1_3_7, and a new revision gives a new name.
			String destinationFilename = String.format("IMG_%s_%s", getPageKey(page),
					page.getRevision());
			// A page already saved under this name returns false, so onSaveFinished counts it
			// among the failures.
			if (MediaUtil.hasSavedImage(destinationFilename)) {
				break;
			}

			BoardBase pageView = boardModel.getOrCreatePageModel(page, null);
			if (pageView == null) {
				break;
			}

			// Starts loading the page model. The callback clears the loader when the page
			// dispatches its event, and the loader is also cleared below once rendering ends.
			pageView.handleEntry(new RenderCallback(this, pageView));

			// Whiteboard pages have no background file, so a white bitmap of the page's size is
			// the canvas for the drawn elements.
			if (page.getPageType() == PageType.PAGE_TYPE_WHITEBOARD) {
				try {
					Bitmap bmp = Bitmap.createBitmap((int) page.getWidth(), (int) page.getHeight(),
							Bitmap.Config.ARGB_8888);
					bmp.eraseColor(Color.WHITE);

					bmp = drawElements(bmp, page, pageView);
					saveBitmapToAlbum(bmp, destinationFilename);
					result = true;
				} catch (Throwable e) {
					// the page counts as failed
				}
			} else {
				String filename = pageView.getBackgroundUrl();
				// Other pages need a background file path and a valid source; the file is decoded,
				// sampled to the page's width and height, before elements are drawn on it.
				if (!TextUtils.isEmpty(filename) && PageCreator.hasValidSource(page)) {
					try {
						Bitmap bmp = ImageResizer.decodeSampledBitmapFromFile(filename,
								(int) page.getWidth(), (int) page.getHeight(), true);
						bmp = drawElements(bmp, page, pageView);
						saveBitmapToAlbum(bmp, destinationFilename);
						result = true;
					} catch (Throwable e) {
						// the page counts as failed
					}
				}
			}

			// Reached after either render branch whether or not saving worked, but skipped by the
			// earlier breaks.
			pageView.clearLoader();

		} while (false);

		return result;
	}

	private String getPageKey(PageAssets page) {
		return page == null ? "" : String.format("%s_%s", page.getBoardId(), page.getPageNumber());
	}

	/**
	 * The bitmap is recycled after saving, so callers must not use it again. A null or already
	 * recycled bitmap, or an empty name, is skipped without saving.
	 */
	private void saveBitmapToAlbum(Bitmap bmp, String filename) {
		if (bmp == null || bmp.isRecycled() || TextUtils.isEmpty(filename)) {
			return;
		}
		MediaUtil.saveBitmap(ApplicationDelegate.getContext(), bmp, filename);
		ViewRecycler.recycleBitmap(bmp);
	}

	/**
	 * Called on the main thread from each save task's onPostExecute.
	 */
	void onSaveFinished(boolean successful, PageAssets page) {
		pendingCount--;
		if (!successful) {
			failedCount++;
		}

		// If the dialog is no longer showing, no progress or summary is shown, but orientation is
		// still unlocked after the last task reports.
		if (!progressDialog.isShowing()) {
			if (pendingCount == 0) {
				UiUtils.lockOrientation(false, activity);
			}
			return;
		}

		if (pendingCount == 0) {
			progressDialog.dismiss();
			UiUtils.lockOrientation(false, activity);
			// If all pages succeeded, the saved toast is shown. Otherwise the summary gets the
			// saved and failed counts; for example, 5 pages with 2 failures give 3 and 2. A
			// separate message replaces it when the failures equal the page count.
			if (failedCount == 0) {
				ActivityUtils.showLongToastResId(
						ApplicationDelegate.getContext(),
						R.string.These_page_imagevideo_have_been_saved_to_your_photo_album);
			} else {
				String message = ApplicationDelegate.getContext().getString(
						R.string.n_pages_saved_pages_failed, pages.size() - failedCount,
						failedCount);
				if (pages.size() == failedCount) {
					message = ApplicationDelegate.getContext().getString(
							R.string.Resource_are_not_ready_for_sharing_Please_try_again);
				}
				ActivityUtils.showLongToast(ApplicationDelegate.getContext(), message);
			}
		} else {
			// Progress is the share of pages reported so far; for example, 4 pages with 1 still
			// pending give (4 - 1) * 100 / 4 = 75.
			int size = pages.size();
			int percentage = (size - pendingCount) * 100 / size;
			progressDialog.setProgress(percentage);
		}
	}

	/**
	 * Draws annotation elements only on document pages, then rotates the result, and returns the
	 * bitmap untouched when any argument is null. The returned bitmap may be a new object, so
	 * callers keep the return value.
	 */
	private Bitmap drawElements(Bitmap bmp, PageAssets pageModel, BoardBase pageView) {
		if (bmp == null || pageModel == null || pageView == null) {
			return bmp;
		}

		Canvas canvas = new Canvas(bmp);
		if (PageCreator.isDocumentPage(pageView)) {
			List<ElementInfo> elements = pageView.getElements();
			if (elements != null) {
				for (ElementInfo info : elements) {
					drawElement(canvas, info);
				}
			}
		}

		// Rotation is reduced modulo 360, so 450 becomes 90, and the drawn page is turned by it,
		// clockwise as the page view shows it.
		long rotation = pageView.getRotation() % 360;
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			// createBitmap with a matrix returns a new, filtered, rotated bitmap; for 90 or 270
			// degrees its width and height are swapped.
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}
		return bmp;
	}

	/**
	 * Parses the element key as SVG and draws each resulting element onto the canvas with the
	 * element info attached; a parse or read error skips only this element, and the caller's loop
	 * goes on.
	 */
	private void drawElement(Canvas canvas, ElementInfo info) {
		if (info == null) {
			return;
		}

		try {
			for (com.belrazo.binder.element.SvgElement element : com.vector.svg.parser.SvgParser.parse(info.getElementKey()).getElements()) {
				element.attachAnnotation(info);
				element.draw(canvas);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a local path, the file is copied and mailed right away. Without one, only the download
	 * dialog opens, and the copy starts when ShareHandler handles a completion message.
	 */
	public void shareResource(BoardResource resource, String fileName) {
		if (resource == null || boardModel == null) {
			return;
		}

		this.fileName = fileName;

		// Null when the name would resolve outside the data directory; the copy task then returns
		// false and shows the failure toast.
		downloadPath = getDownloadPath(resource.getName());

		// Removes any file left at the target by an earlier share.
		deleteFile(downloadPath);

		String filePath = resource.getLocalPath();
		if (filePath == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(ApplicationDelegate.getString(R.string.Downloading));
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		} else {
			copyFile(downloadPath, filePath);
		}
	}

	public void shareBoardPage(PageAssets pageModel) {
		if (pageModel == null || boardModel == null) {
			return;
		}
		// Cleared so a failure toast uses an empty title and the mail carries no body text.
		feedItem = null;
		fileName = null;

		downloadPath = getDownloadPath(pageModel.getDocumentPath());

		deleteFile(downloadPath);

		// A null path means the page has to be downloaded first; passing this as listener lets
		// progress come back through onProgress.
		String filePath = boardModel.getPageUrl(pageModel, this);
		if (filePath == null) {
			stopped = false;
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(ApplicationDelegate.getString(R.string.Downloading));
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			progressDialog.setIndeterminate(false);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
		} else {
			copyFile(downloadPath, filePath);
		}
	}

	public void shareFeedItem(FeedItem feedItem, String fileName) {
		if (feedItem == null) {
			return;
		}

		this.feedItem = feedItem;
		this.fileName = fileName;

		String filePath = null;
		if (feedItem != null) {
			downloadPath = getDownloadPath(feedItem.getFirstPageTitle());

			deleteFile(downloadPath);

			// A null URL leaves filePath null, so the download dialog opens and the copy waits for
			// a completion message.
			filePath = feedItem.buildPageUrl(this);
		}

		if (filePath == null) {
			stopped = false;
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(ApplicationDelegate.getString(R.string.Downloading));
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			progressDialog.setIndeterminate(false);
			progressDialog.setOnCancelListener(this);

			progressDialog.show();
		} else {
			copyFile(downloadPath, filePath);
		}
	}

	/**
	 * Started from the application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
	 * required. If no app can handle the send, an error is only logged.
	 */
	public static void shareText(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			ApplicationDelegate.getContext().startActivity(intent);
		} catch (ActivityNotFoundException ae) {
			Logger.logError("ShareMenu", "cannot share this text");
		}
	}

	/**
	 * Opens a mail with no recipient or subject and the link in the formatted body; an empty link
	 * is only logged.
	 */
	public void sendClipLink(String link) {
		if (TextUtils.isEmpty(link)) {
			Logger.logError("ShareMenu",
					"sendEmailWithBelrazoClipLink(), public link is empty");
			return;
		}

		String text = ApplicationDelegate.getFormattedString(
				R.string.I_would_like_to_share_a_Belrazo_Clip_with_you, link);
		MailUtil.sendMail(ApplicationDelegate.getContext(), null, null, text);
	}

	/**
	 * The subject names the board. The body is added only when a file name was given, as
	 * shareResource and shareFeedItem pass one.
	 */
	private void sendEmailWithAttachment(String attachmentUri) {
		if (boardModel == null) {
			Logger.logError("ShareMenu", "sendEmailWithAttachment(), sdk model is null");
			return;
		}
		String subject = ApplicationDelegate.getFormattedString(R.string.Shared_from,
				boardModel.getBoardName());
		String message = null;
		if (!TextUtils.isEmpty(fileName)) {
			message = ApplicationDelegate.getFormattedString(
					R.string.I_d_like_to_share_a_file_from_Belrazo_Binder_with_you, fileName);
		}

		MailUtil.sendMailWithAttachment(ApplicationDelegate.getContext(), null, subject, message,
				attachmentUri);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Event 11 carries an Object[] of two Longs, completed and total. Event 113 reports completion
	 * with the local path of the resource set through setResource, and 114 reports failure. Each
	 * is forwarded to the handler.
	 */
	@com.squareup.otto.Subscribe
	public void onBoardViewEvent(DataMessage event) {
		switch (event.getEventType()) {
			case 11 : // download progress
				Object[] args = (Object[]) event.getPayloadObject();
				if (args != null) {
					updateDownloadProgress((Long) args[0], (Long) args[1]);
				}
				break;
			case 113 : // download finished
				if (resource != null) {
					notifyDownloadComplete(resource.getLocalPath());
				}
				break;
			case 114 : // download failed
				notifyDownloadFailed();
				break;
			default :
				break;
		}
	}

	@Override
	public void onProgress(Object task, String version, long completed, long total) {
		updateDownloadProgress(completed, total);
	}

	@Override
	public void onDone(Object task, String path) {
		notifyDownloadFailed();
	}

	@Override
	public void onRemoved(Object task, String version, String path) {
		notifyDownloadComplete(path);
	}

	@Override
	public void onDataChanged(Object task, String path, String version, OfflineRequest request,
			com.belrazo.media.Messages.ClientResponse statusCode) {
	}

	/**
	 * Joins the name onto the data path and compares canonical forms; a name that resolves outside
	 * the data directory, such as ../x, or an IOException gives null. The separator is appended to
	 * the base so that a sibling directory such as data2 does not pass a prefix check against
	 * data.
	 */
	private String getDownloadPath(String name) {
		String dataPath = ApplicationDelegate.getDataPath();
		String downloadPath = dataPath + "/" + name;
		try {
			String basePath = new File(dataPath + "/").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			String targetPath = new File(downloadPath).getCanonicalPath();
			if (!targetPath.startsWith(basePath)) {
				Logger.logError("ShareMenu", "getDownloadPath(), invalid file name");
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return downloadPath;
	}

	private void deleteFile(String destFilePath) {
		if (destFilePath == null) {
			return;
		}
		File destFile = new File(destFilePath);
		if (destFile.exists()) {
			destFile.delete();
		}
	}

	/**
	 * Runs asynchronously: on success the copied file is mailed as an attachment, and on failure a
	 * toast is shown.
	 */
	void copyFile(String destFilePath, String srcFilePath) {
		new CopyFileTask(destFilePath, srcFilePath).execute();
	}

	private void updateDownloadProgress(long progress, long fileSize) {
		// Computed in double so a long division does not truncate to zero; for example, 512 of
		// 2048 gives 0.25 * 100 = 25.
		progressPercent = (int) ((1.0 * progress / fileSize) * 100);
		handler.sendEmptyMessage(0);
	}

	private void notifyDownloadFailed() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * The path travels as the message object and becomes the copy source in ShareHandler.
	 */
	private void notifyDownloadComplete(String path) {
		if (stopped) {
			return;
		}
		Message message = handler.obtainMessage();
		message.what = 1;
		message.obj = path;
		handler.sendMessage(message);
	}

	/**
	 * Inner class, so onCopyResult reads the menu's feedItem and fileName as they are when the
	 * copy ends.
	 */
	private class CopyFileTask extends AsyncTask<Void, Integer, Boolean> {
		private String destFilePath = null;
		private String srcFilePath = null;

		public CopyFileTask(String destFilePath, String srcFilePath) {
			this.destFilePath = destFilePath;
			this.srcFilePath = srcFilePath;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = copy(params);
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onCopyResult(result);
		}

		/**
		 * A null path, such as one rejected by getDownloadPath, returns false without touching any
		 * file. FileUtils.copyFile with false does not keep the source's modification date.
		 */
		protected Boolean copy(Void... params) {
			if (destFilePath == null || srcFilePath == null) {
				return false;
			}

			File sourceLocation = new File(srcFilePath);

			File targetLocation = new File(destFilePath);
			try {
				FileUtils.copyFile(sourceLocation, targetLocation, false);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Runs on the main thread. The failure toast names the feed item's first page title, or an
		 * empty title when no feed item is set.
		 */
		protected void onCopyResult(Boolean result) {
			if (result.booleanValue()) {
				sendEmailWithAttachment(destFilePath);
			} else {
				String message;
				if(feedItem == null) {
					message = ApplicationDelegate.getFormattedString(R.string.Download_failed_please_try_again, "");
				} else {
					message = ApplicationDelegate.getFormattedString(
							R.string.Download_failed_please_try_again, feedItem.getFirstPageTitle());
				}
				ActivityUtils.showToast(ApplicationDelegate.getContext(), message);
			}
		}
	}
}
