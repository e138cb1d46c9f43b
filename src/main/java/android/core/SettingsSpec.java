/*
 * Describes the button layouts of a settings screen as SettingGroup objects, each a titled grid of
 * ButtonSpec slots that hold a PrefKey, or null for a slot with no key. The overridden page
 * builders return either three rows of groups (buildGroupMatrix, buildPrimaryGroups) or a flat
 * array (buildPairedGroups, buildSecondaryGroups), assembled from the public final group builders
 * below. Several choices are made at call time from two switches: ConstantDescriptor's format
 * compared with Mode2.DEFAULT, and the inherited isModeOther(). The only instance state is the
 * fixed enabled2 flag, so the builders can be called in any order, and the groups built here are
 * newly allocated on every call.
 */
package android.core;

public final class SettingsSpec extends SettingsScreen {

    /**
     * Shared companion instance, created once when the class is initialized; its constructor
     * receives null.
     */
    public static final SettingsSpecCompanion Companion = new SettingsSpecCompanion(null);
    /**
     * Final and set to true in the constructor, so it never changes for an instance.
     */
    public final boolean enabled2;

    public SettingsSpec() {
        this.enabled2 = true;
    }

    /**
     * One row of three slots, each with a key; buildPrimaryGroups uses it only when useSimple is
     * set, in place of buildHeaderGroup.
     */
    public final SettingGroup buildSimpleGroup() {
        SettingGroup group = new SettingGroup(StringDecoder.decode(""), 3, false, false, new ButtonSpec[]{
                new ButtonSpec(0, 0, PrefKey.SIMPLE_R0_C0),
                new ButtonSpec(1, 0, PrefKey.SIMPLE_R0_C1),
                new ButtonSpec(2, 0, PrefKey.SIMPLE_R0_C2),
        });
        return group;
    }

    /**
     * flag only decides whether column 0 carries MAIN_R0_C0 or has no key; columns 1 to 3 are
     * fixed. buildPrimaryGroups passes true, while buildGroupMatrix and buildPrimaryExtraGroup
     * pass false.
     */
    public final SettingGroup buildMainGroup(boolean flag) {
        SettingGroup group = new SettingGroup(StringDecoder.decode(""), 4, false, false, new ButtonSpec[]{
                new ButtonSpec(0, 0, flag ? PrefKey.MAIN_R0_C0 : null),
                new ButtonSpec(1, 0, PrefKey.MAIN_R0_C1),
                new ButtonSpec(2, 0, PrefKey.MAIN_R0_C2),
                new ButtonSpec(3, 0, PrefKey.MAIN_R0_C3),
        });
        return group;
    }

    /**
     * Outside the DEFAULT format, a 6-column group follows the link group, with three buttons
     * spanning 4, 1 and 1 columns (4 + 1 + 1 = 6, the full row) and weights 1.0, 0.5 and 1.5; only
     * the last button has a key. With DEFAULT, only the link group is returned.
     */
    @Override
    public SettingGroup[] buildPairedGroups() {
        SettingGroup[] groups;
        // The format is read on each call, so the array length (2 or 1) can differ between calls.
        if (ConstantDescriptor.INSTANCE.getFormat() != Mode2.DEFAULT) {
            groups = new SettingGroup[]{
                    this.buildLinkGroup(true),
                    new SettingGroup("", 6, false, true, new ButtonSpec[] {
                            new ButtonSpec(0, 0, 4, (float)1.0, null),
                            new ButtonSpec(4, 0, 1, (float)0.5, null),
                            new ButtonSpec(5, 0, 1, (float)1.5, PrefKey.PAIRED_R0_C5),
                    }),
            };
        } else {
            groups = new SettingGroup[]{this.buildLinkGroup(true)};
        }

        return groups;
    }

