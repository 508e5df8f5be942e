package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Stand-in for SDL's activity: it hands itself to SDL and loads getLibraries(). */
public class SDLActivity extends Activity {
	protected static boolean mBrokenLibraries;
	
	protected String[] getLibraries() {
		// No library is loaded in this stub unless a subclass lists some; SDL's own activity names
		// its libraries here.
		return new String[0];
	}
	
	public static Context getContext() {
		return SDL.getContext();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDL.setContext(this);
		for (String library : getLibraries())
			try {
				System.loadLibrary(library);
			} catch (UnsatisfiedLinkError e) {
				// A load failure only sets the flag in this stub, while SDL's activity goes on to
				// report the error.
				mBrokenLibraries = true;
			}
	}
}
