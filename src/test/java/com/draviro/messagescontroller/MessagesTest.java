/*
 * Drives the dialogs of AndroidMessagesController under Robolectric and checks which reports reach
 * Unity, reading them back from the log that the UnityPlayer stub writes under the Unity tag. Each
 * test starts with a fresh stub activity and an Init that names Menu.OnPressed. The helpers show a
 * two-button dialog, press a view and then idle the main looper so that posted work runs, and find
 * the views of the three-button layout by resource name. The tests fix the codes: positive gives 1
 * and negative gives 0, neutral gives 2, and a replaced AlertDialog that is cancelled also gives
 * 0.
 */
package com.draviro.messagescontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest
{
	@Before
	public void start()
	{
		// The dialog of an earlier test must not be replaced in this one.
		AndroidMessagesController.previousDialogInstance = null;
		// Setting up the activity makes it UnityPlayer.currentActivity, which view() reads to
		// reach the resources.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		AndroidMessagesController.Init("Menu", "OnPressed");
	}

	private static List<String> reachedUnity()
	{
		List<String> messages = new ArrayList<String>();
		// Reading by tag picks out only the lines that UnityPlayer.UnitySendMessage logged, in the
		// order they were sent.
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	private static AlertDialog showTwoButtons()
	{
		AndroidMessagesController.ShowMessage("Quit?", "Leave the game?", "No", "Yes", "");
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	private static void press(View button)
	{
		button.performClick();
		// Idling runs anything the click posted to the main looper before the caller checks the
		// log or the dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView view(String name)
	{
		Activity activity = UnityPlayer.currentActivity;
		// The three-button dialog is a custom layout, so its views have no AlertDialog getters and
		// are found by id name; getIdentifier gives 0 for a name that does not exist.
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void twoButtonsReportOkAndCancelAndLeaveOutAnEmptyLabel()
	{
		AlertDialog dialog = showTwoButtons();
		assertTrue(dialog.isShowing());
		assertEquals("Quit?", shadowOf(dialog).getTitle());
		assertEquals("Leave the game?", shadowOf(dialog).getMessage());
		// Not cancelable means the back key cannot close the dialog, so the buttons are the only
		// way out, and each of them reports.
		assertFalse(shadowOf(dialog).isCancelable());
		press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		press(showTwoButtons().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(Arrays.asList("Menu.OnPressed(1)", "Menu.OnPressed(0)"), reachedUnity());

		// An empty negative label hides that button entirely (GONE, not INVISIBLE), while the OK
		// button still shows.
		AndroidMessagesController.ShowMessage("Saved", "Game saved.", "", "OK", "");
		dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void threeButtonsReportEachAndClose()
	{
		for(String button : new String[] { "positiveButton", "negativeButton", "neutralButton" })
		{
			AndroidMessagesController.ShowMessage("Save?", "Save first?", "No", "Yes", "Later");
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Save first?", view("message").getText().toString());
			assertEquals("Yes", view("positiveButton").getText().toString());
			assertEquals("No", view("negativeButton").getText().toString());
			assertEquals("Later", view("neutralButton").getText().toString());
			// Each round presses one button of a fresh dialog, so the reports arrive in the order
			// of the array: positive 1, negative 0, neutral 2.
			press(view(button));
			assertFalse(dialog.isShowing());
		}
		assertEquals(Arrays.asList("Menu.OnPressed(1)", "Menu.OnPressed(0)", "Menu.OnPressed(2)"), reachedUnity());
	}

	@Test
	public void nextMessageCancelsAnAlertDialogAndDismissesACustomOne()
	{
		AndroidMessagesController.ShowMessage("Save?", "Save first?", "No", "Yes", "Later");
		Dialog custom = ShadowDialog.getLatestDialog();
		// Showing a message while the custom dialog is up dismisses it, and nothing is reported to
		// Unity.
		AlertDialog alert = showTwoButtons();
		assertFalse(custom.isShowing());
		assertTrue(reachedUnity().isEmpty());

		AlertDialog next = showTwoButtons();
		// Replacing an AlertDialog cancels it, which reports 0; the cancel is posted, so the
		// looper must be idled before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		assertTrue(next.isShowing());
		assertEquals(Arrays.asList("Menu.OnPressed(0)"), reachedUnity());

		// The cancel posted for the first dialog must not forget the second one.
		showTwoButtons();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(next.isShowing());
		assertEquals(Arrays.asList("Menu.OnPressed(0)", "Menu.OnPressed(0)"), reachedUnity());
	}

	@Test
	public void pressReachesUnityOnlyOnceInitNamesBoth()
	{
		// If either name is empty, presses go unreported, so neither of the two presses below
		// reaches Unity.
		AndroidMessagesController.Init("", "OnPressed");
		press(showTwoButtons().getButton(DialogInterface.BUTTON_POSITIVE));
		AndroidMessagesController.Init("Menu", "");
		press(showTwoButtons().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(reachedUnity().isEmpty());
	}
}
