/*
 * Shows the objectives of one customer, identified by the customerId intent extra. onCreate sets
 * the layout, toolbar and GroupAdapter, subscribes to the view model's message, loading and
 * objectives streams, then asks the view model to load that customer's objectives. The view model
 * is resolved lazily through ViewModelResolver, and the customer id is read lazily from the
 * intent; both are first used in onCreate. Each objectives list is wrapped into one
 * CustomerObjectiveItem per entry and pushed to the adapter, while an empty list shows the
 * emptyText view instead.
 */
package ru.galvofen.corporate.trainer.screens.customer.objectives;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import customerobjectives.CustomerObjectiveItem;
import customerobjectives.CustomerObjectivesViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.CustomerObjective;

import com.xwray.groupie.GroupAdapter;
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder;

public final class CustomerObjectivesActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    private final GroupAdapter<GroupieViewHolder> adapter = new GroupAdapter<>();
    /**
     * Read on first access, which happens in onCreate; checkNotNull throws if the intent has no
     * customerId string extra, so the screen cannot start without one.
     */
    private final Lazy customerIdLazy = LazyKt.lazy(new Function0<String>() {
        @Override
        public final String invoke() {
            String stringExtra = CustomerObjectivesActivity.this.getIntent().getStringExtra("customerId");
            Intrinsics.checkNotNull(stringExtra);
            return stringExtra;
        }
    });
    /**
     * No-lock lazy, so it must be read on one thread only, as onCreate does on the main thread.
     * The ActivityOwnerProvider fills the third constructor slot, which ViewModelResolver keeps as
     * parameters, and the qualifier and extras are null.
     */
    private final Lazy viewModelLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelResolver(this, null, new ActivityOwnerProvider(this), null));
    public Map<Integer, View> viewCache = new LinkedHashMap();

    private final String getCustomerId() {
        return (String) this.customerIdLazy.getValue();
    }

    private final CustomerObjectivesViewModel getViewModel() {
        return (CustomerObjectivesViewModel) this.viewModelLazy.getValue();
    }

    /**
     * The objectivesList view must be in the layout, because its lookup is cast and used without a
     * null check.
     */
    private final void setupRecycler() {
        ((RecyclerView) findCachedView(R.id.objectivesList)).setAdapter(this.adapter);
    }

    private final void setupToolbar() {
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

    /**
     * Called before loadObjectives in onCreate, so the observers are attached before loading
     * starts; this is also the first read of viewModelLazy.
     */
    private final void observeViewModel() {
        getViewModel().getMessage().observe(this, message -> showToast(this, message));
        getViewModel().getLoading().observe(this, loading -> setLoading(this, loading));
        getViewModel().getObjectives().observe(this, objectives -> updateObjectives(this, objectives));
    }

    private static final void showToast(CustomerObjectivesActivity customerObjectivesActivity, String message) {
        Toast.makeText(customerObjectivesActivity, message, Toast.LENGTH_LONG).show();
    }

    private static final void setLoading(CustomerObjectivesActivity customerObjectivesActivity, Boolean loading) {
        ProgressBar progressBar = (ProgressBar) customerObjectivesActivity.findCachedView(R.id.progressBar);
        // The Boolean is unboxed, so a null loading value would throw here.
        progressBar.setVisibility(loading.booleanValue() ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: three objectives hide emptyText and put three items in the adapter, while an empty
     * list shows emptyText and empties the adapter.
     */
    private static final void updateObjectives(CustomerObjectivesActivity customerObjectivesActivity, ArrayList<CustomerObjective> objectives) {
        ((TextView) customerObjectivesActivity.findCachedView(R.id.emptyText)).setVisibility(objectives.isEmpty() ? View.VISIBLE : View.GONE);
        // The size hint is the list's own size because it is a Collection; the 10 would apply only
        // to other iterables.
        Collection items = new ArrayList(CollectionsKt.collectionSizeOrDefault(objectives, 10));
        for (CustomerObjective customerObjective : objectives) {
            items.add(new CustomerObjectiveItem(customerObjective));
        }
        customerObjectivesActivity.adapter.update(items);
    }

    /** Looks up a view by id, caching it once found. */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        if (findViewById == null) {
            return null;
        }
        cache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_customer_objectives);
        setupToolbar();
        setupRecycler();
        observeViewModel();
        // The first getCustomerId call happens here, so a missing extra fails in onCreate after
        // the observers are registered.
        getViewModel().loadObjectives(getCustomerId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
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
