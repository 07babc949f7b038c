/*
 * Client-side senders for the Plus board. Each method wraps one nested message of
 * MarketBoardPlusNetworking and hands it to its sendToServer. Unlike the single-currency senders,
 * prices are lists of PricePart and withdraw names a currency. Null listing ids are dropped before
 * sending.
 */
package com.example.marketboard.client.net;

import com.example.marketboard.net.MBPlusNetTypes;
import com.example.marketboard.net.MarketBoardPlusNetworking;

import java.util.List;
import java.util.UUID;

public final class MarketBoardPlusClientNetworking {
    private MarketBoardPlusClientNetworking() {}

    /**
     * A null query is sent as "".
     */
    public static void requestList(String query) {
        MarketBoardPlusNetworking.sendToServer(new MarketBoardPlusNetworking.C2SRequestListMsg(query == null ? "" : query));
    }

    public static void requestBalance() {
        MarketBoardPlusNetworking.sendToServer(new MarketBoardPlusNetworking.C2SRequestBalanceMsg());
    }

    public static void requestMyListings() {
        MarketBoardPlusNetworking.sendToServer(new MarketBoardPlusNetworking.C2SRequestMyListingsMsg());
    }

    public static void requestConfig() {
        MarketBoardPlusNetworking.sendToServer(new MarketBoardPlusNetworking.C2SRequestConfigMsg());
    }

    public static void buy(UUID listingId) {
        if (listingId == null) return;
        MarketBoardPlusNetworking.sendToServer(new MarketBoardPlusNetworking.C2SBuyMsg(listingId));
    }

    /**
     * The price list goes out as given, including null or empty, with no per-part checks here.
     */
    public static void sell(int slot, int qty, List<MBPlusNetTypes.PricePart> price) {
        MarketBoardPlusNetworking.sendToServer(new MarketBoardPlusNetworking.C2SSellMsg(slot, qty, price));
    }

    /**
     * Only a null currency id is dropped; a blank id and any amount, including zero or negative,
     * are still sent.
     */
    public static void withdraw(String currencyId, long amount) {
        if (currencyId == null) return;
        MarketBoardPlusNetworking.sendToServer(new MarketBoardPlusNetworking.C2SWithdrawMsg(currencyId, amount));
    }

    public static void remove(UUID listingId) {
        if (listingId == null) return;
        MarketBoardPlusNetworking.sendToServer(new MarketBoardPlusNetworking.C2SRemoveMsg(listingId));
    }

    /**
     * A null id sends nothing; the new price list is not validated before sending.
     */
    public static void reprice(UUID listingId, List<MBPlusNetTypes.PricePart> price) {
        if (listingId == null) return;
        MarketBoardPlusNetworking.sendToServer(new MarketBoardPlusNetworking.C2SRepriceMsg(listingId, price));
    }
}
