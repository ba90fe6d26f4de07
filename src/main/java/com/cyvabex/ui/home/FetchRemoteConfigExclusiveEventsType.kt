/*
 * Gson type token for List<ExclusiveEvent>, so deserialization knows the element type despite
 * erasure.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.ExclusiveEvent
import com.google.gson.reflect.TypeToken

class FetchRemoteConfigExclusiveEventsType internal constructor() : TypeToken<List<ExclusiveEvent>>()
