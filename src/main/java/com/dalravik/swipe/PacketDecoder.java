/*
 * Packs a stream of demodulated bits into bytes and frames them into packets, handing each
 * finished packet over through a pair of swapped buffers. A caller feeds bits one at a time to
 * decodeBit and moves the decoder between IDLE, PREAMBLE and DATA with setState. In LENGTH mode
 * decodeBit itself ends a packet once enough bytes have arrived; in SILENCE mode the packet ends
 * when setState moves from DATA to IDLE. Either way the filled buffer becomes completedBuffer and
 * complete goes true, so the caller polls isComplete and then calls takeData for a copy. The
 * getters expose sample-count thresholds derived from the sample rate and baud rate.
 */
package com.dalravik.swipe;

final class PacketDecoder
{
    /**
     * 2048 bytes per buffer; byteIndex never advances past the last slot, so an overlong packet
     * keeps rewriting its final byte instead of overflowing.
     */
    private static final int BUFFER_SIZE = 1 << 11;

    private DecoderState state;

    /**
     * True from the moment a packet is swapped into completedBuffer until takeData runs or
     * PREAMBLE is entered; while true, later packet ends do not swap buffers again, so an untaken
     * packet is never overwritten.
     */
    private boolean complete;

    /**
     * False while the first byte is being filled and true once bits for the second byte arrive;
     * entering DATA and takeData clear it.
     */
    private boolean ready;

    /**
     * Fixed fractions and multiples of samplesPerSymbol, all recomputed together by
     * computeThresholds whenever the rate changes.
     */
    private double quarterBitSamples;
    private double twoFifthsBitSamples;
    private double threeFifthsBitSamples;
    private double threeQuartersBitSamples;
    private double fiveQuartersBitSamples;
    private double sevenQuartersBitSamples;
    private double nineQuartersBitSamples;
    private double sixBitSamples;

    /**
     * The two buffers alternate: one is filled by decodeBit while the other holds the last
     * finished packet for takeData.
     */
    private byte[] primaryBuffer;

    private byte[] secondaryBuffer;

    /**
     * Buffer that decodeBit writes into; always points at primaryBuffer or secondaryBuffer.
     */
    private byte[] currentBuffer;

    /**
     * Null until the first packet completes; afterwards the buffer that was current when that
     * packet ended.
     */
    private byte[] completedBuffer;

    /**
     * Index of the byte being filled, which is also the count of whole bytes received so far in
     * the current packet.
     */
    private int byteIndex;

    /**
     * Number of bytes takeData copies; set only at the moment a packet completes.
     */
    private int outputLength;

    private int preambleCount;

    private int expectedLength;

    /**
     * Single set bit marking where the next incoming bit goes, walked from the most significant
     * bit downward.
     */
    private byte bitMask;

    /**
     * Only the array's null-ness and length are consulted by the framing code here.
     */
    private ByteUtil[] detectors;

    private DecodeMode2 mode;

    /**
     * Starts at 44100 and becomes 16000 only when that exact rate is passed in.
     */
    private int sampleRate;

    private int baudRate;

    /**
     * Samples per bit at the chosen rate; every threshold is scaled from this value.
     */
    private double samplesPerSymbol;

    public PacketDecoder(final DecodeMode2 mode, final int baudRate,
            final int sampleRate2, final ByteUtil[] detectors2)
    {
        this.state = DecoderState.IDLE;
        this.complete = false;
        this.primaryBuffer = new byte[PacketDecoder.BUFFER_SIZE];
        this.secondaryBuffer = new byte[PacketDecoder.BUFFER_SIZE];
        this.currentBuffer = this.primaryBuffer;
        this.completedBuffer = null;
        this.byteIndex = 0;
        this.outputLength = 0;
        this.preambleCount = 0;
        this.expectedLength = 0;
        // -128 as a byte is 0x80, so the first bit received lands in the most significant bit.
        this.bitMask = -128;

        this.ready = false;

        this.detectors = detectors2;
        this.mode = mode;
        // The rate is fixed at 44100 first, so any requested rate other than 16000 is ignored;
        // with baud 1000 this gives 44.1 samples per symbol.
        this.sampleRate = 44100;
        this.baudRate = baudRate;
        // The division is done in double, so a baud rate of 0 yields Infinity rather than an
        // exception.
        this.samplesPerSymbol = this.sampleRate / (double) this.baudRate;
        this.computeThresholds();

        // Only 16000 replaces the default; the thresholds are recomputed so they match the new
        // samples-per-symbol, e.g. 16000 / 1000 = 16.0.
        if (sampleRate2 == 16000)
        {
            this.sampleRate = sampleRate2;
            this.samplesPerSymbol = this.sampleRate / (double) this.baudRate;
            this.computeThresholds();
        }

        // reset allocates fresh buffers, so the ones created above are replaced before first use.
        this.reset();
    }

    final DecoderState getState()
    {
        return this.state;
    }

    final DecodeMode2 getMode()
    {
        return this.mode;
    }

