/*
 * Stand-in for the help-desk SDK's ticket form (not served by any registry here): it keeps the
 * callback that the form calls once a ticket is created.
 */
package com.zoho.desk.asap.asap_tickets

import com.zoho.desk.asap.api.ZDPortalCallback

object ZDPortalSubmitTicket {
    var ticketCallback: ZDPortalCallback.CreateTicketCallback? = null
        private set

    @JvmStatic
    fun setCreateTicketCallback(callback: ZDPortalCallback.CreateTicketCallback) {
        ticketCallback = callback
    }
}
