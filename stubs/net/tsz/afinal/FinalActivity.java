// Stand-in for the Afinal library (net.tsz.afinal), written for this project.
package net.tsz.afinal;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

/** Activity that injects its @ViewInject fields after setContentView. */
public class FinalActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/** Sets each @ViewInject field of injectedSource found under sourceView; fields whose view is missing are left alone. */
	public static void initInjectedView(final Object injectedSource, View sourceView) {
		// Superclass fields are injected too, while Afinal reads only the declared fields of the
		// object's own class.
		for (Class<?> c = injectedSource.getClass(); isUserClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = sourceView.findViewById(inject.id());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(injectedSource, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				final String click = inject.click();
				if (click.length() > 0) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(injectedSource, click, new Class<?>[] { View.class }, v);
						}
					});
				}
				final String itemClick = inject.itemClick();
				if (itemClick.length() > 0 && view instanceof AdapterView) {
					((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							invoke(injectedSource, itemClick,
									new Class<?>[] { AdapterView.class, View.class, int.class, long.class },
									parent, v, position, id);
						}
					});
				}
			}
		}
	}

	/** Classes of the app itself: stops at FinalActivity and framework classes (Activity, Fragment, Object...). */
	private static boolean isUserClass(Class<?> c) {
		if (c == null || c == FinalActivity.class) {
			return false;
		}
		String name = c.getName();
		return !name.startsWith("android.") && !name.startsWith("java.");
	}

	private static void invoke(Object target, String name, Class<?>[] types, Object... args) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			Method method;
			try {
				method = c.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				method.setAccessible(true);
				method.invoke(target, args);
				return;
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("no method " + name + " in " + target.getClass().getName());
	}
}
