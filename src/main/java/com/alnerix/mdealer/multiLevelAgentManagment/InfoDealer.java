/*
 * Holds a dealer's account balance and four category summaries (transfer, topup, receive,
 * pincode), which Simple XML fills from the response through the @Element annotations. Each nested
 * InfoDealerType carries a count and an amount taken from the XML. Its title and color are
 * optional in the XML and are set afterwards by the screen that displays them.
 */
package com.alnerix.mdealer.multiLevelAgentManagment;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class InfoDealer implements Serializable {
    @Element
    private double accountInfo;
    @Element
    private InfoDealerType infoTransfer;
    @Element
    private InfoDealerType infoTopup;
    @Element
    private InfoDealerType infoReceive;
    @Element
    private InfoDealerType infoPincode;

    public double getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(double accountInfo) {
        this.accountInfo = accountInfo;
    }

    public InfoDealerType getInfoTransfer() {
        return infoTransfer;
    }

    public void setInfoTransfer(InfoDealerType infoTransfer) {
        this.infoTransfer = infoTransfer;
    }

    public InfoDealerType getInfoTopup() {
        return infoTopup;
    }

    public void setInfoTopup(InfoDealerType infoTopup) {
        this.infoTopup = infoTopup;
    }

    public InfoDealerType getInfoReceive() {
        return infoReceive;
    }

    public void setInfoReceive(InfoDealerType infoReceive) {
        this.infoReceive = infoReceive;
    }

    public InfoDealerType getInfoPincode() {
        return infoPincode;
    }

    public void setInfoPincode(InfoDealerType infoPincode) {
        this.infoPincode = infoPincode;
    }

    public static class InfoDealerType implements Serializable {
        @Element
        private int times;
        /**
         * Kept as text rather than a number. The row adapter hands it unchanged to its currency
         * formatter.
         */
        @Element
        private String amount;
        /**
         * Optional, so a response without a title still parses. The activity overwrites it with a
         * localized string after each load.
         */
        @Element(required = false)
        private String title;
        /**
         * Holds a color resource id, not an ARGB value. The adapter passes it to getColor and to a
         * color state list lookup.
         */
        @Element(required = false)
        private int color;

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

    }
}
