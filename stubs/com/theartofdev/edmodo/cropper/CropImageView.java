// Stand-in for Android-Image-Cropper (not served here): only the guideline option the app names.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }
}
