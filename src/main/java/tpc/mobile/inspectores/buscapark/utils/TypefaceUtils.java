/*
 * Loads three weights of one font family from the app's assets by file name. Each call creates a
 * new Typeface, so callers that need one repeatedly must keep the returned object.
 */
package tpc.mobile.inspectores.buscapark.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtils {

    public static Typeface helveticaNeue(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Roman.otf");
    }

    public static Typeface helveticaNeueMedium(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Medium.otf");
    }

    public static Typeface helveticaNeueBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Bold.otf");
    }
}
