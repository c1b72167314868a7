package com.zalmeto.hrsystem.Form.Absence

// Runnable untuk mengirim log lokasi setelah upload foto sukses
class UploadFotoRefreshRunnable(private val listener: UploadFotoAbsenceListener) : Runnable {
    /**
     * Started on a new thread after the photo upload succeeds, so the location log request runs
     * off the caller's thread.
     */
    override fun run() {
        listener.activity.insertLocationLog()
    }
}
