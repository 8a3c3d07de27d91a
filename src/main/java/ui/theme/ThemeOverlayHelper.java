/*
 * Wraps a view's context in a ContextThemeWrapper that carries the materialThemeOverlay style,
 * read from the view's attributes or its default style. It then reapplies the view's own theme
 * attribute on top, so an explicit theme wins over the overlay. Both reads obtain a TypedArray,
 * take one resource id with 0 meaning absent, and recycle the array.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import ru.galvofen.corporate.trainer.R;

public class ThemeOverlayHelper {

    /**
     * Index 0 is android:theme and index 1 is the app theme attribute, and readThemeAttr relies on
     * this order.
     */
    private static final int[] themeAttrs = {
            android.R.attr.theme, R.attr.theme
    };

    private static final int[] overlayAttrs = {
            R.attr.materialThemeOverlay
    };

    //Read the theme xml attribute, preferring android:theme
    private static int readThemeAttr(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(
            attrs, themeAttrs
        );

        int theme = a.getResourceId(0, 0);
        final int appTheme = a.getResourceId(1, 0);
        // Both ids are read before recycle, because a TypedArray must not be used after it is
        // recycled.
        a.recycle();

        // With android:theme unset (0) and the app theme set, the app theme's id is returned. With
        // neither set, 0 is returned and no theme is applied.
        if (theme == 0) {
            theme = appTheme;
        }
        return theme;
    }

    //Read the theme overlay xml attribute
    private static int readOverlayAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray a = context.obtainStyledAttributes(
            attrs, overlayAttrs, defStyleAttr, defStyleRes);

        final int theme = a.getResourceId(0, 0);
        a.recycle();
        return theme;
    }

    //Wrap the context to apply the theme overlay
    public static Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final int overlay = readOverlayAttr(context, attrs, defStyleAttr, defStyleRes);

        // A context that is already a ContextThemeWrapper with this overlay as its theme gets no
        // second wrapper.
        final boolean sameOverlay =
                context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == overlay;

        // An overlay id of 0 means none was found, so the context is returned as is and the view's
        // theme is not reapplied.
        if (overlay == 0 || sameOverlay) {
            return context;
        }

        final Context wrappedContext = new ContextThemeWrapper(context, overlay);
        final int theme = readThemeAttr(context, attrs);

        if (theme != 0) {
            // applyStyle with force set to true lets the view's explicit theme override any
            // attribute that the overlay also sets.
            wrappedContext.getTheme().applyStyle(theme, true);
        }
        return wrappedContext;
    }
}
