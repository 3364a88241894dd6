package com.polites.android.local;

/**
 * <p>
 * Listens for zoom events.
 * </p>
 *
 */
public interface ZoomAnimationListener {

    /**
     * Called when the image is zooming.
     *
     * @param x The x coordinate of the center of the zoom.
     * @param y The y coordinate of the center of the zoom.
     * @param factor The scale factor.
     */
    public void onZoom(float x, float y, float factor);

    /**
     * Called when the entire zoom is completed.
     */
    public void onComplete();

}
