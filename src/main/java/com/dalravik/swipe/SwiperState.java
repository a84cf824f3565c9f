/*
 * Three plain constants with no data or behaviour of their own.
 */
package com.dalravik.swipe;

/**
 * What the swiper controller is doing: nothing, waiting for a swiper on the jack, or running a
 * recording session.
 */
enum SwiperState {
    STATE_IDLE,
    STATE_WAITING_FOR_DEVICE,
    STATE_RECORDING
}