    /**
     * Three rows holding 3, 4 and 3 groups. flag reaches only getDetailSpec, where it gates
     * DETAIL_R0_C3. The main, detail and special groups are all requested in their false variants,
     * so MAIN_R0_C0, both detail C5 keys and the SPECIAL key set do not appear on this page,
     * unlike in buildPrimaryGroups.
     */
    @Override
    public SettingGroup[][] buildGroupMatrix(boolean flag) {
        SettingGroup[][] groups = new SettingGroup[][]{
                {
                    new SettingGroup(StringDecoder.decode(""), 4, false, false, new ButtonSpec[]{
                            new ButtonSpec(0, 0, PrefKey.MATRIX_R0_C0),
                            new ButtonSpec(0, 1, PrefKey.MATRIX_R1_C0),
                            new ButtonSpec(1, 0, PrefKey.MATRIX_R0_C1),
                            new ButtonSpec(1, 1, PrefKey.MATRIX_R1_C1),
                            new ButtonSpec(2, 0, PrefKey.MATRIX_R0_C2),
                            new ButtonSpec(2, 1, PrefKey.MATRIX_R1_C2),
                            new ButtonSpec(3, 0, PrefKey.MATRIX_R0_C3),
                    }),
                    new SettingGroup(ObjectRes.decode((Object) ""), 4, false, false, new ButtonSpec[]{
                            new ButtonSpec(0, 0, PrefKey.SIDE_R0_C0),
                            new ButtonSpec(1, 0, PrefKey.SIDE_R0_C1),
                            new ButtonSpec(0, 1, PrefKey.SIDE_R1_C0),
                            new ButtonSpec(1, 1, PrefKey.SIDE_R1_C1),
                            new ButtonSpec(0, 2, PrefKey.SIDE_R2_C0),
                            new ButtonSpec(1, 2, PrefKey.SIDE_R2_C1),
                    }),
                    this.buildMainGroup(false),
                },
                {
                    new SettingGroup(StringDecoder.decode(""), 3, false, false, new ButtonSpec[] {
                            new ButtonSpec(0, 0, PrefKey.LOWER_R0_C0),
                            new ButtonSpec(0, 1, PrefKey.LOWER_R1_C0),
                            new ButtonSpec(1, 0, PrefKey.LOWER_R0_C1),
                            new ButtonSpec(1, 1, PrefKey.LOWER_R1_C1),
                            new ButtonSpec(2, 0, PrefKey.LOWER_R0_C2),
                            new ButtonSpec(2, 1, PrefKey.LOWER_R1_C2),
                    }),
                    new SettingGroup(ObjectRes.decode((Object) ""), 3, false, false, new ButtonSpec[] {
                            new ButtonSpec(0, 0, PrefKey.LOWER_SIDE_R0_C0),
                            new ButtonSpec(0, 1, PrefKey.LOWER_SIDE_R1_C0),
                            new ButtonSpec(1, 0, PrefKey.LOWER_SIDE_R0_C1),
                            new ButtonSpec(1, 1, PrefKey.LOWER_SIDE_R1_C1),
                    }),
                    this.buildExtraGroup(),
                    this.buildOptionalGroup(),
                },
                {
                    this.getDetailSpec(flag, false),
                    this.buildSpecialGroup(false),
                    this.buildSecondaryGroup(),
                },
        };
        return groups;
    }

