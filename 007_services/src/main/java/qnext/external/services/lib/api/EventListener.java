package qnext.external.services.lib.api;

/**
 * Event Listener interface definition. The implementors of this interface must provide
 * a method to respond to different events in the system
 */
public interface EventListener {
    /**
     * Event codes 0 to 8 for onEvent; eventCodeNone is 0.
     */
    int eventCodeNone = 0;
    int eventCodeOne = 1;
    int eventCodeTwo = 2;
    int eventCodeThree = 3;
    int eventCodeFour = 4;
    int eventCodeFive = 5;
    int eventCodeSix = 6;
    int eventCodeSeven = 7;
    int eventCodeEight = 8;

    /**
     * Callback method: Receives a notification from an event source
     *
     * @param eventCode Event Code
     * @param value Opaque data associated with the event
     */
    void onEvent(int eventCode, Object value);
}
