package dk.velberel.bnet.viewmodels.login

/**
 * How the login in progress was started; the result handlers of NewLoginActivity branch on it.
 */
enum class LoginTypeEnum {
    /**
     * LoginViewModel starts with this value until another login type is set.
     */
    CredentialsLogin,
    NemIdLogin,
    FingerprintLogin
}
