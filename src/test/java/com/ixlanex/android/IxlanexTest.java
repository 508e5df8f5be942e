/*
 * Runs IxlanexActivity under Robolectric and checks what it does with the display, with links,
 * with sharing and with the licence check, seeing the engine's side only as messages logged under
 * the tag moai. Every test starts the activity through launch, so a manifest that stops routing
 * the launcher or link intent to the activity fails them all. The licence tests bind a licensing
 * service in the shadow application, call IxlanexStore.checkLicence, then move the main looper's
 * clock forward to reach or pass the timeout before reading the messages.
 */
package com.ixlanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.android.vending.licensing.RefusingLicensingService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IxlanexTest {
	/**
	 * The action the licensing bind intent carries; refusedLicenceBindIsUnavailable declares it
	 * unbindable so the bind is refused.
	 */
	private static final String LICENSING = "com.android.vending.licensing.ILicensingService";
	
	/** Starts the activity as Android does: from the manifest's launcher intent, or a link's. */
	static ActivityController<IxlanexActivity> launch(Uri link) {
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		Intent intent = link != null ? new Intent(Intent.ACTION_VIEW, link) :
				packages.getLaunchIntentForPackage("com.ixlanex.android");
		// Fails here, before any lifecycle runs, if the intent resolves to another activity.
		assertEquals(IxlanexActivity.class.getName(), intent.resolveActivity(packages).getClassName());
		return Robolectric.buildActivity(IxlanexActivity.class, intent).setup();
	}
	
	/** The calls that reached the engine stand-in, in order. */
	private static List<String> engine() {
		return ShadowLog.getLogsForTag("moai").stream().map(log -> log.msg).toList();
	}
	
	@Test
	public void startsWithScaledDpiAndCutout() {
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setYdpi(400);
		display.setRealWidth(1080);
		display.setRealHeight(2400);
		ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(
				ShadowDisplay.getDefaultDisplay().getMode().getModeId(), 1440, 3200, 60));
		IxlanexActivity activity = launch(null).get();
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
				activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
		// The expected 300 is the ydpi of 400 scaled by the real width over the mode width, 400 ×
		// 1080 / 1440.
		assertEquals(300, IxlanexActivity.windowDpi);
		assertEquals(List.of(), engine());
		DisplayCutout cutout = new DisplayCutout(Insets.of(40, 0, 90, 0), null, null, null, null);
		activity.getWindow().getDecorView().dispatchApplyWindowInsets(
				new WindowInsets.Builder().setDisplayCutout(cutout).build());
		// Of the cutout insets, left 40 and right 90, the larger one is expected.
		assertEquals(90, IxlanexActivity.cutoutPixels);
	}
	
	@Test
	public void handsEachLinkToTheEngineOnce() {
		ActivityController<IxlanexActivity> controller = launch(Uri.parse("ixlanex://level/1"));
		// The link is expected to be cleared from the intent once handed on; the list below then
		// shows level 1 reaching the engine one time.
		assertNull(controller.get().getIntent().getData());
		// Delivers the second link to the running activity rather than starting a new one.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ixlanex://level/2")));
		assertEquals(List.of("nativeOpenUrl ixlanex://level/1", "nativeOpenUrl ixlanex://level/2"),
				engine());
	}
	
	@Test
	public void sharesTextThroughAChooser() {
		IxlanexActivity activity = launch(null).get();
		// Non-ASCII text checks that the UTF-8 bytes are decoded back to the same string.
		String text = "Gr\u00fc\u00dfe \u2713";
		assertTrue(IxlanexActivity.shareText(text.getBytes(StandardCharsets.UTF_8)));
		// Lets anything posted to the main looper run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}
	
	/** Asks for the licence from the given store, else from one that answers with the code (none if
	 * negative), and lets the time pass. */
	private static List<String> checkLicence(ILicensingService.Stub store, int code, long millis) {
		launch(null);
		shadowOf(RuntimeEnvironment.getApplication())
				.setComponentNameAndServiceForBindServiceForIntent(
				new Intent(LICENSING).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Licensing"), store != null ? store :
				new ILicensingService.Stub() {
					@Override
					public void checkLicense(long nonce, String packageName,
							ILicenseResultListener listener) throws RemoteException {
						// A negative code never answers, which models a store that stays silent.
						if (code >= 0) listener.verifyLicense(code, "data", "signature");
					}
				});
		// The 7 comes back first in each onLicence message and the 42 reaches the store as the
		// nonce, as in 1|42|com.ixlanex.android.
		IxlanexStore.checkLicence(7, 42);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return engine();
	}
	
	@Test
	public void refusingStoreAnswersOnceWithItsSignedData() {
		// The message carries the store's data and signature with a null error; after 20000 ms
		// there is still only this one message, so no timeout follows an answer.
		assertEquals(List.of("onLicence 7 1|42|com.ixlanex.android unsigned null"),
				checkLicence(new RefusingLicensingService(), 0, 20000));
	}
	
	@Test
	public void licenceReplyWithAnUnknownCodeIsAnError() {
		// No time passes, so the reply itself, not a timeout, yields the error for the unknown
		// code 3.
		assertEquals(List.of("onLicence 7 null null licence response 3"), checkLicence(null, 3, 0));
	}
	
	@Test
	public void refusedLicenceBindIsUnavailable() {
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(LICENSING);
		// With 20000 ms passed and one message, the refused bind is reported once and no timeout
		// follows.
		assertEquals(List.of("onLicence 7 null null licence service unavailable"),
				checkLicence(null, -1, 20000));
	}
	
	@Test
	public void silentStoreTimesOutOnceAfter14Seconds() {
		// Nothing has reached the engine one millisecond before 14 seconds; the next millisecond
		// brings the timeout.
		assertEquals(List.of(), checkLicence(null, -1, 13999));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(List.of("onLicence 7 null null licence service timed out"), engine());
	}
}
