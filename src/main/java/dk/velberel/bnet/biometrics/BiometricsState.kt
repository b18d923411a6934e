package dk.velberel.bnet.biometrics

/**
 * The user's choice about fingerprint login, persisted by name under "biometrics_state_status".
 * FirstTime: never asked; ActivateOnLogin: turned on, credentials are stored at the next login.
 */
enum class BiometricsState {
    /**
     * Persisted by name, so renaming a value loses the user's saved choice.
     */
    On,
    Off,
    FirstTime,
    ActivateOnLogin
}
