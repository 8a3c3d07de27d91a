package customerobjectives;

import android.widget.TextView;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.CustomerObjective;

import y2.Item;

import z2.a_2;

/**
 * One objective row: its name and short description.
 */
public final class CustomerObjectiveItem extends Item<a_2> {
    private final CustomerObjective objective;

    public CustomerObjectiveItem(CustomerObjective objective) {
        this.objective = objective;
    }

    @Override
    public int getLayout() {
        return R.layout.item_customer_objective;
    }

    @Override
    public void bind(a_2 viewHolder, int position) {
        ((TextView) viewHolder.getContainerView().findViewById(R.id.tv_name)).setText(objective.getName());
        ((TextView) viewHolder.getContainerView().findViewById(R.id.tv_description)).setText(objective.getShortDescription());
    }
}
