/*
 * Native bridges that read native hashes and vectors through long handles, plus a debug log under
 * the tag CUtil that prints null as "null".
 */
package com.tormeZa;

import android.util.Log;

public class CUtil {

	public static class CHash {

		public static native void dump(long cHash);
		public static native String valueForKey(String key, long cHash) ;
	
	}
	
	public static class CVector {

		public static native long getObjectAtIndex(long vec,int index);
		public static native int getCount(long vec);
		 

	}
	
	public static void CLog(String message) {
		Log.d("CUtil", String.valueOf(message));
	}
	
	
}
