package backend;

import java.io.IOException;

/**
 * Starts the backend stand-in (see {@link Backend}) with every part installed. Tests and the
 * launcher call {@code StandIn.start(0)} and set the app's setting {@code mytv.backend} to
 * {@code backend.url()}. Run by hand: {@code java -cp target/test-classes backend.StandIn [port]}
 * from the project's root.
 */
public final class StandIn {
    private StandIn() {
    }

    /** A running backend on {@code port} (0: a free port) with all parts installed. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        Accounts accounts = Accounts.install(backend);
        // Other parts: one line each, e.g. "Billing.install(backend, accounts);".
        ChannelConfig.install(backend, accounts);
        Epg.install(backend);
        ClientConfig.install(backend);
        Updates.install(backend);
        SourceCatalog.install(backend);
        SignIn.install(backend, accounts);
        Billing.install(backend, accounts);
        return backend;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on " + backend.url() + " (set mytv.backend to it)");
    }
}
