package com.calvanix.photoeditor.upload.api;

import com.bytedance.retrofit2.t;

/**
 * Exception used to wrap an error from an API request.
 */
public class NetworkError extends Exception {

    public NetworkError(String msg) {
        super(msg);
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }

    /**
     * The message is the given response's toString() text.
     */
    public static NetworkError from(t response) {
        return new NetworkError(response.toString());
    }
}
