package com.cyvabex.ui.home

/**
 * Belongs with HomeViewModel's version-code lookup (package info on newer Android versions).
 * Declares no members, so it adds no behaviour of its own.
 */
class HomeViewModelVersionCodeCalls
