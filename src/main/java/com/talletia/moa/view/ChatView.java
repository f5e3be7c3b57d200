/*
 * Builds one chat bubble for a message and shows it as this view's single child. The constructor
 * requires the context to be an Activity and looks up shared snapshot and progress views in that
 * activity's layout. bindMessage inflates a left or right bubble depending on whether getStatues()
 * is 0, styles it by the auto-delete flag and message type, and then replaces any previous child
 * with it. BitmapLoadTask resolves an image path on a background thread, then decodes and shows
 * the image, reporting the outcome to the ChatMessageHandler. onTouchEvent forwards only up and
 * cancel events to the child.
 */
package com.talletia.moa.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.network.image.ChatImageCache;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ImageUtils;
import com.talletia.moa.util.VoiceDialogHelper;

/**
 * 会话消息视图
 * 即从这里载入图标
 *
 */
public class ChatView extends LinearLayout {

	private FocusView textView;
	private ImageView voiceIcon;
	private ProgressBar voiceProgress;
	VoiceDialogHelper helper = null;
	Context context;
	private View itemView;
	ImageView snapImage;
	RelativeLayout snapLayout;
	RelativeLayout loadLayout;
	Window window;
	long lastTime = 0;
	Bitmap bitmap;
	MyProgressBar autoDelProgress;
	MyProgressBar chatProgressBar;
	Animation animation;

