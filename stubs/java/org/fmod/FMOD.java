package org.fmod;

import android.content.Context;

/** Stand-in for FMOD's Java glue: the sound engine is not here. */
public class FMOD {
	public static void init(Context context) {
	}
	
	public static void close() {
	}
}
