package app.ui.text;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.widget.z;
import androidx.core.widget.i;

public class AutoSizeTextView extends z {

    public AutoSizeTextView(Context context) {
        super(context);
    }

    public void setAutoSizingFor(int type) {
        // Sizes are in sp. Of the values passed, only the one from type varies.
        i.j(this, 1, type, 1, TypedValue.COMPLEX_UNIT_SP);
    }
}
