/*
 * Same shape as Treatment and Observation: five code counts, noTriage and a stored total.
 */
package io.talvalor.android.model

data class Waiting(val code1: Int,
                   val code2: Int,
                   val code3: Int,
                   val code4: Int,
                   val code5: Int,
                   val noTriage: Int,
                   val total: Int)
