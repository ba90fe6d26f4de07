package com.cyvabex.ui.player.components

/**
 * The settings panel's preview key handler: Back from a submenu returns to MAIN, Back on MAIN
 * dismisses.
 */
internal typealias PreviewKeyHandler = DismissOnBackKeyHandler
