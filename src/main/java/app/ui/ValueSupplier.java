/*
 * Kotlin zero-argument supplier whose result depends on type. Type 0 returns the lower-cased host
 * of a fixed base URL, 1 an ad configuration from ClientBrandManager, 2 Boolean.TRUE, and 3 Unit.
 */
package app.ui;

import java.net.URI;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Value factory; type chooses what invoke() returns. The default case builds a new CachingDns on every
 * call.
 */
public final class ValueSupplier implements Function0<Object> {
    public final int type;

    public ValueSupplier(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                String baseUrl = "https://iptv.example";
                try {
                    String hostValue = "";
                    // Locale.ROOT keeps lower-casing independent of the device language. A URL
                    // without a host returns an empty string, and a parse exception is caught and
                    // returns an empty string as well.
                    String uriHost = new URI(baseUrl).getHost();
                    if (uriHost != null) {
                        Locale locale = Locale.ROOT;
                        String lowerCase = uriHost.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        hostValue = lowerCase;
                    }
                    return hostValue;
                } catch (Exception e) {
                    return "";
                }
            case 1:
                // Returns whatever buildAdConfig produces for true.
                return ClientBrandManager.buildAdConfig(true);
            case 2:
                return Boolean.TRUE;
            case 3:
                return Unit.INSTANCE;
            default:
                return new app.net.CachingDns();
        }
    }
}
