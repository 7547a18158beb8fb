package com.garvetia.waterever.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Makes a blurred picture of what an activity shows, as a background for a window laid over it.
 */
public class BlurBackground {
	/**
	 * The picture is drawn at 1/SCALE of the window size, then box-blurred with RADIUS px.
	 */
	private static final int SCALE = 8;
	private static final int RADIUS = 4;

	/**
	 * Returns a downscaled, blurred copy of the activity's window; a 1x1 bitmap when the window
	 * has no size yet.
	 */
	public static Bitmap blur(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		int width = decor.getWidth() / SCALE;
		int height = decor.getHeight() / SCALE;
		if (width <= 0 || height <= 0) {
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(1f / SCALE, 1f / SCALE);
		decor.draw(canvas);

		int[] pixels = new int[width * height];
		int[] transposed = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		blurRows(pixels, transposed, width, height);
		blurRows(transposed, pixels, height, width);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Averages each pixel of each row of in (width w, height h) with its RADIUS neighbours on both
	 * sides, edges repeated, and writes the result transposed into out (width h, height w).
	 */
	private static void blurRows(int[] in, int[] out, int w, int h) {
		int div = RADIUS * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -RADIUS; i <= RADIUS; i++) {
				int c = in[row + Math.max(0, Math.min(w - 1, i))];
				a += c >>> 24;
				r += (c >> 16) & 0xFF;
				g += (c >> 8) & 0xFF;
				b += c & 0xFF;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				int leaving = in[row + Math.max(0, x - RADIUS)];
				int entering = in[row + Math.min(w - 1, x + RADIUS + 1)];
				a += (entering >>> 24) - (leaving >>> 24);
				r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
				g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
				b += (entering & 0xFF) - (leaving & 0xFF);
			}
		}
	}
}
