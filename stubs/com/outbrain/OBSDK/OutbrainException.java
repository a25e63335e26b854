// Stand-in for the Outbrain SDK (com.outbrain.OBSDK), not served by any registry: the error that
// register raises.
package com.outbrain.OBSDK;

public class OutbrainException extends Exception {
    public OutbrainException(String message) {
        super(message);
    }
}
