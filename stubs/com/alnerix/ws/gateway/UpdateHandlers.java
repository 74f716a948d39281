// Services of the gateway stand-in for updating an old subscriber's details and the e-money account upgrade.
package com.alnerix.ws.gateway;

class UpdateHandlers {
    static void register(Gateway gateway) {
    }
}
