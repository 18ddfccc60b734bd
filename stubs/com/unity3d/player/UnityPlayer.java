/*
 * Stand-in for Unity's UnityPlayer, not Unity itself: it holds the game's activity and logs,
 * under the tag "Unity", each message that would reach a GameObject.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	/**
	 * In Unity this method is native and hands the message to the engine for the GameObject; this
	 * stub only writes a log line.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
