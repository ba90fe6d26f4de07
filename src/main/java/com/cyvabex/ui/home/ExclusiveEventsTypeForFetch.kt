/*
 * Gson type token that preserves the List<ExclusiveEvent> element type, which runtime erasure
 * would otherwise lose.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.ExclusiveEvent
import com.google.gson.reflect.TypeToken

class ExclusiveEventsTypeForFetch internal constructor() : TypeToken<List<ExclusiveEvent>>()
