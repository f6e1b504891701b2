/*
 * Groups a patient total and a hospitalization-or-transfer count with waiting, treatment and
 * observation breakdowns.
 */
package io.talvalor.android.model

data class Patients(val total: Int,
                    val waitingForHospitalizationOrTransfer: Int,
                    val waiting: Waiting,
                    val treatment: Treatment,
                    val observation: Observation)
