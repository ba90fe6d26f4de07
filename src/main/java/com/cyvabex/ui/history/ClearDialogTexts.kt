package com.cyvabex.ui.history

import androidx.compose.runtime.Composable

// Texts of the clear-history confirmation. Title and message sit in the dialog's own slots (material3
// colours); the labels sit inside TV buttons (TV content colours).

@Composable
internal fun ClearDialogTitle() {
    androidx.compose.material3.Text("¿Borrar historial?")
}

@Composable
internal fun ClearDialogText() {
    androidx.compose.material3.Text("Se borrará todo tu historial de reproducción. Esta acción no se puede deshacer.")
}

@Composable
internal fun ConfirmClearLabel() {
    androidx.tv.material3.Text("Borrar")
}

@Composable
internal fun CancelLabel() {
    androidx.tv.material3.Text("Cancelar")
}
