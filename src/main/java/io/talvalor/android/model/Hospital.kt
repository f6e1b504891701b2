/*
 * Hospital record holding id, name, lastUpdate, patient counts and address; a HospitalViewModel
 * subtype.
 */
package io.talvalor.android.model

data class Hospital(val lastUpdate: Long,
                    val id: String,
                    val name: String,
                    val patients: Patients,
                    val address: Address) : HospitalViewModel()
