/*
 * Gson type token for List<ExclusiveEvent>, which keeps the erased generic element type at
 * runtime.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.ExclusiveEvent
import com.google.gson.reflect.TypeToken

class ExclusiveEventsTypeForCheck internal constructor() : TypeToken<List<ExclusiveEvent>>()
