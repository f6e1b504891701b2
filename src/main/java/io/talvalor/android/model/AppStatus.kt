/*
 * Pairs a show flag with a title and a message.
 */
package io.talvalor.android.model

data class AppStatus(val show: Boolean,
                     val title: String,
                     val message: String)
