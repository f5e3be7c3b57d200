package com.talletia.moa;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.moa.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the Application named in the manifest, then the launcher activity that the manifest
 * names, then each screen that the one before opens, or the current tab of a screen of tabs (up to -Dsteps, 3 by
 * default). Prints what each screen shows: the visible views with their ids and texts. With -Dclick=id,..., a screen that
 * holds one of those views clicks it (a name that is no id clicks the row of a list that shows that text); with
 * -Dtype=id=text, a screen that holds that field types the text into it first; with -Dlogin and -Dpassword, the login
 * screen logs in with them (the messenger's servers answer, see the README). The services that a screen starts run, as
 * on a phone, which is on Wi-Fi with background data on. Run it with
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MOAApp.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		// the phone is on Wi-Fi with background data on (Robolectric's reports EDGE with background data off)
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setBackgroundDataSetting(true);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			System.out.println("The manifest names no launcher activity yet.");
			return;
		}
		int steps = Integer.getInteger("steps", 3);
		Activity host = null;
		for (int i = 0; i < steps && intent != null; i++) {
			ComponentName component = intent.getComponent();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			if (host != null) {
				shadowOf(controller.get()).setParent(host);
			}
			Activity activity = controller.setup().get();
			// what the screen loads from its server shows within a second or two
			for (int wait = 0; wait < 100; wait++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			System.out.println("== Screen " + (i + 1) + ": " + type.getName());
			print(activity.getWindow().getDecorView(), "  ");
			String[] typed = System.getProperty("type", "").split("=", 2);
			View field = typed.length < 2 ? null : activity.findViewById(activity.getResources().getIdentifier(typed[0], "id", activity.getPackageName()));
			if (field instanceof EditText) {
				((EditText) field).setText(typed[1]);
				System.out.println("-> types \"" + typed[1] + "\" into #" + typed[0]);
			}
			for (String click : System.getProperty("click", "").split(",")) {
				int id = click.isEmpty() ? 0 : activity.getResources().getIdentifier(click, "id", activity.getPackageName());
				View view = id == 0 ? null : activity.findViewById(id);
				// a list loads its rows in the background: wait a little for the row
				for (int wait = 0; id == 0 && !click.isEmpty() && wait < 100; wait++) {
					ShadowLooper.idleMainLooper();
					if (clickRow(activity.getWindow().getDecorView(), click)) {
						System.out.println("-> clicks the row \"" + click + "\"");
						break;
					}
					Thread.sleep(20);
				}
				if (view != null) {
					view.performClick();
					System.out.println("-> clicks #" + click);
				}
			}
			String login = System.getProperty("login");
			if (login != null && activity instanceof LoginActivity) {
				((EditText) activity.findViewById(R.id.et_input_id)).setText(login);
				((EditText) activity.findViewById(R.id.et_input_pwd)).setText(System.getProperty("password", ""));
				activity.findViewById(R.id.btn_login).performClick();
				System.out.println("-> logs in as " + login);
			}
			// a screen may open the next one once its server answers
			intent = null;
			host = null;
			if (activity instanceof TabActivity) {
				// Robolectric runs no tab host: the current tab's screen comes next, hosted by this one
				intent = shadowOf(shadowOf(((TabActivity) activity).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
				host = activity;
			}
			for (int wait = 0; wait < 500 && intent == null; wait++) {
				intent = shadowOf(activity).getNextStartedActivity();
				if (intent == null) {
					Thread.sleep(20);
					ShadowLooper.idleMainLooper();
				}
			}
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
				if (started.getComponent() != null) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
					Robolectric.buildService(service, started).create().startCommand(0, 1);
					System.out.println("-> starts " + service.getName());
				}
			}
			if (intent != null && intent.getComponent() == null) {
				System.out.println("-> opens " + intent);
				intent = null;
			}
		}
	}

	/** Clicks the row of a visible list that shows this text. */
	private static boolean clickRow(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (shows(row, text)) {
					list.performItemClick(row, i, list.getItemIdAtPosition(i));
					return true;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickRow(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().contains(text);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				id = "#" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				id = "#" + view.getId();
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			// a list prints all its rows (as its adapter makes them), not only those that fit on the screen
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "  row " + i + ":");
				print(list.getAdapter().getView(i, null, list), indent + "    ");
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
