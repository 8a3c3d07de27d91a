/*
 * TextWatcher that inserts a mask's literal characters as the user types and reports whether the
 * text length matches the mask. onTextChanged decides whether text was added and notifies the
 * listener; afterTextChanged then inserts the literals before the newest character. With mask "+7
 * (###)", typing "9" first yields "+7 (9".
 */
package api;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MaskWatcher implements TextWatcher {
    private final char maskChar;
    private String mask;
    /**
     * True when the latest change added characters; deletions set it false so literals are not
     * reinserted while erasing.
     */
    private boolean filling;
    private boolean isDeleting;
    private MaskWatcher.MaskFilledListener maskFilledListener;

    // Collects the literal mask characters from startingIndex up to the next placeholder
    private final StringBuilder extractPrefix(String mask, int startingIndex) {
        StringBuilder prefix = new StringBuilder();
        int index = startingIndex;
        int length = mask.length();

        // Stops at the first placeholder, and returns nothing when startingIndex is at or past the
        // mask's end.
        while(index < length) {
            char c = mask.charAt(index);
            if(c == maskChar) break;
            prefix.append(c);
            ++index;
        }

        return prefix;
    }

    @Override
    public void afterTextChanged( Editable editable) {
        Intrinsics.checkNotNullParameter(editable, "editable");
        if(filling) {
            String currentMask = this.mask;
            if(currentMask != null && currentMask.length() != 0) {
                String maskValue = mask;
                Intrinsics.checkNotNull(maskValue);
                // The newest character sits at length-1, so the literals expected at that mask
                // position go in front of it.
                StringBuilder prefix = extractPrefix(maskValue, (editable.length() - 1));
                boolean isEmpty = prefix.length() == 0;

                if(isEmpty) {
                    return;
                }

                InputFilter[] previousFilters = editable.getFilters();
                // Filters are cleared so that input filters such as length limits cannot reject
                // the inserted literals, then restored. The insert fires this watcher again, but
                // the next mask position is a placeholder, so the prefix is empty and the
                // recursion stops.
                editable.setFilters(new InputFilter[0]);
                editable.insert((editable.length() - 1), prefix);
                editable.setFilters(previousFilters);
            }
        }
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after) {
        this.isDeleting = count > after;
    }

    @Override
    public void onTextChanged( final CharSequence s, int start, int before, int count) {
        filling = count != 0;
        if ( this.mask != null) {
            // The listener receives true only when the length equals the mask length exactly, and
            // false on every other change.
            boolean filled = s != null && s.length() == mask.length();

            if (filled) {
                if (maskFilledListener != null){
                    maskFilledListener.onMaskFilled(true);
                }
            } else if (maskFilledListener != null){
                maskFilledListener.onMaskFilled(false);
            }

        }
    }

    public final void setMask( String mask) {
        Intrinsics.checkNotNullParameter(mask, "mask");
        this.mask = mask;
    }

    public final void setMaskFilledListener( MaskWatcher.MaskFilledListener maskFilledListener) {
        Intrinsics.checkNotNullParameter(maskFilledListener, "maskFilledListener");
        this.maskFilledListener = maskFilledListener;
    }

    public MaskWatcher() {
        this('#');
    }

    public MaskWatcher(char maskChar) {
        this.maskChar = maskChar;
        // Starts true so the first edit can insert literals before any change has been recorded.
        this.filling = true;
    }

    // Falls back to '#' as the placeholder when bit 0 of defaults is set
    public MaskWatcher(char maskChar, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? '#' : maskChar);
    }

    public interface MaskFilledListener {
        void onMaskFilled(boolean isFilled);
    }
}
