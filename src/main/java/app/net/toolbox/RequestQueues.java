/*
 * Creates and starts a RequestQueue with a file cache and a network transport.
 * createQueueWithConfig either wraps the given config or picks a default transport by platform
 * level. It then hands the transport to createQueue, which builds the cache and starts the queue
 * before returning it.
 */
package app.net.toolbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import app.net.core.BitmapRotator;
import app.net.core.RequestQueue;

import java.io.File;

public class RequestQueues {
	public static RequestQueue newRequestQueue(Context context) {
		return createQueueWithConfig(context, null);
	}

	private static RequestQueue createQueue(Context context, BitmapRotator cacheSupplier) {
		// Only the application context is captured by the directory supplier, not the context the
		// caller passed in.
		final Context appContext = context.getApplicationContext();
		// The cache directory is resolved lazily on first get and then reused. It is the "volley"
		// subdirectory of the application's cache directory.
		BitmapCropper.FilesListingView filesListingView = new BitmapCropper.FilesListingView() {
			private File cacheDir = null;

			@Override
			public File get() {
				if (cacheDir == null)
					cacheDir = new File(appContext.getCacheDir(), "volley");
				return cacheDir;
			}
		};
		RequestQueue queue = new RequestQueue(new BitmapCropper(filesListingView), cacheSupplier);
		// The queue is started here, so callers receive a queue that is already running.
		queue.start();

		return queue;
	}

	public static RequestQueue createQueueWithConfig(Context context, SpinnerItem networkConfig) {
		StackNetwork transportSupplier;
		if (networkConfig == null) {
			// With no config, API level 9 and up uses a BitmapResizer transport, and older levels
			// use an AndroidHttpClient.
			if (Build.VERSION.SDK_INT >= 9) {
				transportSupplier = new StackNetwork(new BitmapResizer());
			} else {
				// The user agent defaults to "volley/0" and becomes "packageName/versionCode" when
				// the package lookup succeeds. A failed lookup silently keeps the default.
				String userAgent = "volley/0";
				try {
					String packageName = context.getPackageName();
					PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
					userAgent = packageName + "/" + info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}

				transportSupplier = new StackNetwork(new BitmapUtils(AndroidHttpClient.newInstance(userAgent)));
			}
		} else {
			transportSupplier = new StackNetwork(networkConfig);
		}

		return createQueue(context, transportSupplier);
	}

}
