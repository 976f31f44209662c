package rs.netlink.android.misc;

import android.content.res.Resources;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Breaks a short title into lines at spaces so that each line fits a given width, measured with
 * the default text size of a TextView (14sp). Words are never split: a word wider than the line
 * gets a line of its own.
 */
public class StringWrapper {

    private static final float TEXT_SIZE_SP = 14f;

    /**
     * A width of 0 or less (a view not laid out yet) or a null text returns the text unchanged.
     */
    public static CharSequence wrap(int widthPx, String text) {
        if (text == null || widthPx <= 0) {
            return text;
        }

        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                Resources.getSystem().getDisplayMetrics()));

        String[] words = text.trim().split("\\s+");
        StringBuilder result = new StringBuilder();
        StringBuilder line = new StringBuilder();

        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (line.length() == 0) {
                line.append(word);
            } else if (paint.measureText(line + " " + word) <= widthPx) {
                line.append(' ').append(word);
            } else {
                result.append(line).append('\n');
                line.setLength(0);
                line.append(word);
            }
        }
        result.append(line);

        return result.toString();
    }
}
