/*
 * Application subclass that does its setup only in the main app process. It loads the font config,
 * registers itself for session start and stop and for user-state changes, and initializes the
 * ApplicationDelegate singleton with an empty options map before uploading crash logs. It then
 * tears down or initializes the four model singletons, depending on whether the delegate reports a
 * logged-out user. It keeps a name-to-object map that getSystemService consults before the
 * platform service. onTerminate clears that map, destroys the delegate and removes the session
 * listeners set in onCreate.
 */
package com.belrazo.binder;

import android.app.Activity;

import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.board.MeetListViewModel;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BinderApplication extends android.app.Application implements
        ActivityUtils.OnSessionStartedListener,
        ActivityUtils.OnSessionStoppedListener,
	ApplicationDelegate.UserStateListener {

    private Activity currentActivity;
    private Map<String, Object> systemServices;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in every process, before the process check, so getSystemService answers from the
        // map even in secondary processes.
        this.systemServices = new HashMap<String, Object>();

        // Secondary processes stop here: no fonts, listeners, delegate or models are set up.
        if(!UiUtils.isRemoteProcess(this)) {
            ui.typeface.FontConfig.initialize("fonts/ProximaNova-Reg.otf");

            ActivityUtils.setOnSessionStartedListener(this);
            ActivityUtils.setOnSessionStoppedListener(this);

            HashMap<String, String> options = new HashMap<String, String>();

            ApplicationDelegate.getInstance().initialize(this, options);
            ApplicationDelegate.getInstance().uploadCrashLogs();
            ApplicationDelegate.getInstance().setUserStateListener(this);

            // A logged-out user gets the model singletons cleaned up or released through
            // setupPushServices; a known user gets them initialized.
            if(ApplicationDelegate.isLoggedOut()){
                setupPushServices();
            }else{
                setupDefaultServices();
            }

		}
	}

    public synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        this.systemServices.clear();
        ApplicationDelegate.getInstance().destroy();

        // Clears the two session listeners registered in onCreate.
        ActivityUtils.setOnSessionStartedListener(null);
        ActivityUtils.setOnSessionStoppedListener(null);
    }

    @Override
	public Object getSystemService(String name) {
		// Falls back to the platform service when no override is present, including before the
		// map is created in onCreate.
		return this.systemServices != null && this.systemServices.containsKey(name) ? this.systemServices.get(name) : super.getSystemService(name);
	}

    private void setupDefaultServices() {
        UserContactModel.getInstance().initialize();

        UserProfileModel.getInstance().initialize();

        LibraryManager.getInstance().init();

        MeetListViewModel.getInstance().initialize();
    }

    private void setupPushServices() {
        UserContactModel.getInstance().cleanup();
        UserProfileModel.getInstance().cleanup();
        LibraryManager.getInstance().release();
        MeetListViewModel.getInstance().cleanup();
    }
}