    /**
     * Five-column, four-row grid whose rows 0 to 2 are the same in both branches, and whose title
     * is null either way. In the isModeOther() case row 3 ends with two one-column buttons at
     * columns 3 and 4, giving 20 slots. Otherwise a single button at column 3 spans 2 columns and
     * covers columns 3 and 4 (3 + 2 = 5) while carrying SECONDARY_R3_C4, so SECONDARY_R3_C3 is not
     * placed and there are 19 slots.
     */
    public final SettingGroup buildSecondaryGroup() {
        SettingGroup group;
        if (this.isModeOther()) {
            group = new SettingGroup(null, 5, true, true, new ButtonSpec[] {
                    new ButtonSpec(0, 0, PrefKey.SECONDARY_R0_C0),
                    new ButtonSpec(1, 0, PrefKey.SECONDARY_R0_C1),
                    new ButtonSpec(2, 0, PrefKey.SECONDARY_R0_C2),
                    new ButtonSpec(3, 0, PrefKey.SECONDARY_R0_C3),
                    new ButtonSpec(4, 0, PrefKey.SECONDARY_R0_C4),
                    new ButtonSpec(0, 1, PrefKey.SECONDARY_R1_C0),
                    new ButtonSpec(1, 1, PrefKey.SECONDARY_R1_C1),
                    new ButtonSpec(2, 1, PrefKey.SECONDARY_R1_C2),
                    new ButtonSpec(3, 1, PrefKey.SECONDARY_R1_C3),
                    new ButtonSpec(4, 1, PrefKey.SECONDARY_R1_C4),
                    new ButtonSpec(0, 2, PrefKey.SECONDARY_R2_C0),
                    new ButtonSpec(1, 2, PrefKey.SECONDARY_R2_C1),
                    new ButtonSpec(2, 2, PrefKey.SECONDARY_R2_C2),
                    new ButtonSpec(3, 2, PrefKey.SECONDARY_R2_C3),
                    new ButtonSpec(4, 2, PrefKey.SECONDARY_R2_C4),
                    new ButtonSpec(0, 3, PrefKey.SECONDARY_R3_C0),
                    new ButtonSpec(1, 3, PrefKey.SECONDARY_R3_C1),
                    new ButtonSpec(2, 3, PrefKey.SECONDARY_R3_C2),
                    new ButtonSpec(3, 3, 1, (float)(int)1, PrefKey.SECONDARY_R3_C3),
                    new ButtonSpec(4, 3, 1, (float)(int)1, PrefKey.SECONDARY_R3_C4),
            });
        } else {
            group = new SettingGroup(null, 5, true, true, new ButtonSpec[] {
                    new ButtonSpec(0, 0, PrefKey.SECONDARY_R0_C0),
                    new ButtonSpec(1, 0, PrefKey.SECONDARY_R0_C1),
                    new ButtonSpec(2, 0, PrefKey.SECONDARY_R0_C2),
                    new ButtonSpec(3, 0, PrefKey.SECONDARY_R0_C3),
                    new ButtonSpec(4, 0, PrefKey.SECONDARY_R0_C4),
                    new ButtonSpec(0, 1, PrefKey.SECONDARY_R1_C0),
                    new ButtonSpec(1, 1, PrefKey.SECONDARY_R1_C1),
                    new ButtonSpec(2, 1, PrefKey.SECONDARY_R1_C2),
                    new ButtonSpec(3, 1, PrefKey.SECONDARY_R1_C3),
                    new ButtonSpec(4, 1, PrefKey.SECONDARY_R1_C4),
                    new ButtonSpec(0, 2, PrefKey.SECONDARY_R2_C0),
                    new ButtonSpec(1, 2, PrefKey.SECONDARY_R2_C1),
                    new ButtonSpec(2, 2, PrefKey.SECONDARY_R2_C2),
                    new ButtonSpec(3, 2, PrefKey.SECONDARY_R2_C3),
                    new ButtonSpec(4, 2, PrefKey.SECONDARY_R2_C4),
                    new ButtonSpec(0, 3, PrefKey.SECONDARY_R3_C0),
                    new ButtonSpec(1, 3, PrefKey.SECONDARY_R3_C1),
                    new ButtonSpec(2, 3, PrefKey.SECONDARY_R3_C2),
                    new ButtonSpec(3, 3, 2, (float)(int)1, PrefKey.SECONDARY_R3_C4),
            });
        }
        return group;
    }

    /**
     * Always true, because it returns the final enabled2 field set in the constructor.
     */
    @Override
    public boolean isLocked() {
        return this.enabled2;
    }

    /**
     * One row of three slots with no key in the last; it is placed fourth in the primary page's
     * second row.
     */
    public final SettingGroup getTitleSpec() {
        SettingGroup group = new SettingGroup(StringDecoder.decode(""), 3, false, false, new ButtonSpec[] {
                new ButtonSpec(0, 0, PrefKey.TITLE_R0_C0),
                new ButtonSpec(1, 0, PrefKey.TITLE_R0_C1),
                new ButtonSpec(2, 0, null),
        });
        return group;
    }

