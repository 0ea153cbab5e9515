/*
 * Describes the upload state of one locally named ticket file: a progress fraction, a status, and
 * either an ingestion result or an error. The companion's factories build each state with matching
 * fields, and the boolean getters read back the status so callers don't compare enum values
 * themselves.
 */
package com.galrotro.android.dayofevent.ingestions

import com.galrotro.domain.common.model.tickets.ingestions.TicketIngestion

data class TicketIngestionUploadMeta(
  val localFilename: String,
  val uploadProgress: Float,
  val status: TicketUploadStatus?,
  val result: TicketIngestion?,
  val error: Throwable?,
) {
  /**
   * When status is null, this flag and the other three are all false.
   */
  val isSuccessful: Boolean
    get() = status == TicketUploadStatus.COMPLETED
  val isError: Boolean
    get() = status == TicketUploadStatus.ERROR
  val isPending: Boolean
    get() = status == TicketUploadStatus.PENDING
  val isInFlight: Boolean
    get() = status == TicketUploadStatus.IN_FLIGHT

  companion object {
    @JvmStatic
    fun pending(localFilename: String): TicketIngestionUploadMeta = TicketIngestionUploadMeta(
      localFilename = localFilename,
      uploadProgress = 0F,
      status = TicketUploadStatus.PENDING,
      result = null,
      error = null,
    )

    @JvmStatic
    fun inFlight(localFilename: String, completion: Float): TicketIngestionUploadMeta = TicketIngestionUploadMeta(
      localFilename = localFilename,
      uploadProgress = completion,
      status = TicketUploadStatus.IN_FLIGHT,
      result = null,
      error = null,
    )

    @JvmStatic
    fun completed(localFilename: String, result: TicketIngestion): TicketIngestionUploadMeta = TicketIngestionUploadMeta(
      localFilename = localFilename,
      uploadProgress = 1F,
      status = TicketUploadStatus.COMPLETED,
      result = result,
      error = null,
    )

    /**
     * An error sets progress to 1, as completion does, so progress alone doesn't tell these two
     * end states apart.
     */
    @JvmStatic
    fun error(localFilename: String, error: Throwable): TicketIngestionUploadMeta = TicketIngestionUploadMeta(
      localFilename = localFilename,
      uploadProgress = 1F,
      status = TicketUploadStatus.ERROR,
      result = null,
      error = error,
    )
  }
}
