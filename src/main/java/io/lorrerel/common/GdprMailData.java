/*
 * Turns the gdprMail field of a GraphQL answer into a MailResponse. LorreRelApi.requestGDPRMail
 * hands that field to fromJson, and the caller then reads the ticket's token from getTicket to
 * verify the mail.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of the SDK server's GDPR mail request: the ticket that verifying the mail needs.
 */
public class GdprMailData {

    /**
     * Reads the "gdprMail" object of the answer.
     */
    static MailResponse fromJson(JSONObject json) {
        MailResponse response = new MailResponse();
        // With no "ticket" object the response keeps a null ticket, so getTicket can return null.
        // A ticket without "token" gets an empty string from optString.
        JSONObject ticket = json.optJSONObject("ticket");
        if (ticket != null) {
            response.ticket = new GdprMailTicket();
            response.ticket.token = ticket.optString("token");
        }
        return response;
    }

    public static class MailResponse {
        private GdprMailTicket ticket;

        public GdprMailTicket getTicket() {
            return ticket;
        }

        @Override
        public String toString() {
            // Shows only whether a ticket is present, never the token itself.
            return "MailResponse{ticket=" + (ticket == null ? "null" : "present") + "}";
        }
    }

    public static class GdprMailTicket {
        public String token;
    }
}
