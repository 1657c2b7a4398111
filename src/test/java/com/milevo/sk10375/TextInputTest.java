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
	static final String F = "UITextField.textfield_callback_onTextChanged(7, ", V = "UITextView.textview_callback_onTextChanged(9, ";
	NativeActivitySmap act;

	@Before
	public void setUp()
	{
		act = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		EngineLog.clear();
	}

	TextView view(int i)
	{
		return (TextView) ((ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
	}

	String last()
	{
		List<String> c = EngineLog.calls();
		return c.get(c.size() - 1);
	}

	boolean keyboard()
	{
		return shadowOf((InputMethodManager) act.getSystemService(InputMethodManager.class)).isSoftInputVisible();
	}

	boolean enter(TextView v)
	{
		return v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void textFieldSendsEveryChangeRawAndSingleLine()
	{
		UITextField f = new UITextField(act, 7);
		// 3-byte characters pass unchanged; every kind of line break is dropped from the second copy
		f.SetText("\uac00a\r\nb\nc");
		assertEquals(F + "\uac00a\r\nb\nc, \uac00abc)", last());
		assertEquals("\uac00a\r\nb\nc", f.GetText());
		f.SetText("abcdefghijklmnopqrst");
		assertEquals("abcdefghijklmnop", f.GetText());
		assertTrue(f.IsOverLength());
	}

	@Test
	public void textFieldLimitAndFilter()
	{
		UITextField f = new UITextField(act, 7);
		EditText e = (EditText) view(0);
		assertNull(new UITextFieldFilter().filter("ab", 0, 2, null, 0, 0));
		f.SetTextLength(4);
		f.SetText("a\ud83d\ude00b");
		assertEquals(F + "ab, ab)", last());
		e.getText().append("\ud83d\ude00"); // typed emoji: dropped
		e.getText().append("cdef");
		assertEquals(F + "abcd, abcd)", last());
		assertFalse(f.IsOverLength());
		f.SetTextLength(3);
		assertTrue(f.IsOverLength());
	}

	@Test
	public void textFieldKeysAndLook()
	{
		UITextField f = new UITextField(act, 7);
		EditText e = (EditText) view(0);
		f.Show();
		assertTrue(f.IsShow() && keyboard());
		f.Hide();
		assertFalse(f.IsShow() || keyboard());
		f.Show();
		assertTrue(enter(e));
		assertFalse(f.IsShow() || keyboard());
		f.Disable();
		assertFalse(f.IsEnable());
		f.Enable();
		assertTrue(f.IsEnable());
		f.SetRect(10, 20, 300, 40);
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) e.getLayoutParams();
		assertArrayEquals(new int[] {10, 20, 300, 40}, new int[] {p.x, p.y, p.width, p.height});
		f.SetFontSize(30);
		assertEquals(30f, e.getTextSize(), 0);
		f.SetTextAlign(1);
		assertEquals(Gravity.CENTER, e.getGravity());
		f.SetTextAlign(5);
		assertEquals(Gravity.CENTER, e.getGravity());
		f.SetTextColor(1);
		assertEquals(Color.BLACK, e.getCurrentTextColor());
		f.SetTextColor(5);
		assertEquals(Color.BLACK, e.getCurrentTextColor());
		f.SetPlaceholder("name");
		assertEquals("name", e.getHint().toString());
		f.DeleteText();
		assertNull(e.getParent());
		assertTrue(EngineLog.calls().contains("UIActivity.native_callback_onViewCountChanged(0)"));
	}

	@Test
	public void textViewCountsRemainingCharacters()
	{
		UITextView t = new UITextView(act, 9);
		TextView n = view(1);
		// before SetTextLength no filter is set: the emoji reaches the field and the engine gets '?'
		t.SetText("a\ud83d\ude00\nb");
		String s = last();
		assertTrue(s, s.equals(V + "a\ud83d\ude00\nb, a?b)") || s.equals(V + "a\nb, ab)"));
		t.SetTextLength(3);
		t.SetText("a\nb");
		assertEquals(V + "a\nb, ab)", last());
		assertEquals("0", n.getText().toString());
		assertEquals(0xffbfbfbf, n.getCurrentTextColor());
		assertTrue(t.IsEndTextEditting());
		t.SetText("abcd\ud83d\ude00");
		assertEquals(V + "abcd, abcd)", last());
		assertEquals("-1", n.getText().toString());
		assertEquals(0xffff4000, n.getCurrentTextColor());
		assertFalse(t.IsEndTextEditting());
		t.SetText("abcdefghijklmnop"); // limit + 10
		assertEquals("abcdefghijklm", t.GetText());
	}

	@Test
	public void textViewTakesBackSixthLineBreak()
	{
		UITextView t = new UITextView(act, 9);
		EditText e = (EditText) view(0);
		t.SetText("1\n2\n3\n4\n5\n6\n7");
		assertEquals("1\n2\n3\n4\n5\n6", t.GetText());
		assertEquals(V + "1\n2\n3\n4\n5\n6, 123456)", last());
		e.setSelection(1); // typed mid-text: that very break is removed
		e.getText().insert(1, "\n");
		assertEquals("1\n2\n3\n4\n5\n6", t.GetText());
	}

	@Test
	public void textViewKeysAndLayout()
	{
		UITextView t = new UITextView(act, 9);
		EditText e = (EditText) view(0);
		TextView n = view(1);
		assertTrue(enter(e));
		assertTrue(t.IsDone());
		assertEquals("", t.GetText());
		t.ResetDone();
		assertFalse(t.IsDone());
		t.Hide();
		assertFalse(t.IsShow());
		assertEquals(android.view.View.INVISIBLE, n.getVisibility());
		t.Show();
		assertTrue(t.IsShow() && n.isShown());
		t.SetDrawRect(5, 6, 70, 80);
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) e.getLayoutParams();
		assertArrayEquals(new int[] {5, 6, 70, 80}, new int[] {p.x, p.y, p.width, p.height});
		t.SetFontSize(40);
		assertEquals(40f, e.getTextSize(), 0);
		assertEquals((int) Math.ceil(e.getPaint().measureText("\uac04".repeat(22))), e.getLayoutParams().width);
		t.SetLineNum(3);
		assertEquals((int) Math.ceil(e.getPaint().measureText("\uac04".repeat(3))), e.getLayoutParams().width);
		t.SetRestNumPos(11, 12);
		p = (AbsoluteLayout.LayoutParams) n.getLayoutParams();
		assertEquals(11 * 1000 + 12, p.x * 1000 + p.y);
		t.DeleteView();
		assertNull(e.getParent());
		assertNull(n.getParent());
	}
}
