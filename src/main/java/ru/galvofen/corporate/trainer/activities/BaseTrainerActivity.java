/*
 * Supplies the common activity behaviour for trainer screens. Its setContentView override inflates
 * the layout and looks for a view with id toolbar. If isToolbarEnabled allows, that toolbar
 * becomes the action bar with an Up button, and the title is shown only when isTitleEnabled
 * allows; otherwise the toolbar is hidden. A Volley request queue is created in onCreate and torn
 * down in onDestroy. Closing by finish, Back or Up plays a slide-to-the-right transition.
 * Subclasses override the two flags and use the protected requestQueue.
 */
package ru.galvofen.corporate.trainer.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;

import network.RequestManager;

/**
 * Subclasses must call setContentView after super.onCreate, so the toolbar is set up once the
 * layout exists.
 */
public class BaseTrainerActivity extends AppCompatActivity {

    Toolbar toolbar;

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isTitleEnabled() {
        return true;
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Does not call super, so the framework's default Back handling is replaced by finish plus the
     * slide transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Created in onCreate and set to null in onDestroy, so subclasses that also tear it down must
     * check it for null.
     */
    protected RequestQueue requestQueue;

    @Override
    public void setContentView(int layoutResID) {
        // Inflates by hand, with no parent, so the toolbar can be found and configured before the
        // view is handed to the framework.
        View view = getLayoutInflater().inflate(layoutResID, null);
        setupToolbar(view);
        super.setContentView(view);
    }

    protected void setupToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        // A layout without a view with id toolbar gets no action bar setup at all.
        if (toolbar == null) return;
        if (isToolbarEnabled()) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(isTitleEnabled());
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = RequestManager.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Cancels only queued requests whose tag is App.appContext, then stops the queue's
            // dispatchers.
            requestQueue.cancelAll(App.appContext);
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow enabled in setupToolbar arrives as android.R.id.home and closes the screen
        // like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
