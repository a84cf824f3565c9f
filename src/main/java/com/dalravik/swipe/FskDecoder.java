/*
 * Runs an edge-timing state machine over audio samples, and decodeBit must get every sample in
 * order. Each sample becomes a level, with a dead band around zero, and the samples between level
 * changes are counted. onEdge sorts each interval as half or whole bit, using bounds from
 * PacketDecoder, and keeps only bit-middle edges. The packet state lives in PacketDecoder and
 * moves from IDLE to PREAMBLE to DATA, and back to IDLE through endPacket after silence or a bad
 * interval.
 */
package com.dalravik.swipe;

/**
 * Turns microphone samples from the swiper into packets. The swiper sends Manchester-coded bits,
 * as FskModulator writes them: each bit has a level change at its middle, rising for 1 and falling
 * for 0, and between equal bits a change at the bit boundary too. A run of 0 bits is the preamble,
 * the first 1 after it starts the packet, and silence ends it. The bits go to a PacketDecoder,
 * which assembles the bytes.
 */
final class FskDecoder {
    /**
     * Amplitude a sample must pass, either way, to count as a level when no threshold is set.
     */
    private static final int DEFAULT_THRESHOLD = 1000;

    /**
     * 0 bits needed before a packet may start.
     */
    private static final int PREAMBLE_BITS = 8;

    /**
     * Phone and swiper pairings that need their own decoding. MOTOROLA and NexusOneWithOldSwiper
     * hear the signal inverted; DiffNew2K and DiffNew4K are swipers that send at 2000 and 4000 bits
     * per second.
     */
    enum DecodeMode {
        NORMAL,
        MOTOROLA,
        NexusOneWithOldSwiper,
        DiffNew2K,
        DiffNew4K
    }

    /**
     * The level of the signal: nothing heard yet, or above or below the threshold.
     */
    enum SignalState {
        SILENCE,
        HIGH,
        LOW
    }

    private final PacketDecoder packetDecoder;
    private final int threshold;
    private final boolean inverted;
    /**
     * The last level heard. Once it leaves SILENCE it only switches between HIGH and LOW, because
     * quiet samples keep the previous level.
     */
    private SignalState signal;
    /**
     * Samples since the last level change, including the sample that made it; reset to 0 at each
     * change.
     */
    private int samplesSinceEdge;
    /**
     * Whether the last edge counted as a bit middle, which decides how the next half-bit interval
     * is read.
     */
    private boolean lastEdgeWasMid;
    private int preambleBits;

    /**
     * A threshold of 0 or less uses DEFAULT_THRESHOLD. The detectors go to the PacketDecoder
     * unchanged.
     */
    FskDecoder(final SignalState signal, final int baudRate, final int sampleRate, final DecodeMode mode,
            final ByteUtil[] detectors, final int threshold) {
        this.signal = signal;
        this.threshold = threshold > 0 ? threshold : DEFAULT_THRESHOLD;
        // Inverted pairings negate every sample before the threshold test, so highs and lows swap.
        this.inverted = mode == DecodeMode.MOTOROLA || mode == DecodeMode.NexusOneWithOldSwiper;
        // DiffNew2K and DiffNew4K fix the bit rate and ignore baudRate.
        final int rate = mode == DecodeMode.DiffNew2K ? 2000 : mode == DecodeMode.DiffNew4K ? 4000 : baudRate;
        this.packetDecoder = new PacketDecoder(DecodeMode2.SILENCE, rate, sampleRate, detectors);
    }

    /**
     * The state of the packet being received: IDLE between packets.
     */
    final PacketDecoder.DecoderState getMode() {
        return this.packetDecoder.getState();
    }

    /**
     * True once the first bytes of a packet have arrived, that is while a card is being read.
     */
    final boolean isReady() {
        return this.packetDecoder.isReady();
    }

    /**
     * The finished packet; call only after decodeBit returned true.
     */
    final byte[] takeData() {
        return this.packetDecoder.takeData();
    }

