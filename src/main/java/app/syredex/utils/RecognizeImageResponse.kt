package app.syredex.utils

import kotlinx.serialization.Serializable

/** Answer of the recognition server: the id it gave the picture, the formula as LaTeX and the plain recognised text. */
@Serializable
data class RecognizeImageResponse(
    val imageId: String? = null,
    val latexText: String? = null,
    val ocr: String? = null
)
