package app.ui;

/**
 * Forwards every value to the delegate. All three variants behave the same.
 */
public final class ObserverWrapper implements androidx.lifecycle.C_2 {
    public final int variant;
    public final L2.l_2 delegate;

    public ObserverWrapper(L2.l_2 delegate, int variant) {
        this.variant = variant;
        this.delegate = delegate;
    }

    @Override
    public final void a(Object value) {
        switch (this.variant) {
            case 0:
                this.delegate.b(value);
                return;
            case 1:
                this.delegate.b(value);
                return;
            default:
                this.delegate.b(value);
                return;
        }
    }

    public final L2.l_2 unwrap() {
        switch (this.variant) {
            case 0:
                return this.delegate;
            case 1:
                return this.delegate;
            default:
                return this.delegate;
        }
    }

    /**
     * Equality and hash follow the delegate, so a new wrapper around the same delegate matches an
     * existing one, whatever the variant. Wrappers are never equal to a plain C_2.
     */
    @Override
    public final boolean equals(Object other) {
        switch (this.variant) {
            case 0:
                return other instanceof androidx.lifecycle.C_2 && other instanceof ObserverWrapper
                        ? this.delegate.equals(((ObserverWrapper) other).unwrap()) : false;
            case 1:
                return other instanceof androidx.lifecycle.C_2 && other instanceof ObserverWrapper
                        ? this.delegate.equals(((ObserverWrapper) other).unwrap()) : false;
            default:
                return other instanceof androidx.lifecycle.C_2 && other instanceof ObserverWrapper
                        ? this.delegate.equals(((ObserverWrapper) other).unwrap()) : false;
        }
    }

    @Override
    public final int hashCode() {
        // Must stay consistent with equals, which compares only delegates.
        switch (this.variant) {
            case 0:
                return this.delegate.hashCode();
            case 1:
                return this.delegate.hashCode();
            default:
                return this.delegate.hashCode();
        }
    }
}
