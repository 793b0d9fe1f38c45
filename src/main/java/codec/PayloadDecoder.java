package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Decoders of downloaded payloads in one class; kind picks the format, flags are its Base64 flags. */
public final class PayloadDecoder {
    public final int kind;
    public final int flags;

    public PayloadDecoder(int kind, int flags) {
        this.kind = kind;
        this.flags = flags;
    }

    /** Kind 28: the sources catalogue, Base64 of its UTF-8 text. Throws on a null or malformed payload. */
    public Object decode(String payload) {
        switch (kind) {
            case 28:
                return new String(Base64.decode(payload.trim(), flags), StandardCharsets.UTF_8);
            default:
                throw new IllegalArgumentException("unknown payload kind " + kind);
        }
    }
}
