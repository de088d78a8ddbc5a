package com.bravirel.protocol;

class EventAdapter {
    void onStart() {
    }


    void onFinish(Callback2 callback) {
    }


    void onText(String text) {
    }


    void onError(String message) {
    }


    void onTextResult(String text, Callback2 callback) {
    }


    void onWarning(String message) {
    }


    void onErrorResult(String message, Callback2 callback) {
    }


    void onProgress(int count) {
    }


    void onPercent(int percent) {
    }


    void onProgressResult(int message, Callback2 callback) {
    }


    void onStatus(String message) {
    }


    void onStatusResult(String message, Callback2 callback) {
    }
}
