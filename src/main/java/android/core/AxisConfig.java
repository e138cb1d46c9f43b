/*
 * Holds the settings of one entry attached to a FormulaNode: a float range, step, weight, position
 * index, label, FormatSpec and ActionType2. Every value is both a public field and a getter/setter
 * pair that only reads or assigns, with no checks or side effects; only the owner is fixed at
 * construction.
 */
package android.core;

public final class AxisConfig {
    public String label;
    public float maxValue;
    public float minValue;
    public final FormulaNode owner;
    public float step;
    public float weight;
    /**
     * Starts at -1, so an entry never given a position can be told apart from one at position 0.
     */
    public int index = -1;
    public FormatSpec format;
    public ActionType2 type;

    /**
     * Range and step start as NaN, not 0. Float.isNaN can then spot an unset bound, and any <, >
     * or == test against it is false.
     */
    public AxisConfig(FormulaNode ownerNode) {
        this.owner = ownerNode;
        float nan = Float.NaN;
        this.minValue = nan;
        this.maxValue = nan;
        this.step = nan;
    }

    public final float getStep() {
        return this.step;
    }

    public final void setMinValue(float f) {
        this.minValue = f;
    }

    public final float getMinValue() {
        return this.minValue;
    }

    public final void setMaxValue(float f) {
        this.maxValue = f;
    }

    public final float getMaxValue() {
        return this.maxValue;
    }

    public final void setStep(float f) {
        this.step = f;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int i) {
        this.index = i;
    }

    public final ActionType2 getType() {
        return this.type;
    }

    public final void setType(ActionType2 type) {
        this.type = type;
    }

    public final FormatSpec getFormat() {
        return this.format;
    }

    public final void setFormat(FormatSpec spec) {
        this.format = spec;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final float getWeight() {
        return this.weight;
    }

    public final void setWeight(float f) {
        this.weight = f;
    }
}
