package com.bradano.bike;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bradano.http.UserHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import shopapi.ShopServer;

/** Shared by the job tests: the shop stand-in, waiting for answers, a logged-in member. */
public final class TestSupport {
	public static final String MEMBER = "test";
	public static final String PASSWORD = "123456";

	public static ShopServer shop() {
		ShopServer server = ShopServer.start();
		server.reset();
		return server;
	}

	/** Runs the main looper until the condition holds (answers arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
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
			StringBuilder query = new StringBuilder("act=appApi&op=" + op);
			for (int i = 0; i < keyValues.length; i += 2) {
				query.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL("http://www.shop-api.example/index.php?" + query).openConnection();
			InputStream in = connection.getInputStream();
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
		UserHelper.getInstance(context).saveUser(op("login", "username", MEMBER, "password", PASSWORD));
		UserHelper.getInstance(context).putUser(MEMBER, PASSWORD);
		return UserHelper.getInstance(context).getSession();
	}
}
