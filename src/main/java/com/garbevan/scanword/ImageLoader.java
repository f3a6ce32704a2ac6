package com.garbevan.scanword;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a loading image, fetches the picture off the main thread and shows it when it arrives.
 */
public class ImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, int loadingImageRes, ImageView imageView) {
		imageView.setImageResource(loadingImageRes);
		executor.execute(() -> {
			try (InputStream stream = new URL(url).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				if (bitmap != null) {
					handler.post(() -> imageView.setImageBitmap(bitmap));
				}
			} catch (IOException e) {
				// The loading image stays.
			}
		});
	}
}
