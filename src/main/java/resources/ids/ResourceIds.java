package resources.ids;

import ru.galvofen.corporate.trainer.R;

/**
 * Exposes a resource id as a constant.
 */
public final class ResourceIds {
    /**
     * Holds R.id.container so callers can refer to it through this class.
     */
    public final static int containerId = R.id.container;
}
