/*
 * Wraps a my-tickets content list as a BuzzfeedResponse, whose meta status defaults to 200.
 */
package com.galrotro.android.dayofevent.mytickets.api.model

import com.galrotro.android.buzzfeed.model.BuzzfeedResponse

data class MyTicketsBuzzfeedResponse(
  override val data: MyTicketsBuzzfeedContentList,
  val meta: Meta = Meta(status = 200),
) : BuzzfeedResponse() {
  data class Meta(
    val status: Int,
  )
}
