package com.bradano.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shopapi.ShopServer;

/** Shared by the tests: the shop stand-in, waiting for answers, a logged-in member, screen helpers. */
public final class TestSupport {
	public static final String MEMBER = "test";
	public static final String PASSWORD = "123456";

	/**
	 * start() then reset(): every call begins from the seed data, even in the same run.
	 */
	public static ShopServer shop() {
		ShopServer server = ShopServer.start();
		server.reset();
		return server;
	}

	/** Runs the main looper until the condition holds (answers arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// A 10 s deadline with 20 ms pauses gives about 500 rounds. An exception from the
		// condition becomes an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// Answers from network threads are posted to the main looper; idle() runs them
				// here.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The pause gives the network threads time to answer.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Sends one op to the stand-in as the app does, returns the answer. */
	public static String op(String op, String... keyValues) {
		try {
			// keyValues come in key/value pairs. Only values are URL-encoded, so keys must already
			// be valid in a query.
			StringBuilder query = new StringBuilder("act=appApi&op=" + op);
			for (int i = 0; i < keyValues.length; i += 2) {
				query.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(HttpHelper.URL + "?" + query).openConnection();
			InputStream in = connection.getInputStream();
			// "\\A" makes the whole body one token; an empty body gives "".
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String answer = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return answer;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Logs the seed member in through the stand-in and keeps the session as the app does. */
	public static String login(Context context) {
		// Stores the login answer and the credentials the way the app does; the session is read
		// back from what was stored.
		UserHelper.getInstance(context).saveUser(op("login", "username", MEMBER, "password", PASSWORD));
		UserHelper.getInstance(context).putUser(MEMBER, PASSWORD);
		return UserHelper.getInstance(context).getSession();
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T layout(T activity) {
		View root = activity.getWindow().getDecorView();
		// Exactly 480x800 px, whatever the configured screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return activity;
	}

	/** Waits for the activity's next started intent. */
	public static Intent next(Activity activity) {
		// peek leaves the intent queued; getNextStartedActivity then takes it off.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The next started intent, without waiting; it must be for cls. */
	public static Intent next(Activity a, Class<?> cls) {
		// The intent must already have been started, since this does not wait.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks the view and returns the next toast (answers of the stand-in arrive later). */
	public static String toastAfterClick(View v) {
		// Clears earlier toasts so that an old one cannot satisfy the wait.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(View v) {
		// The view must be a TextView.
		return ((TextView) v).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	public static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	public static String type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
		return text;
	}
}
