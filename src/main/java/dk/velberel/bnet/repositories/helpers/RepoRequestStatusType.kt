/*
 * Status held by RequestResponseResource; its loading factory pairs LOADING with status code 0.
 */
package dk.velberel.bnet.repositories.helpers

enum class RepoRequestStatusType {
    SUCCESS,
    ERROR,
    LOADING
}
