/*
 * Frames voice packets for the network. encodePacket encrypts an encoded audio packet with the
 * listener's key, prefixes the peak level and passes the result to onPacketEncoded. decodePacket
 * strips the speaker header from a received packet, decrypts the rest and passes it to
 * onPacketDecoded with the speaker index. Any exception is printed and the packet dropped.
 */
package audio.voice;

import android.util.Log;

import app.chat.CryptoHelper;
import app.network.DataUtils;

import java.util.Arrays;

public class VoicePacketCodec {

    PacketListener listener;

    // encrypt/decrypt packets
    boolean useOpus = true;

    public VoicePacketCodec(PacketListener listener) {
        this.listener = listener;
    }

    public void encodePacket(byte[] packet, double audioPeak) {
        try {
            // encrypt
            String key = "";
            if(this.listener!=null) {
                key = this.listener.getEncryptKey();
            }
            CryptoHelper helper = new CryptoHelper();
            if (useOpus) {
                packet = helper.encryptDesede(packet, key);
            }

            // prepend peak level into packet
            int intPeak = (int) (audioPeak * 100);
            byte[] baPeak = DataUtils.toBytesLE(intPeak);
            byte[] additional = DataUtils.concat(baPeak, packet);

            // message additional data
            if (this.listener != null)
                this.listener.onPacketEncoded(additional);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void decodePacket(byte[] packet) {
        try {
            // first 4 bytes are the number of speakers as text
            byte[] m = Arrays.copyOfRange(packet, 0, 4);
            String senderWords = new String(m, "UTF-8");
            int intSpeakers = Integer.parseInt(senderWords);
            // The header holds 4 ASCII digits for the speaker count, 15 name bytes per speaker,
            // then a 4-byte little-endian speaker index. For "0002" the index sits at bytes 34 to
            // 37 and the audio starts at 38; non-digit text makes parseInt throw, and the packet
            // is dropped.
            int intSpeakerOffset = (15 * intSpeakers) + 4;

            // speaker index follows the 15 name bytes of each speaker
            byte[] s = Arrays.copyOfRange(packet, intSpeakerOffset, intSpeakerOffset + 4);
            int intSpeakerIndex = DataUtils.readIntLE(s);

            // get sender
            String sender = "";
            if (intSpeakers >= 1) {
                int start = 4;
                // Only the first speaker's 15-byte name slot is read as the sender, and it is used
                // only for logging.
                int end = 19;
                byte[] a = Arrays.copyOfRange(packet, start, end);
                sender = new String(a, "UTF-8");
            }

            Log.v("JiveTest20", "rec sender='" + sender + "', intSpeakerIndex=" + String.valueOf(intSpeakerIndex));

            // skip the header and the 4 speaker index bytes
            packet = Arrays.copyOfRange(packet, intSpeakerOffset + 4, packet.length);

            // decode
            String key = "";
            if(this.listener!=null) {
                key = this.listener.getEncryptKey();
            }
            CryptoHelper helper = new CryptoHelper();
            if (useOpus) {
                packet = helper.decryptDesede(packet, key);
            }

            // msg additional data
            if (this.listener != null)
                this.listener.onPacketDecoded(packet, intSpeakerIndex);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface PacketListener {
        void onPacketEncoded(byte[] packet);
        void onPacketDecoded(byte[] packet, int intSpeakerIndex);
        String getEncryptKey();
    }
}
