package com.milevo.sk10375;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the characters that take four bytes in UTF-8 (surrogate pairs, such as emoji), since the
 * engine takes only sequences of 1 to 3 bytes. Answers null when nothing is dropped.
 */
public class UITextFieldFilter implements InputFilter
{
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// Only source from start to end is new input; dest is never examined.
		StringBuilder kept = new StringBuilder();
		boolean dropped = false;
		for (int i = start; i < end; i++)
		{
			char c = source.charAt(i);
			// Both halves of a pair are dropped, and so is a lone surrogate.
			if (Character.isSurrogate(c))
			{
				dropped = true;
			}
			else
			{
				kept.append(c);
			}
		}
		return dropped ? kept : null;
	}
}
