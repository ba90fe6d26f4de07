package com.cyvabex.trial

import android.content.Context
import com.google.firebase.firestore.FirebaseFirestore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Holds what a trial check needs: the device (through the context) and Firestore, where
 * users_by_device keeps each device's trial start.
 */
class TrialManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val firestore: FirebaseFirestore
)
