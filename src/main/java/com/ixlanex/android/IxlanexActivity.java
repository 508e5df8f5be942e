/*
 * Hosts the game on top of SDLActivity, loading the fmod and moai native libraries and starting
 * FMOD before SDL's own setup. While creating the window it derives a window DPI, and it records
 * the display cutout width from later inset passes into static volatile fields. Links from VIEW
 * intents, both at launch and on later intents, are handed to native code once its libraries are
 * loaded. Native code can also ask for plain text to be shared. Destroying the activity closes
 * FMOD and ends the process.
 */
package com.ixlanex.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;

import org.fmod.FMOD;
import org.libsdl.app.SDLActivity;

public class IxlanexActivity extends SDLActivity {
	public static volatile int cutoutPixels;
	public static volatile int windowDpi;
	
	/**
	 * Clearing the data makes the link single-use, so reading the same intent again yields null
	 * instead of reopening it.
	 */
	private static Uri takeLink(Intent intent) {
		if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) return null;
		Uri uri = intent.getData();
		intent.setData(null);
		return uri;
	}
	
	private static void openLink(Uri uri) {
		// Skipped when SDL's mBrokenLibraries flag is set, since the native method would then be
		// unavailable.
		if (uri != null && !mBrokenLibraries) nativeOpenUrl(uri.toString());
	}
	
	private static native void nativeOpenUrl(String url);
	
	/**
	 * Returns false only when there is no activity; true means the chooser was posted to the UI
	 * thread, not that anything was shared.
	 */
	public static boolean shareText(byte[] charBytes) {
		final Activity context = (Activity)getContext();
		if (context == null) return false;
		final String text = new String(charBytes, StandardCharsets.UTF_8);
		context.runOnUiThread(() -> {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			context.startActivity(Intent.createChooser(intent, null));
		});
		return true;
	}
	
	@Override
	protected String[] getLibraries() {
		return new String[] { "fmod", "moai" };
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FMOD.init(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			getWindow().getAttributes().layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		Display.Mode mode = display.getMode();
		for (Display.Mode candidate : display.getSupportedModes())
			if (candidate.getModeId() == mode.getModeId()) mode = candidate;
		// For example, a 1440x3120 panel showing a 1080x2340 window at ydpi 560 gives 560 * 1080 /
		// 1440 = 420.
		int displayShort = Math.min(mode.getPhysicalWidth(), mode.getPhysicalHeight());
		int windowShort = Math.min(metrics.widthPixels, metrics.heightPixels);
		// Scale the vertical DPI by how the window's short side compares to the physical one
		windowDpi = displayShort > 0 ? Math.round(metrics.ydpi * windowShort / displayShort) : 0;
		// The link is taken before super.onCreate but opened after it, because SDL's onCreate
		// loads the native libraries and sets mBrokenLibraries.
		Uri link = takeLink(getIntent());
		super.onCreate(savedInstanceState);
		openLink(link);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			getWindow().getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
				DisplayCutout cutout = insets.getDisplayCutout();
				// The larger side inset covers a cutout on either edge; the value is 0 when there
				// is no cutout.
				cutoutPixels = cutout == null ? 0 :
						Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
				return view.onApplyWindowInsets(insets);
			});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openLink(takeLink(intent));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FMOD.close();
		// Ending the process makes a later launch start with freshly loaded native libraries and
		// state.
		System.exit(0);
	}
}
