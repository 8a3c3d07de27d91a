/*
 * Groupie inflates the layout named by getLayout, and bind fills its two text views from the
 * objective fixed at construction. The position argument is not used.
 */
package customerobjectives;

import android.widget.TextView;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.CustomerObjective;

import com.xwray.groupie.Item;
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder;

/**
 * One objective row: its name and short description.
 */
public final class CustomerObjectiveItem extends Item<GroupieViewHolder> {
    private final CustomerObjective objective;

    public CustomerObjectiveItem(CustomerObjective objective) {
        this.objective = objective;
    }

    @Override
    public int getLayout() {
        return R.layout.item_customer_objective;
    }

    @Override
    public void bind(GroupieViewHolder viewHolder, int position) {
        ((TextView) viewHolder.getContainerView().findViewById(R.id.tv_name)).setText(objective.getName());
        ((TextView) viewHolder.getContainerView().findViewById(R.id.tv_description)).setText(objective.getShortDescription());
    }
}
