package com.bravirel.jbuddy.chat.impl;

/**
 * Holds a response delivered by another thread; readers wait up to
 * ten seconds for it to arrive.
 */
public class ResultHolder {
    private String response;
    private int index;

    public ResultHolder(int index) {
        this.index = index;
    }

    public synchronized String awaitResponse() {
        if (response == null) {
            try {
                wait( 10000L );
            } catch (InterruptedException interruptedexception) {
            }
        }
        return response;
    }

    public synchronized void setResponse(String res) {
        response = res;
        notifyAll();
    }

    public int getIndex() {
        return index;
    }
}
