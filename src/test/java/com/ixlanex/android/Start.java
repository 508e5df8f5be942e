package com.ixlanex.android;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game from the manifest's launcher intent, then hands it the link in -Dlink. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		String link = System.getProperty("link");
		IxlanexTest.launch(null).newIntent(new Intent(Intent.ACTION_VIEW,
				link != null ? Uri.parse(link) : null));
	}
}
