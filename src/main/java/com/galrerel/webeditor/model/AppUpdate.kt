/*
 * Holds the details of one available app update as plain values.
 */
package com.galrerel.webeditor.model

data class AppUpdate(
    val versionCode: Int,
    val versionName: String,
    val releaseNotes: String,
    val downloadUrl: String,
    val isForced: Boolean
)
