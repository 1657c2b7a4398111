/*
 * Draws text onto a Canvas, padding a lone listed punctuation character when Paint measures it as
 * zero width.
 */
package com.milevo.sk10375;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CanvasWrapper {
	static String SPECIFIC_CHARSL[] = { "\u3010", "\uFF08", "\uFF3B", "\u300C" };
	static String SPECIFIC_CHARSR[] = { "\uFF01", "\uFF1A", "\uFF1B" };

	/**
	 * Pads only when text equals exactly one listed character and measureText returns 0.
	 * Characters in the L set get U+3000 in front and those in the R set get an ASCII space, so
	 * the drawn string has some width. Null text draws nothing.
	 */
	public static void drawText(String text, float x, float y, Paint paint, Canvas canvas) {
		if (text == null){
			return;
		}

		if (isSpecificL(text) && paint.measureText(text) == 0.0f) {
			text = '\u3000' + text;
		} else if (isSpecificR(text) && paint.measureText(text) == 0.0f) {
			text = ' ' + text;
		}

		canvas.drawText(text, x, y, paint);
	}

	static boolean isSpecificL(String word) {
		for (String special : SPECIFIC_CHARSL) {
			if (special.equals(word)) {
				return true;
			}
		}
		return false;
	}

	static boolean isSpecificR(String word) {
		for (String special : SPECIFIC_CHARSR) {
			if (special.equals(word)) {
				return true;
			}
		}
		return false;
	}
}
