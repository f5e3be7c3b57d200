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
		// The native int result is not passed back to the caller.
		applyPatchToOldApk(oldApk, newApk, patchPath);
	}
	
	private native static int applyPatchToOldApk(String oldApk, String newApk, String patchPath);
}
