// Stand-in for com.sw926.imagefileselector2.ErrorResult (ImageFileSelector library, the app's "2" variant).
// That library is not served by the registry here; written from the calls the app makes.
package com.sw926.imagefileselector2;

/**
 * Why ImageFileSelector2 could not hand back an image file.
 */
public enum ErrorResult {
    /** The picker answered without a picked image. */
    NO_IMAGE,
    /** The picked image could not be read or copied to a file. */
    READ_FAILED
}
