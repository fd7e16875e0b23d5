package com.syrovia.plugin.model

/**
 * DEBUG is fixed at false, so log() output is always off.
 */
internal object Const {

    /**
     * This flag is a global var used to enable/prevent logging
     * of internal API messages.
     */
    internal val DEBUG = false
}
