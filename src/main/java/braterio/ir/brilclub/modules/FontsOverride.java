/*
 * Swaps one of Typeface's static default fonts for a font loaded from the app's assets, by writing
 * the field through reflection.
 */
package braterio.ir.brilclub.modules;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontsOverride {

    // Puts the asset font into the named static Typeface field, such as "SERIF"
    public static void overrideFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, regular);
        } catch (Exception e) {
            // A missing asset or field name is only logged, so the previous font stays in place.
            Log.e("FontsOverride", "Failed:" + e.getMessage());
        }
    }
}
