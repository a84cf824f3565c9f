/*
 * Callback interface with one method per swiper event: a decoded card arrives as a map of fields,
 * a failed decode as a DecodeError, a KSN as a string and other failures as a message.
 */
package com.dalravik.swipe;

import java.util.HashMap;

/**
 * Receives the swiper's events on the main thread.
 */
interface SwiperStateChangedListener {
    void onWaitingForDevice();

    void onNoDeviceDetected();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onSwiperHere(boolean isHere);

    void onWaitingForCardSwipe();

    void onCardSwipeDetected();

    void onDecodeCardCompleted(HashMap<String, Object> cardData);

    void onDecodeError(SwiperApi.DecodeError decodeError);

    void onGetKsnCompleted(String ksn);

    void onInterrupted();

    void onTimeout();

    void onError(String message);
}
