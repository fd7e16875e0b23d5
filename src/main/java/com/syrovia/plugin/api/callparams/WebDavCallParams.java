/*
 * Holds the settings for one WebDAV call: retry count, retry interval in seconds, a body string
 * and request headers. The state-based constructor seeds the retry values from the shared
 * defaults, while the no-argument one leaves them at 0. Chained setters then override single
 * values, and getters hand them to whatever performs the call.
 */
package com.syrovia.plugin.api.callparams;

import androidx.annotation.NonNull;

import com.syrovia.plugin.api.HyperHiveState;

import java.util.Map;

public class WebDavCallParams {
    /**
     * Zero unless set, when built with the no-argument constructor.
     */
    private int retryCount           ;
    private int retryIntervalSec     ;
    /**
     * Starts as an empty string rather than null, so getData returns a non-null value until
     * setData is given null.
     */
    private String                   data="";
    /**
     * Stays null until setHeaders is called, since neither constructor assigns it.
     */
    private Map<String, String>      headers           ;

    /**
     * Only the two retry values come from the state; data and headers keep their field defaults.
     */
    public WebDavCallParams(@NonNull HyperHiveState hyperHiveState) {
        this.retryCount        = hyperHiveState.getDefaultRetryCount        () ;
        this.retryIntervalSec  = hyperHiveState.getDefaultRetryIntervalSec  () ;
    }
    public WebDavCallParams() {
    }

    public WebDavCallParams setHeaders       (Map<String, String> headers        )             { this.headers           = headers       ; return this ;}
    public WebDavCallParams setRetryCount    (int    retryCount        )           { this.retryCount        = retryCount       ; return this ;}
    public WebDavCallParams setRetryIntervalSec(int    retryIntervalSec)         { this.retryIntervalSec  = retryIntervalSec ; return this ;}
    public WebDavCallParams setData          (String data             )           { this.data              = data             ; return this ;}

    public Map<String, String>      getHeaders        (                      ) { return headers               ;}
    public int                      getRetryCount     (                      ) { return retryCount            ;}
    public int                      getRetryIntervalSec(                      ) { return retryIntervalSec      ;}
    public String                   getData           (                      ) { return data                  ;}

}
