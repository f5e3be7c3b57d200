/*
 * Holds one process-wide default asset font path. initialize sets it, and getInstance reads it,
 * creating an empty config on first use if initialize was never called.
 */
package ui.typeface;

import android.text.TextUtils;

public class FontConfig
{

    private static FontConfig instance;
    private final String fontPath;
    private final boolean fontPathSet;
    private final int attrId;

    private FontConfig()
    {
        this(null, 0);
    }

    private FontConfig(String fontPath)
    {
        this(fontPath, 0);
    }

    private FontConfig(String fontPath, int attrId)
    {
        this.fontPath = fontPath;
        fontPathSet = !TextUtils.isEmpty(fontPath);
        this.attrId = attrId;
    }

    public static void initialize(String fontPath)
    {
        instance = new FontConfig(fontPath);
    }

    static FontConfig getInstance()
    {
        if (instance == null)
        {
            instance = new FontConfig();
        }
        return instance;
    }

    String getFontPath()
    {
        return fontPath;
    }

    boolean isFontPathSet()
    {
        return fontPathSet;
    }

    /**
     * Every constructor here passes 0 for attrId, so this returns android.R.attr.fontFamily.
     */
    public int getAttrId()
    {
        return attrId != 0 ? attrId : android.R.attr.fontFamily;
    }
}
