package com.calretix.imparty2;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text editor dialog (group name, profile fields): its counter and the OK rule. */
@RunWith(RobolectricTestRunner.class)
public class TextEditorTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<String> submitted = new ArrayList<String>();

	TextEditorDialog open(int maxLength, String text) {
		TextEditorDialog editor = new TextEditorDialog();
		editor.setMaxLength(maxLength);
		editor.setText(text);
		editor.show(activity, submitted::add);
		return editor;
	}

	/** Types text into an open editor and presses OK, as a person would, even when OK is greyed. */
	void submit(TextEditorDialog editor, String text) {
		editor.inputView.setText(text);
		editor.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void counterShowsRemainingCharactersAndBlocksOkPastTheLimit() {
		TextEditorDialog editor = open(10, "hola");
		TextView counter = editor.counterView;
		Button ok = editor.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		int normal = counter.getCurrentTextColor();
		assertEquals("6", counter.getText().toString());
		assertNotEquals(Color.RED, normal);
		assertTrue(ok.isEnabled());

		editor.inputView.setText("hola a todos");
		assertEquals("-2", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		assertFalse(ok.isEnabled());

		editor.inputView.setText("hola todos");
		assertEquals("0", counter.getText().toString());
		assertEquals(normal, counter.getCurrentTextColor());
		assertTrue(ok.isEnabled());

		assertEquals("", open(-1, "sin limite").counterView.getText().toString());
	}

	@Test
	public void okSubmitsOnlyANonEmptyTextWithinTheLimit() {
		submit(open(5, "x"), "cinco");
		submit(open(5, "x"), "seis!!");
		submit(open(5, "x"), "");
		submit(open(-1, ""), "un texto largo sin limite alguno");
		submit(open(-1, "x"), "");
		submit(open(0, ""), "a");
		submit(open(-2, ""), "a");
		assertEquals(java.util.Arrays.asList("cinco", "un texto largo sin limite alguno"), submitted);
	}
}
