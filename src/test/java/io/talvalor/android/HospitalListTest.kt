/*
 * Drives the hospitals list and details screens over a local ApiServer that serves three hospitals
 * in two provinces. grouped is the expected text of the rows: each province header followed by its
 * hospitals. Charlie has no coordinates, which the maps tests rely on. Details open by building
 * HospitalDetailsActivity with a HOSPITAL_ID extra, and installing the Maps package in the shadow
 * package manager makes Maps available.
 */
package io.talvalor.android

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import io.talvalor.android.view.HospitalDetailsActivity
import io.talvalor.android.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class HospitalListTest {
    @get:Rule val server = ApiServer()
    private lateinit var main: MainActivity
    /**
     * A header shows the province alone and a hospital row reads name | city; under Roma, Alfa
     * comes before Charlie although the server sends Charlie first.
     */
    private val grouped = listOf("Roma", "Alfa | Roma", "Charlie | Tivoli", "Latina", "Bravo | Formia")

    @Before
    fun serve() {
        server.serveHospitals(
            hospital("C", "Charlie", "Tivoli", "Roma"),
            hospital("B", "Bravo", "Formia", "Latina", listOf(41.25, 13.6)),
            hospital("A", "Alfa", "Roma", "Roma", listOf(41.9, 12.5))
        )
    }

    private fun start() {
        main = launchMain().get()
        // Waiting for the full grouped list makes every test start only after the fetch and the
        // list layout are done.
        waitUntil { main.rows() == grouped }
    }

    private fun loading() = main.view<LottieAnimationView>(R.id.loading_view)

    private fun search(text: String, expected: List<String>) {
        main.view<SearchView>(R.id.search).setQuery(text, false)
        waitUntil { main.rows() == expected }
    }

    private fun details(id: String): HospitalDetailsActivity =
        Robolectric.buildActivity(HospitalDetailsActivity::class.java,
            Intent(main, HospitalDetailsActivity::class.java).putExtra("HOSPITAL_ID", id)).setup().get()

    private fun installMaps() = shadowOf(main.packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.google.android.apps.maps" })

    @Test
    fun `the list is sorted by name under a header per province, loading plays until it arrives`() {
        // The gate holds every server answer until countDown, so the loading animation can be seen
        // playing before the list arrives.
        server.gate = CountDownLatch(1)
        main = launchMain().get()
        waitUntil { loading().isAnimating }
        assertEquals(View.VISIBLE, loading().visibility)
        server.gate.countDown()
        waitUntil { main.rows() == grouped }
        assertEquals(View.GONE, loading().visibility)
    }

    @Test
    fun `search keeps the hospitals whose name holds the text in any case, clearing brings the list back`() {
        start()
        // A search result shows hospital rows without province headers, so aLf leaves only Alfa's
        // row.
        search("aLf", listOf("Alfa | Roma"))
        search("", grouped)
        assertEquals(View.GONE, loading().visibility)
    }

    @Test
    fun `search matches a city, and nothing plays the no-result animation`() {
        start()
        // TIVOLI matches Charlie through its city, since Charlie's name doesn't contain it.
        search("TIVOLI", listOf("Charlie | Tivoli"))
        search("zzz", emptyList())
        // An empty result makes the loading view play again with another animation, which is told
        // apart by its end frame.
        waitUntil { loading().isAnimating }
        // no_result.json lasts 45 frames, the loading animation 60
        assertEquals(45f, loading().composition!!.endFrame, 0.1f)
    }

    @Test
    fun `tapping a hospital opens its details, Up goes back`() {
        start()
        // Child 0 is the Roma header, so child 1 is Alfa's row.
        main.view<RecyclerView>(R.id.hospitals).getChildAt(1).performClick()
        val intent = main.started(HospitalDetailsActivity::class.java)
        val details = Robolectric.buildActivity(HospitalDetailsActivity::class.java, intent).setup().get()
        assertEquals("Alfa", details.title)
        // The figures match the values 1 to 11 that hospital() puts in Waiting and Treatment, and
        // the default lastUpdate of 600 seconds ago gives the last line.
        assertEquals(listOf("Alfa", "Via Alfa 1", "Roma", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
            "Last update: 10 minutes ago"), texts(details.view(android.R.id.content)).filter { it != "Maps" })
        shadowOf(details).clickMenuItem(android.R.id.home)
        assertTrue(details.isFinishing)
    }

    @Test
    fun `the city line adds the province only when it differs`() {
        start()
        assertEquals("Roma", details("A").view<android.widget.TextView>(R.id.details_hospital_city).text)
        // Alfa's city and province are both Roma, so one name shows; Charlie's Tivoli differs from
        // Roma and gets both.
        assertEquals("Tivoli, Roma", details("C").view<android.widget.TextView>(R.id.details_hospital_city).text)
    }

    @Test
    fun `the maps image starts navigation to the hospital in the Maps app`() {
        start()
        installMaps()
        val details = details("A")
        details.view<View>(R.id.open_in_maps_image_view).performClick()
        val intent = details.started { it.action == Intent.ACTION_VIEW }
        // The URI is built from Alfa's latlong list, latitude first.
        assertEquals("google.navigation:q=41.9,12.5", intent.dataString)
        assertEquals("com.google.android.apps.maps", intent.`package`)
    }

    @Test
    fun `the maps image is hidden without the Maps app or without coordinates`() {
        start()
        // Without the Maps package the image is hidden even for Alfa, who has coordinates; Charlie
        // has none, so it stays hidden after installing.
        assertEquals(View.GONE, details("A").view<View>(R.id.open_in_maps_image_view).visibility)
        installMaps()
        assertEquals(View.VISIBLE, details("A").view<View>(R.id.open_in_maps_image_view).visibility)
        assertEquals(View.GONE, details("C").view<View>(R.id.open_in_maps_image_view).visibility)
    }
}
