/*
 * Callback with a single method, which receives the index of the photo that was clicked.
 */
package com.mivorio.dev623845.app680998;

public interface PhotoClickListener {

    void onPhotoClick(int index);
}
