package cn.lorlalio.patchdroid;

import java.io.IOException;

public class PatchClient {
	
	public static void loadLibrary()
	{
		// Must run before applyPatch, or the native method has no implementation to call.
		System.loadLibrary("PatchDroid");
	}
	
	public static void applyPatch(String oldApk, String newApk, String patchPath)throws IOException
	{
		// A non-zero native int result is reported to the caller as an IOException.
		int result = applyPatchToOldApk(oldApk, newApk, patchPath);
		if (result != 0) {
			throw new IOException("applyPatchToOldApk failed with code " + result);
		}
	}
	
	private native static int applyPatchToOldApk(String oldApk, String newApk, String patchPath);
}
