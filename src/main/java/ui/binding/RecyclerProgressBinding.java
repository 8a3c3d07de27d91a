/*
 * Concrete binding for a list layout whose container holds a progress bar and a RecyclerView, tied
 * to a ListViewModel. The view model's isLoading flag is the one observed field, local id 0. A
 * change to it, a new view model or a forced rebind sets a bit in dirtyFlags, and executeBindings
 * turns the current flag into the progress bar's visibility. The RecyclerView is exposed as a
 * field but gets no bound values here.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import list.ListViewModel;

import ru.galvofen.corporate.trainer.R;

public class RecyclerProgressBinding extends RecyclerBinding {

    /**
     * The RecyclerView is the one view found by id, landing in slot 2 of the three mapped slots;
     * the container and progress bar come from binding tags at slots 0 and 1.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.recyclerView, 2);
    }

    private final LinearLayout container;

    private final ProgressBar progressBar;
    /**
     * Bits: 0x1 isLoading changed, 0x2 new view model, 0x4 full rebind. The initial -1 is replaced
     * with 0x4 by the constructor's forceRebind.
     */
    private long dirtyFlags = -1L;

    public RecyclerProgressBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));

    }

    private RecyclerProgressBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the observed isLoading.
        super(bindingComponent, root, 1,
                (RecyclerView) bindings[2]);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.progressBar = (ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        setRootTag(root);
        forceRebind();
    }

    /**
     * Only fieldId 0, a change of the whole value, marks bit 0x1 and asks for a rebind.
     */
    private boolean onChangeViewModelIsLoading(ObservableBoolean viewModelIsLoading, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelIsLoading((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(ListViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 0x2 makes the next pass read isLoading from the new model and move the
            // registration to it.
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        forceRebind();
    }

    /** Variable id 1 is viewModel, the id setViewModel notifies. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != 1) {
            return false;
        }
        setViewModel((ListViewModel) variable);
        return true;
    }

    public void forceRebind() {
        synchronized (this) {
            // Assigns rather than ORs; 0x4 falls inside mask 0x7, so the next pass still re-reads
            // everything.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        ObservableBoolean viewModelIsLoading = null;
        int viewModelIsLoadingViewVISIBLEViewGONE = 0;
        long dirtyFlags = 0;
        // The bits are copied and cleared under the lock, so a change during the pass schedules
        // another one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ListViewModel viewModel = this.mViewModel;
        boolean viewModelIsLoadingGet = false;

        // All three bits share mask 0x7, so any pending work re-reads isLoading and re-registers
        // it under id 0. For example, with dirtyFlags = 0x1, 0x1 & 0x7 = 0x1 and the block runs.
        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModel != null) {
                // read viewModel.isLoading
                viewModelIsLoading = viewModel.isLoading();
            }
            updateRegistration(0, viewModelIsLoading);


            if (viewModelIsLoading != null) {
                // read viewModel.isLoading.get()
                viewModelIsLoadingGet = viewModelIsLoading.get();
            }
            if ((dirtyFlags & 0x7L) != 0) {
                if (viewModelIsLoadingGet) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }


            // read viewModel.isLoading.get() ? View.VISIBLE : View.GONE
            viewModelIsLoadingViewVISIBLEViewGONE = (viewModelIsLoadingGet) ? View.VISIBLE : View.GONE;
        }
        // With no view model or no flag, the value stays false and the bar is GONE; it is VISIBLE
        // only while isLoading is true.
        if ((dirtyFlags & 0x7L) != 0) {

            this.progressBar.setVisibility(viewModelIsLoadingViewVISIBLEViewGONE);
        }
    }
}
