/*
 * Records timestamped samples from the native CPU counter, keyed by the recording thread's
 * hashCode, into one list kept grouped by that key in ascending order. The parallel arrays
 * tickKeys and tickCounts hold how many samples each key has, so recordTick can give the insertion
 * index for a new sample. labelFor and mark add samples of two different kinds, and lastInterval
 * reads the calling thread's two latest samples. The report methods copy the list under the lock
 * and pass the copy to ProfileReport, which pairs adjacent samples. Every change and read of the
 * list and the arrays happens while synchronized on the profiler.
 */
package qnext.external.services.develop.measure;

import java.util.HashSet;
import java.util.LinkedList;

public class CallProfiler {
    /**
     * Sample kinds: reports pair two adjacent samples of one thread only when their kinds differ,
     * and extremeReport takes KIND_END to mean minimum and KIND_START to mean maximum.
     */
    public final static int KIND_START = 0;
    public final static int KIND_END = 1;
    public final static int KIND_PAIRED = 2;

    /**
     * labelFor samples get this kind, so they can pair with the KIND_PAIRED samples made by mark.
     */
    private final static int DEFAULT_KIND = KIND_END;

    /**
     * Reports filter either by identity or by name, so two Label objects with one name match the
     * same name filter but not the same label filter.
     */
    public class Label {
        private String name;

        public Label(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Record of one event; the tick is read from the native counter on the recording thread, at
     * construction.
     */
    protected class Sample {
        public final int START = 0;
        public final int END = 1;
        public final int PAIRED = 2;

        private long tick;
        private Label label;
        private int kind;
        private Runnable thread;

        public long getTick() {
            return tick;
        }

        public Label getLabel() {
            return label;
        }

        public Runnable getThread() {
            return thread;
        }

        public int getKind() {
            return kind;
        }

        public Sample(Label label) {
            this.label = label;
            this.kind = DEFAULT_KIND;
            this.thread = Thread.currentThread();
            this.tick = NativeCpuMeasure.getCpuTick();
        }

        /**
         * Used by mark; the sample's kind is KIND_PAIRED.
         */
        public Sample(Label label, int tag) {
            this.tick = NativeCpuMeasure.getCpuTick();
            this.label = label;
            this.kind = KIND_PAIRED;
            this.thread = Thread.currentThread();
        }
    }

    /**
     * All samples, grouped by thread hashCode in ascending order and in recording order within a
     * group; the insertion index comes from recordTick.
     */
    private final LinkedList samples = new LinkedList();
    /**
     * Parallel arrays kept sorted by key: tickCounts[i] is the number of samples whose thread
     * hashCode is tickKeys[i]. Both grow by one for each new key.
     */
    private int[] tickKeys = new int[0];
    private int[] tickCounts = new int[0];
    private HashSet seenKeys = new HashSet();

    /**
     * Counts one more sample for the key and returns the list position where it belongs,
     * so that samples stay grouped by key in ascending key order.
     */
    private final int recordTick(int key) {
        boolean found = false;
        int count = 0;
        int limit = tickKeys.length;
        int i;

        // Example: for keys [3,7] with counts [2,1], key 7 returns 3 and raises its count to 2,
        // while key 5 returns 2 and leaves keys [3,5,7] with counts [2,1,1].
        for (i = 0; i < limit; i++)
        {
            // Summing every count whose key is at most the given key gives the index just after
            // that key's group, or the place where a new group belongs.
            if (tickKeys[i] <= key)
                count += tickCounts[i];
            if (tickKeys[i] == key)
            {
                found = true;
                break;
            }
        }
        if (found)
            tickCounts[i]++;
        else
        {
            // For a new key, it is appended with count 1 and both arrays are sorted together. The
            // returned count already covers all smaller keys, so the sample starts its group at
            // that index.
            int[] newKeys = new int[limit + 1];
            int[] newCounts = new int[limit + 1];

            System.arraycopy(tickKeys, 0, newKeys, 0, limit);
            System.arraycopy(tickCounts, 0, newCounts, 0, limit);

            newKeys[limit] = key;
            newCounts[limit]++;
            sortKeys(newKeys, newCounts, 0, limit);

            tickKeys = newKeys;
            tickCounts = newCounts;
        }
        return count;
    }

    private final void swap(int[] a, int idx1, int idx2)
    {
        int t = a[idx1];

        a[idx1] = a[idx2];
        a[idx2] = t;
    }

    // Quicksort of the keys that moves the counts along with them.
    private final void sortKeys(int[] keys, int[] counts, int low, int high)
    {
        int i;
        int j;
        int v;

        if (low < high)
        {
            i = low - 1;
            j = high;
            // The pivot is the last key; after partitioning it is swapped into position i, and
            // then each side is sorted.
            v = keys[high];

        while (true) {
            while (i < j && keys[++i] < v);
            while (i < j && keys[--j] > v);
            if (i >= j) break;
            swap(keys, i, j);
            swap(counts, i, j);
        }
        swap(keys, i, high);
        swap(counts, i, high);
        sortKeys(keys, counts, low, i - 1);
        sortKeys(keys, counts, i + 1, high);
        }
    }

    /**
     * When passed null, creates the label on first use and returns it, so the caller can pass it
     * back next time. The sample is recorded with the default kind.
     */
    public Label labelFor(Label label, String name) {
        synchronized (this) {
            if (null == label)
                label = new Label(name);
            Sample sample = new Sample(label);
            int key = sample.getThread().hashCode();
            int count = recordTick(key);
            samples.add(count, sample);
        }
        return label;
    }

    /**
     * Records a KIND_PAIRED sample for the label into the calling thread's group.
     */
    public void mark(Label label) {
        synchronized (this) {
            Sample sample = new Sample(label, KIND_START);
            int key = sample.getThread().hashCode();
            int count = recordTick(key);
            samples.add(count, sample);
        }
    }

    public long lastInterval(Label label) {
        synchronized (this) {
            // Reads the calling thread's last two samples, which end its group, whatever label is
            // passed; the thread needs at least two samples.
            int key = Thread.currentThread().hashCode();
            int end = 0;
            // The same sum as in recordTick: the index just past the calling thread's group.
            for (int i = 0; i < tickKeys.length && tickKeys[i] <= key; i++)
                end += tickCounts[i];
            Sample last = (Sample)samples.get(end - 1);
            Sample prev = (Sample)samples.get(end - 2);

            // The result stays in raw ticks and is not converted to seconds.
            return Math.abs((last.getTick() - prev.getTick()));
        }
    }

    public String report() {
        ProfileReport report = new ProfileReport(snapshot());
        return format(report);
    }

    /**
     * Copies the list under the lock, so building the report text runs without holding it and
     * later samples do not change the copy.
     */
    private Object[] snapshot() {
        synchronized (this) {
            return samples.toArray();
        }
    }

    /**
     * Limits the report to samples holding this exact Label object.
     */
    public String reportForLabel(Label label) {
        ProfileReport report = new ProfileReport(label, snapshot());
        return format(report);
    }

    /**
     * Limits the report to samples whose label name equals the given name.
     */
    public String reportForName(String name) {
        ProfileReport report = new ProfileReport(name, snapshot());
        return format(report);
    }

    /**
     * The sections follow in a fixed order: call counts, average, minimum and maximum interval.
     */
    private String format(ProfileReport report) {
        StringBuffer str = new StringBuffer();
        str.append(report.callCounts());
        str.append(report.averageTicks());
        str.append(report.minReport());
        str.append(report.maxReport());
        return str.toString();
    }
}
