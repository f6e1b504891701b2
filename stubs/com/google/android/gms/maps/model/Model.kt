/*
 * Plain map value types; MarkerOptions setters return the same object so calls chain.
 */
package com.google.android.gms.maps.model

/*
 * Plain stand-in of the Google Maps model classes that the app uses.
 */

data class LatLng(val latitude: Double, val longitude: Double)

class BitmapDescriptor(val resourceId: Int)

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(position: LatLng) = apply { this.position = position }
    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
}

class Marker(val title: String?, val snippet: String?, val position: LatLng?, val icon: BitmapDescriptor?)
