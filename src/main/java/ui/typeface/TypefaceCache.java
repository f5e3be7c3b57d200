/*
 * Keeps two process-wide caches: typefaces by asset name, and one FontTypefaceSpan per typeface.
 * Each map is guarded by locking on itself, so concurrent callers share the same entries.
 */
package ui.typeface;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

public final class TypefaceCache
{

    private static final HashMap<String,Typeface> typefaceCache = new HashMap();
    private static final HashMap<Typeface, FontTypefaceSpan> wrapperCache = new HashMap();

    public static Typeface loadTypeface(AssetManager manager, String assetName)
    {
        HashMap<String,Typeface> hashmap = typefaceCache;
        Typeface typeface;
        synchronized (hashmap)
        {
            // A failed load is cached as null, so later calls for the same name get null from the
            // map without trying the asset again.
            if (!typefaceCache.containsKey(assetName))
            {
                try
                {
                    typeface = Typeface.createFromAsset(manager, assetName);
                } catch (Exception e)
                {
                    Log.w("Calligraphy", "Can't create asset from " + assetName
                            + ". Make sure you have passed in the correct path and file name.", e);
                    typefaceCache.put(assetName, null);
                    return null;
                }
                typefaceCache.put(assetName, typeface);
            } else
            {
                typeface = typefaceCache.get(assetName);
            }
        }
        return typeface;
    }

    /**
     * A null typeface gives null. Otherwise the first call creates the span, and later calls
     * return that same object.
     */
    public static FontTypefaceSpan getWrapper(Typeface typeface)
    {
        FontTypefaceSpan typefaceSpan;
        if (typeface == null)
        {
            return null;
        }
        HashMap<Typeface, FontTypefaceSpan> hashmap = wrapperCache;
        synchronized (hashmap)
        {
            if (!wrapperCache.containsKey(typeface))
            {
                typefaceSpan = new FontTypefaceSpan(typeface);
                wrapperCache.put(typeface, typefaceSpan);
            } else
            {
                typefaceSpan = wrapperCache.get(typeface);
            }
        }
        return typefaceSpan;
    }

}
