package ui.typeface;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;

/**
 * The theme attribute holding the default style of each TextView class, where FontFactory looks
 * for a font when a view's own attributes name none.
 */
class TextViewStyleAttrs extends HashMap<Class<? extends TextView>, Integer>
{

    TextViewStyleAttrs()
    {
        put(TextView.class, android.R.attr.textViewStyle);
        put(Button.class, android.R.attr.buttonStyle);
        put(EditText.class, android.R.attr.editTextStyle);
        put(AutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle);
        put(MultiAutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle);
        put(CheckBox.class, android.R.attr.checkboxStyle);
        put(RadioButton.class, android.R.attr.radioButtonStyle);
        put(ToggleButton.class, android.R.attr.buttonStyleToggle);
    }
}
