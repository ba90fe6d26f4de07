/*
 * Renders a TV details page for a VOD item from four view-model flows: details, recommendations,
 * loading flag and favorite flag. Until loading ends with non-null details, it shows a looping
 * Lottie animation. After that, it shows a dimmed backdrop under two gradients, with a lazy column
 * holding the header and the recommendations. InfoText formats one bold-label line of text.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.cyvabex.R
import com.cyvabex.data.model.VodItem

/**
 * The spinner stays up while loading, and also if loading ends with null details. onPlayClicked is
 * passed to DetailsHeader unchanged.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun DetailsScreen(
    model: DetailsViewModel = hiltViewModel(),
    onPlayClicked: (Int, String) -> Unit
) {
    val details by model.details.collectAsState()
    val recommendations by model.recommendations.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    val isFavorite by model.isFavorite.collectAsState()
    val playButtonFocusRequester = remember { FocusRequester() }

    // Copying the delegated state into a local val lets the null check below smart-cast item,
    // which a delegated property does not allow.
    val item = details

    if (!isLoading && item != null) {
        // Fallback order is first backdrop entry, then cover, then stream icon. An empty backdrop
        // list gives null from firstOrNull and falls through to cover.
        val imageUrl = item.backdropPath?.firstOrNull() ?: item.cover ?: item.streamIcon
        // Keyed on Unit, so focus is requested once when this branch enters composition, not on
        // every recomposition. It relies on DetailsHeader attaching playButtonFocusRequester to a
        // focusable element.
        LaunchedEffect(Unit) { playButtonFocusRequester.requestFocus() }
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            AsyncImage(model = imageUrl, contentDescription = null, modifier = Modifier.fillMaxSize().alpha(0.5f), contentScale = ContentScale.Crop)
            // The two overlays fade the half-transparent backdrop into the theme background toward
            // the bottom and toward the left, where the text sits.
            Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, MaterialTheme.colorScheme.background))))
            Box(modifier = Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(MaterialTheme.colorScheme.background, Color.Transparent))))

            TvLazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 58.dp, end = 58.dp, top = 58.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(32.dp)
            ) {
                // Header and recommendations are single items, so the column scrolls them as two
                // blocks spaced 32.dp apart.
                item { DetailsHeader(item, playButtonFocusRequester, onPlayClicked, model, isFavorite) }
                item { DetailsRecommendations(recommendations, model) }
            }
        }
    } else {
        // ESTADO DE CARGA
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                val loadingComposition by rememberLottieComposition(spec = LottieCompositionSpec.RawRes(R.raw.loading_anim))
                LottieAnimation(composition = loadingComposition, modifier = Modifier.size(150.dp), iterations = LottieConstants.IterateForever)
                Spacer(Modifier.height(16.dp))
                Text("Cargando Detalles...", color = Color.White, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}

@Composable
internal fun InfoText(label: String, value: String, style: TextStyle, color: Color) {
    Text(
        text = buildAnnotatedString {
            // For example, label "Year:" and value "2020" render as a bold "Year: " followed by
            // plain "2020".
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("$label ") }
            append(value)
        },
        color = color,
        style = style
    )
}
