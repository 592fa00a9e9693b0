/*
 * Static helpers that join strings, append to builders owned by the caller, map a float linearly
 * and log a warning, with no state kept between calls.
 */
package app.ui.util;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {

    /**
     * String.valueOf maps null to "null", so a null value with offset 2 gives 4 + 2 = 6.
     */
    public static int lengthWithOffset(String value, int offset) {
        return String.valueOf(value).length() + offset;
    }

    /**
     * Mutates the caller's builder, then returns its whole contents, not just the appended part.
     */
    public static String appendViewState(RecyclerView target, StringBuilder param) {
        param.append(target);
        return param.toString();
    }

    public static String concatFragment(String legacyClassPrefix, Fragment fragment, String suffix) {
        return legacyClassPrefix + fragment + suffix;
    }

    public static String concatTwo(String brandname, String appname) {
        return brandname + appname;
    }

    public static String concatThree(String part1, String part2, String part3) {
        return part1 + part2 + part3;
    }

    public static String appendAll(StringBuilder builder, String part1, String part2) {
        builder.append(part1);
        builder.append(part2);
        return builder.toString();
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder strBuilder, String comment) {
        strBuilder.append(parser.getPositionDescription());
        strBuilder.append(comment);
        return strBuilder.toString();
    }

    /**
     * Linear map: x=5, baseX=2, factor=3, offset=1 gives (5-2)*3+1 = 10.
     */
    public static float interpolate(float x, float baseX, float factor, float offset) {
        return (x - baseX) * factor + offset;
    }

    public static StringBuilder newBuilder(String name) {
        return new StringBuilder().append(name);
    }

    public static void logWarning(int length, String part1, String part2, String part3, String tag) {
        // length only sets the builder's initial capacity, so longer text still grows the builder
        // and is not cut.
        final String concated = new StringBuilder(length).append(part1).append(part2).append(part3).toString();
        Log.w(tag, concated);
    }
}
