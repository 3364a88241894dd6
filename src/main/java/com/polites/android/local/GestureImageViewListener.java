/*
 * Declares callbacks for a touch point, a position pair and a scale value.
 */
package com.polites.android.local;

public interface GestureImageViewListener {

    public void onTouch(float pointerX, float pointerY);

    public void onPosition( float posX, float posY );

    public void onScale( float scale );

}
