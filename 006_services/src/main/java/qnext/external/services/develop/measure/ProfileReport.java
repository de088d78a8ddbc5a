/*
 * Builds text reports from a snapshot array of CallProfiler samples, optionally filtered to one
 * Label object or to one label name. The array is expected grouped by thread, as CallProfiler
 * keeps it, so each thread forms one contiguous run. callCounts counts samples per run.
 * averageTicks and extremeReport walk adjacent samples and take a pair when both come from one
 * thread, differ in kind and pass the filter, consuming both samples. Per-thread results are
 * flushed when a pair from a new thread appears and once more at the end, with tick values printed
 * as seconds.
 */
package qnext.external.services.develop.measure;

public class ProfileReport {
    /**
     * The constructors set at most one of label and labelName; both null means no filter.
     */
    private CallProfiler.Label label;
    private String labelName;
    private Object[] samples;

    public ProfileReport(String name, Object[] samples) {
        this(samples);
        this.labelName = name;
    }

    public ProfileReport(CallProfiler.Label label, Object[] samples) {
        this(samples);
        this.label = label;
    }

     /**
      * Keeps the given array as is; CallProfiler passes a fresh snapshot each time.
      */
     public ProfileReport(Object[] samples) {
         this.samples = samples;
    }

    /**
     * Counts matching samples per contiguous run of one thread; for example, matching samples from
     * threads A, A, B give A 2 and B 1.
     */
    public String callCounts() {
        StringBuffer sb = new StringBuffer();
        int count = 0;
        Runnable lastRunner = null;
        for (int i = 0;  i < samples.length; i++)
        {
            CallProfiler.Sample sample = (CallProfiler.Sample)samples[i];
            // The name filter uses equals, while the label filter below compares identity.
            if (null != labelName && !sample.getLabel().getName().equals(labelName))
                continue;
            if (null != label && sample.getLabel() != label)
                continue;
            // A thread change closes the previous run; on the first run there is nothing to print
            // yet.
            if (lastRunner != sample.getThread()) {
                if (null != lastRunner) {
                    sb.append("Runnable   :"+lastRunner+"\r\n");
                    sb.append("Call number:"+count+"\r\n");
                }
                lastRunner = sample.getThread();
                count = 0;
            }
            count++;
        }
        // Prints the last run, which the loop never closes.
        if (null != lastRunner) {
            sb.append("Runnable   :"+lastRunner+"\r\n");
            sb.append("Call number:"+count+"\r\n");
        }
        return sb.toString();
    }

    /**
     * Averages, per thread, the tick difference over all matching pairs using integer division.
     * For example, deltas of 300 and 500 ticks give 800 / 2 = 400 ticks, printed as 400 divided by
     * ticks per second.
     */
    public String averageTicks() {
        StringBuffer sb = new StringBuffer();
        long count = 0;
        long sum = 0;
        Runnable lastRunner = null;
        for (int i = 0;  i < samples.length; i++)
        {
            // A pair needs a following sample, so the last index ends the walk.
            if  (i + 1 >= samples.length)
                break;

            CallProfiler.Sample current = (CallProfiler.Sample)samples[i];
            Runnable currentRunner = current.getThread();
            CallProfiler.Sample next = (CallProfiler.Sample)samples[i+1];
            Runnable nextRunner = next.getThread();
            // Adjacent samples of one thread with the same kind are not a pair; the walk moves on
            // by one, so the second sample can start the next pair.
            if (currentRunner != nextRunner || current.getKind() == next.getKind())
                continue;
            if (null != labelName) {
                String currentName = current.getLabel().getName();
                String nextName = next.getLabel().getName();
                if (!currentName.equals(labelName) || !nextName.equals(labelName))
                    continue;
            }
            if (null != label) {
                CallProfiler.Label currentLabel = current.getLabel();
                CallProfiler.Label nextLabel = next.getLabel();
                if (currentLabel != label || nextLabel != label)
                    continue;
            }
            // A new thread group flushes the previous average. count is never zero here, because
            // every reset is followed by an increment for the current pair.
            if (lastRunner != currentRunner && lastRunner != nextRunner) {
                if (null != lastRunner) {
                    long ticks = sum / count;
                    sb.append("Runnable          :"+lastRunner+"\r\n");
                    sb.append("Average CPU clicks:"+NativeCpuMeasure.ticksToSeconds(ticks)+"\r\n");
                }
                lastRunner = currentRunner;
                count = 0;
                sum = 0;
            }
            count++;
            sum += next.getTick() - current.getTick();
            // Skips the pair's second sample, so samples a, b, c, d of alternating kind give pairs
            // (a,b) and (c,d), not (b,c).
            i++;
        }
        // Flushes the last thread's average, which the loop never prints.
        if (null != lastRunner) {
            long ticks = sum / count;
            sb.append("Runnable          :"+lastRunner+"\r\n");
            sb.append("Average CPU clicks:"+NativeCpuMeasure.ticksToSeconds(ticks)+"\r\n");
        }
        return sb.toString();
    }

