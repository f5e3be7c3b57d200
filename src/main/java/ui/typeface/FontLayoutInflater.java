/*
 * A copy of a LayoutInflater that puts a FontFactory in front of the existing factory, and keeps
 * doing so when cloned for another context.
 */
package ui.typeface;

import android.content.Context;
import android.view.LayoutInflater;

class FontLayoutInflater extends LayoutInflater
{

    private final int attrId;

    protected FontLayoutInflater(LayoutInflater original, Context newContext, int attrId2)
    {
        super(original, newContext);
        attrId = attrId2;
        installFactory();
    }

    /**
     * Skipped when a FontFactory is already set, so cloning does not wrap it twice.
     */
    private void installFactory()
    {
        Factory factory = getFactory();
        if (!(factory instanceof FontFactory))
        {
            setFactory(new FontFactory(getFactory(), attrId));
        }
    }

    public LayoutInflater cloneInContext(Context newContext)
    {
        return new FontLayoutInflater(this, newContext, attrId);
    }
}
