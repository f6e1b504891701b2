/*
 * Shows hospitals as colour-coded markers on a Google Map, and opens the details screen when a
 * marker is tapped. The child SupportMapFragment is found or added in onActivityCreated, and
 * onStart requests the map asynchronously until one has been delivered. When onMapReady runs, it
 * positions the camera, registers this fragment as the marker click listener, asks for location
 * permissions and subscribes to the repository's hospital lists. Each list replaces all markers.
 * hospitalsByMarker, created in onCreate, maps each marker back to its hospital for click
 * handling.
 */
package io.talvalor.android.view.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.androidisland.ezpermission.EzPermission
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.talvalor.android.TalvaLorApplication
import io.talvalor.android.R
import io.talvalor.android.data.HospitalsRepository
import io.talvalor.android.model.Hospital
import io.talvalor.android.view.HospitalDetailsActivity
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * A fragment that displays a Google Map with emergency rooms data.
 */
class HospitalsMapFragment : Fragment(), GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    @Inject
    lateinit var repository: HospitalsRepository

    /**
     * Found or created in onActivityCreated; onStart uses it to request the map.
     */
    private var mapFragment: SupportMapFragment? = null
    /**
     * Stays null until onMapReady stores the delivered map, and onStart keeps requesting the map
     * while it is null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Must be created in onCreate before any list or click arrives; the methods that use it throw
     * if it is null.
     */
    private var hospitalsByMarker: MutableMap<Marker, Hospital>? = null
    private val disposables = CompositeDisposable()

    private fun addHospitalMarkers(hospitals: List<Hospital>) {
        val map = googleMap ?: throw NullPointerException()
        val markers = hospitalsByMarker ?: throw NullPointerException()

        // Both the map and the lookup table are cleared, so stale markers cannot resolve to
        // hospitals from an older list.
        map.clear()
        markers.clear()

        for (hospital in hospitals) {
            // Hospitals without coordinates get no marker. The array is read as latitude at index
            // 0 and longitude at index 1.
            val latlng = hospital.address.latlong ?: continue
            val markerOptions = MarkerOptions().apply {
                position(LatLng(latlng[0], latlng[1]))
                title(hospital.name)
                snippet(hospital.address.street + ", " + hospital.address.city)
                // The icon colour comes from the number of patients waiting.
                icon(BitmapDescriptorFactory.fromResource(getMarkerIcon(hospital.patients.waiting.total)))
            }
            map.addMarker(markerOptions).also { marker -> markers[marker] = hospital }
        }
    }

    /**
     * Values from 0 to 5 give green. Values from 6 to 10 give orange. Negative values and values
     * above 10 give red. For example, 3 is green, 8 is orange, and both 12 and -1 are red.
     */
    private fun getMarkerIcon(numWaitingPatients: Int): Int {
        return if (numWaitingPatients < 0 || numWaitingPatients > 5) {
            if (numWaitingPatients < 6 || numWaitingPatients > 10) R.drawable.red_cross else R.drawable.orange_cross
        } else {
            R.drawable.green_cross
        }
    }

    override fun onStart() {
        super.onStart()
        if (googleMap == null)
            mapFragment?.getMapAsync(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val fm = childFragmentManager
        mapFragment = fm.findFragmentById(R.id.mapFragment) as SupportMapFragment?
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            fm.beginTransaction().apply {
                add(R.id.mapFragment, mapFragment!!)
                commit()
            }
        }
    }

    /**
     * Returns true after opening details for a known marker, which consumes the click. Returning
     * false lets the map apply its default marker behaviour.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        val markers = hospitalsByMarker ?: throw NullPointerException()
        if (markers.containsKey(marker)) {
            val hospital = markers[marker]
            val hospitalId = hospital!!.id
            val intent = Intent(activity, HospitalDetailsActivity::class.java).apply {
                putExtra("HOSPITAL_ID", hospitalId)
            }
            startActivity(intent)
            return true
        }
        return false
    }

    /**
     * Suppresses lint's MissingPermission warning for enabling the location layer inside the
     * request callback.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationPermission() {
        val locationPermissions =
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        val permissionRequest = EzPermission.with(requireContext())
        permissionRequest.permissions(locationPermissions)
        // The my-location layer is turned on if either location permission is granted.
        permissionRequest.request { granted, _, _ ->
            for (permission in locationPermissions) {
                if (granted.contains(permission)) {

                    googleMap?.isMyLocationEnabled = true
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.application as TalvaLorApplication)
            .appComponent
            .injectHospitalsMapFragment(this)
        hospitalsByMarker = HashMap()
    }

    override fun onMapReady(googleMap: GoogleMap) {

        val context = activity!!

        // Initializes the Maps SDK before bitmap descriptors are built for the markers.
        MapsInitializer.initialize(context)

        // Fixed starting point, shown at zoom level 11.
        val initialPosition = LatLng(41.902783, 12.496366)
        val zoom = 11f

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialPosition, zoom))
        googleMap.setOnMarkerClickListener(this)

        // Stored only after the camera and listener are set up, which also stops onStart from
        // requesting the map again.
        this.googleMap = googleMap

        requestLocationPermission()

        // This subscription exists only once a map is available, so addHospitalMarkers always has
        // googleMap set.
        repository
            .hospitalsSubject
            .subscribe { addHospitalMarkers(it) }
            .also(disposables::add)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    /**
     * Ends the hospital subscription.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
