/*
 * Checks the app's licence asynchronously through the licensing service and reports the outcome to
 * native code. checkLicence binds the service with a Request, which acts as both the connection
 * and the result listener. It also posts a 14-second timeout on the main looper. A service result,
 * a bind refusal, a disconnect, a dead binding and the timeout all lead to answer. That method
 * lets only the first outcome through, cancels the timeout, unbinds, and passes the caller's
 * serial back so native code can match the reply to its request.
 */
package com.ixlanex.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.libsdl.app.SDL;

public class IxlanexStore {
	private static final long TIMEOUT_MILLIS = 14000;
	
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public static void checkLicence(int serial, long nonce) {
		final Context context = SDL.getContext();
		Request request = new Request(context, serial, nonce);
		Intent intent = new Intent("com.android.vending.licensing.ILicensingService")
				.setPackage("com.android.vending");
		// Posted before binding, so even a bind that never connects is answered within the
		// timeout.
		mainHandler.postDelayed(request.timeout, TIMEOUT_MILLIS);
		try {
			if (!context.bindService(intent, request, Context.BIND_AUTO_CREATE))
				request.answer(null, null, "licence service unavailable");
		} catch (SecurityException e) {
			request.answer(null, null, "licence service refused: " + e.getMessage());
		}
	}
	
	private static final class Request extends ILicenseResultListener.Stub implements
			ServiceConnection {
		private final Context context;
		private final int serial;
		private final long nonce;
		private final AtomicBoolean answered = new AtomicBoolean();
		
		final Runnable timeout = () -> answer(null, null, "licence service timed out");
		
		Request(Context context, int serial, long nonce) {
			this.context = context;
			this.serial = serial;
			this.nonce = nonce;
		}
		
		void answer(String signedData, String signature, String error) {
			// The first outcome wins; for example, a disconnect arriving after the result has been
			// delivered is ignored.
			if (!answered.compareAndSet(false, true)) return;
			mainHandler.removeCallbacks(timeout);
			try {
				// Unbinding fails with IllegalArgumentException when bindService returned false,
				// which is why that exception is swallowed.
				context.unbindService(this);
			} catch (IllegalArgumentException ignored) {
			}
			onLicence(serial, signedData, signature, error);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// Passing this as the listener routes the service's reply to verifyLicense.
				ILicensingService.Stub.asInterface(service).checkLicense(nonce,
						context.getPackageName(), this);
			} catch (Exception e) {
				answer(null, null, "licence check failed: " + e);
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			answer(null, null, "licence service disconnected");
		}
		
		@Override
		public void onBindingDied(ComponentName name) {
			answer(null, null, "licence service died");
		}
		
		@Override
		public void onNullBinding(ComponentName name) {
			answer(null, null, "licence service refused the binding");
		}
		
		@Override
		public void verifyLicense(int responseCode, String signedData, String signature) {
			// Only response codes 0 to 2 with both data and signature present count as a result;
			// anything else becomes an error that carries the code.
			if (responseCode < 0 || responseCode > 2 || signedData == null || signature == null) {
				answer(null, null, "licence response " + responseCode);
				return;
			}
			answer(signedData, signature, null);
		}
	}
	
	/**
	 * Receives either signed data plus signature with a null error, or two nulls plus an error
	 * message.
	 */
	private static native void onLicence(int serial, String signedData, String signature,
	                                     String error);
}
