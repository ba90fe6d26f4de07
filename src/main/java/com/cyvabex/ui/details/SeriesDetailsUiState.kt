/*
 * The three states the series screen can show: loading, loaded details, or an error message.
 */
package com.cyvabex.ui.details

import com.cyvabex.data.model.SeriesInfoResponse

sealed class SeriesDetailsUiState {
    object Loading : SeriesDetailsUiState()
    data class Success(val seriesDetails: SeriesInfoResponse) : SeriesDetailsUiState()
    data class Error(val message: String) : SeriesDetailsUiState()
}
