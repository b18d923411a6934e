/*
 * Lists the requests a login dialog hands back to the screen that shows it, from fingerprint and
 * security-settings choices to challenge answers, password resets and new credentials.
 */
package dk.velberel.bnet.views.dialogbuilders

import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel

/**
 * What the login dialogs of LoginDialogBuilderManager ask the login screen to do.
 */
interface ILoginDialogCallback {
    fun hasUserAllowedFingerprint(hasUserAllowedFingerprint: Boolean)
    fun showFingerprintPrompt()
    fun removeFingerprintLogin()
    fun startSecuritySettingsIntent()
    /**
     * username is nullable, so the implementer must cope with receiving none.
     */
    fun switchToMainActivity(username: String?)
    fun sendEmailChallengeRequest()
    fun sendChallengeAnswer(answer: String)
    fun createUserCredentials(credentialsModel: CredentialsModel)
    fun getPasswordReset(username: String)
    fun handleNemIdUserCredentials()
}
