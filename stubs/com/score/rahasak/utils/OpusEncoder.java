package com.score.rahasak.utils;

/**
 * Stand-in for the Opus encoder of the native opus-android library, which can't be had here. It
 * compresses 16-bit little-endian PCM to 8-bit mu-law (G.711), one byte a sample, which
 * OpusDecoder turns back into samples.
 */
public class OpusEncoder {

    private int channels = 1;

    public void init(int sampleRate, int channels, int application) {
        this.channels = channels;
    }

    /**
     * Encodes frameSize samples per channel from pcm into out and returns the bytes written.
     */
    public int encode(byte[] pcm, int frameSize, byte[] out) {
        int samples = Math.min(Math.min(frameSize * channels, pcm.length / 2), out.length);
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            out[i] = toMuLaw(sample);
        }
        return samples;
    }

    static byte toMuLaw(short sample) {
        int sign = (sample >> 8) & 0x80;
        int magnitude = Math.min(Math.abs((int) sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (magnitude >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
