/*
 * Asserts nothing and has no ApiServer rule, so the talvalor.api.url property must already hold a
 * server address. If loading never ends, waitUntil fails after 15 seconds. The h1200dp qualifier
 * gives a tall screen, so more list rows exist as child views for rows() to read.
 */
package io.talvalor.android

import android.view.View
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Starts the app against the server that talvalor.api.url names and prints what its screen shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AppStart {
    @Test
    fun start() {
        val main = launchMain().get()
        waitUntil { main.view<View>(R.id.loading_view).visibility == View.GONE }
        idleFrames()
        val tabs = main.view<TabLayout>(R.id.tabs)
        println("tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text!! })
        main.rows().forEach { println("row: $it") }
        // The shown-dialogs list keeps dismissed dialogs too, so only those still showing are
        // printed.
        for (dialog in ShadowDialog.getShownDialogs().filter { it.isShowing })
            println("dialog: " + texts(dialog.window!!.decorView).filter { it.isNotBlank() }.joinToString(" | "))
    }
}