    /**
     * Feeds one sample and returns true when it completed a packet.
     */
    final boolean decodeBit(final short sample) {
        // The negation happens in int, so -32768 becomes 32768 without overflow.
        final int value = this.inverted ? -sample : sample;
        // Samples within the threshold either way, the bound itself included, keep the last level:
        // with a threshold of 1000, a sample of 1000 or -1000 changes nothing.
        SignalState level = this.signal;
        if (value > this.threshold) {
            level = SignalState.HIGH;
        } else if (value < -this.threshold) {
            level = SignalState.LOW;
        }
        this.samplesSinceEdge++;
        // A level change is an edge. Otherwise, silence ends a packet only while one is in
        // progress, so after the reset to IDLE further quiet samples do nothing.
        if (level != this.signal) {
            // The first level after SILENCE has no earlier edge to time against, so it only sets
            // the level.
            if (this.signal != SignalState.SILENCE) {
                onEdge(level == SignalState.HIGH, this.samplesSinceEdge);
            }
            this.signal = level;
            this.samplesSinceEdge = 0;
        } else if (this.samplesSinceEdge > this.packetDecoder.getSixBitSamples()
                && this.packetDecoder.getState() != PacketDecoder.DecoderState.IDLE) {
            // A quiet stretch of six bit times ends the packet.
            endPacket();
        }
        return this.packetDecoder.isComplete();
    }

    private void onEdge(final boolean rising, final int interval) {
        // A quarter up to three quarters of a bit time is half a bit, and three quarters to five
        // quarters inclusive is a whole bit. With bounds of 5, 15 and 25 samples, 10 is half, 20
        // is whole, and 4 or 26 ends the packet.
        final boolean half = interval >= this.packetDecoder.getQuarterBitSamples()
                && interval < this.packetDecoder.getThreeQuartersBitSamples();
        final boolean full = interval >= this.packetDecoder.getThreeQuartersBitSamples()
                && interval <= this.packetDecoder.getFiveQuartersBitSamples();
        if (!half && !full) {
            // Too short is noise and too long a gap: either way the bit clock is lost.
            endPacket();
            return;
        }
        final PacketDecoder.DecoderState state = this.packetDecoder.getState();
        boolean mid;
        if (state != PacketDecoder.DecoderState.DATA && half) {
            // In the preamble of 0 bits the falling changes are the bit middles.
            mid = !rising;
        } else {
            // A whole bit time since a middle lands on the next middle; half a bit time alternates
            // between boundary and middle.
            mid = full || !this.lastEdgeWasMid;
        }
        // Also recorded for boundary edges, so two half intervals in a row alternate between
        // boundary and middle.
        this.lastEdgeWasMid = mid;
        if (!mid) {
            return;
        }
        switch (state) {
            case IDLE:
                // A 1 while idle breaks the preamble and the count starts over. Eight 0 middles in
                // a row arm PREAMBLE, and further 0s there change nothing.
                if (rising) {
                    this.preambleBits = 0;
                } else if (++this.preambleBits >= PREAMBLE_BITS) {
                    this.packetDecoder.setState(PacketDecoder.DecoderState.PREAMBLE);
                }
                break;
            case PREAMBLE:
                if (rising) {
                    // The 1 middle that ends the preamble is the first data bit, so it is passed
                    // on rather than dropped.
                    this.packetDecoder.setState(PacketDecoder.DecoderState.DATA);
                    this.packetDecoder.decodeBit((byte) 1);
                }
                break;
            default:
                this.packetDecoder.decodeBit((byte) (rising ? 1 : 0));
                break;
        }
    }

    /**
     * Leaves signal and samplesSinceEdge alone, so the next edge is timed from the last real one.
     * Called while IDLE, it also clears a partial preamble count.
     */
    private void endPacket() {
        this.packetDecoder.setState(PacketDecoder.DecoderState.IDLE);
        this.lastEdgeWasMid = false;
        this.preambleBits = 0;
    }
}
