package app.ui.text;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

public class AutoSizeTextView extends AppCompatTextView {

    public AutoSizeTextView(Context context) {
        super(context);
    }

    public void setAutoSizingFor(int maxTextSize) {
        // Sizes are in sp. Of the values passed, only the largest size varies.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, maxTextSize, 1, TypedValue.COMPLEX_UNIT_SP);
    }
}
