/*
 * Mutable HTTP call options, starting with empty headers and args, and with retryCount and
 * retryIntervalSec both set to 10.
 */
package com.syrovia.plugin.api.callparams

class HttpCallParams() {
    var headers:String = ""

    var args:String = ""

    var retryCount = 10

    var retryIntervalSec = 10
}
