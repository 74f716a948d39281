/*
 * Describes one transaction row filled from XML by Simple XML, with every element optional and
 * kept as a string. String request codes and their two group lists sit beside a separate set of
 * int row types. getType parses the row's type into one of those ints, which getColorTypeById and
 * getTypeById turn into a color string and a label. createDummyItem builds sample rows in a shared
 * static list.
 */
package com.alnerix.mdealer.searchtransaction.model;

import android.view.View;

import com.alnerix.mdealer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Element;

public class TransactionModel {
    /**
     * String codes gathered into LIST_TYPE_TRANSFER and LIST_TYPE_RELOAD below.
     */
    public static final String TYPE_REQUEST_ALL = "0";
    public static final String TYPE_REQUEST_TRANSFER_RECEIVE = "1";
    public static final String TYPE_REQUEST_RELOAD = "2";
    public static final String TYPE_REQUEST_TRANSFER = "3";
    public static final String TYPE_REQUEST_RECEIVE = "4";
    public static final String TYPE_REQUEST_TOPUP = "5";
    public static final String TYPE_REQUEST_PINCODE = "6";

    /**
     * Row types compared with getType(), numbered apart from the request codes above: 4 is
     * TRANSFER here but the receive code among the strings.
     */
    public static final int RECEIVE = 1;
    public static final int TOPUP = 2;
    public static final int PINCODE = 3;
    public static final int TRANSFER = 4;

    @Element(required = false)
    private String times;
    @Element(required = false)
    private String type;
    @Element(required = false)
    private String phoneNumber;
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String amount;
    @Element(required = false)
    private String amountAfterDis;
    @Element(required = false)
    private String amountLimit;
    @Element(required = false)
    private String transTime;
    @Element(required = false)
    private String content;

    public int getType() {
        // A null or non-numeric type gives 0, which matches no row constant, so the color lookup
        // falls to its default and the label lookup returns "".
        try {
            return Integer.parseInt(type);
        } catch (Exception ex) {

        }
        return 0;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmountAfterDis() {
        return amountAfterDis;
    }

    public void setAmountAfterDis(String amountAfterDis) {
        this.amountAfterDis = amountAfterDis;
    }

    public String getAmountLimit() {
        return amountLimit;
    }

    public void setAmountLimit(String amountLimit) {
        this.amountLimit = amountLimit;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    @Override
    public String toString() {
        // Returns content as is, so rows without content print as null.
        return content;
    }

    public static String getColorTypeById(int id) {
        // TOPUP and PINCODE share one color, and any unknown id gets the same color as RECEIVE.
        switch (id) {
            case RECEIVE:
                return "#179715";
            case TOPUP:
            case PINCODE:
                return "#169287";
            case TRANSFER:
                return "#257FD2";
            default:
                return "#179715";
        }
    }

    /**
     * The View is used only to reach resources; unknown ids return an empty string.
     */
    public static String getTypeById(View v, int id) {
        switch (id) {
            case RECEIVE:
                return v.getResources().getString(R.string.text_receive);
            case TOPUP:
                return v.getResources().getString(R.string.text_topup);
            case PINCODE:
                return v.getResources().getString(R.string.text_pincode);
            case TRANSFER:
                return v.getResources().getString(R.string.text_transfer);
            default:
                return "";
        }
    }

    /**
     * Arrays.asList gives a fixed-size list, but the field itself is not final and can be
     * reassigned.
     */
    public static List<String> LIST_TYPE_TRANSFER = Arrays.asList(TYPE_REQUEST_TRANSFER_RECEIVE,
            TYPE_REQUEST_TRANSFER, TYPE_REQUEST_RECEIVE);
    public static List<String> LIST_TYPE_RELOAD = Arrays.asList(TYPE_REQUEST_RELOAD,
            TYPE_REQUEST_TOPUP, TYPE_REQUEST_PINCODE);

    /**
     * Dummy items filled by createDummyItem().
     */
    public static final List<TransactionModel> ITEMS = new ArrayList<>();

    private static final int COUNT = 25;

    /**
     * Items 3 to 6 get the transfer, receive, topup and pincode types, and the rest get transfer;
     * each call appends 25 more rows to ITEMS and returns that same list.
     */
    public static List<TransactionModel> createDummyItem() {
        for (int i = 1; i <= COUNT; i++) {
            TransactionModel item = new TransactionModel();
            // Empty content is the default; only items 3 and 4 replace it.
            item.setContent("");
            switch (i) {
                case 3:
                    item.setType(TYPE_REQUEST_TRANSFER);
                    item.setContent("StringBuilder builder = new StringBuilder();\n");
                    break;
                case 4:
                    item.setType(TYPE_REQUEST_RECEIVE);
                    item.setContent("String");
                    break;
                case 5:
                    item.setType(TYPE_REQUEST_TOPUP);

                    break;
                case 6:
                    item.setType(TYPE_REQUEST_PINCODE);
                    break;
                default:
                    item.setType(TYPE_REQUEST_TRANSFER);
                    break;
            }


            item.setAmount("1");
            item.setAmountAfterDis("2");
            item.setAmountLimit("3");
            item.setName("Sample Customer");
            item.setPhoneNumber("0100000000");
            item.setTransTime("129321- 12312 ");
            ITEMS.add(item);
        }
        return ITEMS;
    }

    /**
     * Builds a header line plus one repeated line per step; position 2 gives the header followed
     * by two detail lines.
     */
    private static String makeDetails(int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(position);
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }

}
