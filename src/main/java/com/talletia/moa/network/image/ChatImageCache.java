/*
 * Shows chat images as view backgrounds, either as plain images or composited into a chat bubble.
 * Callers pass a local path (leading "/"), a public-account URL, or a server image name. Decoded
 * drawables are kept in two soft-reference maps keyed by file path, one plain and one for bubbles.
 * On a miss the view is sized and given a placeholder, then a FileBitmapLoader decodes the file on
 * a BackgroundTask. Its callback applies and caches the result only if the view's R.id.tag_id tag
 * still equals the path. Remote images are first downloaded by a task class, whose callback
 * re-enters loadCachedImage or loadBubbleImage with the result of BaseUtil.saveBytesToFile.
 */
package com.talletia.moa.network.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.FileUtil;
import com.talletia.moa.util.ImageUtils;
import com.talletia.moa.util.Stopwatch;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ChatImageCache {
    /**
     * Built on the first getInstance call and reused by every later call; the task classes also
     * receive this instance so their callbacks reach the same maps.
     */
    private static ChatImageCache instance = null;
    /**
     * Plain decoded images keyed by file path. A SoftReference may be cleared by the garbage
     * collector, so get() can return null even when containsKey is true.
     */
    private Map<String, SoftReference<Drawable>> drawableCache = null;
    /**
     * Bubble-composited images keyed by the same file path as drawableCache, so one file can have
     * an entry in both maps.
     */
    private Map<String, SoftReference<Drawable>> bubbleDrawableCache = null;

    public static ChatImageCache getInstance() {
        if (instance == null) {
            instance = new ChatImageCache();
        }
        return instance;
    }  

    private ChatImageCache(){
        drawableCache = new HashMap<String, SoftReference<Drawable>>();
        bubbleDrawableCache = new HashMap<String, SoftReference<Drawable>>();
    }
    
    /**
     * viewUrlOrName must be non-null: startsWith runs before any callee's null check and would
     * throw. A leading "/" means an absolute local file; otherwise ispubAccount chooses between a
     * full URL and a bare server name.
     */
    public void displayImage(String viewUrlOrName,View targetView,int defaultResID,int maxWidth,Context context,
            boolean ispubAccount){
        if (viewUrlOrName.startsWith("/")) {
          loadCachedImage(viewUrlOrName, targetView, defaultResID, maxWidth,context);  
        } else {
            if(ispubAccount){
                loadPubAccountImage(viewUrlOrName, targetView, defaultResID, maxWidth, context);
            }else{
                loadServerImage(viewUrlOrName, targetView, defaultResID, maxWidth,context);  
            }
        }
    }
    
    /**
     * Same dispatch as displayImage but to the bubble loaders; leftSide is passed through to
     * choose which nine-patch frames the image.
     */
    public void displayBubbleImage(String viewUrlOrName,View targetView,int defaultResID,int maxWidth,Context context,
            boolean ispubAccount, boolean leftSide){
        if (viewUrlOrName.startsWith("/")) {
            loadBubbleImage(viewUrlOrName, targetView, defaultResID, maxWidth,context,leftSide);  
        } else {
            if(ispubAccount){
                loadPubAccountBubbleImage(viewUrlOrName, targetView, defaultResID, maxWidth, context,leftSide);
            }else{
                loadServerBubbleImage(viewUrlOrName, targetView, defaultResID, maxWidth,context,leftSide);  
            }
        }
    }

    /**
     * A null path with a non-null view only sets the default resource. A null view returns without
     * doing anything.
     */
    public void loadCachedImage(String filePath,View targetView,int defaultResID,int maxWidth,Context context){
        if(filePath == null || targetView == null){
            if(targetView != null)
                targetView.setBackgroundResource(defaultResID);
            return ;
        }

        Drawable d = null;
        // A cleared soft reference leaves d null and the key in the map; the next successful load
        // overwrites that entry with put.
        if(drawableCache.containsKey(filePath))
        {
            d = drawableCache.get(filePath).get();
            // The recycled-bitmap check applies only to BitmapDrawable; other Drawable types from
            // the cache are used as they are.
            if(d!= null && d instanceof BitmapDrawable)
            {
                Bitmap b = ((BitmapDrawable)d).getBitmap();
                if(b == null || b.isRecycled())
                {
                    Log.d("BitmapChatCache", "file:" + filePath);
                    Log.d("BitmapChatCache", "file: bitmap is auto recycled");
                    // Removing the entry makes the following lookups miss at once instead of
                    // finding the same recycled bitmap again.
                    drawableCache.remove(filePath);
                    d = null;
                }
            }
        }
        
        if(d!=null){     
            Log.d("BitmapChatCache", "chating image read bitmap from cache");
            // Re-tagging the view on a hit makes any pending FileBitmapLoader for a different path
            // fail its tag check, so it cannot overwrite this image.
            targetView.setTag(R.id.tag_id, filePath);
            ImageUtils.setViewSizeFromDrawable(targetView, d, maxWidth);
            targetView.setBackgroundDrawable(d);
        }else{          
            Log.d("BitmapChatCache", "chating image load bitmap from sdcard");
            Stopwatch s = new Stopwatch("BitmapChatCache");
            s.mark("chatting image read image file start");
            // Sizing from the file and showing the placeholder both happen before the decode is
            // scheduled. The loader's callback later resizes again from the decoded drawable.
            ImageUtils.setViewSizeFromImage(targetView, filePath, maxWidth);
            s.logElapsed("chatting image read image file end");
            targetView.setBackgroundResource(defaultResID);
            // Does nothing if the file no longer exists; the view then keeps the placeholder.
            loadFileImageAsync(maxWidth,filePath,targetView,context);
        }
    }
    
    /**
     * The null-path placeholder and the miss path both call createBitmap with the view's
     * layout-params width and height. Layout params must therefore be set with positive sizes,
     * since createBitmap throws for a width or height of zero or less. context must be non-null in
     * both cases.
     */
    public void loadBubbleImage(String filePath,View targetView,int defaultResID,int maxWidth,Context context,boolean leftSide){
        if(filePath == null || targetView == null){
            if(targetView != null){
                Bitmap bubbleSrcBmp = BitmapFactory.decodeResource(context.getResources(), defaultResID);
                Bitmap bubbleBmp = Bitmap.createBitmap(targetView.getLayoutParams().width,
                        targetView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                // Left-side bubbles use a fixed drawable resource. Right-side bubbles use the
                // bitmap supplied by MOAApp's context.
                if (leftSide) {
                    ImageUtils.drawNinePatchOnBitmap(context, R.drawable.bg_chatting_msg_left_n,
                            bubbleSrcBmp, bubbleBmp, 82);
                } else {
                    ImageUtils.drawNinePatchOnBitmap(context, MOAApp.getMOAContext().getMsgBgBitmap(),
                            bubbleSrcBmp, bubbleBmp, 82);
                }
                targetView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bubbleBmp));
            }
            return ;
        }

        Drawable d = null;
        if(bubbleDrawableCache.containsKey(filePath))
        {
            d = bubbleDrawableCache.get(filePath).get();
            if(d!= null && d instanceof BitmapDrawable)
            {
                Bitmap b = ((BitmapDrawable)d).getBitmap();
                if(b == null || b.isRecycled())
                {
                    Log.d("BitmapChatCache", "file:" + filePath);
                    Log.d("BitmapChatCache", "file: bitmap is auto recycled");
                    bubbleDrawableCache.remove(filePath);
                    d = null;
                }
            }
        }
        
        if(d!=null){     
            Log.d("BitmapChatCache", "chating image read bitmap from cache");
            targetView.setTag(R.id.tag_id, filePath);
            // On a hit the cached drawable is already the composited bubble, so it is set directly
            // with no nine-patch step.
            ImageUtils.setViewSizeFromDrawableMin(targetView, d, maxWidth, 82);
            targetView.setBackgroundDrawable(d);
        }else{          
            Log.d("BitmapChatCache", "chating image load bitmap from sdcard");
            Stopwatch s = new Stopwatch("BitmapChatCache");
            s.mark("chatting image read image file start");
            // This must run before the createBitmap call below, which reads the view's layout
            // params for the placeholder's dimensions.
            ImageUtils.setViewSizeFromImageMin(targetView, filePath, maxWidth, 82);
            s.logElapsed("chatting image read image file end");
            Bitmap bubbleSrcBmp = BitmapFactory.decodeResource(context.getResources(), defaultResID);
            Bitmap bubbleBmp = Bitmap.createBitmap(targetView.getLayoutParams().width,
                    targetView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            if (leftSide) {
                ImageUtils.drawNinePatchOnBitmap(context, R.drawable.bg_chatting_msg_left_n,
                        bubbleSrcBmp, bubbleBmp, 82);
            } else {
                ImageUtils.drawNinePatchOnBitmap(context, MOAApp.getMOAContext().getMsgBgBitmap(),
                        bubbleSrcBmp, bubbleBmp, 82);
            }
            targetView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bubbleBmp));
            // Passing context makes the loader take its bubble branch, so the result goes into
            // bubbleDrawableCache.
            loadFileBubbleImageAsync(maxWidth,filePath,targetView,context,leftSide);
        }
    }

    public void loadPubAccountImage(String pubAccountUrl,View targetView,int defaultResID,int maxWidth,Context context){
        if(pubAccountUrl == null || targetView == null)
            return ;
        int dot = pubAccountUrl.lastIndexOf(".");
        String name = pubAccountUrl.substring(pubAccountUrl.lastIndexOf("/")+1,
                dot > pubAccountUrl.lastIndexOf("/") ? dot : pubAccountUrl.length());
        String path = BaseUtil.imgDir +name + ".jpg";
        // A file already on disk is reused without downloading, and its name always ends in ".jpg"
        // whatever the URL's extension.
        if(FileUtil.fileExists(path)){
            Log.d("loadPubAccountBitmapUrl", "chating image load from local ");
            loadCachedImage(path, targetView, defaultResID, maxWidth,context);
        }else{
            // The placeholder stays until the download task's callback passes the saved file to
            // loadCachedImage.
            targetView.setBackgroundResource(defaultResID);
            BackgroundTask async = new BackgroundTask(context,new PubAccountImageTask(this,pubAccountUrl,name,targetView,defaultResID,maxWidth,context));
            async.execute(0);
        }
    }
    
    /**
     * Same name derivation as loadPubAccountImage. While downloading, this method shows the plain
     * default resource, not a bubble placeholder.
     */
    public void loadPubAccountBubbleImage(String pubAccountUrl,View targetView,int defaultResID,int maxWidth,Context context,boolean leftSide){
        if(pubAccountUrl == null || targetView == null)
            return ;
        int dot = pubAccountUrl.lastIndexOf(".");
        String name = pubAccountUrl.substring(pubAccountUrl.lastIndexOf("/") + 1,
                dot > pubAccountUrl.lastIndexOf("/") ? dot : pubAccountUrl.length());
        String path = BaseUtil.imgDir + name + ".jpg";
        if (FileUtil.fileExists(path)) {
            Log.d("loadPubAccountBitmapUrl", "chating image load from local ");
            loadBubbleImage(path, targetView, defaultResID, maxWidth, context, leftSide);
        } else {
            targetView.setBackgroundResource(defaultResID);
            BackgroundTask async = new BackgroundTask(context, new PubAccountBubbleTask(this, pubAccountUrl,
                    name, targetView, defaultResID, maxWidth, context, leftSide));
            async.execute(0);
        }
    }

    /**
     * Appends "_0" to the server name. Example: "abc" gives local path imgDir + "abc_0.jpg", or on
     * a miss the URL download server + "abc_0.jpg".
     */
    public void loadServerImage(String viewName,View targetView,int defaultResID,int maxWidth,Context context){
        if(viewName == null || targetView == null)
            return ;
        String name = viewName + "_0";
        {
            String path = BaseUtil.imgDir +name + ".jpg";
            // Checked before any file lookup or download. A name like "../x" canonicalizes to a
            // path above imgDir, so the view just gets the default resource.
            if(!isInsideImgDir(path)){
                targetView.setBackgroundResource(defaultResID);
                return ;
            }
            if(FileUtil.fileExists(path)){
                Log.d("BitmapChatCache", "chating image load from local ");
                loadCachedImage(path, targetView, defaultResID, maxWidth,context);
            }else{
                // The download server prefix and the file name are joined with no separator added
                // between them.
                String pubAccountUrl = UserInfo.getInstance().getDownloadFileServer() + name + ".jpg";
                targetView.setBackgroundResource(defaultResID);
                BackgroundTask async = new BackgroundTask(context,new ServerImageTask(this,pubAccountUrl,name,
                        targetView,defaultResID,maxWidth,context));
                async.execute(0);
            }
        }
    }
    
    /**
     * Unlike loadPubAccountBubbleImage, this builds a bubble placeholder before the download. It
     * has the same layout-params and non-null context requirements as loadBubbleImage.
     */
    public void loadServerBubbleImage(String viewName,View targetView,int defaultResID,int maxWidth,Context context,
            boolean leftSide){
        if(viewName == null || targetView == null)
            return ;
        String name = viewName + "_0";
        {
            String path = BaseUtil.imgDir + name + ".jpg";
            if (!isInsideImgDir(path)) {
                targetView.setBackgroundResource(defaultResID);
                return ;
            }
            if (FileUtil.fileExists(path)) {
                Log.d("BitmapChatCache", "chating image load from local ");
                loadBubbleImage(path, targetView, defaultResID, maxWidth, context, leftSide);
            } else {
                String pubAccountUrl = UserInfo.getInstance().getDownloadFileServer() + name + ".jpg";
                Bitmap bubbleSrcBmp = BitmapFactory.decodeResource(context.getResources(), defaultResID);
                Bitmap bubbleBmp = Bitmap.createBitmap(targetView.getLayoutParams().width,
                        targetView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                if (leftSide) {
                    ImageUtils.drawNinePatchOnBitmap(context, R.drawable.bg_chatting_msg_left_n,
                            bubbleSrcBmp, bubbleBmp, 82);
                } else {
                    ImageUtils.drawNinePatchOnBitmap(context, MOAApp.getMOAContext().getMsgBgBitmap(),
                            bubbleSrcBmp, bubbleBmp, 82);
                }
                targetView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bubbleBmp));
                BackgroundTask async = new BackgroundTask(context, new ServerBubbleTask(this, pubAccountUrl,
                        name, targetView, defaultResID, maxWidth, context, leftSide));
                async.execute(0);
            }
        }
    }
    
    /**
     * Returns true only if path's canonical form lies under the image directory's canonical form.
     * Canonicalizing resolves ".." and symbolic links.
     */
    private static boolean isInsideImgDir(String path) {
        try {
            // Appending "_" and taking the parent yields imgDir itself when it ends with a
            // separator: "/s/img/" becomes "/s/img". Without a trailing separator, "/s/img"
            // becomes "/s/img_" and then its parent "/s".
            File base = new File(BaseUtil.imgDir + "_").getAbsoluteFile().getParentFile();
            if (base == null) {
                return false;
            }
            String basePath = base.getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // The trailing separator keeps "/s/img" from matching a sibling such as
            // "/s/img2/x.jpg".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            // Any failure to canonicalize is treated as outside the directory.
            return false;
        }
    }

    //loadFile
    private void loadFileImageAsync(int maxWidth, String filepath, View targetview,Context context){
        // A missing file is skipped silently, so no loader is created and the view keeps whatever
        // was set before.
        File towriteFile = new File(filepath);
        if(towriteFile.exists())
        {        
            FileBitmapLoader fil = new FileBitmapLoader(filepath,maxWidth,targetview);
            // The stopwatch brackets only the creation and execute call of the task, not the
            // decode's callback.
            Stopwatch s = new Stopwatch("BitmapCache");
            s.mark("bitmapcache load bitmap start");
            BackgroundTask bt = new BackgroundTask(context,fil);
            bt.execute(0);
            s.logElapsed("bitmapcache load bitmap end");
        }
    }
    /**
     * run decodes the image, and loadedCallback applies it. The context field acts as the mode
     * switch: null, from the three-argument constructor, means plain mode and drawableCache.
     * Non-null means bubble mode and bubbleDrawableCache.
     */
    class FileBitmapLoader implements ResultTask{
        String imagePath;
        int maxWidth;
        View targetView;
        Context context;
        boolean leftSide;
        /**
         * Tagging the view with the path here sets the token that loadedCallback compares against.
         */
        FileBitmapLoader(String path,int width, View targetview){
            targetView = targetview;
            targetView.setTag(R.id.tag_id, path);
            this.imagePath = path;
            this.maxWidth = width;
        }
        FileBitmapLoader(String path, int width, View targetview, Context context, boolean leftSide) {
            targetView = targetview;
            targetView.setTag(R.id.tag_id, path);
            this.imagePath = path;
            this.maxWidth = width;
            this.context = context;
            this.leftSide = leftSide;
        }
        @Override
        public Object run() {
            // Decodes the file scaled against maxWidth, then rotates the bitmap according to the
            // same file's EXIF orientation.
            return ImageUtils.rotateBitmapByExif(ImageUtils.decodeScaledBitmap(imagePath,maxWidth),imagePath);
        }

        @Override
        public void loadedCallback(Object data) {
            // A null result from the decode leaves the placeholder in place, and nothing is
            // cached.
            if(data != null){
                Log.d("BitmapChatCache", "chating image loaded bitmap from sdcard");
                // If a later call has tagged this view with another path, the result is dropped
                // and not cached, so only the newest request reaches the view.
                if(targetView.getTag(R.id.tag_id).toString().trim().equals(imagePath))
                {  
                    Bitmap b = (Bitmap)data;
                    BitmapDrawable d = new BitmapDrawable(b);
                    if(context != null){
                        // Resizing must come before createBitmap, which takes the bubble bitmap's
                        // size from the view's layout params.
                        ImageUtils.setViewSizeFromDrawableMin(targetView, d, maxWidth, 82);
                        Bitmap bubbleBmp = Bitmap.createBitmap(targetView.getLayoutParams().width,
                                targetView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                        if (leftSide) {
                            ImageUtils.drawNinePatchWithDrawable(context, R.drawable.bg_chatting_msg_left_n,
                                    d, bubbleBmp);
                        } else {
                            ImageUtils.drawNinePatchWithDrawable(context, MOAApp.getMOAContext().getMsgBgBitmap(),
                                    d, bubbleBmp);
                        }
                        BitmapDrawable bubbleDrawable = new BitmapDrawable(context.getResources(), bubbleBmp);
                        targetView.setBackgroundDrawable(bubbleDrawable);
                        // The composited bubble, not the raw decoded bitmap, is cached, so a later
                        // hit in loadBubbleImage can set it directly.
                        bubbleDrawableCache.put(imagePath, new SoftReference<Drawable>(bubbleDrawable));
                    }else{
                        ImageUtils.setViewSizeFromDrawable(targetView, d, maxWidth);
                        targetView.setBackgroundDrawable(d);
                        // Caches the drawable keyed by the same path loadCachedImage looks up.
                        drawableCache.put(imagePath, new SoftReference<Drawable>(d));
                    }
                    Log.d("BitmapChatCache", "chating image : " + imagePath);
                }   
            }
        }
    }
    
    /**
     * Same as loadFileImageAsync, but passes context and leftSide so the loader runs its bubble
     * branch.
     */
    private void loadFileBubbleImageAsync(int maxWidth, String filepath, View targetview,Context context,boolean leftSide){
        File towriteFile = new File(filepath);
        if(towriteFile.exists())
        {        
            FileBitmapLoader fil = new FileBitmapLoader(filepath, maxWidth, targetview,context,leftSide);
            Stopwatch s = new Stopwatch("BitmapCache");
            s.mark("bitmapcache load bitmap start");
            BackgroundTask bt = new BackgroundTask(context,fil);
            bt.execute(0);
            s.logElapsed("bitmapcache load bitmap end");
        }
    }
}
