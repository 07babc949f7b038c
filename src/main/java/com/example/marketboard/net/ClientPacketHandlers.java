/*
 * Handles marketboard server messages on the client for two parallel boards, a standard one and a
 * Plus one. The open handlers switch to a browse or manage screen and then request config,
 * balance, own listings and the listing set. The list handlers convert network entries into client
 * data records and store them. The ack handlers record a status message and re-request whatever
 * the action may have changed. Every handler except clientTick and the two open handlers ends with
 * notifyScreenDataChanged, so the open screen can redraw from the stored data.
 */
package com.example.marketboard.net;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.client.screen.IMarketBoardScreen;
import com.example.marketboard.client.screen.MarketBoardBrowseScreen;
import com.example.marketboard.client.screen.MarketBoardManageScreen;
import com.example.marketboard.client.screen.MarketBoardPlusBrowseScreen;
import com.example.marketboard.client.screen.MarketBoardPlusManageScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class ClientPacketHandlers {

    private ClientPacketHandlers() {}
    /**
     * The body is empty, so calling this on any tick has no effect.
     */
    public static void clientTick() {
        // no-op
    }

    /**
     * The manage flag picks the screen. Replies to the four requests come back through the handle
     * methods below.
     */
    public static void handleOpen(boolean manage) {
        Minecraft mc = Minecraft.m_91087_();
        // When f_91074_ is null, the method returns before changing the screen or sending any
        // request.
        if (mc.f_91074_ == null) return;

        // The screen is set before the requests go out, so replies can find it through
        // notifyScreenDataChanged when they arrive.
        mc.m_91152_(manage ? new MarketBoardManageScreen() : new MarketBoardBrowseScreen());
        MarketBoardClientNetworking.requestConfig();
        MarketBoardClientNetworking.requestBalance();
        MarketBoardClientNetworking.requestMyListings();
        MarketBoardClientNetworking.requestList("");
    }

    /**
     * Only MBNetTypes.ListingEntry elements are copied, and any other element is dropped. A null
     * argument stores an empty list, which replaces any earlier listings.
     */
    public static void handleList(List<?> entries) {
        List<ClientMarketBoardData.ListingEntry> out = new ArrayList<>();
        if (entries != null) {
            for (Object o : entries) {
                if (o instanceof MBNetTypes.ListingEntry e) {
                    out.add(new ClientMarketBoardData.ListingEntry(e.id(), e.stack(), e.price(), e.sellerName()));
                }
            }
        }
        ClientMarketBoardData.setListings(out);
        notifyScreenDataChanged();
    }

    public static void handleBalance(long bal) {
        ClientMarketBoardData.setBalance(bal);
        notifyScreenDataChanged();
    }

    /**
     * Works the same way as handleList, but the records carry createdAtMs where the listing
     * records carry the seller name.
     */
    public static void handleMyListings(List<?> entries) {
        List<ClientMarketBoardData.MyListingEntry> out = new ArrayList<>();
        if (entries != null) {
            for (Object o : entries) {
                if (o instanceof MBNetTypes.MyListingEntry e) {
                    out.add(new ClientMarketBoardData.MyListingEntry(e.id(), e.stack(), e.price(), e.createdAtMs()));
                }
            }
        }
        ClientMarketBoardData.setMyListings(out);
        notifyScreenDataChanged();
    }

    /**
     * Only a successful purchase re-requests the listing set, the balance and own listings. A
     * failed one just records the status message.
     */
    public static void handleBuyAck(boolean ok, String msg) {
        ClientMarketBoardData.setLastStatus(ok, msg);
        if (ok) {
            MarketBoardClientNetworking.requestList("");
            MarketBoardClientNetworking.requestBalance();
            MarketBoardClientNetworking.requestMyListings();
        }
        notifyScreenDataChanged();
    }

    /**
     * Own listings and the listing set are re-requested whether or not the sale succeeded. The
     * balance is not re-requested here.
     */
    public static void handleSellAck(boolean ok, String msg) {
        ClientMarketBoardData.setLastStatus(ok, msg);
        MarketBoardClientNetworking.requestMyListings();
        MarketBoardClientNetworking.requestList("");
        notifyScreenDataChanged();
    }

    public static void handleRemoveAck(boolean ok, String msg) {
        ClientMarketBoardData.setLastStatus(ok, msg);
        MarketBoardClientNetworking.requestMyListings();
        MarketBoardClientNetworking.requestList("");
        notifyScreenDataChanged();
    }

    public static void handleRepriceAck(boolean ok, String msg) {
        ClientMarketBoardData.setLastStatus(ok, msg);
        MarketBoardClientNetworking.requestMyListings();
        MarketBoardClientNetworking.requestList("");
        notifyScreenDataChanged();
    }

    /**
     * A moved value of zero or less is reported as a failure. The balance is re-requested in both
     * cases, so the shown amount stays current.
     */
    public static void handleWithdraw(long moved) {
        String cur = ClientMarketBoardData.getCurrencyItemId();
        // Drops everything up to and including the first colon. For example, "a:b" becomes "b" and
        // "x:y:z" becomes "y:z". An id with no colon is used whole.
        String curName = cur.contains(":") ? cur.substring(cur.indexOf(":") + 1) : cur;

        if (moved > 0) {
            ClientMarketBoardData.setLastStatus(true, "Withdrawn: " + moved + " " + curName + ".");
        } else {
            ClientMarketBoardData.setLastStatus(false, "Withdrawal failed (inventory full or insufficient balance).");
        }
        MarketBoardClientNetworking.requestBalance();
        notifyScreenDataChanged();
    }

    /**
     * Both values are stored before the screen is notified, so the redraw sees the new currency
     * and sound setting.
     */
    public static void handleConfig(String currencyItemId, boolean soundEnabled) {
        ClientMarketBoardData.setCurrencyItemId(currencyItemId);
        ClientMarketBoardData.setBlockSoundEnabled(soundEnabled);
        notifyScreenDataChanged();
    }
    /**
     * Mirrors handleOpen, but uses the Plus screens and the Plus networking requests.
     */
    public static void handlePlusOpen(boolean manage) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        mc.m_91152_(manage ? new MarketBoardPlusManageScreen() : new MarketBoardPlusBrowseScreen());
        MarketBoardPlusClientNetworking.requestConfig();
        MarketBoardPlusClientNetworking.requestBalance();
        MarketBoardPlusClientNetworking.requestMyListings();
        MarketBoardPlusClientNetworking.requestList("");
    }

    public static void handlePlusList(List<?> entries) {
        List<ClientMarketBoardPlusData.ListingEntry> out = new ArrayList<>();
        if (entries != null) {
            for (Object o : entries) {
                if (o instanceof MBPlusNetTypes.ListingEntry e) {
                    out.add(new ClientMarketBoardPlusData.ListingEntry(e.id(), e.stack(), e.price(), e.sellerName()));
                }
            }
        }
        ClientMarketBoardPlusData.setListings(out);
        notifyScreenDataChanged();
    }

    /**
     * Unlike the standard board's single long balance, the Plus balance is a list. BalanceEntry
     * elements are stored as they come, without being turned into another record type, and other
     * elements are dropped.
     */
    public static void handlePlusBalance(List<?> entries) {
        List<MBPlusNetTypes.BalanceEntry> out = new ArrayList<>();
        if (entries != null) {
            for (Object o : entries) {
                if (o instanceof MBPlusNetTypes.BalanceEntry e) out.add(e);
            }
        }
        ClientMarketBoardPlusData.setBalances(out);
        notifyScreenDataChanged();
    }

    public static void handlePlusMyListings(List<?> entries) {
        List<ClientMarketBoardPlusData.MyListingEntry> out = new ArrayList<>();
        if (entries != null) {
            for (Object o : entries) {
                if (o instanceof MBPlusNetTypes.MyListingEntry e) {
                    out.add(new ClientMarketBoardPlusData.MyListingEntry(e.id(), e.stack(), e.price(), e.createdAtMs()));
                }
            }
        }
        ClientMarketBoardPlusData.setMyListings(out);
        notifyScreenDataChanged();
    }

    /**
     * On success, the Plus board re-requests the balance first, then own listings and the listing
     * set. On failure, only the status message is recorded.
     */
    public static void handlePlusBuyAck(boolean ok, String msg) {
        ClientMarketBoardPlusData.setLastStatus(ok, msg);
        if (ok) {
            MarketBoardPlusClientNetworking.requestBalance();
            MarketBoardPlusClientNetworking.requestMyListings();
            MarketBoardPlusClientNetworking.requestList("");
        }
        notifyScreenDataChanged();
    }

    public static void handlePlusSellAck(boolean ok, String msg) {
        ClientMarketBoardPlusData.setLastStatus(ok, msg);
        MarketBoardPlusClientNetworking.requestMyListings();
        MarketBoardPlusClientNetworking.requestList("");
        notifyScreenDataChanged();
    }

    public static void handlePlusRemoveAck(boolean ok, String msg) {
        ClientMarketBoardPlusData.setLastStatus(ok, msg);
        MarketBoardPlusClientNetworking.requestMyListings();
        MarketBoardPlusClientNetworking.requestList("");
        notifyScreenDataChanged();
    }

    public static void handlePlusRepriceAck(boolean ok, String msg) {
        ClientMarketBoardPlusData.setLastStatus(ok, msg);
        MarketBoardPlusClientNetworking.requestMyListings();
        MarketBoardPlusClientNetworking.requestList("");
        notifyScreenDataChanged();
    }

    /**
     * The display name comes from ClientMarketBoardPlusData for the given currency id. It is
     * looked up only on success, because the failure message names no currency.
     */
    public static void handlePlusWithdraw(String currencyId, long moved) {
        if (moved > 0) {
            String name = ClientMarketBoardPlusData.getCurrencyDisplayName(currencyId);
            ClientMarketBoardPlusData.setLastStatus(true, "Withdrawn: " + moved + " " + name + ".");
        } else {
            ClientMarketBoardPlusData.setLastStatus(false, "Withdrawal failed (inventory full or insufficient balance).");
        }
        MarketBoardPlusClientNetworking.requestBalance();
        notifyScreenDataChanged();
    }

    /**
     * The allowed list and the sound flag are stored together in one setConfig call.
     */
    public static void handlePlusConfig(List<String> allowed, boolean soundEnabled) {
        ClientMarketBoardPlusData.setConfig(allowed, soundEnabled);
        notifyScreenDataChanged();
    }

    /**
     * Notifies only when f_91080_ implements IMarketBoardScreen. Otherwise the stored data is
     * still updated, but no screen is told.
     */
    private static void notifyScreenDataChanged() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof IMarketBoardScreen s) s.onDataChanged();
    }
}
