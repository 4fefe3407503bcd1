package com.score.rahasak.utils;

/**
 * Stand-in for the Opus decoder of the native opus-android library, which can't be had here. It
 * turns the mu-law bytes of OpusEncoder back into 16-bit samples.
 */
public class OpusDecoder {

    private int channels = 1;

    public void init(int sampleRate, int channels) {
        this.channels = channels;
    }

    /**
     * Decodes packet into out and returns the samples decoded per channel.
     */
    public int decode(byte[] packet, short[] out, int frameSize) {
        int samples = Math.min(Math.min(packet.length, out.length), frameSize * channels);
        for (int i = 0; i < samples; i++) {
            out[i] = fromMuLaw(packet[i]);
        }
        return samples / channels;
    }

    /**
     * Frees the decoder. This stand-in holds no native memory, so there is nothing to free.
     */
    public void close() {
    }

    static short fromMuLaw(byte code) {
        int value = ~code & 0xff;
        int exponent = (value >> 4) & 0x07;
        int magnitude = ((((value & 0x0f) << 3) + 0x84) << exponent) - 0x84;
        return (short) ((value & 0x80) != 0 ? -magnitude : magnitude);
    }
}
