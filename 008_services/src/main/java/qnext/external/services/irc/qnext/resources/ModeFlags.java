package qnext.external.services.irc.qnext.resources;

/**
 * Sequentially numbered integer constants, starting at 4096.
 */
public abstract class ModeFlags {

    /**
     * Starts at 1 << 12 = 4096, so modeFlag0 is 4096, modeFlag1 is 4097 and modeFlag86 is 4182.
     */
    private static int nextFlagValue = 1 << 12;

    /**
     * Values come from declaration order in static initialization; inserting or reordering a line
     * renumbers every flag after it.
     */
    public static final int modeFlag0 = nextFlagValue++;
    /**
     * These are consecutive integers, not distinct bits, so they cannot be combined with bitwise
     * OR.
     */
    public static final int modeFlag1 = nextFlagValue++;
    /**
     * Because each value is computed at class load, these are not compile-time constants and
     * cannot be used as switch case labels.
     */
    public static final int modeFlag2 = nextFlagValue++;
    public static final int modeFlag3 = nextFlagValue++;
    public static final int modeFlag4 = nextFlagValue++;
    public static final int modeFlag5 = nextFlagValue++;
    public static final int modeFlag6 = nextFlagValue++;
    public static final int modeFlag7 = nextFlagValue++;
    public static final int modeFlag8 = nextFlagValue++;
    public static final int modeFlag9 = nextFlagValue++;
    public static final int modeFlag10 = nextFlagValue++;
    public static final int modeFlag11 = nextFlagValue++;
    public static final int modeFlag12 = nextFlagValue++;
    public static final int modeFlag13 = nextFlagValue++;
    public static final int modeFlag14 = nextFlagValue++;
    public static final int modeFlag15 = nextFlagValue++;
    public static final int modeFlag16 = nextFlagValue++;
    public static final int modeFlag17 = nextFlagValue++;
    public static final int modeFlag18 = nextFlagValue++;
    public static final int modeFlag19 = nextFlagValue++;
    public static final int modeFlag20 = nextFlagValue++;
    public static final int modeFlag21 = nextFlagValue++;
    public static final int modeFlag22 = nextFlagValue++;
    public static final int modeFlag23 = nextFlagValue++;
    public static final int modeFlag24 = nextFlagValue++;
    public static final int modeFlag25 = nextFlagValue++;
    public static final int modeFlag26 = nextFlagValue++;
    public static final int modeFlag27 = nextFlagValue++;
    public static final int modeFlag28 = nextFlagValue++;
    public static final int modeFlag29 = nextFlagValue++;
    public static final int modeFlag30 = nextFlagValue++;
    public static final int modeFlag31 = nextFlagValue++;
    public static final int modeFlag32 = nextFlagValue++;
    public static final int modeFlag33 = nextFlagValue++;
    public static final int modeFlag34 = nextFlagValue++;
    public static final int modeFlag35 = nextFlagValue++;
    public static final int modeFlag36 = nextFlagValue++;
    public static final int modeFlag37 = nextFlagValue++;
    public static final int modeFlag38 = nextFlagValue++;
    public static final int modeFlag39 = nextFlagValue++;
    public static final int modeFlag40 = nextFlagValue++;
    public static final int modeFlag41 = nextFlagValue++;
    public static final int modeFlag42 = nextFlagValue++;
    public static final int modeFlag43 = nextFlagValue++;
    public static final int modeFlag44 = nextFlagValue++;
    public static final int modeFlag45 = nextFlagValue++;
    public static final int modeFlag46 = nextFlagValue++;
    public static final int modeFlag47 = nextFlagValue++;
    public static final int modeFlag48 = nextFlagValue++;
    public static final int modeFlag49 = nextFlagValue++;
    public static final int modeFlag50 = nextFlagValue++;
    public static final int modeFlag51 = nextFlagValue++;
    public static final int modeFlag52 = nextFlagValue++;
    public static final int modeFlag53 = nextFlagValue++;
    public static final int modeFlag54 = nextFlagValue++;
    public static final int modeFlag55 = nextFlagValue++;
    public static final int modeFlag56 = nextFlagValue++;
    public static final int modeFlag57 = nextFlagValue++;
    public static final int modeFlag58 = nextFlagValue++;
    public static final int modeFlag59 = nextFlagValue++;
    public static final int modeFlag60 = nextFlagValue++;
    public static final int modeFlag61 = nextFlagValue++;
    public static final int modeFlag62 = nextFlagValue++;
    public static final int modeFlag63 = nextFlagValue++;
    public static final int modeFlag64 = nextFlagValue++;
    public static final int modeFlag65 = nextFlagValue++;
    public static final int modeFlag66 = nextFlagValue++;
    public static final int modeFlag67 = nextFlagValue++;
    public static final int modeFlag68 = nextFlagValue++;
    public static final int modeFlag69 = nextFlagValue++;
    public static final int modeFlag70 = nextFlagValue++;
    public static final int modeFlag71 = nextFlagValue++;
    public static final int modeFlag72 = nextFlagValue++;
    public static final int modeFlag73 = nextFlagValue++;
    public static final int modeFlag74 = nextFlagValue++;
    public static final int modeFlag75 = nextFlagValue++;
    public static final int modeFlag76 = nextFlagValue++;
    public static final int modeFlag77 = nextFlagValue++;
    public static final int modeFlag78 = nextFlagValue++;
    public static final int modeFlag79 = nextFlagValue++;
    public static final int modeFlag80 = nextFlagValue++;
    public static final int modeFlag81 = nextFlagValue++;
    public static final int modeFlag82 = nextFlagValue++;
    public static final int modeFlag83 = nextFlagValue++;
    public static final int modeFlag84 = nextFlagValue++;
    public static final int modeFlag85 = nextFlagValue++;
    public static final int modeFlag86 = nextFlagValue++;

}
