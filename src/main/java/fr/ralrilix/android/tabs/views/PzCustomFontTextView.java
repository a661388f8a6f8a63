/*
 * A TextView that, when built from layout attributes, replaces its typeface with the bold italic
 * Georgia font loaded from the app's assets.
 */
package fr.ralrilix.android.tabs.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class PzCustomFontTextView extends TextView {

    public PzCustomFontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFontFromAsset("georgia_bold_italic.ttf");
    }

    private void setFontFromAsset(String assetFontName)
    {
    	setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetFontName));
    }
}
