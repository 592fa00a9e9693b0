/*
 * Checks DoubleCheck's caching. The wrapped provider runs once and every later get returns the
 * same object, and a provider that calls get on its own DoubleCheck and yields a different object
 * makes get throw IllegalStateException.
 */
package dagger.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DoubleCheckTest {

    @Test
    public void theWrappedProviderIsAskedOnceAndItsValueKept() {
        // A one-element array lets the lambda count its calls, since a captured local must be
        // effectively final.
        final int[] calls = {0};
        DoubleCheck cached = new DoubleCheck(() -> {
            calls[0]++;
            return new Object();
        });
        Object first = cached.get();
        assertSame(first, cached.get());
        assertEquals(1, calls[0]);
    }

    @Test
    public void aProviderThatReentersAndGivesAnotherValueThrows() {
        final DoubleCheck[] cached = new DoubleCheck[1];
        final int[] calls = {0};
        cached[0] = new DoubleCheck(() -> {
            // Only the first run reenters, so the inner get returns one new object and the outer
            // run another, which DoubleCheck rejects.
            if (calls[0]++ == 0) {
                cached[0].get();
            }
            return new Object();
        });
        assertThrows(IllegalStateException.class, cached[0]::get);
    }
}
