package d.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class a_2Test {

    @Test
    public void theWrappedProviderIsAskedOnceAndItsValueKept() {
        final int[] calls = {0};
        a_2 cached = new a_2(() -> {
            calls[0]++;
            return new Object();
        });
        Object first = cached.a();
        assertSame(first, cached.a());
        assertEquals(1, calls[0]);
    }

    @Test
    public void aProviderThatReentersAndGivesAnotherValueThrows() {
        final a_2[] cached = new a_2[1];
        final int[] calls = {0};
        cached[0] = new a_2(() -> {
            if (calls[0]++ == 0) {
                cached[0].a();
            }
            return new Object();
        });
        assertThrows(IllegalStateException.class, cached[0]::a);
    }
}
