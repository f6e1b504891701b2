/*
 * Checks the main screen's action bar and tabs, the info screen and setVisible, each test with a
 * fresh ApiServer so the app gets a local base URL. Robolectric records started activities without
 * launching them. The info test therefore takes the intent MainActivity started and builds
 * InfoActivity from it by hand.
 */
package io.talvalor.android

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.talvalor.android.view.InfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val server = ApiServer()

    @Test
    fun `start shows an action bar with INFO and the tabs HOSPITALS then MAP, the list first`() {
        val main = launchMain().get()
        assertNotNull((main.application as TalvaLorApplication).appComponent)
        assertTrue(main.supportActionBar!!.isShowing)
        // INFO is looked for only after frames have run, since the menu's views may not exist
        // right after launch.
        idleFrames()
        assertTrue("INFO" in texts(main.window.decorView))
        val tabs = main.view<TabLayout>(R.id.tabs)
        assertEquals(listOf("HOSPITALS", "MAP"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(0, main.view<ViewPager>(R.id.pager).currentItem)
    }

    @Test
    fun `the INFO item opens the info screen`() {
        val main = launchMain().get()
        shadowOf(main).clickMenuItem(R.id.infoMenuItem)
        val info = Robolectric.buildActivity(InfoActivity::class.java, main.started(InfoActivity::class.java)).setup().get()
        assertEquals(listOf(info.getString(R.string.info_text)), texts(info.view(android.R.id.content)))
    }

    @Test
    fun `setVisible makes a gone view visible`() {
        val view = View(org.robolectric.RuntimeEnvironment.getApplication()).apply { visibility = View.GONE }
        // setVisible is a Kotlin extension, reached here through its file class with the view as
        // the first argument.
        ViewExtensionsKt.setVisible(view)
        assertEquals(View.VISIBLE, view.visibility)
    }
}
