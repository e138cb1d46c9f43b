package android.core;

public final class Assert {
    public static final Assert INSTANCE = new Assert();

    public final void check(boolean z) {
        if (!z) {
            throw new CalculationException();
        }
    }

    public final void check(boolean condition, String message) {
        if (!condition) {
            throw new CalculationException(message);
        }
    }

    public final void fail(String message) {
        throw new CalculationException(message);
    }

    public final void fail() {
        throw new CalculationException();
    }

    public final void failDefault() {
        throw new CalculationException(ErrorStrings.decode(""));
    }
}
