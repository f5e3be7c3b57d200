package com.talletia.moa;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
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

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the Application named in the manifest, then the launcher activity that the manifest
 * names, then each screen that the one before opens (up to -Dsteps, 3 by default). Prints what each screen shows: the
 * visible views with their ids and texts. With -Dclick=id,..., a screen that holds one of those views clicks it (id:N:
 * row N of the list of that id, counted from 0); a screen of tabs opens its current tab's screen inside it; with
 * -Dlogin and -Dpassword, the login screen logs in with them (the messenger's servers answer, see the README). Run it with
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MOAApp.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			System.out.println("The manifest names no launcher activity yet.");
			return;
		}
		int steps = Integer.getInteger("steps", 3);
		Activity parent = null;
		for (int i = 0; i < steps && intent != null; i++) {
			ComponentName component = intent.getComponent();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			if (parent != null) {
				shadowOf(controller.get()).setParent(parent);
			}
			Activity activity = controller.setup().get();
			// what the screen loads from its server shows within a second or two
			for (int wait = 0; wait < 100; wait++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			System.out.println("== Screen " + (i + 1) + ": " + type.getName());
			print(activity.getWindow().getDecorView(), "  ");
			for (String click : System.getProperty("click", "").split(",")) {
				String[] idRow = click.split(":");
				View view = click.isEmpty() ? null : activity.findViewById(activity.getResources().getIdentifier(idRow[0], "id", activity.getPackageName()));
				if (view instanceof AdapterView && idRow.length > 1) {
					int row = Integer.parseInt(idRow[1]);
					((AdapterView<?>) view).performItemClick(null, row, row);
					System.out.println("-> clicks row " + row + " of #" + idRow[0]);
				} else if (view != null) {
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
			// the tab host of a screen of tabs starts no screen under Robolectric: the current tab's screen is the next one
			parent = activity instanceof TabActivity ? activity : null;
			intent = parent == null ? null : shadowOf(shadowOf(((TabActivity) activity).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			// a screen may open the next one once its server answers
			for (int wait = 0; wait < 500 && intent == null; wait++) {
				intent = shadowOf(activity).getNextStartedActivity();
				if (intent == null) {
					Thread.sleep(20);
					ShadowLooper.idleMainLooper();
				}
			}
			if (intent != null && intent.getComponent() == null) {
				System.out.println("-> opens " + intent);
				intent = null;
			}
		}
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
