/*
 * Static helpers for the shop screens: timestamp formatting, the cart order parameter string, a
 * blocking image fetch, a blank-string test and an external storage check.
 */
package com.bradano.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.bradano.entity.Cart;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {

	/** 秒级时间戳转日期 */
	public static String getStringFromLong(long seconds) {
		// Date takes milliseconds, hence the factor 1000; 60 gives one minute past the epoch,
		// shown in the device time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/** 购物车下单参数: cart_id|数量,cart_id|数量 */
	public static String getArray(List<Cart> list) {
		StringBuilder builder = new StringBuilder();
		for (Cart cart : list) {
			// The comma goes only between entries: carts (5, qty 2) and (7, qty 1) give "5|2,7|1",
			// and an empty list gives an empty string.
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(cart.getCart_id()).append("|").append(cart.getGoods_num());
		}
		return builder.toString();
	}

	public static Bitmap getBitmap(String url) {
		try {
			// Opens a network connection on the calling thread, so it cannot run on the Android
			// main thread; any failure returns null.
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isEmpty(String s) {
		// Strings of only whitespace count as empty.
		return s == null || s.trim().equals("");
	}

	public static boolean sdCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
