package org.libsdl.app;

import android.content.Context;

/** Stand-in for SDL's Java glue: it holds the context that SDLActivity hands on. */
public class SDL {
	private static Context context;
	
	public static void setContext(Context context) {
		SDL.context = context;
	}
	
	public static Context getContext() {
		return context;
	}
}
