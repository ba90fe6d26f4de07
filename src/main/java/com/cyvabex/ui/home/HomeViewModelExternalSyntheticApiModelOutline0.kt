package com.cyvabex.ui.home

/**
 * Declares no members, so it adds no behaviour of its own.
 */
class HomeViewModelExternalSyntheticApiModelOutline0
