/*
 * Adapts a Kotlin function to a LiveData Observer so it can be registered and later matched again
 * by the function it wraps. Each value from onChanged goes straight to the delegate. unwrap
 * exposes the delegate so that equals can compare two wrappers. The variant does not change
 * behavior: every branch of every method does the same thing.
 */
package app.ui;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class ObserverWrapper implements Observer<Object> {
    public final int variant;
    /**
     * Typed to accept any value, so the emitted value's type is checked only inside the delegate.
     */
    public final Function1<Object, ?> delegate;

    @SuppressWarnings("unchecked")
    public ObserverWrapper(Function1<?, ?> delegate, int variant) {
        this.variant = variant;
        this.delegate = (Function1<Object, ?>) delegate;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.variant) {
            case 0:
                this.delegate.invoke(value);
                return;
            case 1:
                this.delegate.invoke(value);
                return;
            default:
                this.delegate.invoke(value);
                return;
        }
    }

    /**
     * Equality between wrappers goes through this method, so it must keep returning the same
     * delegate that the constructor stored.
     */
    public final Function1<Object, ?> unwrap() {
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
     * existing one, whatever the variant. Wrappers are never equal to a plain Observer.
     */
    @Override
    public final boolean equals(Object other) {
        switch (this.variant) {
            case 0:
                return other instanceof Observer && other instanceof ObserverWrapper
                        ? this.delegate.equals(((ObserverWrapper) other).unwrap()) : false;
            case 1:
                return other instanceof Observer && other instanceof ObserverWrapper
                        ? this.delegate.equals(((ObserverWrapper) other).unwrap()) : false;
            default:
                return other instanceof Observer && other instanceof ObserverWrapper
                        ? this.delegate.equals(((ObserverWrapper) other).unwrap()) : false;
        }
    }

    @Override
    public final int hashCode() {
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