    /**
     * In the isModeOther() case it builds two rows of a 6-column group: flag gates DETAIL_R0_C3,
     * while flag1 gates both column-5 keys and picks the title source (ObjectRes when true,
     * StringDecoder when false). Row 0 places only columns 0, 3 and 5. Example:
     * getDetailSpec(false, true) gives a keyless row 0 column 3 but keys in both column-5 slots.
     * Row 1 column 3 reuses PAIRED_R0_C5, the key of the last button in buildPairedGroups' second
     * group.
     */
    public final SettingGroup getDetailSpec(boolean flag, boolean flag1) {
        SettingGroup group;
        if (this.isModeOther()) {
            group = new SettingGroup(!flag1 ? StringDecoder.decode("") : ObjectRes.decode((Object) ""), 6, false, false, new ButtonSpec[] {
                    new ButtonSpec(0, 0, PrefKey.DETAIL_R0_C0),
                    new ButtonSpec(3, 0, flag ? PrefKey.DETAIL_R0_C3 : null),
                    new ButtonSpec(5, 0, flag1 ? PrefKey.DETAIL_R0_C5 : null),
                    new ButtonSpec(0, 1, PrefKey.DETAIL_R1_C0),
                    new ButtonSpec(1, 1, PrefKey.DETAIL_R1_C1),
                    new ButtonSpec(2, 1, PrefKey.DETAIL_R1_C2),
                    new ButtonSpec(3, 1, PrefKey.PAIRED_R0_C5),
                    new ButtonSpec(4, 1, null),
                    new ButtonSpec(5, 1, flag1 ? PrefKey.DETAIL_R1_C5 : null),
            });
        } else {
            // A single 6-slot row that ignores both flags, with keys only at columns 0, 1 and 3;
            // DETAIL_R0_C0 moves to column 1 here and PAIRED_R0_C5 is reused at column 3.
            group = new SettingGroup(ObjectRes.decode((Object) ""), 6, false, false, new ButtonSpec[] {
                    new ButtonSpec(0, 0, PrefKey.DETAIL_ALT_R0_C0),
                    new ButtonSpec(1, 0, PrefKey.DETAIL_R0_C0),
                    new ButtonSpec(2, 0, null),
                    new ButtonSpec(3, 0, PrefKey.PAIRED_R0_C5),
                    new ButtonSpec(4, 0, null),
                    new ButtonSpec(5, 0, null),
            });
        }

        return group;
    }

    /**
     * Returns the link group, a three-slot group with no keys and a bottom 6-column group, in that
     * order, for either format. modeOther picks the bottom group's title source and whether its
     * column 5 gets BOTTOM_R0_C5; the format only changes where BOTTOM_R0_C1 sits.
     */
    @Override
    public SettingGroup[] buildSecondaryGroups() {
        // Read once and used for both the title and the column-5 key of the bottom group.
        boolean modeOther = this.isModeOther();
        SettingGroup[] groups;
        if (ConstantDescriptor.INSTANCE.getFormat() != Mode2.DEFAULT) {
            SettingGroup linkGroup = this.buildLinkGroup(true);
            SettingGroup emptyGroup = new SettingGroup(null, 3, false, true, new ButtonSpec[] {
                    new ButtonSpec(0, 0, null),
                    new ButtonSpec(1, 0, null),
                    new ButtonSpec(2, 0, null),
            });
            // Only two slots are placed here: column 1, and column 5, whose key depends on
            // modeOther.
            SettingGroup bottomGroup = new SettingGroup(modeOther ? StringDecoder.decode("") : ObjectRes.decode((Object) ""), 6, false, true, new ButtonSpec[] {
                    new ButtonSpec(1, 0, PrefKey.BOTTOM_R0_C1),
                    new ButtonSpec(5, 0, modeOther ? PrefKey.BOTTOM_R0_C5 : null),
            });
            groups = new SettingGroup[]{linkGroup, emptyGroup, bottomGroup};
        } else {
            SettingGroup linkGroup = this.buildLinkGroup(true);
            SettingGroup emptyGroup = new SettingGroup(null, 3, false, true, new ButtonSpec[] {
                    new ButtonSpec(0, 0, null),
                    new ButtonSpec(1, 0, null),
                    new ButtonSpec(2, 0, null),
            });
            // With DEFAULT, BOTTOM_R0_C1 sits at column 3, followed by an explicit keyless column
            // 4.
            SettingGroup bottomGroup = new SettingGroup(modeOther ? StringDecoder.decode("") : ObjectRes.decode((Object) ""), 6, false, true, new ButtonSpec[] {
                    new ButtonSpec(3, 0, PrefKey.BOTTOM_R0_C1),
                    new ButtonSpec(4, 0, null),
                    new ButtonSpec(5, 0, modeOther ? PrefKey.BOTTOM_R0_C5 : null),
            });
            groups = new SettingGroup[]{linkGroup, emptyGroup, bottomGroup};
        }

        return groups;
    }

