package com.ixlanex.android;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game from the manifest's launcher intent, then hands it the link in -Dlink, if any. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		var game = IxlanexTest.launch(null);
		String link = System.getProperty("link");
		if (link != null) game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
