package ui.typeface;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text with one typeface; TypefaceCache keeps one per typeface.
 */
public class FontTypefaceSpan extends MetricAffectingSpan
{

    private final Typeface typeface;

    public FontTypefaceSpan(Typeface typeface)
    {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint)
    {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
        apply(paint);
    }

    private void apply(Paint paint)
    {
        // Keeps the fake bold/italic that the previous typeface's style asked for and the new
        // typeface lacks.
        Typeface old = paint.getTypeface();
        int missing = (old == null ? 0 : old.getStyle()) & ~typeface.getStyle();
        if ((missing & Typeface.BOLD) != 0)
        {
            paint.setFakeBoldText(true);
        }
        if ((missing & Typeface.ITALIC) != 0)
        {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
