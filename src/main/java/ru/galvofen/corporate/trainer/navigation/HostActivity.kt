/*
 * Hosts one navigation screen per activity. onCreate reads the NavigationScreen, an optional
 * bundle and flags from the intent, then sets up the toolbar and shows the fragment, or finishes
 * if no screen was given. showFragment replaces the container's content. It adds to the back stack
 * and animates only when a fragment already exists. The Up button routes to onBackPressed, which
 * finishes directly once the back button is disabled. finish applies a closing transition taken
 * from the intent or a default.
 */
package ru.galvofen.corporate.trainer.navigation

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import navigation.ActivityTransition
import navigation.HorizontalTransition
import navigation.NavigationScreen
import ru.galvofen.corporate.trainer.R

class HostActivity : AppCompatActivity() {

    /**
     * Set only by disableBackButton. Once true, back finishes the activity instead of popping
     * fragments.
     */
    private var backButtonHidden = false

    companion object {
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)

            // SRC_ATOP keeps the icon's shape but paints it white.
            it.navigationIcon?.setColorFilter(
                ContextCompat.getColor(this, R.color.white),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    private fun setTitleForVisibleFragment() {
        // Takes the first visible fragment. Its tag is the NavigationScreen name given in
        // showFragment. An unknown tag makes valueOf throw, which is caught, so the title stays
        // unchanged.
        for (fragment: Fragment? in supportFragmentManager.fragments) {
            if (fragment?.isVisible == true) {
                fragment.tag?.let {
                    try {
                        setTitle(getString(NavigationScreen.valueOf(it).titleRes))
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }
                }

                // Stops after the first visible fragment even when it has no tag.
                break
            }
        }
    }

    fun hideActionBar() {
        supportActionBar?.hide()
    }

    fun disableBackButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        backButtonHidden = true
    }

    // MARK: Fragments

    fun showFragment(
        fragmentType: NavigationScreen,
        bundle: Bundle?,
        animation: HorizontalTransition? = HorizontalTransition.EnterFromRightExitToLeft, // An animation passed in the bundle overrides this one
    ) {
        val fragment = fragmentType.fragment
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragment.arguments = bundle
        var horizontalTransition = animation

        // The first fragment is neither added to the back stack nor animated, so back from it
        // falls through to finishing the activity.
        if (supportFragmentManager.fragments.size > 0) {
            fragmentTransaction.addToBackStack(fragmentType.name)

            // An animation stored in the bundle replaces the parameter. A value of another type
            // would fail the cast.
            if (bundle?.getSerializable("fragmentAnimation") != null) {
                bundle.getSerializable("fragmentAnimation")?.let {
                    horizontalTransition = it as HorizontalTransition
                }
            }

            // A null transition leaves the default fragment animations.
            horizontalTransition?.let {
                fragmentTransaction.setCustomAnimations(it.enterAnim, it.exitAnim, it.popEnterAnim, it.popExitAnim)
            }
        }

        // The tag is the screen's name, which setTitleForVisibleFragment later maps back to a
        // title.
        fragmentTransaction.replace(R.id.container, fragment, fragmentType.name)
        fragmentTransaction.commit()
        setTitle(getString(fragmentType.titleRes))
    }

    //region ---- life cycle ----

    override fun finish() {
        super.finish()

        // Closing transition: taken from the intent, otherwise the default slide
        val enterAnimation: Int
        val exitAnimation: Int

        // An intent transition uses its pop animations. The default swaps SlideOutFromTop's own
        // enter and exit animations.
        if (intent != null && intent.hasExtra("activityAnimation")) {
            val activityTransition = intent.getSerializableExtra("activityAnimation") as ActivityTransition
            enterAnimation = activityTransition.popEnterAnim
            exitAnimation = activityTransition.popExitAnim
        } else {
            val activityTransition = ActivityTransition.SlideOutFromTop
            enterAnimation = activityTransition.exitAnim
            exitAnimation = activityTransition.enterAnim
        }

        // Called after super.finish so this closing transition applies.
        overridePendingTransition(enterAnimation, exitAnimation)
    }

    override fun onBackPressed() {
        // If the back button is hidden, back finishes the activity instead of super.onBackPressed
        if (backButtonHidden) {
            finish()
            return
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e("HostActivity", "onCreate")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        setupToolbar()

        // Start fragment or finish activity
        if (intent != null && intent.hasExtra("fragmentType")) {
            // Throws if the extra is not a NavigationScreen.
            val fragmentType = intent.getSerializableExtra("fragmentType") as NavigationScreen
            val bundle = intent.getBundleExtra("bundle")

            // Only the extra's presence counts, not its value.
            if (intent.hasExtra("hideBackButton")) {
                disableBackButton()
            }

            if (intent.hasExtra("hideActionBar")) {
                hideActionBar()
            }

            // No explicit animation is passed here. Because no fragment exists yet, showFragment
            // applies none to this first screen.
            showFragment(fragmentType, bundle)
        } else {
            Log.e("HostActivity", "No fragment was set, finishing")
            finish()
        }
    }

    //endregion

    //region ---- Actions ----

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                // Refreshes the title after back, since popping a fragment does not restore the
                // title set by showFragment.
                setTitleForVisibleFragment()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    //endregion
}
