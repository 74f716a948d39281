/*
 * Builds the list of home-menu buttons shown to a user. Five fixed static lists hold the button
 * sets. getMenu picks one by the user's code, user type and flags, and copies it into a fresh
 * ArrayList. It then inserts the change-SIM-OA button when isOa is set and always appends the
 * top-up button last. The integer constants are the ids given to each button in every list, so an
 * action keeps the same id whichever set it appears in.
 */
package com.alnerix.mdealer.home;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.views.MasterButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MainMenuData {

    /**
     * Action ids, one per button kind, running from 0 to 14 with no repeats. They are the first
     * argument to MasterButton.from in every list below and in getMenu, so changing a value
     * changes it for all menus at once.
     */
    static final int ORDER_GOODS = 0;
    static final int CHANGE_SIM_4G = 1;
    static final int REGISTER_SIM = 2;
    static final int CHANGE_INFO_OLD_CUSTOMER = 3;
    static final int REGISTER_INFO_EMONEY_ACCOUNT = 4;
    static final int CHANGE_SIM_OA = 5;
    static final int CONNECT_SUBSCRIBER = 6;
    static final int SCAN_SIM = 7;
    static final int RESTORE_NUMBER = 8;
    static final int CASH_IN = 9;
    static final int SUPPORT_CHANNEL = 10;
    static final int SELL_SERVICE = 11;
    static final int FTTH = 12;
    static final int MULTI_LEVEL_AGENT_MANAGEMENT = 13;
    static final int TOP_UP_FOR_SUBSCRIBER = 14;

    /**
     * Default set, used when the code has no _SC_ marker, userType is not 2 and isOa is false.
     * Arrays.asList gives a fixed-size list, so getMenu copies it before adding anything.
     */
    private static List<MasterButton> menuUserDefault = Arrays.asList(
            MasterButton.from(REGISTER_SIM, R.drawable.id_card, R.string.btn_register_sim),
            MasterButton.from(CHANGE_INFO_OLD_CUSTOMER, R.drawable.exchange, R.string.btn_update),
            MasterButton.from(REGISTER_INFO_EMONEY_ACCOUNT, R.drawable.emoney_icon, R.string.register_emoney_account_information),
            MasterButton.from(CONNECT_SUBSCRIBER, R.drawable.rss, R.string.connect_subscriber),
            MasterButton.from(CASH_IN, R.drawable.ic_business_and_finance, R.string.cash_in_menu),
            MasterButton.from(SELL_SERVICE, R.drawable.ic_menu_sell_service, R.string.sell_service_menu),
            MasterButton.from(MULTI_LEVEL_AGENT_MANAGEMENT, R.drawable.ic_multi_agent_management, R.string.multi_level_agent_manager)
    );

    /**
     * Set for an OA user that is neither _SC_ nor type 2. Its entry at index 3 is
     * CONNECT_SUBSCRIBER, so the change-SIM-OA button that getMenu inserts at index 3 lands just
     * before it.
     */
    private static List<MasterButton> menuUserDefaultOA = Arrays.asList(
            MasterButton.from(REGISTER_SIM, R.drawable.id_card, R.string.btn_register_sim),
            MasterButton.from(CHANGE_INFO_OLD_CUSTOMER, R.drawable.exchange, R.string.btn_update),
            MasterButton.from(REGISTER_INFO_EMONEY_ACCOUNT, R.drawable.emoney_icon, R.string.register_emoney_account_information),
            MasterButton.from(CONNECT_SUBSCRIBER, R.drawable.rss, R.string.connect_subscriber),
            MasterButton.from(RESTORE_NUMBER, R.drawable.ic_restore_90, R.string.restore_number),
            MasterButton.from(SCAN_SIM, R.drawable.scan_sim, R.string.scan_sim_dealer),
            MasterButton.from(CASH_IN, R.drawable.ic_business_and_finance, R.string.cash_in_menu),
            MasterButton.from(SUPPORT_CHANNEL, R.drawable.ic_support, R.string.channel_support),
            MasterButton.from(SELL_SERVICE, R.drawable.ic_menu_sell_service, R.string.sell_service_menu),
            MasterButton.from(MULTI_LEVEL_AGENT_MANAGEMENT, R.drawable.ic_multi_agent_management, R.string.multi_level_agent_manager)
    );

    /**
     * Set for userType 2 when noScanSim is false. menuUser2NoScanSim below is the same list
     * without the SCAN_SIM entry.
     */
    private static List<MasterButton> menuUser2 = Arrays.asList(
            MasterButton.from(ORDER_GOODS, R.drawable.shopping_bag, R.string.order_good),
            MasterButton.from(CHANGE_SIM_4G, R.drawable.four_g_lte, R.string.str_change_sim_4g),
            MasterButton.from(REGISTER_SIM, R.drawable.id_card, R.string.btn_register_sim),
            MasterButton.from(CHANGE_INFO_OLD_CUSTOMER, R.drawable.exchange, R.string.btn_update),
            MasterButton.from(REGISTER_INFO_EMONEY_ACCOUNT, R.drawable.emoney_icon, R.string.register_emoney_account_information),
            MasterButton.from(CONNECT_SUBSCRIBER, R.drawable.rss, R.string.connect_subscriber),
            MasterButton.from(SCAN_SIM, R.drawable.scan_sim, R.string.scan_sim_dealer),
            MasterButton.from(CASH_IN, R.drawable.ic_business_and_finance, R.string.cash_in_menu),
            MasterButton.from(SUPPORT_CHANNEL, R.drawable.ic_support, R.string.channel_support),
            MasterButton.from(SELL_SERVICE, R.drawable.ic_menu_sell_service, R.string.sell_service_menu),
            MasterButton.from(MULTI_LEVEL_AGENT_MANAGEMENT, R.drawable.ic_multi_agent_management, R.string.multi_level_agent_manager)
    );

    private static List<MasterButton> menuUser2NoScanSim = Arrays.asList(
            MasterButton.from(ORDER_GOODS, R.drawable.shopping_bag, R.string.order_good),            MasterButton.from(CHANGE_SIM_4G, R.drawable.four_g_lte, R.string.str_change_sim_4g),
            MasterButton.from(REGISTER_SIM, R.drawable.id_card, R.string.btn_register_sim),
            MasterButton.from(CHANGE_INFO_OLD_CUSTOMER, R.drawable.exchange, R.string.btn_update),
            MasterButton.from(REGISTER_INFO_EMONEY_ACCOUNT, R.drawable.emoney_icon, R.string.register_emoney_account_information),
            MasterButton.from(CONNECT_SUBSCRIBER, R.drawable.rss, R.string.connect_subscriber),
            MasterButton.from(CASH_IN, R.drawable.ic_business_and_finance, R.string.cash_in_menu),
            MasterButton.from(SUPPORT_CHANNEL, R.drawable.ic_support, R.string.channel_support),
            MasterButton.from(SELL_SERVICE, R.drawable.ic_menu_sell_service, R.string.sell_service_menu),
            MasterButton.from(MULTI_LEVEL_AGENT_MANAGEMENT, R.drawable.ic_multi_agent_management, R.string.multi_level_agent_manager)
    );

    /**
     * Short set used whenever the code contains _SC_, whatever the user type or noScanSim flag.
     */
    private static List<MasterButton> menuSC = Arrays.asList(
            MasterButton.from(SCAN_SIM, R.drawable.scan_sim, R.string.scan_sim_dealer),
            MasterButton.from(CASH_IN, R.drawable.ic_business_and_finance, R.string.cash_in_menu),
            MasterButton.from(SELL_SERVICE, R.drawable.ic_menu_sell_service, R.string.sell_service_menu),
            MasterButton.from(MULTI_LEVEL_AGENT_MANAGEMENT, R.drawable.ic_multi_agent_management, R.string.multi_level_agent_manager)
    );

    /**
     * Precondition: code must be non-null, because contains is called on it first. The _SC_ test
     * wins over userType, and userType wins over isOa. For example, type 2 with isOa true gets
     * menuUser2, not menuUserDefaultOA.
     */
    public static List<MasterButton> getMenu(int userType, String code, boolean noScanSim, boolean isOa){
        // A new ArrayList is needed because the static lists are fixed-size and inserting into
        // them would throw UnsupportedOperationException. Mutating them would also carry the extra
        // buttons into every later call.
        List<MasterButton> menu = new ArrayList<>();
        if (code.contains("_SC_")){
            menu.addAll(menuSC);
        } else if (userType == 2) {
            if (noScanSim){
                menu.addAll(menuUser2NoScanSim);
            } else {
                menu.addAll(menuUser2);
            }
        } else if (isOa) {
            menu.addAll(menuUserDefaultOA);
        } else {
            menu.addAll(menuUserDefault);
        }

        // Runs after every branch, including the _SC_ one. For menuSC (four items) the button goes
        // in before MULTI_LEVEL_AGENT_MANAGEMENT, giving five.
        if (isOa) {
            menu.add(3, MasterButton.from(CHANGE_SIM_OA, R.drawable.dual, R.string.str_change_sim_ao));
        }

        // Appended last on every path, so the default set grows from seven to eight buttons and
        // ends with top-up.
        menu.add(MasterButton.from(TOP_UP_FOR_SUBSCRIBER, R.drawable.emoney_icon, R.string.top_up_for_subscriber));

        return menu;
    }
}