    /**
     * Three rows holding 4, 6 and 3 groups. Unlike buildGroupMatrix, it requests the true variants
     * of the main, detail and special groups, so MAIN_R0_C0, the detail column-5 keys and the
     * SPECIAL key set appear. The second row still holds the false special variant through
     * buildBaseGroup, and its side group fills four columns of three rows (12 keys).
     */
    @Override
    public SettingGroup[][] buildPrimaryGroups(boolean flag) {
        // 1 only when the format is not DEFAULT and isModeOther() is true; with DEFAULT,
        // isModeOther() is not called. It selects buildSimpleGroup over buildHeaderGroup as the
        // fifth group of the second row.
        int useSimple = ConstantDescriptor.INSTANCE.getFormat() != Mode2.DEFAULT ? this.isModeOther() ? 1 : 0 : 0;
        SettingGroup[][] groups = new SettingGroup[][]{
                {
                    new SettingGroup(StringDecoder.decode(""), 4, false, false, new ButtonSpec[] {
                            new ButtonSpec(0, 0, PrefKey.PRIMARY_R0_C0),
                            new ButtonSpec(1, 0, PrefKey.PRIMARY_R0_C1),
                            new ButtonSpec(2, 0, PrefKey.PRIMARY_R0_C2),
                            new ButtonSpec(3, 0, PrefKey.PRIMARY_R0_C3),
                            new ButtonSpec(0, 1, PrefKey.PRIMARY_R1_C0),
                            new ButtonSpec(1, 1, PrefKey.PRIMARY_R1_C1),
                            new ButtonSpec(2, 1, PrefKey.PRIMARY_R1_C2),
                            new ButtonSpec(3, 1, PrefKey.PRIMARY_R1_C3),
                    }),
                    new SettingGroup(ObjectRes.decode((Object) ""), 4, false, false, new ButtonSpec[] {
                            new ButtonSpec(0, 0, PrefKey.SIDE_R0_C0),
                            new ButtonSpec(1, 0, PrefKey.SIDE_R0_C1),
                            new ButtonSpec(2, 0, PrefKey.SIDE_R0_C2),
                            new ButtonSpec(0, 1, PrefKey.SIDE_R1_C0),
                            new ButtonSpec(1, 1, PrefKey.SIDE_R1_C1),
                            new ButtonSpec(2, 1, PrefKey.SIDE_R1_C2),
                            new ButtonSpec(0, 2, PrefKey.SIDE_R2_C0),
                            new ButtonSpec(1, 2, PrefKey.SIDE_R2_C1),
                            new ButtonSpec(2, 2, PrefKey.SIDE_R2_C2),
                            new ButtonSpec(3, 0, PrefKey.SIDE_R0_C3),
                            new ButtonSpec(3, 1, PrefKey.SIDE_R1_C3),
                            new ButtonSpec(3, 2, PrefKey.SIDE_R2_C3),
                    }),
                    this.buildMainGroup(true),
                    this.buildPrimaryExtraGroup(),
                },
                {
                    this.buildAdvancedGroup(),
                    this.buildBaseGroup(),
                    this.buildExtraGroup(),
                    this.getTitleSpec(),
                    useSimple != 0 ? this.buildSimpleGroup() : this.buildHeaderGroup(),
                    this.buildOptionalGroup(),
                },
                {
                    this.getDetailSpec(flag, true),
                    this.buildSpecialGroup(true),
                    this.buildSecondaryGroup(),
                },
        };
        return groups;
    }

