/*
 * Thin client-side senders for the single-currency board. Each method builds one client-to-server
 * message and passes it to Networking.sendToServer. Null ids in buy, remove and reprice are
 * dropped without sending anything. Numeric arguments are forwarded with no range checks here.
 */
package com.example.marketboard.client.net;

import com.example.marketboard.net.Networking;
import com.example.marketboard.net.msg.C2SBuyMsg;
import com.example.marketboard.net.msg.C2SRemoveMsg;
import com.example.marketboard.net.msg.C2SRepriceMsg;
import com.example.marketboard.net.msg.C2SRequestBalanceMsg;
import com.example.marketboard.net.msg.C2SRequestConfigMsg;
import com.example.marketboard.net.msg.C2SRequestListMsg;
import com.example.marketboard.net.msg.C2SRequestMyListingsMsg;
import com.example.marketboard.net.msg.C2SSellMsg;
import com.example.marketboard.net.msg.C2SWithdrawMsg;

import java.util.UUID;

/**
 * Тонкая обёртка над Networking.sendToServer(...).
 */
public final class MarketBoardClientNetworking {
    private MarketBoardClientNetworking() {}

    /**
     * A null query is sent as "" rather than null.
     */
    public static void requestList(String query) {
        Networking.sendToServer(new C2SRequestListMsg(query == null ? "" : query));
    }

    public static void requestBalance() {
        Networking.sendToServer(new C2SRequestBalanceMsg());
    }

    public static void requestConfig() {
        Networking.sendToServer(new C2SRequestConfigMsg());
    }

    public static void requestMyListings() {
        Networking.sendToServer(new C2SRequestMyListingsMsg());
    }

    /**
     * A null id returns before anything is sent, so no request goes out and no status is set.
     */
    public static void buy(UUID listingId) {
        if (listingId == null) return;
        Networking.sendToServer(new C2SBuyMsg(listingId));
    }

    /**
     * Slot, quantity and price go out as given; zero or negative values are not rejected on this
     * side.
     */
    public static void sell(int slot, int qty, int price) {
        Networking.sendToServer(new C2SSellMsg(slot, qty, price));
    }

    /**
     * The amount is not checked here; zero or negative values are sent as-is.
     */
    public static void withdraw(long amount) {
        Networking.sendToServer(new C2SWithdrawMsg(amount));
    }

    public static void remove(UUID listingId) {
        if (listingId == null) return;
        Networking.sendToServer(new C2SRemoveMsg(listingId));
    }

    public static void reprice(UUID listingId, int newPrice) {
        if (listingId == null) return;
        Networking.sendToServer(new C2SRepriceMsg(listingId, newPrice));
    }
}
