package app.res;

import ru.galvofen.corporate.trainer.R;

/**
 * The view ids the screens look up by name.
 */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int countryCodeText = R.id.countryCodeText;
    public static final int topDivider = R.id.topDivider;
    public static final int chainName = R.id.chainName;
    public static final int selectedIcon = R.id.selectedIcon;
    /** The chain picker's one list, the recyclerView its binding maps. */
    public static final int chainList = R.id.recyclerView;
    public static final int objectivesList = R.id.objectivesList;
    public static final int progressBar = R.id.progressBar;
    public static final int emptyText = R.id.emptyText;

    private ViewIds() {
    }
}
