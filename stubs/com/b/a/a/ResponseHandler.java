// Stand-in for the HTTP client's response callback (a stand-in for the outside HTTP library).
package com.b.a.a;

public abstract class ResponseHandler {

    /** The request answered with a 2xx status. */
    public abstract void onSuccess();

    /** The request failed: the error body ("" when none), or null for an I/O failure. */
    public abstract void onFailure(String content);
}
