/*
 * Immutable complex number made of two doubles, with shared constants for common real values. The
 * static initializer builds each constant once with imaginary part 0. The constants are public
 * fields, and some also have static getters. equals and hashCode compare the exact bits of both
 * parts.
 */
package android.core;

public final class ComplexDouble {
    public static final ComplexDoubleCompanion Companion = new ComplexDoubleCompanion(null);
    public static final ComplexDouble E;
    public static final ComplexDouble MINUS_ONE;
    public static final ComplexDouble NAN;
    public static final ComplexDouble NEGATIVE_INFINITY;
    public static final ComplexDouble ONE;
    public static final ComplexDouble PI;
    public static final ComplexDouble POSITIVE_INFINITY;
    public static final ComplexDouble TEN;
    public static final ComplexDouble THREE;
    public static final ComplexDouble TWO;
    public static final ComplexDouble ZERO;
    public final double imaginary;
    public final double real;

    public ComplexDouble(double real, double imaginary) {
        this.real = real;
        this.imaginary = imaginary;
    }

    public final double getReal() {
        return this.real;
    }

    /**
     * Uses ==, so -0.0 counts as zero here even though equals treats 0.0 and -0.0 as different
     * values.
     */
    public final boolean isZero() {
        return this.real == 0.0d && this.imaginary == 0.0d;
    }

    public final double getImaginary() {
        return this.imaginary;
    }

    /**
     * Looks at the real part only: (1.0, Infinity) reports false here, and isNaN likewise reports
     * false for (0.0, NaN).
     */
    public final boolean isInfinite() {
        return Double.isInfinite(this.real);
    }

    public final boolean isNaN() {
        return Double.isNaN(this.real);
    }

    static {
        double zero = 0.0d;
        NAN = new ComplexDouble(Double.NaN, zero);
        POSITIVE_INFINITY = new ComplexDouble(Double.POSITIVE_INFINITY, zero);
        NEGATIVE_INFINITY = new ComplexDouble(Double.NEGATIVE_INFINITY, zero);
        MINUS_ONE = new ComplexDouble(-1.0d, zero);
        ZERO = new ComplexDouble(zero, zero);
        ONE = new ComplexDouble(1.0d, zero);
        TWO = new ComplexDouble(2.0d, zero);
        THREE = new ComplexDouble(3.0d, zero);
        TEN = new ComplexDouble(10.0d, zero);
        // These literals are the doubles nearest to pi and e, equal to Math.PI and Math.E.
        PI = new ComplexDouble(3.141592653589793d, zero);
        E = new ComplexDouble(2.718281828459045d, zero);
    }

    public static final ComplexDouble getNan() {
        return NAN;
    }

    public static final ComplexDouble getMinusOne() {
        return MINUS_ONE;
    }

    public static final ComplexDouble getZero() {
        return ZERO;
    }

    public static final ComplexDouble getOne() {
        return ONE;
    }

    public static final ComplexDouble getTwo() {
        return TWO;
    }

    public static final ComplexDouble getThree() {
        return THREE;
    }

    public static final ComplexDouble getTen() {
        return TEN;
    }

    public static final ComplexDouble getEuler() {
        return E;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComplexDouble)) {
            return false;
        }
        ComplexDouble complexDouble = (ComplexDouble) obj;
        // Double.compare makes NaN equal to itself and separates 0.0 from -0.0. So NAN.equals(NAN)
        // is true, while new ComplexDouble(-0.0, 0.0) does not equal ZERO.
        return Double.compare(this.real, complexDouble.real) == 0 && Double.compare(this.imaginary, complexDouble.imaginary) == 0;
    }

    @Override
    public int hashCode() {
        // Double.hashCode works on the same bit patterns that Double.compare equates, so equal
        // values always hash alike.
        return (Double.hashCode(this.real) * 31) + Double.hashCode(this.imaginary);
    }

    @Override
    public String toString() {
        // (1.0, -2.0) prints as ComplexDouble(real=1.0, imaginary=-2.0).
        return "ComplexDouble(real=" + this.real + ", imaginary=" + this.imaginary + ')';
    }
}
