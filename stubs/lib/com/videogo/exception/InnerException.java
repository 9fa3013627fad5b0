// Stand-in for the EZVIZ open SDK's InnerException: an error inside the SDK on this device (e.g. saving a file).
package com.videogo.exception;

public class InnerException extends BaseException {

    public InnerException(String message, int errorCode) {
        super(message, errorCode);
    }
}
