/*
 * Counts for code1 through code5 plus noTriage, with a total that nothing here checks against
 * their sum.
 */
package io.talvalor.android.model

data class Observation(val code1: Int,
                       val code2: Int,
                       val code3: Int,
                       val code4: Int,
                       val code5: Int,
                       val noTriage: Int,
                       val total: Int)
