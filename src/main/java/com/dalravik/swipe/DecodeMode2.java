/*
 * Two plain constants; FskDecoder always builds its PacketDecoder with SILENCE.
 */
package com.dalravik.swipe;

/**
 * How PacketDecoder finds the end of a packet: at the silence after the data, or from the length
 * the packet announces.
 */
enum DecodeMode2 {
    SILENCE,
    LENGTH
}
