package com.polites.android.local;

/**
 * <p>An animation is responsible for manipulating the state of the matrix
 * that is applied to the ImageView.</p>
 *
 */
public interface Animation {

    /**
     * <p>Calculate the next step in the animation, and update the contents of
     * the imageMatrix of the GestureImageView. The imageMatrix of the
     * GestureImageView should NOT be updated by the underlying implementation
     * of this method.</p>
     *
     * @param imageView the imageView.
     * @param timeDelta the milliseconds elapsed since the last update.
     * @return true to indicate that the matrix was updated, otherwise false.
     */
    boolean update( LocalGestureImageView imageView, long timeDelta );

}
