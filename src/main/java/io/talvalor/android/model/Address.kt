/*
 * Holds a street address, with coordinates as an optional list of doubles.
 */
package io.talvalor.android.model

data class Address(val latlong: List<Double>?,
                   val street: String,
                   val cap: String,
                   val city: String,
                   val province: String)
