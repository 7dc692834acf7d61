/*
 * A text span that applies Typeface.DEFAULT when a span is measured or drawn. It imitates any bold
 * or italic the paint already had and sets a text size chosen by an element code. Sizes are given
 * in dp and converted to pixels with the display metrics of the static context. That context is
 * shared by all instances, so the most recently constructed span's context is used for every span.
 */
package utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class SAOLTypefaceSpan extends TypefaceSpan {
    /**
     * Set to Typeface.DEFAULT in the constructor, so every span draws with the default typeface.
     */
    private final Typeface newType;
    private int ELEMENT;
	private final static Typeface DEFAULT_TYPEFACE = Typeface.DEFAULT;
	/**
	 * Static, so each new span overwrites the context used by all existing spans.
	 */
	private static Context context = null;

    public SAOLTypefaceSpan(String family, Typeface type, int ELEMENT, Context con) {
        super(family);
        newType = DEFAULT_TYPEFACE;
        this.ELEMENT = ELEMENT;
        context = con;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType, ELEMENT);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType, ELEMENT);
    }
    
    /**
     * Both measuring and drawing call this, so the size and style used for layout match those used
     * for drawing.
     */
    private static void applyCustomTypeFace(Paint paint, Typeface tf, int ELEMENT) {  
        int oldStyle;  
        Typeface old = paint.getTypeface();  
        if (old == null) {  
            oldStyle = 0;  
        } else {  
            oldStyle = old.getStyle();  
        }  
  
        // emulate styles the new typeface lacks
        int fake = oldStyle & ~tf.getStyle();  
        // Typeface.DEFAULT has normal style, so any bold or italic bits on the previous typeface
        // survive the mask. Example: BOLD_ITALIC (3) gives fake bold text plus a -0.25 skew.
        if ((fake & Typeface.BOLD) != 0) {  
            paint.setFakeBoldText(true);  
        }  
  
        if ((fake & Typeface.ITALIC) != 0) {  
            paint.setTextSkewX(-0.25f);  
        }  
        
		getDPFromPixels(20.0, context);
		
        // Every element code gets 15 dp except SAOL_a_ordklass, which gets 13 dp.
        int defaultSize = getPixelsForDip(15, context);
		int posk7 = getPixelsForDip(15, context);
		
		int small = getPixelsForDip(13, context);
			
		int xsmall = getPixelsForDip(15, context);
		
		int italic = getPixelsForDip(15, context);
		
		int sidnr = getPixelsForDip(15, context);
  
		// Element codes not listed fall through to the 15 dp default size.
		switch (ELEMENT)
		{
			case SAOLCommonConfigurations.SAOL_a_ordklass: paint.setTextSize(small);break;
			case SAOLCommonConfigurations.SAOL_span_bojning: paint.setTextSize(xsmall); break;
			case SAOLCommonConfigurations.SAOL_span_def: paint.setTextSize(italic);break;
			case SAOLCommonConfigurations.SAOL_span_grundform: paint.setTextSize(posk7); break;
			case SAOLCommonConfigurations.SAOL_span_homonr: paint.setTextSize(sidnr); break;
			
			default: paint.setTextSize(defaultSize);break;
		}
        paint.setTypeface(tf);  
    }  
    
	private static float getScale(Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		return scale;
	}

	/**
	 * The cast truncates. Example: 13 dp at density 1.5 is 19.5 and becomes 19 px; at density 2.0
	 * it becomes 26 px.
	 */
	private static int getPixelsForDip(int dip, Context context) {
		int pixels =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
		
		return pixels;
	}
	
	/**
	 * Scales the value by 0.75 for low density and 1.5 for high density, and leaves it unchanged
	 * for all other densities. Example: 20 on a high-density screen gives 30.
	 */
	private static double getDPFromPixels(double pxs, Context context) {
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		 
		int dpi = displayMetrics.densityDpi;	
		double dp = pxs;
		
		switch (dpi) {
	      case DisplayMetrics.DENSITY_LOW: // LDPI  
	    	  dp =(0.75*dp);
	          break;
	      case DisplayMetrics.DENSITY_MEDIUM: // MDPI
	    	  break;
	      case DisplayMetrics.DENSITY_HIGH: // HDPI  
	    	  dp = (1.5*dp);
	    	  break;
	      default: break;
	    }
		
		return dp;
	}
}
