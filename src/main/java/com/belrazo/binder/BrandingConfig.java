/*
 * Answers feature-visibility questions from branding config values read through UserProfileModel.
 * Each boolean toggle reads an integer key that defaults to 1, so a feature stays on unless the
 * config sets it to 0. getAddPageOptionMask turns a JSON config into a bit mask of add-page
 * options. The watermark methods ask the profile store and fall back to defaults when there is
 * none. Callers share one lazily created instance.
 */
package com.belrazo.binder;

import android.text.TextUtils;
import android.util.Log;

import com.belrazo.binder.board.UserCounterBase;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An helper class to manage the branding config
 */
public class BrandingConfig {

    private static BrandingConfig instance;

    /**
     * The second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static BrandingConfig getInstance() {
        if(instance == null) {
            synchronized (BrandingConfig.class) {
                if(instance == null) {
                    instance = new BrandingConfig();
                }
            }
        }

        return instance;
    }

    public boolean showAppReview() {
        return UserProfileModel.getConfigInt("Show_App_Review", 1) != 0;
    }

    public boolean showSendFeedback() {
		return UserProfileModel.getConfigInt("Show_Send_Feedback", 1) != 0;
    }

	/**
	 * Returns true without reading any config.
	 */
	public boolean isDefaultEnabled() {
		return true;
	}


	public boolean showBinderEmailAddress() {
		return UserProfileModel.getConfigInt("Show_Binder_Email_Address", 1) != 0;
	}

	public boolean showMeetNow() {
		return UserProfileModel.getConfigInt("Show_Meet_Now", 1) != 0;
	}

    public boolean showScheduleMeet() {
        return UserProfileModel.getConfigInt("Show_Schedule_Meet", 1) != 0;
    }

	public boolean startMeetFromBinder() {
		return UserProfileModel.getConfigInt("Start_Meet_From_Binder", 1) != 0;
	}

	public boolean showTodo() {
		return UserProfileModel.getConfigInt("Show_Todo", 1) != 0;
	}

	public boolean showNewBinder() {
		return UserProfileModel.getConfigInt("Show_New_Binder", 1) != 0;
	}

	/** Whether pages may be copied to other binders (on unless the org's config turns it off). */
	public boolean isPageCopyEnabled() {
		return UserProfileModel.getConfigInt("Enable_Page_Copy", 1) != 0;
	}

	/** Whether pages may be shared out of the app (on unless the org's config turns it off). */
	public boolean isPageShareEnabled() {
		return UserProfileModel.getConfigInt("Enable_Page_Share", 1) != 0;
	}

	public boolean showAddFile() {
		return UserProfileModel.getConfigInt("Show_Add_File", 1) != 0;
	}

	/**
	 * bitwise control for add file option
	 *
	 */
	public int getAddPageOptionMask() {
		// All 16 low bits set means every option is allowed; each JSON key set to 0 clears its
		// bit.
		int accExt = 65535;
		if(UserProfileModel.isBrandingEnabled()) {
			String json = UserProfileModel.getConfigValue("JSON_Android_Add_File_Options", null);
			Logger.logDebug("branding", "getAddPageOptionMask(), json = " + json);
			if(!TextUtils.isEmpty(json)) {
				try {
					JSONObject obj = new JSONObject(json);
					if(obj.has("plusNewPage")) {
						// plusNewPage resets the whole mask rather than clearing one bit: 0 gives
						// 65534 (bit 0 off), anything else 65535. It is read first so it cannot
						// undo the keys below.
						accExt = obj.getInt("plusNewPage") == 0? 65534 : 65535;
					}
					// Bits: 0 new page, 1 gallery, 2 camera, 3 web clip, 4 desktop remote, 5
					// binder page, 8 to 12 box, dropbox, evernote, google drive, webdav. For
					// {"plusCamera":0,"plusBox":0}: 65535 to 65531 to 65275, then bit 4 is cleared
					// at return, giving 65259.
					if(obj.has("plusBinderPage")) {
						accExt = obj.getInt("plusBinderPage") == 0? accExt &~ (1 << 5) : accExt ;
					}
					if(obj.has("plusDesktopRemote")) {
						accExt = obj.getInt("plusDesktopRemote") == 0? accExt &~ (1 << 4) : accExt ;
					}
					if(obj.has("plusGallery")) {
						accExt = obj.getInt("plusGallery") == 0? accExt &~ (1 << 1) : accExt ;
					}
					if(obj.has("plusCamera")) {
						accExt = obj.getInt("plusCamera") == 0? accExt &~ (1 << 2) : accExt ;
					}
					if(obj.has("plusWebClip")) {
						accExt = obj.getInt("plusWebClip") == 0? accExt &~ (1 << 3) : accExt ;
					}
					if(obj.has("plusBox")) {
						accExt = obj.getInt("plusBox") == 0? accExt &~ (1 << 8) : accExt ;
					}
					if(obj.has("plusDropbox")) {
						accExt = obj.getInt("plusDropbox") == 0? accExt &~ (1 << 9) : accExt ;
					}
					if(obj.has("plusEvernote")) {
						accExt = obj.getInt("plusEvernote") == 0? accExt &~ (1 << 10) : accExt ;
					}
					if(obj.has("plusGoogleDrive")) {
						accExt = obj.getInt("plusGoogleDrive") == 0? accExt &~ (1 << 11) : accExt ;
					}
					if(obj.has("plusWebDAV")) {
						accExt = obj.getInt("plusWebDAV") == 0? accExt &~ (1 << 12) : accExt ;
					}
				}catch (JSONException e) {e.printStackTrace();}
			}
		}
		return accExt &~ (1 << 4); // the desktop remote option is always hidden
	}

	/**
	 * True when there is no profile store; otherwise the store decides.
	 */
	public boolean hasClipWatermark() {
		boolean result = true;
        UserCounterBase  userStore = UserProfileModel.getInstance().getProfileStore();
        if (null != userStore) {
            result = userStore.shouldShowNoteWatermark();
            Log.d("Branding", "hasClipWatermark(), value:" + result);
        }
        return result;
	}

	/**
	 * Any non-empty value counts; the value itself is only logged.
	 */
	public boolean hasClipWatermarkImage() {
		String value = UserProfileModel.getConfigValue("Note_Watermark_Image", null);
		Log.d("Branding", "hasClipWatermarkImage(), value:" + value);
		return !TextUtils.isEmpty(value);
	}

	/**
	 * Null when there is no profile store.
	 */
	public String getClipWatermarkImagePath() {
        String result = null;
        UserCounterBase  userStore = UserProfileModel.getInstance().getProfileStore();
        if (null != userStore) {
            result = userStore.getNoteWatermarkUrl();
            Log.d("Branding", "getClipWatermarkImagePath(), path:" + result);
        }
        return result;
	}

}