    /**
     * KIND_END selects the smallest interval.
     */
    public String minReport() {
        return extremeReport(CallProfiler.KIND_END);
    }

    /**
     * Finds, per thread, the smallest (KIND_END) or largest (KIND_START) tick difference of
     * matching pairs; any other kind returns null. For example, deltas of 300 and 500 print MIN as
     * 300 ticks and MAX as 500 ticks, each converted to seconds.
     */
    private String extremeReport(int kind) {
        StringBuffer sb = new StringBuffer();
        long extreme;
        Runnable lastRunner = null;

        switch (kind)
        {
            case CallProfiler.KIND_START:
                // Starting at the opposite limit lets the first pair always replace it.
                extreme = Long.MIN_VALUE;
                break;
            case CallProfiler.KIND_END:
                extreme = Long.MAX_VALUE;
                break;
            default:
                return null;
        }
        for (int i = 0;  i < samples.length; i++)
        {
            if  (i + 1 >= samples.length)
                break;

            CallProfiler.Sample current = (CallProfiler.Sample)samples[i];
            Runnable currentRunner = current.getThread();
            CallProfiler.Sample next = (CallProfiler.Sample)samples[i+1];
            Runnable nextRunner = next.getThread();

            if (currentRunner != nextRunner || current.getKind() == next.getKind())
                continue;
            if (null != labelName) {
                String currentName = current.getLabel().getName();
                String nextName = next.getLabel().getName();
                if (!currentName.equals(labelName) || !nextName.equals(labelName))
                    continue;
            }
            if (null != label) {
                CallProfiler.Label currentLabel = current.getLabel();
                CallProfiler.Label nextLabel = next.getLabel();
                if (currentLabel != label || nextLabel != label)
                    continue;
            }
            // The extreme is reset when a new thread group starts, so each printed value
            // covers only its own group.
            if (lastRunner != currentRunner && lastRunner != nextRunner) {
                if (null != lastRunner) {
                    sb.append("Runnable      :"+lastRunner+"\r\n");
                    if (kind == CallProfiler.KIND_END)
                        sb.append("MIN ");
                    if (kind == CallProfiler.KIND_START)
                        sb.append("MAX ");
                    sb.append("CPU clicks:"+NativeCpuMeasure.ticksToSeconds(extreme)+"\r\n");
                }
                lastRunner = currentRunner;
                extreme = (kind == CallProfiler.KIND_END) ? Long.MAX_VALUE : Long.MIN_VALUE;
            }
            // The pair's difference in raw ticks, the later list entry minus the earlier one.
            long current_extreme = next.getTick() - current.getTick();
            if (kind == CallProfiler.KIND_END && extreme > current_extreme)
                extreme = current_extreme;
            if (kind == CallProfiler.KIND_START && extreme < current_extreme)
                extreme = current_extreme;
            // Consumes the pair's second sample, as averageTicks does.
            i++;
        }
        // Prints the last thread's extreme, which the loop never flushes.
        if (null != lastRunner) {
            sb.append("Runnable      :"+lastRunner+"\r\n");
            if (kind == CallProfiler.KIND_END)
                sb.append("MIN ");
            if (kind == CallProfiler.KIND_START)
                sb.append("MAX ");
            sb.append("CPU clicks:"+NativeCpuMeasure.ticksToSeconds(extreme)+"\r\n");
        }
        return sb.toString();
    }

    /**
     * KIND_START selects the largest interval.
     */
    public String maxReport() {
        return extremeReport(CallProfiler.KIND_START);
    }
}
