/*
 * Holds three int positions (start, current and end) with getters, setters, a copy constructor and
 * a readable text form; nothing enforces their order or keeps current between start and end.
 */
package qnext.external.services.sphoto.buffer;

/**
 * A range with a start, a current and an end position.
 */
public class Span {

    private int start;

    private int current;

    private int end;

    public Span() {
        start = 0;
        current = 0;
        end = 0;
    }

    public Span(int start, int current, int end) {
        this.start = start;
        this.current = current;
        this.end = end;
    }

    /**
     * Copies the three values from the given span, so later setter calls on either span leave the
     * other unchanged; a null argument throws NullPointerException.
     */
    public Span(Span span) {
        this.start = span.getStart();
        this.current = span.getCurrent();
        this.end = span.getEnd();
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    @Override
    public String toString() {
        return "start = " + start + " current = " + current + " end = " + end;
    }
}
