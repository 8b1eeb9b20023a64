/*
 * Resets the shop server, launches MainActivity and waits until the home news grid has child
 * views. It then walks the visible view tree in screen order, collecting texts and item counts of
 * lists and grids, and prints them. The window is drawn at the 360x640dp configuration into
 * target/start.png. Finally the test checks that the five tab labels appear, along with every
 * goods name in the news of the getIndex answer.
 */
package com.bradano.bike;

import static com.bradano.bike.TestSupport.op;
import static com.bradano.bike.TestSupport.shop;
import static com.bradano.bike.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the shop stand-in, then the app's launcher screen with the home data; prints it and writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Resets the data, so the home screen and the later getIndex request see the same news.
		shop();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for children rather than just an adapter, because walk reads texts only from views
		// already laid out.
		waitFor(() -> {
			GridView news = activity.findViewById(R.id.home_news_gridview);
			return news != null && news.getChildCount() > 0;
		});
		View root = activity.getWindow().getDecorView();
		List<String> shown = new ArrayList<String>();
		walk(root, shown);
		System.out.println("The home screen shows:");
		for (String line : shown) {
			System.out.println("  " + line);
		}

		// NATIVE graphics mode makes draw produce real pixels, at the size setup laid the window
		// out to.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// Creates target if it does not exist yet, so the file can be opened.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the window: " + png.getAbsolutePath());

		for (String tab : new String[] { "首页", "分类", "服务店", "我的", "购物车" }) {
			assertTrue(tab, shown.contains(tab));
		}
		// The expected names come straight from the server's getIndex answer, so the check follows
		// whatever data reset() restored.
		for (JsonElement goods : new JsonParser().parse(op("getIndex")).getAsJsonObject().getAsJsonArray("news")) {
			String name = goods.getAsJsonObject().get("goods_name").getAsString();
			assertTrue(name, shown.contains(name));
		}
	}

	/** Texts of the shown TextViews and the item counts of lists and grids, in screen order. */
	static void walk(View view, List<String> shown) {
		// A hidden view is skipped with its whole subtree, so texts inside a GONE container are
		// not collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			shown.add(((TextView) view).getText().toString());
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			// Names the view by its id's resource entry name, e.g. "[GridView home_news_gridview:
			// 4 items]".
			shown.add("[" + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId())
					+ ": " + ((AdapterView<?>) view).getCount() + " items]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				walk(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
