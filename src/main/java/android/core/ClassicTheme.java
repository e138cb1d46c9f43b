/*
 * Concrete theme that configures CalcTheme entirely in its constructor: after resetAttributes it
 * sets an ordered run of colors, sizes and layout values, most colors built with Color.rgb and
 * some derived through AppHost's lighten and darken helpers. It extends CalcTheme directly, so it
 * repeats AbstractTheme's size block instead of inheriting it. The grey Color.rgb(80, 80, 80) is
 * both the constructor's background and several set values, and the accent Color.rgb(248, 194, 94)
 * recurs in the ACCENT, INVERSE and pressed entries.
 */
package android.core;

import android.graphics.Color;

import cz.syredex.pro.R;

/** The classic theme with dark grey keys and orange accents. */
public final class ClassicTheme extends CalcTheme {
    public ClassicTheme() {
        // Color.rgb packs an opaque ARGB int, so this background is 0xFF505050; the same literal
        // reappears below and must be changed in every place.
        super(
            ValueCell.decodeText(""),
            FormatSettings2.decodeXor(""),
            ValueCell.decodeText(""),
            R.drawable.theme_classic_image,
            Color.rgb(80, 80, 80),
            true,
            true
        );
        super.resetAttributes();
        super.setValue("", 4);
        super.setValue("", Color.rgb(80, 80, 80));
        super.setValue("", Color.rgb(80, 80, 80));
        // Derived from the background grey at construction time via AppHost.lightenColor, not
        // stored as a constant.
        super.setValue("", AppHost.instance.lightenColor(Color.rgb(80, 80, 80)));
        super.setValue("", 1);
        super.setValue("", 1);
        super.setValue("", -1);
        super.setValue("", Color.rgb(24, 24, 24));
        // Each setKeyColor takes a BorderStyle2 value or null, a BorderStyle value or null, then
        // the color; -1 as a color int is 0xFFFFFFFF, opaque white.
        super.setKeyColor("", null, BorderStyle.ACTIVE, -1);
        super.setKeyColor("", null, BorderStyle.ACTIVE, Color.rgb(128, 128, 128));
        super.setKeyColor("", null, BorderStyle.ACTIVE, AppHost.instance.darkenColor(Color.rgb(128, 128, 128)));
        super.setKeyColor("", null, BorderStyle.DISABLED, -1);
        super.setKeyColor("", null, BorderStyle.DISABLED, Color.rgb(128, 128, 128));
        super.setKeyColor("", null, BorderStyle.PRESSED, Color.rgb(128, 128, 128));
        super.setValue("", Color.rgb(20, 20, 20));
        super.setValue("", Color.rgb(20, 20, 20));
        super.setValue("", Color.rgb(140, 140, 140));
        super.setValue("", Color.rgb(23, 23, 23));
        super.setKeyColor("", null, BorderStyle.ACTIVE, Color.rgb(96, 96, 96));
        // A color int of 0 has a zero alpha byte, so it is fully transparent.
        super.setKeyColor("", null, BorderStyle.ACTIVE, 0);
        super.setKeyColor("", BorderStyle2.ALERT, null, Color.rgb(240, 100, 100));
        super.setKeyColor("", BorderStyle2.ALERT, null, AppHost.instance.lightenColorTimes(Color.rgb(240, 100, 100), 2));
        // -16777216 is 0xFF000000, opaque black.
        super.setKeyColor("", BorderStyle2.ALERT, null, -16777216);
        super.setKeyColor("", BorderStyle2.ALERT, null, -1);
        super.setKeyColor("", BorderStyle2.ALERT, null, AppHost.instance.darkenColorTimes(Color.rgb(240, 100, 100), 4));
        super.setKeyColor("", BorderStyle2.ACCENT, null, -16777216);
        super.setKeyColor("", BorderStyle2.ACCENT, null, Color.rgb(248, 194, 94));
        super.setKeyColor("", BorderStyle2.ACCENT, null, -1);
        super.setKeyColor("", BorderStyle2.ACCENT, null, AppHost.instance.darkenColorTimes(Color.rgb(248, 194, 94), 4));
        super.setKeyColor("", BorderStyle2.INFO, null, Color.rgb(143, 192, 209));
        super.setKeyColor("", BorderStyle2.HIGHLIGHT, null, Color.rgb(238, 204, 255));
        super.setKeyColor("", BorderStyle2.HIGHLIGHT, null, Color.rgb(238, 204, 255));
        super.setKeyColor("", BorderStyle2.INVERSE, null, Color.rgb(248, 194, 94));
        super.setKeyColor("", BorderStyle2.INVERSE, BorderStyle.ACTIVE, Color.rgb(248, 194, 94));
        // A primitive float here, where AbstractTheme passes a boxed Float.valueOf(1.1f) at the
        // matching point.
        super.setValue("", 1f);
        // This block matches AbstractTheme's size settings except for the 0 that follows the WIDE
        // 33, where AbstractTheme passes 6.
        super.setValue("", 55);
        super.setLayoutValue("", AngleMode.WIDE, 59);
        super.setValue("", 35);
        super.setLayoutValue("", AngleMode.WIDE, 33);
        super.setValue("", 0);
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
        // Computed once, so the same darkened accent feeds both the plain PRESSED entry and the
        // INVERSE PRESSED entry below.
        int pressedAccent = AppHost.instance.darkenColor(Color.rgb(248, 194, 94));
        super.setValue("", Color.rgb(248, 194, 94));
        super.setKeyColor("", null, BorderStyle.PRESSED, pressedAccent);
        super.setValue("", 18);
        super.setValue("", 12);
        super.setKeyColor("", BorderStyle2.INVERSE, null, Color.rgb(24, 24, 24));
        super.setKeyColor("", BorderStyle2.INVERSE, null, Color.rgb(248, 194, 94));
        super.setKeyColor("", BorderStyle2.INVERSE, BorderStyle.PRESSED, Color.rgb(24, 24, 24));
        super.setKeyColor("", BorderStyle2.INVERSE, BorderStyle.PRESSED, pressedAccent);
        super.setValue("", Color.rgb(196, 196, 196));
        super.setValue("", 7);
        super.setValue("", 5);
        super.setValue("", 2);
        super.setValue("", Color.rgb(220, 245, 220));
        super.setValue("", Color.rgb(200, 225, 200));
        // These two values come from CalcTheme's companion, not literals, so they follow whatever
        // the base class returns.
        super.setValue("", CalcTheme.companion.getMaxOffset());
        super.setValue("", CalcTheme.companion.getStartOffset());
        super.setValue("", -16777216);
        super.setValue("", Color.rgb(102, 130, 255));
        super.setValue("", Color.rgb(255, 0, 0));
        super.setValue("", -16777216);
        super.setValue("", Color.rgb(128, 128, 128));
        super.setValue("", Color.rgb(196, 196, 196));
        super.setValue("", Color.rgb(148, 148, 148));
        super.setValue("", Color.rgb(160, 160, 160));
        super.setValue("", 0);
        super.setValue("", Color.rgb(96, 96, 96));
        super.setValue("", 0);
        super.setValue("", Color.rgb(0, 0, 128));
    }
}
