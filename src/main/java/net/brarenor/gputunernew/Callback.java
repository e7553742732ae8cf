/*
 * Untyped result callback; every caller here passes one boolean, read back as objects[0].
 */
package net.brarenor.gputunernew;

public interface Callback {
    void onResult(Object... arg);
}
