package textkit.layout.util;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Measures a subtitle as it is drawn: lines split at "\n", in the named font.
 */
public class TextMeasurer {

	/**
	 * The width of the widest line and the height of all lines, in pixels, of text at textSize in
	 * the font fontType (the default font when it is unknown).
	 */
	public static int[] measure(String text, float textSize, String fontType) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		Typeface typeface = fontType == null ? null : VideoEditorApplication.getTypeface(fontType);
		paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
		String[] lines = (text == null ? "" : text).split("\n", -1);
		float width = 0;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float lineHeight = metrics.descent - metrics.ascent;
		return new int[] { (int) Math.ceil(width), (int) Math.ceil(lineHeight * lines.length) };
	}
}
