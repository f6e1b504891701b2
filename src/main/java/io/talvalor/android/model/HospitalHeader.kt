/*
 * A HospitalViewModel subtype carrying only a name, unlike the full Hospital record.
 */
package io.talvalor.android.model

data class HospitalHeader(val name: String) : HospitalViewModel()
