/*
 * Callback a view implements to receive a child report once available.
 */
package dk.velberel.bnet.area.feed.interfaces

import dk.velberel.bnet.area.feed.models.ChildReportModel

interface CheckinFeedViewInterface {
    fun checkinReportAvaliable(childReport: ChildReportModel)
}
