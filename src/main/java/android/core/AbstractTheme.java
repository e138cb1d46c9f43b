/*
 * Abstract theme base whose constructor fills a CalcTheme with one fixed, ordered list of numeric,
 * float and TextMetrics values, so each subclass passes only its strings, drawable and background
 * color. The setValue and setLayoutValue calls all run after resetAttributes. Text size and line
 * height are not taken from the stored values; they are read from AppHost on every call.
 */
package android.core;

/** Base for themes sharing a common set of sizes and fonts. */
public abstract class AbstractTheme extends CalcTheme {
    /**
     * The last two booleans are fixed to false and true here, whereas ClassicTheme passes true and
     * true to the same constructor.
     */
    public AbstractTheme(String str, String str2, String str3, int drawable, int backgroundColor) {
        super(str, str2, str3, drawable, backgroundColor, false, true);
        super.resetAttributes();
        super.setValue("", 1);
        super.setValue("", 4);
        super.setValue("", 0);
        super.setValue("", 4);
        super.setValue("", 4);
        super.setValue("", 1);
        super.setValue("", 1);
        super.setValue("", Float.valueOf(1.1f));
        // From here most values come in pairs: a plain value followed by a separate AngleMode.WIDE
        // value, e.g. 55 and then 59 for WIDE.
        super.setValue("", 55);
        super.setLayoutValue("", AngleMode.WIDE, 59);
        super.setValue("", 35);
        super.setLayoutValue("", AngleMode.WIDE, 33);
        // ClassicTheme repeats this whole block value for value but passes 0 here instead of 6, so
        // the two copies must be kept in step by hand.
        super.setValue("", 6);
        super.setValue("", 5);
        super.setValue("", 0);
        super.setLayoutValue("", AngleMode.NARROW, 5);
        super.setLayoutValue("", AngleMode.WIDE, 5);
        super.setValue("", 18);
        super.setValue("", 46);
        super.setLayoutValue("", AngleMode.WIDE, 47);
        super.setValue("", 24);
        super.setLayoutValue("", AngleMode.WIDE, 26);
        super.setValue("", 4);
        super.setValue("", 0);
        super.setLayoutValue("", AngleMode.NARROW, 4);
        super.setLayoutValue("", AngleMode.WIDE, 4);
        super.setValue("", 12);
        super.setLayoutValue("", AngleMode.WIDE, 11);
        super.setValue("", 18);
        super.setValue("", 12);
        super.setValue("", 7);
        super.setValue("", 5);
        super.setValue("", 2);
        super.setValue("", 8);
        super.setValue("", 4);
        // The one decoded font name is reused for every TextMetrics below, so they differ only in
        // the second argument and the size.
        String fontName = FontFamily.decodeString("");
        // The same metrics instance is shared by the first two entries.
        TextMetrics largeMetrics = new TextMetrics(fontName, 0, 18.0f);
        super.setValue("", largeMetrics);
        super.setValue("", largeMetrics);
        // Unlike the shared 18.0f instance, each 14.0f entry is a separate TextMetrics object.
        super.setValue("", new TextMetrics(fontName, 0, 14.0f));
        super.setValue("", new TextMetrics(fontName, 0, 14.0f));
        super.setValue("", new TextMetrics(fontName, 0, 14.0f));
        super.setValue("", new TextMetrics(fontName, 0, 8.0f));
        super.setValue("", new TextMetrics(fontName, 0, 15.0f));
        // Same size as the entry before it, but with 2 instead of 0 as the second argument.
        super.setValue("", new TextMetrics(fontName, 2, 15.0f));
        super.setValue("", 15);
        super.setValue("", Float.valueOf(10.0f));
        super.setValue("", -1);
    }

    /**
     * Returns AppHost's maximum scale for RenderContext.DEFAULT on each call, not a value stored
     * by the constructor.
     */
    @Override
    public float getTextSize() {
        return AppHost.instance.getMaxScale(RenderContext.DEFAULT);
    }

    /**
     * The counterpart of getTextSize: it returns the host's minimum scale for the same default
     * context.
     */
    @Override
    public float getLineHeight() {
        return AppHost.instance.getMinScale(RenderContext.DEFAULT);
    }
}
