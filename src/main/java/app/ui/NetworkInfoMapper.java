/*
 * A single function object whose work is chosen by mode. It formats a byte as two hex digits,
 * reads an interface's hardware address, tests that an interface is up and not loopback, lists an
 * interface's addresses as a sequence, or logs a successful renewal flag. Each mode casts the
 * argument to the type it expects, so a wrong type throws ClassCastException. Any throwable,
 * checked ones included, leaves through sneakyThrow unchanged.
 */
package app.ui;

import android.util.Log;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class NetworkInfoMapper implements Function1<Object, Object> {
    public final int mode;

    public NetworkInfoMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            boolean result = false;
            switch (this.mode) {
                case 0:
                    // Masking with 0xff maps a negative byte into 0..255, so byte -1 prints ff.
                    return String.format("%02x",
                            Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) value).byteValue() & 0xff)}, 1));
                case 1:
                    // getHardwareAddress returns null when the interface has no address.
                    return ((NetworkInterface) value).getHardwareAddress();
                case 2:
                    // Same as mode 0, but with upper-case digits: 0xab prints AB.
                    return String.format("%02X",
                            Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) value).byteValue() & 0xff)}, 1));
                case 3: {
                    NetworkInterface networkInterface = (NetworkInterface) value;
                    // The result is boxed as a Boolean.
                    return !networkInterface.isLoopback() && networkInterface.isUp() ? true : result;
                }
                case 4: {
                    // Collections.list copies the enumeration into a list, so the returned
                    // sequence can be read more than once.
                    ArrayList list = Collections.list(((NetworkInterface) value).getInetAddresses());
                    return CollectionsKt.asSequence(list);
                }
                case 5: {
                    Byte b = (Byte) value;
                    return String.format("%02x", Arrays.copyOf(new Object[]{b}, 1));
                }
                case 6:
                    // A null argument fails on unboxing, and false only returns Unit.
                    if ((Boolean) value) {
                        Log.i("MainActivity", "Daily tokens quietly renewed successfully");
                    }
                    return Unit.INSTANCE;
                default: {
                    Byte b = (Byte) value;
                    return String.format("%02x", Arrays.copyOf(new Object[]{b}, 1));
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. SocketException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
