package com.cyvabex.data.repository

/**
 * Risultato di una validazione delle credenziali
 */
enum class ValidationResult {
    VALID,                  // Credenziali valide
    INVALID_CREDENTIALS,    // Credenziali non valide
    NETWORK_ERROR           // Errore di rete
}
