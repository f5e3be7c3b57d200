package ui.typeface;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a view's typeface span over its whole text as the text changes, so typed or set text
 * gets the font too.
 */
class FontTextWatcher implements TextWatcher
{

    private final Typeface typeface;

    FontTextWatcher(Typeface typeface)
    {
        this.typeface = typeface;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    public void afterTextChanged(Editable s)
    {
        FontHelper.spanTypeface(s, typeface);
    }
}
