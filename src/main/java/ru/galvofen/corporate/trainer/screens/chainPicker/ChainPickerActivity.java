/*
 * Shows a list of chains in a RecyclerView and ends the screen once the view model reports a
 * selection. onCreate binds the layout, obtains the ChainPickerViewModel from its factory and
 * wires three LiveData streams. Chain lists go to the adapter, a selection event finishes with
 * RESULT_OK, and non-null messages open a CommonDialog that then asks the view model to clear the
 * message. Row binding and item callbacks run through the ItemAdapter listener, which reads the
 * viewModel field, so that field must be set in onCreate before the adapter reports any item.
 */
package ru.galvofen.corporate.trainer.screens.chainPicker;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ItemAdapter;

import chainpicker.ChainPickerViewModel;
import chainpicker.ChainPickerViewModelFactory;

import ui.binding.RecyclerBinding;

import app.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;

/**
 * Lists chains and lets the user pick one. The result is RESULT_OK once a selection is
 * reported and RESULT_CANCELED on back.
 */
public final class ChainPickerActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Created with an empty list when the activity is constructed; it receives real data only
     * through submitChains once the chains LiveData emits.
     */
    private final ItemAdapter adapter = ItemAdapter.Companion.create(
            new ArrayList(), R.layout.item_chain, new ItemAdapter.OnViewLoadedListener() {

                @Override
                public void onViewBound(View view, Object item, int position, ItemAdapter adapter) {
                    // Each view is hidden first and shown only when needed, because a recycled row
                    // keeps the visibility from the item it showed before.
                    Chain chain = (Chain) item;
                    // Only the first item shows the top divider
                    view.findViewById(R.id.topDivider).setVisibility(View.GONE);
                    if (position == 0) {
                        view.findViewById(R.id.topDivider).setVisibility(View.VISIBLE);
                    }
                    ((TextView) view.findViewById(R.id.chainName)).setText(chain.getName());
                    ((ImageView) view.findViewById(R.id.selectedIcon)).setVisibility(View.GONE);
                    // The check icon follows the chain's own selected flag, so it shows whatever
                    // selection state the view model put into the list.
                    if (chain.getSelected()) {
                        ((ImageView) view.findViewById(R.id.selectedIcon)).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onViewLoaded(View view, Object item, int position, ItemAdapter adapter) {
                    // Only forwards the chain; the activity does not finish here but waits for the
                    // chainSelected stream observed in onCreate.
                    ChainPickerActivity.this.getViewModel().selectChain((Chain) item);
                }
            });
    private RecyclerBinding binding;
    /**
     * Null until onCreate assigns it from the ViewModel provider.
     */
    public ChainPickerViewModel viewModel;
    /**
     * Keyed by view id, filled by findCachedView and never cleared, so entries stay valid only
     * while the content view set in onCreate is kept.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The toolbar up button also lands here through onOptionsItemSelected, so both ways out
        // give RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    private final void setupToolbar() {
        // If the layout has no toolbar, the action bar is left as it is and the up-button settings
        // are skipped.
        Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            ActionBar actionBar2 = getSupportActionBar();
            if (actionBar2 != null) {
                actionBar2.setDisplayShowHomeEnabled(true);
            }
        }
    }

    private static final void submitChains(ChainPickerActivity chainPickerActivity, ArrayList chains) {
        chainPickerActivity.adapter.setItems(chains);
    }

    /**
     * The emitted value is ignored, so true, false and null all finish with RESULT_OK.
     */
    private static final void finishWithResult(ChainPickerActivity chainPickerActivity, Boolean selected) {
        chainPickerActivity.setResult(RESULT_OK);
        chainPickerActivity.finish();
    }

    /**
     * Null emissions are skipped, so only an actual message text opens a dialog.
     */
    private static final void showMessageIfPresent(ChainPickerActivity chainPickerActivity, String message) {
        if (message != null) {
            chainPickerActivity.showDialog(message);
        }
    }

    private final void showDialog(String message) {
        // Only the message is passed; the dialog's other parameters keep their defaults
        new CommonDialog(message, null, false).show(getSupportFragmentManager(), "CommonDialog");
        // Runs right after show, handing the message back to the view model once it has been
        // displayed.
        getViewModel().clearMessage();
    }

    /** Looks up a view by id, caching it once found. */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        // Ids that are not found are not cached, so a later call searches the hierarchy again.
        if (findViewById == null) {
            return null;
        }
        cache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    public final ChainPickerViewModel getViewModel() {
        return this.viewModel;
    }

    public final void setViewModel(ChainPickerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Setting the content view first is required, because setupToolbar and every
        // findCachedView call below look up views that exist only after this.
        this.binding = (RecyclerBinding) DataBindingUtil.setContentView(this, R.layout.activity_chain_select);
        setupToolbar();
        setViewModel(ViewModelProviders.of(this, new ChainPickerViewModelFactory(getApplication())).get(ChainPickerViewModel.class));
        this.binding.setLifecycleOwner(this);
        this.binding.setViewModel(getViewModel());
        // Only the presence of the hideBackButton extra matters. An intent carrying
        // hideBackButton=false still hides the up arrow, and an intent without the extra keeps it.
        // The home icon set in setupToolbar stays enabled either way.
        if (!(getIntent() == null || !getIntent().hasExtra("hideBackButton"))) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
        ((RecyclerView) findCachedView(R.id.recyclerView)).setNestedScrollingEnabled(false);
        ((RecyclerView) findCachedView(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findCachedView(R.id.recyclerView)).setAdapter(this.adapter);
        // The recyclerView lookups above are cast without a null check, so the layout must contain
        // that id. Each observer is tied to this activity's lifecycle, and any chainSelected
        // emission, whatever its value, ends the screen.
        getViewModel().getChains().observe(this, list -> submitChains(this, list));
        getViewModel().getChainSelected().observe(this, selected -> finishWithResult(this, selected));
        getViewModel().getMessage().observe(this, message -> showMessageIfPresent(this, message));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the up button is handled here; other items go to the default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
