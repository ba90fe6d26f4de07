/*
 * Captures the generic List<ExclusiveEvent> type so Gson can deserialize event lists.
 */
package com.cyvabex.ui.player

import com.cyvabex.data.model.ExclusiveEvent
import com.google.gson.reflect.TypeToken

internal class ErrorRecoveryEventsType : TypeToken<List<ExclusiveEvent>>()
