package io.talvalor.android.model

/**
 * A row of the hospitals list: a Hospital or the HospitalHeader of its province.
 */
sealed class HospitalViewModel
