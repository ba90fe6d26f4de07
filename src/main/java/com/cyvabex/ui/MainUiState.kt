package com.cyvabex.ui

sealed class MainUiState {
    object Loading : MainUiState()
    data class Success(val startDestination: String) : MainUiState()
    data class Error(val message: String) : MainUiState()
}