    final double getSamplesPerSymbol()
    {
        return this.samplesPerSymbol;
    }

    final boolean isComplete()
    {
        return this.complete;
    }

    final int getBaudRate()
    {
        return this.baudRate;
    }

    final boolean isReady()
    {
        return this.ready;
    }

    final double getQuarterBitSamples()
    {
        return this.quarterBitSamples;
    }

    final double getTwoFifthsBitSamples()
    {
        return this.twoFifthsBitSamples;
    }

    final double getThreeFifthsBitSamples()
    {
        return this.threeFifthsBitSamples;
    }

    final double getThreeQuartersBitSamples()
    {
        return this.threeQuartersBitSamples;
    }

    final double getFiveQuartersBitSamples()
    {
        return this.fiveQuartersBitSamples;
    }

    final double getSevenQuartersBitSamples()
    {
        return this.sevenQuartersBitSamples;
    }

    final double getNineQuartersBitSamples()
    {
        return this.nineQuartersBitSamples;
    }

    final double getSixBitSamples()
    {
        return this.sixBitSamples;
    }

    /**
     * Returns to IDLE with new empty buffers and all counters cleared, dropping any partial or
     * untaken packet.
     */
    final void reset()
    {
        this.state = DecoderState.IDLE;
        this.primaryBuffer = new byte[PacketDecoder.BUFFER_SIZE];
        this.secondaryBuffer = new byte[PacketDecoder.BUFFER_SIZE];
        this.currentBuffer = this.primaryBuffer;
        this.completedBuffer = null;
        this.byteIndex = 0;
        this.outputLength = 0;
        this.bitMask = -128;
        this.complete = false;
        this.preambleCount = 0;
        this.expectedLength = 0;
        this.ready = false;
    }

