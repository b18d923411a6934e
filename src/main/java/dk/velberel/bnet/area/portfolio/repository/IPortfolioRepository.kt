/*
 * getPortfolioItems starts loading a child's books; the result arrives through the LiveData from
 * getPortfolioItemsEvent, which callers observe.
 */
package dk.velberel.bnet.area.portfolio.repository

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.area.portfolio.Portfolio
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface IPortfolioRepository {

    fun getPortfolioItems(childObjectId: Int)

    fun getPortfolioItemsEvent(): MutableLiveData<RequestResponseResource<List<Portfolio>>>
}
