package resources;

import ru.galvofen.corporate.trainer.R;

/**
 * Theme attribute ids read by ui.theme.ThemeOverlayHelper.
 */
public final class Attrs {
    public final static int theme = R.attr.theme;
    public final static int themeOverlay = R.attr.materialThemeOverlay;
}
