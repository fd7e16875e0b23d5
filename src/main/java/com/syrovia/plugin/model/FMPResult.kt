/*
 * Immutable call outcome with raw text, an error message, a success flag and an optional typed
 * result.
 */
package com.syrovia.plugin.model

data class FMPResult<out T>(
        val raw: String?,
        val error:String?,
        val success:Boolean,
        val result: T?
)
