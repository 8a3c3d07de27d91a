package adapters;

import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;

/** databinding-adapters' TextViewBindingAdapter, under the name the binding classes use; getText is its getTextString. */
public class TextBindingAdapter extends TextViewBindingAdapter {
    public static String getText(TextView view) {
        return getTextString(view);
    }
}
