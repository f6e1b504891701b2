/*
 * Hosts the main screen as two tabs in a ViewPager: a hospitals list and a map. onCreate injects
 * MainPresenter, builds the tabs, and subscribes to the presenter's app status so that a dialog
 * opens whenever a status has show set. The presenter gets onCreate, onResume and onDestroy from
 * this activity's lifecycle, and the subscription is disposed after the presenter's onDestroy.
 */
package io.talvalor.android.view.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.talvalor.android.TalvaLorApplication
import io.talvalor.android.R
import io.talvalor.android.view.InfoActivity
import io.talvalor.android.view.base.BaseActivity
import java.util.Locale
import javax.inject.Inject

class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_main

    @Inject
    lateinit var presenter: MainPresenter

    /**
     * Holds the app status subscription so onDestroy can end it in one call.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    class PagerAdapter(fragmentManager: androidx.fragment.app.FragmentManager, private val titles:
    List<String>) :
        androidx.fragment.app.FragmentPagerAdapter(fragmentManager) {
        override fun getCount(): Int = titles.size

        override fun getPageTitle(position: Int): CharSequence? = titles[position]

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            // Position 0 gives the list and every other position gives the map; with two titles
            // only positions 0 and 1 occur.
            return if (position == 0) HospitalsListFragment() else HospitalsMapFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setup dependency injection
        val appComponent = (application as TalvaLorApplication).appComponent
        appComponent.injectMainActivity(this)

        // list - map tab structure
        val tabTitles = ArrayList<String>()
        // The titles are uppercased with the device locale, and their count sets the number of
        // pages.
        tabTitles.add(getString(R.string.Hospitals).uppercase(Locale.getDefault()))
        tabTitles.add(getString(R.string.Map).uppercase(Locale.getDefault()))

        // tabs setup

        val pagerAdapter = PagerAdapter(supportFragmentManager, tabTitles)
        findViewById<ViewPager>(R.id.pager).adapter = pagerAdapter

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.setupWithViewPager(findViewById(R.id.pager))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        // alert dialog setup
        disposables.add(presenter.appStatus()
            .filter { it.show }
            .subscribe {
                // Only statuses whose show flag is true get this far, because of the filter above.
                showAlertDialog(it.title, it.message)
            })

        // The dialog subscription is already in place when the presenter starts.
        presenter.onCreate()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The info item is added in code rather than from a menu resource; returning true shows
        // the menu.
        menu.add(Menu.NONE, R.id.infoMenuItem, Menu.NONE, "INFO")
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        return true
    }

    override fun onDestroy() {
        presenter.onDestroy()
        // Disposing after the presenter stops means no dialog opens on a destroyed activity.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.infoMenuItem -> startActivity(Intent(this, InfoActivity::class.java))

            else -> return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Posted to the window, so that on start the fetch goes out after the first layout has
        // made the list, which listens for its errors.
        window.decorView.post { presenter.onResume() }
    }

    private fun showAlertDialog(title: String, message: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, DismissListener)
            .show()
    }

    /**
     * One stateless listener is shared by every dialog; OK only dismisses the dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }
    }
}
