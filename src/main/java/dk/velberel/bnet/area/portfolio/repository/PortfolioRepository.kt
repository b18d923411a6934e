/*
 * Runs a portfolio fetch for a child through VolleyFeedHandles and publishes its progress on one
 * LiveData. Each call first posts a loading state. The network listener then replaces that state
 * with an error that carries the status code, or with a success that holds the returned array as a
 * list. Callers observe getPortfolioItemsEvent() to see the result.
 */
package dk.velberel.bnet.area.portfolio.repository

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.portfolio.Portfolio
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class PortfolioRepository : IPortfolioRepository {


    override fun getPortfolioItems(childObjectId: Int) {
        // LiveData.setValue must run on the main thread, so this method and the listener callbacks
        // are expected to run there.
        portfolioEvent.value = RequestResponseResource.loading<List<Portfolio>>(null)
        val networkListener = object : NetworkListener<Array<Portfolio>> {
            override fun onError(error: String?, statusCode: Int, data: ByteArray?) {
                portfolioEvent.value = RequestResponseResource.error(error, null, statusCode)
            }

            override fun acceptResponse(data: Array<Portfolio>?) {
                portfolioEvent.value = RequestResponseResource.success(data!!.toList())
            }
        }
        volleyFeedHandles.getPortfolios(childObjectId, networkListener)
    }

    companion object {
        /**
         * This is one shared instance, so every caller that uses it observes the same
         * portfolioEvent.
         */
        val instance = PortfolioRepository()
    }

    private val volleyFeedHandles = VolleyFeedHandles()
    private val portfolioEvent = MutableLiveData<RequestResponseResource<List<Portfolio>>>()

    override fun getPortfolioItemsEvent() = portfolioEvent
}
