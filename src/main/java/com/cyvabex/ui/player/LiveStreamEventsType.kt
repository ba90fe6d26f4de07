/*
 * Holds the List<ExclusiveEvent> type token that Gson needs to deserialize a generic list.
 */
package com.cyvabex.ui.player

import com.cyvabex.data.model.ExclusiveEvent
import com.google.gson.reflect.TypeToken

private class LiveStreamEventsType : TypeToken<List<ExclusiveEvent>>()
