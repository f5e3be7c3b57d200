/*
 * Loads typefaces through TypefaceCache, applies them to TextViews, and reads font paths from
 * layout attributes or theme styles. FontFactory calls applyFontFromConfigOrAsset, which prefers
 * the given asset path and falls back to the FontConfig default.
 */
package ui.typeface;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public final class FontHelper
{

    /**
     * Null or empty text comes back unchanged. Other text is wrapped in a SpannableString unless
     * it is already spannable, and the cached span for the typeface covers its whole length, so an
     * existing Spannable is changed in place.
     */
    public static CharSequence spanTypeface(CharSequence text, Typeface typeface)
    {
        if (text != null && text.length() > 0)
        {
            Spannable spannable;
            if (!(text instanceof Spannable))
            {
                spannable = new SpannableString(text);
            } else
            {
                spannable = (Spannable) text;
            }
            spannable.setSpan(TypefaceCache.getWrapper(typeface), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        } else
        {
            return text;
        }
    }

    /**
     * Adds the subpixel text flag, spans the current text with the typeface and attaches a
     * FontTextWatcher built from it; each call adds another watcher. When the view or the typeface
     * is null, nothing is done and false is returned.
     */
    public static boolean applyTypeface(TextView textView, Typeface typeface)
    {
        boolean result = (textView != null) && (typeface != null);
        if (result)
        {
            textView.setPaintFlags(Paint.SUBPIXEL_TEXT_FLAG | textView.getPaintFlags());
            textView.setText(spanTypeface(textView.getText(), typeface), TextView.BufferType.SPANNABLE);
            textView.addTextChangedListener(new FontTextWatcher(typeface));
        }
        return result;
    }

    /**
     * Returns false when the asset cannot be loaded, because TypefaceCache then gives null and
     * applyTypeface refuses it.
     */
    public static boolean applyFontFromAsset(Context context, TextView textView, String assetFontPath)
    {
        if (textView == null || context == null)
        {
            return false;
        }
        return applyTypeface(textView, TypefaceCache.loadTypeface(context.getAssets(), assetFontPath));
    }

    /**
     * Returns true whenever both arguments are non-null, even if loading gave a null typeface.
     */
    public static boolean setFontFromAsset(Context context, TextView textView, String assetFontPath)
    {
        if (textView != null && context != null)
        {
            textView.setTypeface(TypefaceCache.loadTypeface(context.getAssets(), assetFontPath));
            return true;
        }
        return false;
    }

    public static void applyFontFromConfig(Context context, TextView textView, FontConfig config)
    {
        if (context != null && textView != null && config != null && config.isFontPathSet())
        {
            applyFontFromAsset(context, textView, config.getFontPath());
            return;
        } else
        {
            return;
        }
    }

    /**
     * The config font is used when the asset path is empty or the asset fails to load. A null
     * context, view or config does nothing.
     */
    public static void applyFontFromConfigOrAsset(Context context, TextView textView, FontConfig config, String assetFontPath)
    {
        if (context != null && textView != null && config != null)
        {
            if (!TextUtils.isEmpty(assetFontPath))
            {
                if (!applyFontFromAsset(context, textView, assetFontPath))
                {
                    applyFontFromConfig(context, textView, config);
                    return;
                }
            } else
            {
                applyFontFromConfig(context, textView, config);
                return;
            }
        }
    }

    /**
     * Turns the attribute id into its entry name, such as fontFamily, and reads that name with no
     * namespace from the XML. A positive resource reference is resolved to a string; otherwise the
     * literal value, or null, is returned.
     */
    static String resolveAttrValue(Context context, AttributeSet attrs, int attrId)
    {
        String attrName;
        try
        {
            attrName = context.getResources().getResourceEntryName(attrId);
        } catch (android.content.res.Resources.NotFoundException e)
        {
            return null;
        }
        int refId = attrs.getAttributeResourceValue(null, attrName, -1);
        if (refId > 0)
        {
            return context.getString(refId);
        } else
        {
            return attrs.getAttributeValue(null, attrName);
        }
    }

    /**
     * Reads the attribute after styles are applied. The array is recycled in finally, including
     * when the read fails and null is returned.
     */
    static String resolveStyledAttr(Context context, AttributeSet attrs, int attrId)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{attrId});
        String s1;
        try
        {
            s1 = typedArray.getString(0);
        } catch (Exception e)
        {
            return null;
        } finally
        {
            typedArray.recycle();
        }
        return s1;
    }

    /**
     * Resolves attrId in the theme, such as textAppearance, to a style resource, then reads
     * fallbackAttrId from that style.
     */
    static String resolveThemeAttr(Context context, int attrId, int fallbackAttrId)
    {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attrId, typedValue, true);
        TypedArray typedArray = theme.obtainStyledAttributes(typedValue.resourceId, new int[]{fallbackAttrId});
        String s1;
        try
        {
            s1 = typedArray.getString(0);
        } catch (Exception e)
        {
            return null;
        } finally
        {
            typedArray.recycle();
        }
        return s1;
    }
}
