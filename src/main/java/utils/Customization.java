/*
 * Loads one asset typeface into a static field; initializeFont must run before font is read.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;

public class Customization {
	public static Typeface font;
	
	public static void initializeFont(Context context){
		font = Typeface.createFromAsset(context.getAssets(), "fonts/futwora_regular-webfont.ttf");
	}
}
