package com.bravirel.protocol;

class EventAdapter {
    void onStart() {
    }


    void onFinish(Callback callback) {
    }


    void onText(String text) {
    }


    void onError(String message) {
    }


    void onTextResult(String text, Callback callback) {
    }


    void onWarning(String message) {
    }


    void onErrorResult(String message, Callback callback) {
    }


    void onProgress(int count) {
    }


    void onPercent(int percent) {
    }


    void onProgressResult(int message, Callback callback) {
    }


    void onStatus(String message) {
    }


    void onStatusResult(String message, Callback callback) {
    }
}
