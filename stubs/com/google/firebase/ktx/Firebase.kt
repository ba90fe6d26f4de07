// Stand-in for com.google.firebase.ktx.Firebase (Firebase common KTX): the receiver object of the
// Kotlin entry points Firebase.firestore and Firebase.remoteConfig.
package com.google.firebase.ktx

object Firebase
