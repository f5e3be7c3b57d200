/*
 * Creates views for a LayoutInflater and then gives each TextView a font. The context's own
 * factory is tried first, then the wrapped delegate, then its own creation by class name. The font
 * path comes from the view's XML attribute, its styled value, or the text appearance in the theme.
 * That path is handed to FontHelper together with the FontConfig default.
 */
package ui.typeface;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

class FontFactory implements LayoutInflater.Factory
{

    private static final String widgetPackages[] = {
            "android.widget.", "android.webkit."
    };
    private static final Map<Class<? extends TextView>, Integer> textViewAttrs;

    static
    {
        textViewAttrs = new TextViewStyleAttrs();
    }

    private final LayoutInflater.Factory delegate;
    private final int attrId;

    public FontFactory(LayoutInflater.Factory delegate2, int attrId2)
    {
        delegate = delegate2;
        // Zero falls back to the fontFamily attribute.
        attrId = attrId2 != 0 ? attrId2 : android.R.attr.fontFamily;
    }

    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        View view = null;
        if (context instanceof LayoutInflater.Factory)
        {
            view = ((LayoutInflater.Factory) context).onCreateView(name, context, attrs);
        }
        if (delegate != null && view == null)
        {
            view = delegate.onCreateView(name, context, attrs);
        }
        if (view == null)
        {
            view = createView2(name, context, attrs);
        }
        if (view != null)
        {
            applyFont(view, name, context, attrs);
        }
        return view;
    }

    /**
     * A bare name such as TextView is tried under android.widget. and then android.webkit., and
     * the first view that builds is returned. A name containing a dot is taken as a full class
     * name. Null means no attempt produced a view.
     */
    protected View createView2(String name, Context context, AttributeSet attrs)
    {
        View view;
        if (!name.contains("."))
        {
            String strings[] = widgetPackages;
            int length = strings.length;
            int i = 0;
            while (true)
            {
                view = null;
                if (i >= length)
                {
                    break;
                }
                View view2 = tryCreateView(name, strings[i], context, attrs);
                if (view2 != null)
                {
                    view = view2;
                    break;
                }
                i++;
            }
        } else
        {
            view = tryCreateView(name, null, context, attrs);
        }
        return view;
    }

    /**
     * Any failure while creating the view, such as an unknown class, is swallowed and returned as
     * null, so the next prefix can be tried.
     */
    protected View tryCreateView(String name, String prefix, Context context, AttributeSet attrs)
    {
        View view;
        try
        {
            view = LayoutInflater.from(context).createView(name, prefix, attrs);
        } catch (Exception e)
        {
            view = null;
        }
        return view;
    }

    /**
     * Only TextViews are changed. The lookup stops at the first non-empty result: the raw XML
     * attribute, then the styled attribute, then that attribute inside the theme's text appearance
     * style. textViewAttrs is matched on the exact class, so an unlisted subclass uses
     * textAppearance.
     */
    protected void applyFont(View view, String name, Context context, AttributeSet attrs)
    {
        if (view instanceof TextView)
        {
            String attrValue = FontHelper.resolveAttrValue(context, attrs, attrId);
            if (TextUtils.isEmpty(attrValue))
            {
                attrValue = FontHelper.resolveStyledAttr(context, attrs, attrId);
            }
            String fontPath = attrValue;
            if (TextUtils.isEmpty(fontPath))
            {
                int textAppearanceIdx;
                if (textViewAttrs.containsKey(view.getClass()))
                {
                    textAppearanceIdx = textViewAttrs.get(view.getClass()).intValue();
                } else
                {
                    textAppearanceIdx = android.R.attr.textAppearance;
                }
                fontPath = FontHelper.resolveThemeAttr(context, textAppearanceIdx, attrId);
            }
            FontConfig config = FontConfig.getInstance();
            FontHelper.applyFontFromConfigOrAsset(context, (TextView) view, config, fontPath);
            return;
        }
    }
}
