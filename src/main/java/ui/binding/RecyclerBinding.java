/*
 * Base data binding for a layout built around a RecyclerView. It exposes that list view and a
 * protected ListViewModel slot, which a concrete subclass fills and binds through setViewModel.
 */
package ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import list.ListViewModel;

public abstract class RecyclerBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;

    protected ListViewModel mViewModel;

    protected RecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    public abstract void setViewModel(ListViewModel viewModel);

}
