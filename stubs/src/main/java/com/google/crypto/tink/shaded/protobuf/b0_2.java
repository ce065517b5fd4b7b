// Stand-in for the shaded protobuf InvalidProtocolBufferException.
package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;

public class b0_2 extends IOException {
    public b0_2(String message) {
        super(message);
    }
}
