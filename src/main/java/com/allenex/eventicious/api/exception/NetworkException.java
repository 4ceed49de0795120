package com.allenex.eventicious.api.exception;

/**
 * A request that got no response from the server, for example with no connection. Screens show
 * the network message for it and the API message for any other error.
 */
public class NetworkException extends Exception {

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
