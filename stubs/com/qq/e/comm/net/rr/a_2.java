/*
 * Stand-in for the GDT (Tencent Guangdiantong) ad SDK's package helper com.qq.e.comm.net.rr.a
 * (ProGuard name, here a_2; not served by any registry), as S2SSResponse calls it. The SDK's real
 * transform of the server's bytes is unknown and is not reconstructed here: b hands the bytes back
 * as they are. This is no decoder.
 */
package com.qq.e.comm.net.rr;

final class a_2 {

    private a_2() {
    }

    /** Plain stand-in: returns src unchanged; no bytes (null) is the one failure. */
    static byte[] b(byte[] src) throws b_2 {
        if (src == null) {
            throw new b_2("no bytes");
        }
        return src;
    }

    /** The transform's failure. */
    static class b_2 extends Exception {
        b_2(String message) {
            super(message);
        }
    }
}