    /**
     * Writes one bit at the bitMask position of the current byte; only 0 clears and only 1 sets
     * the bit, while any other value leaves it unchanged yet still advances the position.
     */
    final void decodeBit(final byte b)
    {
        if (b == 0)
        {
            final byte b2 = this.currentBuffer[this.byteIndex];
            this.currentBuffer[this.byteIndex] = (byte) (b2 & (byte) (~this.bitMask));
        }
        else if (b == 1)
        {
            final byte b3 = this.currentBuffer[this.byteIndex];
            this.currentBuffer[this.byteIndex] = (byte) (b3 | this.bitMask);
        }
        // Java shifts the byte right with sign extension, so 0x80 >> 1 gives 0xC0; the & 0x7f
        // strips the copied sign bit to leave 0x40, and after 0x01 the mask becomes 0.
        final byte bitMask = this.bitMask;
        this.bitMask = (byte) (bitMask >> 1);
        this.bitMask &= 0x7f;

        // Checked before the byte index can advance below, so ready turns true on the first bit
        // written into byte 1.
        if (this.byteIndex < 2)
        {
            if (this.byteIndex == 0)
            {
                this.ready = false;
            }
            else if (this.byteIndex == 1)
            {
                final byte b4 = this.currentBuffer[0];
                this.ready = true;
            }
        }

        // A mask of 0 means eight bits have been written, so the byte is finished and the mask
        // restarts at the top bit.
        if (this.bitMask == 0)
        {
            this.bitMask = -128;
            // At the cap of 2047 the index stays put and the next byte overwrites the last slot.
            if (this.byteIndex < PacketDecoder.BUFFER_SIZE - 1)
            {
                ++this.byteIndex;
            }
            // Framing by length runs only in LENGTH mode with a detector array; SILENCE mode
            // relies on setState to end packets instead.
            if (this.mode != DecodeMode2.SILENCE)
            {
                if (this.mode == DecodeMode2.LENGTH)
                {
                    if (this.detectors != null)
                    {
                        // The first received byte, read as unsigned 0 to 255.
                        final int n = this.currentBuffer[0] & 0xFF;
                        // Right after the first byte: the packet continues only if the detector
                        // array is non-empty and that byte is 0, otherwise the decoder drops back
                        // to IDLE.
                        if (this.byteIndex == 1)
                        {
                            Boolean b5 = false;
                            final ByteUtil[] detectors = this.detectors;
                            for (int length = detectors.length, i = 0; i < length; ++i)
                            {
                                if (n == 0)
                                {
                                    this.expectedLength = 0;
                                    b5 = true;
                                    break;
                                }
                            }
                            if (!b5)
                            {
                                this.setState(DecoderState.IDLE);
                            }
                            // Return skips the length check below for this byte.
                            return;
                        }
                        // After the fourth byte, a zero first byte with a non-empty detector array
                        // clears preambleCount and returns.
                        if (this.byteIndex == 4)
                        {
                            final ByteUtil[] detectors2 = this.detectors;
                            for (int length2 = detectors2.length, j = 0; j < length2; ++j)
                            {
                                if (n == 0)
                                {
                                    this.preambleCount = 0;
                                    return;
                                }
                            }
                        }
                        else if (this.byteIndex > 4 && this.byteIndex >= this.expectedLength
                                + this.preambleCount)
                        {

                            // Going to IDLE resets byteIndex and bitMask first; the buffer swap
                            // that follows does not depend on them.
                            this.setState(DecoderState.IDLE);
                            if (!this.complete)
                            {

                                // Swaps roles so the finished bytes stay intact in completedBuffer
                                // while new bits go to the other buffer.
                                if (this.currentBuffer == this.primaryBuffer)
                                {
                                    this.currentBuffer = this.secondaryBuffer;
                                    this.completedBuffer = this.primaryBuffer;
                                }
                                else
                                {
                                    this.currentBuffer = this.primaryBuffer;
                                    this.completedBuffer = this.secondaryBuffer;
                                }

                                this.complete = true;
                                this.byteIndex = 0;
                                this.bitMask = -128;
                                // The reported length is the framed length, not the number of
                                // bytes written.
                                this.outputLength = this.expectedLength
                                        + this.preambleCount;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a state change together with its side effects; setting the state already held does
     * nothing.
     */
    final void setState(final DecoderState state)
    {
        final DecoderState state2 = this.state;
        if (state != this.state)
        {
            this.state = state;
            if (this.state == DecoderState.IDLE)
            {
                if (this.mode == DecodeMode2.SILENCE)
                {
                    // In SILENCE mode, leaving DATA for IDLE is what ends a packet, unless an
                    // earlier packet is still waiting for takeData.
                    if (state2 == DecoderState.DATA && !this.complete)
                    {

                        if (this.currentBuffer == this.primaryBuffer)
                        {
                            this.currentBuffer = this.secondaryBuffer;
                            this.completedBuffer = this.primaryBuffer;
                        }
                        else
                        {
                            this.currentBuffer = this.primaryBuffer;
                            this.completedBuffer = this.secondaryBuffer;
                        }

                        this.complete = true;
                        // Counts whole bytes only; bits of an unfinished last byte are discarded,
                        // e.g. 3 bytes plus 5 bits gives a length of 3.
                        this.outputLength = this.byteIndex;
                        this.byteIndex = 0;
                        this.bitMask = -128;
                    }
                }
                else
                {
                    final DecodeMode2 not_QPOS = DecodeMode2.LENGTH;
                }
                // Every entry into IDLE restarts bit packing at the top bit of byte 0.
                this.byteIndex = 0;
                this.bitMask = -128;
            }
            else if (this.state == DecoderState.PREAMBLE)
            {
                // Entering PREAMBLE clears complete, so a finished packet not yet taken is
                // abandoned and may be overwritten by the next one.
                this.complete = false;
                this.preambleCount = 0;
                this.expectedLength = 0;
                this.byteIndex = 0;
                this.bitMask = -128;
            }
            else if (this.state == DecoderState.DATA)
            {
                this.ready = false;
            }
        }
        if (state2 != this.state
                && ((state2 != DecoderState.IDLE || this.state != DecoderState.PREAMBLE)
                        && ((state2 != DecoderState.PREAMBLE || this.state != DecoderState.DATA)
                                && ((state2 != DecoderState.DATA || this.state != DecoderState.IDLE) && state2 == DecoderState.PREAMBLE))))
        {

        }
    }

    /**
     * Call only after isComplete returns true: before the first packet completedBuffer is null and
     * System.arraycopy throws NullPointerException.
     */
    final byte[] takeData()
    {
        // Returns a fresh copy, so the caller keeps its bytes even after the buffer is reused for
        // a later packet.
        final byte[] array = new byte[this.outputLength];
        System.arraycopy(this.completedBuffer, 0, array, 0, this.outputLength);
        // Clearing complete re-enables the next buffer swap.
        this.complete = false;
        this.ready = false;
        return array;
    }

    private void computeThresholds()
    {
        // With 44100 Hz and 1000 baud (44.1 samples) these come to 11.025, 17.64, 26.46, 33.075,
        // 55.125, 77.175, 99.225 and 264.6 samples.
        this.quarterBitSamples = 0.25 * this.samplesPerSymbol;
        this.twoFifthsBitSamples = 0.4 * this.samplesPerSymbol;
        final double n = this.samplesPerSymbol;
        final double n2 = this.samplesPerSymbol;
        this.threeFifthsBitSamples = 0.6 * this.samplesPerSymbol;
        this.threeQuartersBitSamples = 0.75 * this.samplesPerSymbol;
        this.fiveQuartersBitSamples = 1.25 * this.samplesPerSymbol;
        this.sevenQuartersBitSamples = 1.75 * this.samplesPerSymbol;
        this.nineQuartersBitSamples = 2.25 * this.samplesPerSymbol;
        this.sixBitSamples = 6.0 * this.samplesPerSymbol;
    }

    /**
     * IDLE waits for a packet, PREAMBLE starts a new one and resets framing counters, and DATA
     * receives the payload.
     */
    enum DecoderState
    {
        IDLE, PREAMBLE, DATA;
    }
}
