/*
 * Declares three callbacks: a drag with two floats that returns a boolean, a reset, and a progress
 * setter.
 */
package cc.obnolia.view;

public interface TouchCallback {
    boolean onDrag(float drag, float progress);

    void reset();

    void setProgress(float f);
}