	public ChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		helper = new VoiceDialogHelper(context);
		// The casts throw if the context is not an Activity. The views found here belong to the
		// activity's layout, not to this bubble.
		window = ((Activity)context).getWindow();
		snapImage = (ImageView)   ((Activity)context).findViewById(R.id.snapimage);
		snapLayout = (RelativeLayout) ((Activity)context).findViewById(R.id.ll_snap);
		loadLayout = (RelativeLayout) ((Activity)context).findViewById(R.id.loadProgress);
		chatProgressBar = (MyProgressBar) ((Activity)context).findViewById(R.id.chatprogressbar);
	}
	/**
	 * Its constructor clears BaseUtil.snapImageLoaded, onPreExecute records the message as
	 * BaseUtil.currentMessage, the path is resolved in the background, and the image is decoded in
	 * onPostExecute.
	 */
	class BitmapLoadTask extends AsyncTask<Object, Integer, String>{

		Message message ;
		String path;

		public BitmapLoadTask(Message message){
			this.message = message;
			BaseUtil.snapImageLoaded = false;
		}

		@Override
		protected void onPreExecute(){
			BaseUtil.currentMessage = message;
		}

		@Override
		protected String doInBackground(Object... params) {
			return loadPath(params);
		}

		/**
		 * 载入图片路径
		 */
		protected String loadPath(Object... params)
		{

			// For status 0, the path is passed through getOrDownloadFace to get a local file;
			// other messages use their stored path as is.
			if(message.getStatues()==0){
				path =  BaseUtil.getOrDownloadFace(message.getData().getPath());
			}else {
				path =  message.getData().getPath();
			}

			return path;

		}

		/**
		 * 显示图片
		 * @param pathx		图片路径
		 */
		protected void showImage(String pathx){
			// Decodes to the screen width on the UI thread. A failed decode sends code 4; a
			// success shows the bitmap in snapImage and sends code 10 with the message as obj.
			bitmap = ImageUtils.decodeScaledBitmap(
					pathx, MOAApp.getMOAContext().getSceenWidth());
			if (bitmap == null) {
				handler.sendEmptyMessage(4);
			} else {
				snapImage.setImageBitmap(bitmap);		
				android.os.Message msgx = handler.obtainMessage();
				msgx.what = 10;
				msgx.obj = message;
				handler.sendMessage(msgx);						
			}
		}			
		@Override
		protected void onPostExecute(final  String path){
			showImage(path);						
		}

	}

	/**
	 * Holds the bubble view of each auto-delete image message, keyed by message id.
	 */
	SparseArray<View> messageViews = new SparseArray<View>();
	Handler handler = new ChatMessageHandler(this);


	/**
	 * 绑定聊天消息，并根据消息类型进行处理
	 * @param message		交谈消息
	 * @param touchLayout	控制滚动屏幕对象
	 * @return				空字符串
	 */
	public String bindMessage(final Message message,TouchLayout touchLayout) {
		// Touch on the scrolling layout is switched off at the start of every bind; auto-delete
		// image bubbles hand touchLayout to their ChatTouchListener.
		touchLayout.setTouchEnable(false);

		itemView = View.inflate(context, message.getStatues() == 0 ? R.layout.ll_chat_left_view
				: R.layout.ll_chat_right_view, null);
		textView = (FocusView) itemView.findViewById(R.id.tv_txt);
		voiceProgress = (ProgressBar) itemView.findViewById(R.id.pb_voice);
		voiceIcon = (ImageView) itemView.findViewById(R.id.iv_voice);
		// Resets this view to wrap-content with no background, because a previous bind may have
		// set a fixed size for an image.
		this.setBackgroundDrawable(null);
		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// An auto_del value of 2 selects auto-delete styling, where only the background is chosen
		// by type, and image messages also get a countdown.
		if (message != null && message.getAuto_del() == 2) {
			switch (message.getMsgType()) {
			case 1: // 文本
				itemView.setBackgroundResource(message.getStatues() == 0 ?
						R.drawable.auto_del_left_txt : R.drawable.auto_del_right_txt);
				break;
			case 3: // 图片
				itemView.setBackgroundResource(message.getStatues() == 0 ?
						R.drawable.auto_del_left_image : R.drawable.auto_del_right_image);
				autoDelProgress = (MyProgressBar) itemView.findViewById(R.id.myprogressbar);
				chatProgressBar = (MyProgressBar) ((Activity)context).findViewById(R.id.chatprogressbar);
				messageViews.put(message.getId(), itemView);
				Long nowTime = System.currentTimeMillis();
				// For example, a picture clicked 4000 ms ago restarts its progress bar with 10000
				// - 4000 = 6000 ms left. One clicked 10000 ms or more ago sends code 0 with the
				// message and leaves the case before the touch listener is attached.
				if (message.getClickTime() != null && message.getClickTime() != 0) {
					if(nowTime-message.getClickTime() < 10*1000) { //已经点击过图片,未销毁
						autoDelProgress.setVisibility(View.VISIBLE);
						autoDelProgress.start(10*1000-(nowTime-message.getClickTime()),
								new ChatProgressListener(this, message),message);
					} else if(nowTime-message.getClickTime() >= 10*1000) {
						android.os.Message  msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = message;
						handler.sendMessage(msg);
						break;
					} else {
						itemView.setVisibility(View.INVISIBLE);
					}
				}

				// Reached only when the message was never clicked or its 10-second window is still
				// running.
				ChatTouchListener chatTouchListener= new ChatTouchListener(this,touchLayout,message);
				itemView.setOnTouchListener(chatTouchListener);
				break;
			case 4: // 语音
				itemView.setBackgroundResource(message.getStatues() == 0 ?
						R.drawable.auto_del_left_voice : R.drawable.auto_del_right_voice);
				break;
			default:
				itemView.setBackgroundResource(message.getStatues() == 0 ?
						R.drawable.auto_del_left_txt : R.drawable.auto_del_right_txt);
				break;
			}
			//普通聊天会话
		} else {
			boolean isPublicAccount = false;
			// The public-account flag is only passed to ChatImageCache for image and rich-link
			// messages.
			if(message.getSession_id().contains("publicaccount")){//公众号消息
				isPublicAccount = true;
			}
			switch (message.getMsgType()) {
			case 1: // 文本
				textView.setText(BaseUtil.linkifyText(
						message.getMessage_text(),context));
				break;
			case 4: // 语音
				textView.setText(message.getData().getDetail() + "\"");
				int ress = 0;
				try {
					// The padding grows 8 px per unit of the detail value; for example, "5" gives
					// 40 px. It is capped at half the screen width minus 12 dp, and a non-numeric
					// detail gives 0. The padding goes on the left for status 0 and on the right
					// otherwise.
					ress = Integer.valueOf(message.getData().getDetail()) * 8;
				} catch (Exception e) {
				}
				int maxWidth = (context.getResources().getDisplayMetrics().widthPixels / 2 - BaseUtil.dipToPxCurrent(12.0F));
				if (ress > maxWidth) {
					ress = maxWidth;
				}
				if (message.getStatues() == 0) {
					textView.setPadding(ress, 0, 0, 0);

				} else {
					textView.setPadding(0, 0, ress, 0);
				}
				if (message.isIsplay()) {
					showVoiceProgress();
				} else {
					showVoiceIcon();
				}
				break;
			case 3: // 图片
				// A square bubble dp_150 on each side; the last argument to displayBubbleImage is
				// true only for status 0.
				final int width = context.getResources().getDimensionPixelSize(R.dimen.dp_150);
				this.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
				if (message.getStatues() == 0) {
					ChatImageCache.getInstance().displayBubbleImage(
							message.getData().getPath(), this,
							R.drawable.image_default, width,context,isPublicAccount,true);
				} else {
					ChatImageCache.getInstance().displayBubbleImage(
							message.getData().getPath(), this,
							R.drawable.image_default, width,context,isPublicAccount,false);
				}
				break;
			case 10: // 公众号图文链接
				final int width2 = context.getResources().getDimensionPixelSize(R.dimen.dp_200);
				this.setLayoutParams(new RelativeLayout.LayoutParams(width2, width2));
				this.setGravity(Gravity.BOTTOM);
				//设置文本框的padding
				textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				textView.setBackgroundResource(R.drawable.plc_bg_list_item_normal);
				textView.setPadding(8, 8, 8, 8);
				//设置文本内容
				String msg = message.getMessage_text();
				// Keeps only the text after the last comma; for example, "a,b,Title" shows
				// "Title". A text with no comma gives lastIndexOf -1 and is shown whole.
				msg = msg.substring(msg.lastIndexOf(",") + 1, msg.length());
				textView.setText(msg);
				textView.setTextColor(Color.BLACK);
				ChatImageCache.getInstance().displayImage(
						message.getData().getPath(), this,
						R.drawable.image_default, width2,context,isPublicAccount);
				break;
			case 11: // 分享链接
				//路径
				String path = message.getData().getPath();
				String msg1 = message.getMessage_text();
				final   LinearLayout ll_share = (LinearLayout )itemView.findViewById(R.id.link_share);
				ll_share.setVisibility(View.VISIBLE);
				final   TextView share_text = (TextView) ll_share.findViewById(R.id.share_digest);
				final   ImageView share_img = (ImageView) ll_share.findViewById(R.id.share_cover);
				share_text.setText(msg1);
				// With no cover path, a fixed background is shown and no image load starts.
				if (path==null) {
					share_img.setBackgroundResource(R.drawable.bg_share_deep);
					break;
				}
				// Loads the cover with xUtils BitmapUtils, using BaseUtil.imgDir as the disk
				// cache, with a size cap of 68 by 68 and bg_share_deep as the failure image.
				com.lidroid.xutils.BitmapUtils bitmapUtils = new com.lidroid.xutils.BitmapUtils(context, BaseUtil.imgDir);
				com.lidroid.xutils.bitmap.BitmapDisplayConfig config = new com.lidroid.xutils.bitmap.BitmapDisplayConfig();
				config.setBitmapMaxSize(new com.lidroid.xutils.bitmap.core.BitmapSize(68, 68));
				bitmapUtils.configDefaultDisplayConfig(config);
				bitmapUtils.configDiskCacheEnabled(true);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_share_deep);
				bitmapUtils.display(share_img, path);
				break;

			case 12: // 文件
				// The subject must have the form "name:size"; without a colon, reading samll[1]
				// throws. For example, "report.pdf:2097152" shows "report.pdf(2.0 MB)".
				String[] samll = message.getData().getSubject().split(":");
				String   filename = samll[0];
				String  filesize = samll[1];
				long   fullsize=0 ;
				try{
					// An unparseable size leaves 0, which shows as "(0 Bytes)".
					fullsize = Long.valueOf(filesize);
				}catch(Exception e){}
				// The type is the text after the last dot; a name with no dot yields the whole
				// name.
				String filetype = filename.substring(filename.lastIndexOf(".")+1);
				final String show;
				// Uses 1024-based units with one decimal, and boundaries are exclusive: exactly
				// 1024 bytes shows "1024 Bytes", and 1536 shows "1.5 KB".
				if(fullsize > 1024*1024)
				{
					float  size = (float) (fullsize/ (1024*1024.0));
					show = String.format("%s(%.1f MB)", filename,size);
				}
				else if(fullsize > 1024)
				{
					float  size = (float) (fullsize/ (1024.0));
					show = String.format("%s(%.1f KB)", filename,size);
				}
				else
				{
					show = String.format("%s(%d Bytes)", filename,fullsize);
				}
				LinearLayout ll_file = (LinearLayout) itemView
						.findViewById(R.id.ll_fileinfo);
				ll_file.setVisibility(View.VISIBLE);
				TextView fileTextView = (TextView) itemView
						.findViewById(R.id.lv_filename_textview);
				ImageView fileImageView = (ImageView) itemView
						.findViewById(R.id.lv_file_imageview);
				ProgressBar fileDownload = (ProgressBar)itemView.findViewById(R.id.filedownload);
				fileTextView.setText(show);
				int res=R.drawable.icon_file_other;
				// Prefix matching also covers the longer extensions, so docx, xlsx and pptx get
				// the same icons as doc, xls and ppt.
				if (filetype.startsWith("doc")) {
					res = R.drawable.icon_file_word;
				} else if (filetype.startsWith("xls")) {
					res = R.drawable.icon_file_excel;
				} else if (filetype.startsWith("pdf")) {
					res = R.drawable.icon_file_pdf;
				} else if (filetype.startsWith("ppt")) {
					res = R.drawable.icon_file_ppt;
				} else if(filetype.startsWith("txt")){
					res = R.drawable.icon_file_txt;
				} else if(filetype.startsWith("zip")){
					res = R.drawable.icon_file_zip;
				}
				fileImageView.setImageResource(res);
				// For status 2, progress is a string with one trailing character, such as "45%",
				// which parses to 45. Values from 0 to 99 show the bar, and 100 or above hides it.
				// A parse failure leaves 0, so the bar is shown empty.
				if (message.getStatues() == 2 ){


					String s =  message.getProgress();
					int progress = 0;
					try{
						progress = Integer.parseInt(s.substring(0, s.length()-1));}
					catch(Exception e){}
					if(progress>=0 && progress <100){
						fileDownload.setVisibility(View.VISIBLE);
						fileDownload.setMax(100);
						fileDownload.setProgress(progress);
					}else{
						fileDownload.setVisibility(View.GONE);
					}

				}

				break;
			default:
                textView.setText(BaseUtil.linkifyText(
                        message.getMessage_text(), context));
				break;
			}
		}

		// Clearing first ensures each bind leaves exactly one child, which onTouchEvent relies on
		// as child 0.
		this.removeAllViews();
		this.addView(itemView);
		return "";
	}

	/**
	 * TextView设置显示文字的大小
	 * @param  size	文字尺寸数值
	 */
	public void setTextSize(int size) {
		// textView, voiceIcon and voiceProgress are set only by bindMessage, so these methods need
		// a prior bind.
		textView.setTextSize(size);
	}

	/**
	 * 显示声音进度条
	 */
	public void showVoiceProgress() {

		voiceIcon.setVisibility(View.GONE);
		voiceProgress.setVisibility(View.VISIBLE);

	}

	/**
	 * 显示声音图标
	 */
	public void showVoiceIcon() {

		voiceIcon.setVisibility(View.VISIBLE);
		voiceProgress.setVisibility(View.GONE);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Returning false leaves the event unconsumed, so the up or cancel reaches the child
			// without this view taking the gesture.
			if (getChildCount() > 0)
				getChildAt(0).onTouchEvent(event);
		}
		return false;
	}

}
