/*
 * Callback pair that reports a segmentation result string or an error message.
 */
package com.garsalin.certificates.photo.io.bodyseg;

public interface BodySegCallback {

    void onSuccess(String base64Result);

    void onFailure(String errorInfo);

}
