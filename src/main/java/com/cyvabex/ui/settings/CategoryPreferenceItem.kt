package com.cyvabex.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.cyvabex.data.model.CategoryPreference
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueSurface
import com.cyvabex.ui.theme.ErrorRed
import com.cyvabex.ui.theme.TextWhite

/**
 * Una categoría con su interruptor de visibilidad; pulsar la fila invierte el estado actual.
 */
@Composable
fun CategoryPreferenceItem(
    pref: CategoryPreference,
    onVisibilityChanged: (categoryId: String, isVisible: Boolean, categoryType: String) -> Unit
) {
    Button(
        onClick = { onVisibilityChanged(pref.categoryId, !pref.isVisible, pref.type) },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.05f),
            contentColor = TextWhite,
            focusedContainerColor = BrandAccent,
            focusedContentColor = DeepBlueSurface
        )
    ) {
        Text(text = pref.categoryName, modifier = Modifier.weight(1f))
        if (pref.isAdult) {
            Text(text = "+18", color = ErrorRed)
            Spacer(Modifier.width(12.dp))
        }
        Switch(checked = pref.isVisible, onCheckedChange = null)
    }
}
