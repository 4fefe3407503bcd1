/*
 * A Runnable whose run method does nothing.
 */
package audio.voice;

class AudioTask implements Runnable {

    @Override
    public void run() {
    }
}
