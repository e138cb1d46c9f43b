/*
 * Something that can be reset and that reports a BigDecimal value.
 */
package android.core;

import java.math.BigDecimal;

public interface Resettable {
    void reset();

    BigDecimal getValue();
}
