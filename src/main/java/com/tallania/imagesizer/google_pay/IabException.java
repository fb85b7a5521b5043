/*
 * Checked exception carrying an IabResult. Every constructor ends in the (IabResult, Exception)
 * one, which stores the result and uses its message as the exception message.
 */
package com.tallania.imagesizer.google_pay;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        // A null IabResult throws NullPointerException here, before the field is set.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (fully describing the result code). */
    public IabResult getResult() { return mResult; }
}
