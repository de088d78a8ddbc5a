/*
 * Converts a native CPU tick counter into seconds and milliseconds. Class initialization loads the
 * native library, sets the calibration time and then builds TickCalibration, which pauses for that
 * many milliseconds to measure ticks per second. Every conversion divides by that rate.
 */
package qnext.external.services.develop.measure;

public class NativeCpuMeasure {
    /**
     * Measures how many CPU ticks pass per second, sampled over CPU_CLOCK_MEASURE_TIME milliseconds.
     */
    protected static class TickCalibration {
        /**
         * Static, so every TickCalibration instance reads the rate from the most recent
         * construction.
         */
        private static double ticksPerSecond;

        public TickCalibration() {
            // The synchronized block holds the monitor that wait requires; the wait serves only as
            // a timed pause between two counter reads.
            synchronized (this) {
                try {
                    long clicks = getCpuTick();
                    this.wait(NativeCpuMeasure.CPU_CLOCK_MEASURE_TIME);
                    // Example: 3,000,000,000 ticks over 1000 ms give 3e9 ticks per second.
                    NativeCpuMeasure.TickCalibration.ticksPerSecond = (getCpuTick() - clicks) * 1000.0 / NativeCpuMeasure.CPU_CLOCK_MEASURE_TIME;
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        public double getTicksPerSecond() {
            return ticksPerSecond;
        }
    }

    public static int CPU_CLOCK_MEASURE_TIME;

    private final static TickCalibration calibration;

    static
    {
        try
        {
            System.loadLibrary("native/win32/measure");;
        }
        catch (java.lang.UnsatisfiedLinkError e)
        {
            // Only a failure whose message says the library is already loaded leads to the second
            // path; any other link failure gets no retry.
            if (-1 != e.getMessage().indexOf("already loaded")) {
                try
                {
                    System.loadLibrary("native/win32/alternative/measure");
                }
                catch (java.lang.UnsatisfiedLinkError ue)
                {
                    ue.printStackTrace();
                }
            }
        }
        // Must be set before the calibration below, because it is both the wait time and the
        // divisor; a zero would make wait block without timeout.
        CPU_CLOCK_MEASURE_TIME = 1000;
        calibration = new TickCalibration();
    }

    public static native long getCpuTick();

    /**
     * Example: at 2e9 ticks per second, 500,000,000 ticks give 0.25 seconds.
     */
    public static double ticksToSeconds(long ticks) {
        double tps = NativeCpuMeasure.calibration.getTicksPerSecond();
        return ticks / tps;
    }

    public static long currentTicksMillis() {
        // Converts the absolute counter value, not an interval: 4,500,000,000 ticks at 3e9 per
        // second give 1.5 s, rounded to 1500 ms.
        return Math.round(NativeCpuMeasure.ticksToSeconds(NativeCpuMeasure.getCpuTick()) * 1000);
    }
}
