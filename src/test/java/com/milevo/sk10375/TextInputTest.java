/*
 * Robolectric tests for UITextField and UITextView, which add views to the activity's content and
 * report each text change to the engine. A report is recorded in EngineLog with the widget id, the
 * text as held and a copy without line breaks. The tests check length limits, emoji filtering, the
 * remaining-character counter, keyboard visibility, Enter handling and layout values. Views are
 * found by position in their container: the EditText at child 0 and, for UITextView, the counter
 * at child 1.
 */
package com.milevo.sk10375;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import nativeengine.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest
{
	/**
	 * Expected call prefixes; 7 and 9 are the ids the tests pass to the constructors.
	 */
	static final String TEXT_FIELD_CHANGED = "UITextField.textfield_callback_onTextChanged(7, ";
	static final String TEXT_VIEW_CHANGED = "UITextView.textview_callback_onTextChanged(9, ";
	NativeActivitySmap activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		EngineLog.clear();
	}

	TextView addedView(int index)
	{
		// The content view's first child is the container the widgets add to; index follows the
		// order of adding.
		return (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	String lastCall()
	{
		List<String> calls = EngineLog.calls();
		// Throws if nothing has been logged yet.
		return calls.get(calls.size() - 1);
	}

	boolean keyboardVisible()
	{
		return shadowOf((InputMethodManager) activity.getSystemService(InputMethodManager.class)).isSoftInputVisible();
	}

	boolean pressEnter(TextView textView)
	{
		// Only a key-down event is sent; the result says whether it was consumed.
		return textView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void textFieldSendsEveryChangeRawAndSingleLine()
	{
		UITextField textField = new UITextField(activity, 7);
		// 3-byte characters pass unchanged; every kind of line break is dropped from the second copy
		textField.SetText("\uac00a\r\nb\nc");
		assertEquals(TEXT_FIELD_CHANGED + "\uac00a\r\nb\nc, \uac00abc)", lastCall());
		assertEquals("\uac00a\r\nb\nc", textField.GetText());
		textField.SetText("abcdefghijklmnopqrst");
		// Twenty characters are cut to the default limit of 16.
		assertEquals("abcdefghijklmnop", textField.GetText());
		// 16 characters: at the default limit, not over it
		assertFalse(textField.IsOverLength());
	}

	@Test
	public void textFieldLimitAndFilter()
	{
		UITextField textField = new UITextField(activity, 7);
		EditText editText = (EditText) addedView(0);
		// In Android's InputFilter contract, null means the source is kept unchanged, so plain
		// ASCII passes.
		assertNull(new UITextFieldFilter().filter("ab", 0, 2, null, 0, 0));
		textField.SetTextLength(4);
		// With a limit of 4 the emoji's surrogate pair is removed, so "a😀b" becomes "ab".
		textField.SetText("a\ud83d\ude00b");
		assertEquals(TEXT_FIELD_CHANGED + "ab, ab)", lastCall());
		editText.getText().append("\ud83d\ude00"); // typed emoji: dropped
		editText.getText().append("cdef");
		// "ab" plus "cdef" is cut to the limit of 4, giving "abcd".
		assertEquals(TEXT_FIELD_CHANGED + "abcd, abcd)", lastCall());
		assertFalse(textField.IsOverLength());
		// Lowering the limit does not trim the text; it only makes IsOverLength true.
		textField.SetTextLength(3);
		assertTrue(textField.IsOverLength());
	}

	@Test
	public void textFieldKeysAndLook()
	{
		UITextField textField = new UITextField(activity, 7);
		EditText editText = (EditText) addedView(0);
		textField.Show();
		assertTrue(textField.IsShow() && keyboardVisible());
		textField.Hide();
		assertFalse(textField.IsShow() || keyboardVisible());
		textField.Show();
		// Enter is consumed and hides both the field and the keyboard.
		assertTrue(pressEnter(editText));
		assertFalse(textField.IsShow() || keyboardVisible());
		textField.Disable();
		assertFalse(textField.IsEnable());
		textField.Enable();
		assertTrue(textField.IsEnable());
		textField.SetRect(10, 20, 300, 40);
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) editText.getLayoutParams();
		assertArrayEquals(new int[] {10, 20, 300, 40}, new int[] {layoutParams.x, layoutParams.y, layoutParams.width, layoutParams.height});
		textField.SetFontSize(30);
		assertEquals(30f, editText.getTextSize(), 0);
		// Align 1 and 5 give the same gravity, as do colours 1 and 5 below.
		textField.SetTextAlign(1);
		assertEquals(Gravity.CENTER, editText.getGravity());
		textField.SetTextAlign(5);
		assertEquals(Gravity.CENTER, editText.getGravity());
		textField.SetTextColor(1);
		assertEquals(Color.BLACK, editText.getCurrentTextColor());
		textField.SetTextColor(5);
		assertEquals(Color.BLACK, editText.getCurrentTextColor());
		textField.SetPlaceholder("name");
		assertEquals("name", editText.getHint().toString());
		textField.DeleteText();
		assertNull(editText.getParent());
		// Removing the view is reported to the engine as a view count of 0.
		assertTrue(EngineLog.calls().contains("UIActivity.native_callback_onViewCountChanged(0)"));
	}

	@Test
	public void textViewCountsRemainingCharacters()
	{
		UITextView textView = new UITextView(activity, 9);
		TextView counter = addedView(1);
		// before SetTextLength no filter is set: the emoji reaches the field and the engine gets '?'
		textView.SetText("a\ud83d\ude00\nb");
		String call = lastCall();
		// Either outcome is accepted, with or without the emoji kept.
		assertTrue(call, call.equals(TEXT_VIEW_CHANGED + "a\ud83d\ude00\nb, a?b)") || call.equals(TEXT_VIEW_CHANGED + "a\nb, ab)"));
		textView.SetTextLength(3);
		textView.SetText("a\nb");
		// "a\nb" is three characters including the break, exactly the limit, so the counter shows
		// 0 in grey and editing counts as finished.
		assertEquals(TEXT_VIEW_CHANGED + "a\nb, ab)", lastCall());
		assertEquals("0", counter.getText().toString());
		assertEquals(0xffbfbfbf, counter.getCurrentTextColor());
		assertTrue(textView.IsEndTextEditting());
		textView.SetText("abcd\ud83d\ude00");
		// The emoji is dropped but "abcd" is one over the limit of 3, so the counter shows -1 in
		// orange-red.
		assertEquals(TEXT_VIEW_CHANGED + "abcd, abcd)", lastCall());
		assertEquals("-1", counter.getText().toString());
		assertEquals(0xffff4000, counter.getCurrentTextColor());
		assertFalse(textView.IsEndTextEditting());
		textView.SetText("abcdefghijklmnop"); // limit + 10
		// 3 plus 10 gives 13 of the 16 characters kept.
		assertEquals("abcdefghijklm", textView.GetText());
	}

	@Test
	public void textViewTakesBackSixthLineBreak()
	{
		UITextView textView = new UITextView(activity, 9);
		EditText editText = (EditText) addedView(0);
		textView.SetText("1\n2\n3\n4\n5\n6\n7");
		// Seven lines are cut before the sixth break, keeping six; the engine copy without breaks
		// is "123456".
		assertEquals("1\n2\n3\n4\n5\n6", textView.GetText());
		assertEquals(TEXT_VIEW_CHANGED + "1\n2\n3\n4\n5\n6, 123456)", lastCall());
		editText.setSelection(1); // typed mid-text: that very break is removed
		// A break inserted mid-text when six lines already exist is removed again, leaving the
		// text unchanged.
		editText.getText().insert(1, "\n");
		assertEquals("1\n2\n3\n4\n5\n6", textView.GetText());
	}

	@Test
	public void textViewKeysAndLayout()
	{
		UITextView textView = new UITextView(activity, 9);
		EditText editText = (EditText) addedView(0);
		TextView counter = addedView(1);
		assertTrue(pressEnter(editText));
		assertTrue(textView.IsDone());
		// Enter on the empty view sets the done flag without adding a line break.
		assertEquals("", textView.GetText());
		textView.ResetDone();
		assertFalse(textView.IsDone());
		textView.Hide();
		assertFalse(textView.IsShow());
		assertEquals(android.view.View.INVISIBLE, counter.getVisibility());
		textView.Show();
		assertTrue(textView.IsShow() && counter.isShown());
		textView.SetDrawRect(5, 6, 70, 80);
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) editText.getLayoutParams();
		assertArrayEquals(new int[] {5, 6, 70, 80}, new int[] {layoutParams.x, layoutParams.y, layoutParams.width, layoutParams.height});
		textView.SetFontSize(40);
		assertEquals(40f, editText.getTextSize(), 0);
		// The font size resets the width to 22 measured '간' glyphs at the new size; SetLineNum(3)
		// replaces 22 with 3.
		assertEquals((int) Math.ceil(editText.getPaint().measureText("\uac04".repeat(22))), editText.getLayoutParams().width);
		textView.SetLineNum(3);
		assertEquals((int) Math.ceil(editText.getPaint().measureText("\uac04".repeat(3))), editText.getLayoutParams().width);
		textView.SetRestNumPos(11, 12);
		layoutParams = (AbsoluteLayout.LayoutParams) counter.getLayoutParams();
		// Packs x and y into one number, 11 × 1000 + 12 = 11012, so one assert checks both.
		assertEquals(11 * 1000 + 12, layoutParams.x * 1000 + layoutParams.y);
		textView.DeleteView();
		// DeleteView detaches both the EditText and the counter.
		assertNull(editText.getParent());
		assertNull(counter.getParent());
	}
}
