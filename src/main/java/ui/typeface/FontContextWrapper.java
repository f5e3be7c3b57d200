/*
 * Wraps a Context so layout inflation goes through a FontLayoutInflater. The attribute id is read
 * from FontConfig when the wrapper is built, so initialize should run before that.
 */
package ui.typeface;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

public class FontContextWrapper extends ContextWrapper
{

    private final int attrId;
    private LayoutInflater inflater;

    public FontContextWrapper(Context base)
    {
        super(base);
        attrId = FontConfig.getInstance().getAttrId();
    }

    @Override
    public Object getSystemService(String name)
    {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name))
        {
            // Created once and cached, so every inflater request on this wrapper returns the same
            // instance.
            if (inflater == null)
            {
                inflater = new FontLayoutInflater(LayoutInflater.from(getBaseContext()), this, attrId);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }
}
