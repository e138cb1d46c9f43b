package app.syredex.utils

import kotlinx.serialization.Serializable

/** Body of the request that sends a picture of a formula to the recognition server. */
@Serializable
data class RecognizeImageRequest(
    val apiVersion: Int,
    val label: String,
    val code: Int,
    val version: String,
    val format: String,
    val category: String,
    val image: String
)
