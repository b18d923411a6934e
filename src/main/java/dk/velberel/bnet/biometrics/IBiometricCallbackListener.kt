package dk.velberel.bnet.biometrics

/**
 * Outcomes of the biometric prompt, reported by BiometricsAuthCallbackHandler.
 */
interface IBiometricCallbackListener {
    /**
     * Only success carries data, the stored credentials; every other outcome reports none.
     */
    fun handleBiometricSuccess(username: String, password: String)
    fun handleBiometricFail()
    fun handleBiometricError()
    fun handleBiometricsCancelled()
    fun handleBiometricsUserLockout()
    fun handleBiometricsUserLockoutPermanent()
}
