package com.bravirel.protocol;

class EventAdapter {
    void onStart() {
    }


    void onFinish(ReplyStatus callback) {
    }


    void onText(String text) {
    }


    void onError(String message) {
    }


    void onTextResult(String text, ReplyStatus callback) {
    }


    void onWarning(String message) {
    }


    void onErrorResult(String message, ReplyStatus callback) {
    }


    void onProgress(int count) {
    }


    void onPercent(int percent) {
    }


    void onProgressResult(int message, ReplyStatus callback) {
    }


    void onStatus(String message) {
    }


    void onStatusResult(String message, ReplyStatus callback) {
    }
}