    /**
     * Reuses BOTTOM_R0_C5, the key that buildSecondaryGroups puts at column 5 of its bottom group
     * in the isModeOther() case; the other two slots have no key.
     */
    public final SettingGroup buildHeaderGroup() {
        SettingGroup group = new SettingGroup(ObjectRes.decode((Object) ""), 3, false, false, new ButtonSpec[] {
                new ButtonSpec(0, 0, PrefKey.BOTTOM_R0_C5),
                new ButtonSpec(1, 0, null),
                new ButtonSpec(2, 0, null),
        });
        return group;
    }

    /**
     * flag selects either the SPECIAL keys in columns 0 to 4 with a keyless column 5 and a
     * StringDecoder title, or the SPECIAL_ALT keys filling all six columns with an ObjectRes
     * title.
     */
    public final SettingGroup buildSpecialGroup(boolean flag) {
        SettingGroup group;
        if (flag) {
            group = new SettingGroup(StringDecoder.decode(""), 6, false, true, new ButtonSpec[] {
                    new ButtonSpec(0, 0, PrefKey.SPECIAL_R0_C0),
                    new ButtonSpec(1, 0, PrefKey.SPECIAL_R0_C1),
                    new ButtonSpec(2, 0, PrefKey.SPECIAL_R0_C2),
                    new ButtonSpec(3, 0, PrefKey.SPECIAL_R0_C3),
                    new ButtonSpec(4, 0, PrefKey.SPECIAL_R0_C4),
                    new ButtonSpec(5, 0, null),
            });
        } else {
            group = new SettingGroup(ObjectRes.decode((Object) ""), 6, false, true, new ButtonSpec[]{
                    new ButtonSpec(0, 0, PrefKey.SPECIAL_ALT_R0_C0),
                    new ButtonSpec(1, 0, PrefKey.SPECIAL_ALT_R0_C1),
                    new ButtonSpec(2, 0, PrefKey.SPECIAL_ALT_R0_C2),
                    new ButtonSpec(3, 0, PrefKey.SPECIAL_ALT_R0_C3),
                    new ButtonSpec(4, 0, PrefKey.SPECIAL_ALT_R0_C4),
                    new ButtonSpec(5, 0, PrefKey.SPECIAL_ALT_R0_C5),
            });
        }

        return group;
    }

    /**
     * Only column 0 has a key; it opens the primary page's second row.
     */
    public final SettingGroup buildAdvancedGroup() {
        SettingGroup group = new SettingGroup(ObjectRes.decode((Object) ""), 3, false, false, new ButtonSpec[] {
                new ButtonSpec(0, 0, PrefKey.ADVANCED_R0_C0),
                new ButtonSpec(1, 0, null),
                new ButtonSpec(2, 0, null),
        });
        return group;
    }

    /**
     * All three slots have keys; used in the second row of both buildGroupMatrix and
     * buildPrimaryGroups.
     */
    public final SettingGroup buildExtraGroup() {
        SettingGroup group = new SettingGroup(StringDecoder.decode(""), 3, false, false, new ButtonSpec[] {
                new ButtonSpec(0, 0, PrefKey.EXTRA_R0_C0),
                new ButtonSpec(1, 0, PrefKey.EXTRA_R0_C1),
                new ButtonSpec(2, 0, PrefKey.EXTRA_R0_C2),
        });
        return group;
    }

    /**
     * Last group of the second row on both three-row pages; all three slots have keys.
     */
    public final SettingGroup buildOptionalGroup() {
        SettingGroup group = new SettingGroup(ObjectRes.decode((Object) ""), 3, false, false, new ButtonSpec[] {
                new ButtonSpec(0, 0, PrefKey.OPTIONAL_R0_C0),
                new ButtonSpec(1, 0, PrefKey.OPTIONAL_R0_C1),
                new ButtonSpec(2, 0, PrefKey.OPTIONAL_R0_C2),
        });
        return group;
    }

    // The main group's other variant (without its flag), next to the main group on the primary page.
    public final SettingGroup buildPrimaryExtraGroup() {
        // A new group on each call, so it is a separate object from the buildMainGroup(true) group
        // beside it.
        return this.buildMainGroup(false);
    }

    // The special group's variant without its flag, on the primary page's second row.
    public final SettingGroup buildBaseGroup() {
        return this.buildSpecialGroup(false);
    }
}
