package dk.velberel.bnet.models.login

/**
 * Result of a challenge request: whether the code was asked for by email, and the activation type
 * the server reported.
 */
data class ChallengeRequestResponseDtm(val wasEmail: Boolean, val data: ActivationType?)
