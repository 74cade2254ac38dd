// Stand-in for the vendor's native stream-conversion (repackaging) library
// com.hik.streamconvert.StreamConvert, which cannot be had. Only the members the app calls.
package com.hik.streamconvert;

public class StreamConvert {

    private static final StreamConvert instance = new StreamConvert();

    private StreamConvert() {
    }

    public static StreamConvert getInstance() {
        return instance;
    }

    /**
     * Stops the conversion behind a handle; a negative handle names none.
     */
    public boolean Stop(int handle) {
        return handle >= 0;
    }

    /**
     * Releases a conversion handle; a negative handle names none.
     */
    public boolean Release(int handle) {
        return handle >= 0;
    }
}
