// Services of the gateway stand-in for the multi-level agent dashboard, sub-dealers, transfer, reload and transaction reports.
package com.alnerix.ws.gateway;

class AgentHandlers {
    static void register(Gateway gateway) {
    }
}
