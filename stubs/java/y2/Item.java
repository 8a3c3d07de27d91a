package y2;

import android.view.View;

/**
 * Stand-in for Groupie's Item (served by no registry reachable here): one row of a d_2 adapter,
 * giving its layout and binding its view holder.
 */
public abstract class Item<VH extends z2.a_2> {

    public abstract int getLayout();

    public abstract void bind(VH viewHolder, int position);

    @SuppressWarnings("unchecked")
    public VH createViewHolder(View itemView) {
        return (VH) new z2.a_2(itemView);
    }
}
