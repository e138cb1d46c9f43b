/*
 * Builds the light modern theme entirely in its constructor on top of RowItemBase: after
 * resetAttributes it sets an ordered run of colors, some through setFlaggedColor and
 * setFlaggedKeyColor, which add a boolean to the usual arguments. Four derived shades are computed
 * once into locals from AppHost's lighten and darken helpers and reused wherever the same pressed
 * or active color is needed. The calls are unqualified, not made through super, so they dispatch
 * to whatever implementation RowItemBase provides or inherits.
 */
package android.core;

import android.graphics.Color;

import cz.syredex.pro.R;

/** The light variant of the modern theme. */
public final class ModernLightTheme extends RowItemBase {
    public ModernLightTheme() {
        // The background is 0xFFD8D8D9, the same light grey that is set again as the first value
        // below.
        super(
            SeriesEvaluator.decodeString(""),
            "",
            StateHolder2.decodeString(""),
            R.drawable.theme_modern_light_image,
            Color.rgb(216, 216, 217),
            true,
            true
        );
        resetAttributes();
        setValue("", Color.rgb(216, 216, 217));
        setValue("", Color.rgb(127, 127, 129));
        setValue("", Color.rgb(216, 216, 217));
        // Lightened four times from the dark text color 0xFF1C1C1C and used for both the plain
        // PRESSED entry and the MUTED PRESSED entry.
        int pressedText = AppHost.instance.lightenColorTimes(Color.rgb(28, 28, 28), 4);
        setValue("", Color.rgb(28, 28, 28));
        setValue("", Color.rgb(248, 250, 251));
        setValue("", Color.rgb(248, 250, 251));
        setKeyColor("", null, BorderStyle.DISABLED, Color.rgb(192, 192, 193));
        setKeyColor("", null, BorderStyle.PRESSED, pressedText);
        // pressedKey darkens the 245 grey twice and feeds the flagged PRESSED entry; activeKey
        // lightens 0xFF5D5D5F once and is used for two ACTIVE entries.
        int pressedKey = AppHost.instance.darkenColorTimes(Color.rgb(245, 245, 245), 2);
        int activeKey = AppHost.instance.lightenColor(Color.rgb(93, 93, 95));
        setFlaggedColor("", false, null, Color.rgb(245, 245, 245));
        setFlaggedColor("", false, null, Color.rgb(93, 93, 95));
        setFlaggedColor("", false, null, Color.rgb(93, 93, 95));
        setKeyColor("", null, BorderStyle.ACTIVE, activeKey);
        setKeyColor("", null, BorderStyle.ACTIVE, activeKey);
        setKeyColor("", null, BorderStyle.ACTIVE, Color.rgb(245, 245, 245));
        setFlaggedColor("", false, BorderStyle.PRESSED, pressedKey);
        setFlaggedColor("", false, BorderStyle.DISABLED, Color.rgb(167, 167, 168));
        setKeyColor("", BorderStyle2.ALERT, null, Color.rgb(252, 137, 40));
        setKeyColor("", BorderStyle2.ALERT, null, Color.rgb(252, 137, 40));
        // -16777216 is 0xFF000000, opaque black.
        setKeyColor("", BorderStyle2.ALERT, null, -16777216);
        setKeyColor("", BorderStyle2.ALERT, BorderStyle.DISABLED, Color.rgb(230, 184, 146));
        setKeyColor("", BorderStyle2.ACCENT, null, -16777216);
        setKeyColor("", BorderStyle2.ACCENT, null, Color.rgb(0, 187, 112));
        setKeyColor("", BorderStyle2.ACCENT, null, Color.rgb(0, 187, 112));
        setKeyColor("", BorderStyle2.ACCENT, BorderStyle.DISABLED, Color.rgb(130, 204, 175));
        setKeyColor("", BorderStyle2.INFO, null, Color.rgb(134, 194, 216));
        setKeyColor("", BorderStyle2.HIGHLIGHT, null, Color.rgb(235, 193, 255));
        setKeyColor("", BorderStyle2.HIGHLIGHT, null, Color.rgb(140, 120, 150));
        setKeyColor("", BorderStyle2.INVERSE, null, Color.rgb(93, 93, 95));
        setKeyColor("", BorderStyle2.INVERSE, null, Color.rgb(93, 93, 95));
        setKeyColor("", BorderStyle2.INVERSE, null, Color.rgb(248, 250, 251));
        setKeyColor("", BorderStyle2.INVERSE, BorderStyle.ACTIVE, Color.rgb(248, 250, 251));
        // Every setFlaggedKeyColor call passes true together with BorderStyle2.MUTED, while each
        // setFlaggedColor call above passes false.
        setFlaggedKeyColor("", true, BorderStyle2.MUTED, null, Color.rgb(155, 155, 158));
        setFlaggedKeyColor("", true, BorderStyle2.MUTED, null, Color.rgb(155, 155, 158));
        setFlaggedKeyColor("", true, BorderStyle2.MUTED, null, Color.rgb(28, 28, 28));
        setFlaggedKeyColor("", true, BorderStyle2.MUTED, BorderStyle.PRESSED, pressedText);
        setFlaggedKeyColor("", true, BorderStyle2.MUTED, BorderStyle.DISABLED, Color.rgb(192, 192, 193));
        // Lightened twice from the grey set just after it and shared by the plain PRESSED entry
        // and the INVERSE PRESSED entry.
        int pressedSecondary = AppHost.instance.lightenColorTimes(Color.rgb(93, 93, 95), 2);
        setValue("", Color.rgb(93, 93, 95));
        setKeyColor("", null, BorderStyle.PRESSED, pressedSecondary);
        setKeyColor("", BorderStyle2.INVERSE, null, Color.rgb(248, 250, 251));
        setKeyColor("", BorderStyle2.INVERSE, null, Color.rgb(93, 93, 95));
        setKeyColor("", BorderStyle2.INVERSE, BorderStyle.PRESSED, Color.rgb(248, 250, 251));
        setKeyColor("", BorderStyle2.INVERSE, BorderStyle.PRESSED, pressedSecondary);
        setValue("", Color.rgb(156, 156, 159));
        setValue("", Color.rgb(250, 254, 255));
        setValue("", Color.rgb(250, 254, 255));
        setValue("", Color.rgb(28, 28, 28));
        setValue("", Color.rgb(102, 163, 255));
        setValue("", Color.rgb(255, 0, 0));
        setValue("", Color.rgb(28, 28, 28));
        setValue("", Color.rgb(128, 128, 128));
        setValue("", Color.rgb(196, 196, 196));
        setValue("", Color.rgb(160, 160, 160));
        // Like ClassicTheme's closing run, this places 0xFF606060 between two zeros, but without
        // ClassicTheme's final navy value.
        setValue("", 0);
        setValue("", Color.rgb(96, 96, 96));
        setValue("", 0);
    }
}
