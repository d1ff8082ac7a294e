/*
 * Receives a share outcome as one of three RESULT_ codes.
 */
package com.belvilor.app.share;

public interface ShareCallback {

    int RESULT_SUCCESS = 1;
    int RESULT_CANCEL = 2;
    int RESULT_ERROR = 3;

    void onShareResult(int result);
}
