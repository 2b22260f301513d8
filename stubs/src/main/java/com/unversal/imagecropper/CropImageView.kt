// Stand-in for the image cropper's option enums (the cropper is not served here). The stand-in
// screen crops the centre, so these choices are taken and not used.
package com.unversal.imagecropper

object CropImageView {
    enum class Guidelines { OFF, ON }

    enum class CropShape { OVAL }
}
