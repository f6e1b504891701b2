/*
 * Checks the MAP tab, where markers are child views of the SupportMapFragment's view, each tagged
 * with its Marker. openMap serves the given hospitals, launches, selects tab 1 and waits until the
 * pager shows it and a marker exists. answerPermissionRequest checks which permissions the app
 * asked for and answers every one of them with a refusal through onRequestPermissionsResult.
 */
package io.talvalor.android

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.tabs.TabLayout
import io.talvalor.android.model.Hospital
import io.talvalor.android.view.HospitalDetailsActivity
import io.talvalor.android.view.main.HospitalsMapFragment
import io.talvalor.android.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapTest {
    @get:Rule val server = ApiServer()
    private lateinit var main: MainActivity

    /**
     * The pager's fragments live in the activity's fragment manager; single() fails if the map
     * fragment is missing or present twice.
     */
    private fun mapFragment() = main.supportFragmentManager.fragments.filterIsInstance<HospitalsMapFragment>().single()

    /**
     * The SupportMapFragment is a child of HospitalsMapFragment, found by its layout id.
     */
    private fun supportMap() = mapFragment().childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment

    private fun map(): GoogleMap = supportMap().map!!

    private fun markerViews(): List<View> = (supportMap().view as ViewGroup).let { views ->
        (0 until views.childCount).map { views.getChildAt(it) }
    }

    private fun markers() = markerViews().map { it.tag as Marker }

    private fun openMap(vararg hospitals: Hospital) {
        server.serveHospitals(*hospitals)
        main = launchMain().get()
        main.view<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // Waiting for a marker, not just the page, means the list has been fetched and drawn on
        // the map.
        waitUntil { main.view<ViewPager>(R.id.pager).currentItem == 1 && markerViews().isNotEmpty() }
    }

    /** The user refuses every permission that the app asks for, which must be [asked]. */
    private fun answerPermissionRequest(asked: List<String>) {
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(asked, request.requestedPermissions.toList())
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        idleFrames()
    }

    @Test
    fun `the MAP tab shows a marker per located hospital, the camera starts on Rome, a new list replaces them`() {
        openMap(hospital("A", "Alfa", "Roma", "Roma", listOf(41.9, 12.5), waiting = 0),
            hospital("C", "Charlie", "Tivoli", "Roma"),
            hospital("B", "Bravo", "Formia", "Latina", listOf(41.25, 13.6), waiting = 8))
        // Charlie has no latlong, so only two markers appear.
        assertEquals(listOf("Alfa", "Bravo"), markers().map { it.title })
        // The snippet is street and city joined by a comma.
        assertEquals(listOf("Via Alfa 1, Roma", "Via Bravo 1, Formia"), markers().map { it.snippet })
        assertEquals(listOf(LatLng(41.9, 12.5), LatLng(41.25, 13.6)), markers().map { it.position })
        // Waiting 0 gives green and 8 gives orange, by the thresholds that the next test pins
        // down.
        assertEquals(listOf(R.drawable.green_cross, R.drawable.orange_cross), markers().map { it.icon!!.resourceId })
        // The camera goes to fixed Rome coordinates at zoom 11, not to the markers.
        assertEquals(LatLng(41.902783, 12.496366), map().camera!!.target)
        assertEquals(11f, map().camera!!.zoom)

        server.serveHospitals(hospital("D", "Delta", "Rieti", "Rieti", listOf(42.4, 12.86)))
        // Passing true fetches again although the list was just loaded; the old markers are
        // cleared, leaving only Delta.
        mapFragment().repository.fetchHospitals(true)
        waitUntil { markers().map { it.title } == listOf("Delta") }
    }

    @Test
    fun `the marker icon is green for 0 to 5 waiting, orange for 6 to 10, red otherwise`() {
        // The counts sit on both sides of each threshold, 5 and 6, 10 and 11, plus -1, which falls
        // in neither range and gets red.
        openMap(*listOf(5, 6, 10, 11, -1).map { hospital("$it", "H$it", "Roma", "Roma", listOf(41.9, 12.5), waiting = it) }
            .toTypedArray())
        assertEquals(listOf(R.drawable.green_cross, R.drawable.orange_cross, R.drawable.orange_cross,
            R.drawable.red_cross, R.drawable.red_cross), markers().map { it.icon!!.resourceId })
    }

    @Test
    fun `tapping a marker opens the hospital's details`() {
        openMap(hospital("A", "Alfa", "Roma", "Roma", listOf(41.9, 12.5)),
            hospital("B", "Bravo", "Formia", "Latina", listOf(41.25, 13.6)))
        // Marker views follow marker order, so index 1 is Bravo.
        markerViews()[1].performClick()
        assertEquals("B", main.started(HospitalDetailsActivity::class.java).getStringExtra("HOSPITAL_ID"))
    }

    @Test
    fun `with a location permission granted the my-location layer is on`() {
        // Only coarse is granted, so the app asks for fine alone; refusing it still leaves the
        // layer on, since coarse is enough.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        openMap(hospital("A", "Alfa", "Roma", "Roma", listOf(41.9, 12.5)))
        answerPermissionRequest(listOf(Manifest.permission.ACCESS_FINE_LOCATION))
        assertTrue(map().isMyLocationEnabled)
    }

    @Test
    fun `with both location permissions refused the my-location layer stays off`() {
        openMap(hospital("A", "Alfa", "Roma", "Roma", listOf(41.9, 12.5)))
        // With nothing granted, both permissions are asked, fine first; refusing both keeps the
        // layer off and the activity open.
        answerPermissionRequest(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        assertFalse(map().isMyLocationEnabled)
        assertFalse(main.isFinishing)
    }
}
