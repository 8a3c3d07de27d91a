package z2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for Groupie's GroupieViewHolder (kotlin-android-extensions flavour; the app names it by its
 * minified name z2.a_2). Groupie is served by no registry reachable here, so this keeps only what the
 * app uses: a view holder over the row's view.
 */
public class a_2 extends RecyclerView.ViewHolder {

    public a_2(View containerView) {
        super(containerView);
    }

    public View getContainerView() {
        return itemView;
    }
}
