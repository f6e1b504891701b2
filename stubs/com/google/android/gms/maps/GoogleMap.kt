/*
 * The map's view is a vertical LinearLayout; getMapAsync callbacks queued before it exists run in
 * onViewCreated, later ones are posted, and markers are TextViews tagged with their Marker.
 */
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/*
 * Plain stand-in of the Google Maps renderer, which needs Google Play services: the map is a list
 * of its markers, each a tappable view with its icon and title.
 */

class CameraUpdate(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

object MapsInitializer {
    fun initialize(context: Context) {}
}

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class GoogleMap(private val markerViews: ViewGroup) {

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    var camera: CameraUpdate? = null
        private set
    /**
     * No permission check here, unlike the Maps SDK, where turning the layer on without a location
     * permission throws SecurityException.
     */
    var isMyLocationEnabled = false
    private var onMarkerClickListener: OnMarkerClickListener? = null

    fun moveCamera(update: CameraUpdate) {
        camera = update
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options.title, options.snippet, options.position, options.icon)
        markerViews.addView(TextView(markerViews.context).apply {
            text = marker.title
            tag = marker
            marker.icon?.let { setCompoundDrawablesWithIntrinsicBounds(it.resourceId, 0, 0, 0) }
            setOnClickListener { onMarkerClickListener?.onMarkerClick(marker) }
        })
        return marker
    }

    fun clear() = markerViews.removeAllViews()
}

class SupportMapFragment : Fragment() {

    var map: GoogleMap? = null
        private set
    private val callbacks = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            map = GoogleMap(this)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        callbacks.forEach { it.onMapReady(map!!) }
        callbacks.clear()
    }

    /**
     * Calls back once the map's view exists.
     */
    fun getMapAsync(callback: OnMapReadyCallback) {
        val readyMap = map
        if (readyMap == null) callbacks.add(callback) else view!!.post { callback.onMapReady(readyMap) }
    }

    companion object {
        fun newInstance() = SupportMapFragment()
    }
}
