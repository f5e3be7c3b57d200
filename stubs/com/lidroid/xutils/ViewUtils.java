package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Replacement for xUtils' (not served) view injection: sets the activity's @ContentView layout,
 * fills its @ViewInject fields and wires its @OnClick methods.
 */
public class ViewUtils {
	public static void inject(final Activity activity) {
		Class<?> type = activity.getClass();
		ContentView contentView = type.getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		for (Field field : type.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject != null) {
				try {
					field.setAccessible(true);
					field.set(activity, activity.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		for (final Method method : type.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View view = activity.findViewById(id);
				if (view != null) {
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								method.invoke(activity, v);
							} catch (Exception e) {
								throw new IllegalStateException(e);
							}
						}
					});
				}
			}
		}
	}
}
