/*
 * Creates the two form list view models, each given the same child-and-institution model passed to
 * the factory. Any other requested class throws IllegalArgumentException.
 */
package dk.velberel.bnet.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.viewmodels.contractsigning.ContractSigningViewModel
import dk.velberel.bnet.viewmodels.vaccinationdocumentation.VaccinationViewModel

/**
 * Builds the form list view models for the selected child.
 */
class FormViewModelFactory(private val userObjectModel: UserObjectModel<*>) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom also matches supertypes: asking for ViewModel itself lands here and
            // gets a ContractSigningViewModel, because this branch is checked first.
            modelClass.isAssignableFrom(ContractSigningViewModel::class.java) -> ContractSigningViewModel(userObjectModel) as T
            modelClass.isAssignableFrom(VaccinationViewModel::class.java) -> VaccinationViewModel(userObjectModel) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
        }
    }
}
