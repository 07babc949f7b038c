/*
 * Defines one Forge SimpleChannel for the market board, every message type it carries, and the
 * server-side code those messages call. A client request is decoded, queued with enqueueWork, and
 * routed to a send* or handle* method that reads or changes the MarketBoardPlusState returned by
 * getState. Requests that change state first answer with an ack message, then resend whichever
 * views may have changed: the public list, the balance or the player's own listings.
 * Server-to-client messages carry only data and pass it to ClientPacketHandlers on the receiving
 * side. Prices cross the wire as MBPlusNetTypes.PricePart lists, and toNetPrice and toStatePrice
 * convert between those and the state's PricePart type.
 */
package com.example.marketboard.net;

import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class MarketBoardPlusNetworking {
  /**
   * Both accept checks are PROTOCOL::equals, so a peer is accepted only when it reports exactly
   * this string; a change to any wire layout below should come with a new value here.
   */
  private static final String PROTOCOL = "1";
  private MarketBoardPlusNetworking() {}

  public static final SimpleChannel CHANNEL =
      NetworkRegistry.ChannelBuilder.named(new ResourceLocation("marketboard", "main_plus"))
          .networkProtocolVersion(() -> PROTOCOL)
          .clientAcceptedVersions(PROTOCOL::equals)
          .serverAcceptedVersions(PROTOCOL::equals)
          .simpleChannel();

  /**
   * Next discriminator to hand out. init increments it once per registration, so each message's ID
   * is its position in init, starting at 0.
   */
  private static int index = 0;

  /**
   * Registers nineteen messages. Their IDs come only from call order, so client and server must
   * run this same sequence, and inserting or moving one registration renumbers every message after
   * it.
   */
  public static void init() {
    // The nine client-to-server messages take IDs 0 to 8, in the order written here.
    CHANNEL.messageBuilder(C2SRequestListMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
        .encoder(C2SRequestListMsg::encode).decoder(C2SRequestListMsg::decode).consumerMainThread(C2SRequestListMsg::handle).add();

    CHANNEL.messageBuilder(C2SRequestBalanceMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
        .encoder(C2SRequestBalanceMsg::encode).decoder(C2SRequestBalanceMsg::decode).consumerMainThread(C2SRequestBalanceMsg::handle).add();

    CHANNEL.messageBuilder(C2SRequestMyListingsMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
        .encoder(C2SRequestMyListingsMsg::encode).decoder(C2SRequestMyListingsMsg::decode).consumerMainThread(C2SRequestMyListingsMsg::handle).add();

    CHANNEL.messageBuilder(C2SBuyMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
        .encoder(C2SBuyMsg::encode).decoder(C2SBuyMsg::decode).consumerMainThread(C2SBuyMsg::handle).add();

    CHANNEL.messageBuilder(C2SSellMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
        .encoder(C2SSellMsg::encode).decoder(C2SSellMsg::decode).consumerMainThread(C2SSellMsg::handle).add();

    CHANNEL.messageBuilder(C2SWithdrawMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
        .encoder(C2SWithdrawMsg::encode).decoder(C2SWithdrawMsg::decode).consumerMainThread(C2SWithdrawMsg::handle).add();

    CHANNEL.messageBuilder(C2SRemoveMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
        .encoder(C2SRemoveMsg::encode).decoder(C2SRemoveMsg::decode).consumerMainThread(C2SRemoveMsg::handle).add();

    CHANNEL.messageBuilder(C2SRepriceMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
        .encoder(C2SRepriceMsg::encode).decoder(C2SRepriceMsg::decode).consumerMainThread(C2SRepriceMsg::handle).add();

    CHANNEL.messageBuilder(C2SRequestConfigMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
        .encoder(C2SRequestConfigMsg::encode).decoder(C2SRequestConfigMsg::decode).consumerMainThread(C2SRequestConfigMsg::handle).add();

    // The ten server-to-client messages take IDs 9 to 18; their handlers run on the receiving
    // client.
    CHANNEL.messageBuilder(S2COpenScreenMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(S2COpenScreenMsg::encode).decoder(S2COpenScreenMsg::decode).consumerMainThread(S2COpenScreenMsg::handle).add();

    CHANNEL.messageBuilder(S2CListMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(S2CListMsg::encode).decoder(S2CListMsg::decode).consumerMainThread(S2CListMsg::handle).add();

    CHANNEL.messageBuilder(S2CBalanceMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(S2CBalanceMsg::encode).decoder(S2CBalanceMsg::decode).consumerMainThread(S2CBalanceMsg::handle).add();

    CHANNEL.messageBuilder(S2CMyListingsMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(S2CMyListingsMsg::encode).decoder(S2CMyListingsMsg::decode).consumerMainThread(S2CMyListingsMsg::handle).add();

    CHANNEL.messageBuilder(S2CBuyAckMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(S2CBuyAckMsg::encode).decoder(S2CBuyAckMsg::decode).consumerMainThread(S2CBuyAckMsg::handle).add();

    CHANNEL.messageBuilder(S2CSellAckMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(S2CSellAckMsg::encode).decoder(S2CSellAckMsg::decode).consumerMainThread(S2CSellAckMsg::handle).add();

    CHANNEL.messageBuilder(S2CRemoveAckMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(S2CRemoveAckMsg::encode).decoder(S2CRemoveAckMsg::decode).consumerMainThread(S2CRemoveAckMsg::handle).add();

    CHANNEL.messageBuilder(S2CRepriceAckMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(S2CRepriceAckMsg::encode).decoder(S2CRepriceAckMsg::decode).consumerMainThread(S2CRepriceAckMsg::handle).add();

    CHANNEL.messageBuilder(S2CWithdrawMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(S2CWithdrawMsg::encode).decoder(S2CWithdrawMsg::decode).consumerMainThread(S2CWithdrawMsg::handle).add();

    CHANNEL.messageBuilder(S2CConfigMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(S2CConfigMsg::encode).decoder(S2CConfigMsg::decode).consumerMainThread(S2CConfigMsg::handle).add();
  }

  public static void sendToPlayer(ServerPlayer player, Object msg) {
    // Does nothing when either argument is null, so callers such as the packet handlers need no
    // guard of their own.
    if (player == null || msg == null) return;
    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
  }

  public static void sendToServer(Object msg) {
    if (msg == null) return;
    CHANNEL.sendToServer(msg);
  }

  public static void sendOpenScreen(ServerPlayer player, boolean manage) {
    // The manage flag reaches ClientPacketHandlers.handlePlusOpen on the client unchanged.
    sendToPlayer(player, new S2COpenScreenMsg(manage));
  }

  // ------------------------------------------------------------
  // Server logic
  // ------------------------------------------------------------

  public static MarketBoardPlusState getState(MinecraftServer server) {
    // Every server path in this class obtains its state through this one call, so changing where
    // the state comes from only needs a change here.
    return MarketBoardPlusState.getAnyOverworld(server);
  }

  public static void sendList(MinecraftServer server, ServerPlayer player, String query) {
    // Builds the public listing view for one player, optionally filtered by a name query, and
    // sends it as a single S2CListMsg.
    MarketBoardPlusState st = getState(server);
    // Seeding and pruning run before the snapshot is taken, so listings expired as of this call's
    // time are never sent.
    st.seedDefaultFromBaseIfDefaultOnly(server);
    st.pruneExpired(System.currentTimeMillis());

    // A null query acts like an empty one. For example, "  Dia " becomes "dia", which matches a
    // listing whose name text lowercases to "diamond sword".
    String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);

    List<MBPlusNetTypes.ListingEntry> out = new ArrayList<>();
    for (MarketBoardPlusState.ListingData l : st.getListingsSnapshot()) {
      // An empty query skips the filter and keeps every listing. Otherwise this is a plain
      // substring test on the lowercased text from m_41786_().getString().
      if (!q.isEmpty()) {
        String name = l.stack().m_41786_().getString().toLowerCase(Locale.ROOT);
        if (!name.contains(q)) continue;
      }
      // Each entry carries the stack's m_41777_() result rather than the stored stack, the price
      // converted by toNetPrice, and a display name from resolveSellerName instead of the seller's
      // UUID.
      out.add(new MBPlusNetTypes.ListingEntry(
          l.id(),
          l.stack().m_41777_(),
          toNetPrice(l.price()),
          MarketBoardUtil.resolveSellerName(server, l.seller())
      ));
    }
    sendToPlayer(player, new S2CListMsg(out));
  }

  public static void sendBalance(MinecraftServer server, ServerPlayer player) {
    // Sends the player's balances. Allowed currencies come first, in allowed-list order, and then
    // any other currency the player holds.
    MarketBoardPlusState st = getState(server);
    st.seedDefaultFromBaseIfDefaultOnly(server);

    List<String> allowed = st.getAllowedCurrenciesList();
    UUID pid = player.m_20148_();

    List<MBPlusNetTypes.BalanceEntry> out = new ArrayList<>();
    // Every allowed currency is listed even at zero, so the client always sees one row per allowed
    // currency.
    for (String id : allowed) out.add(new MBPlusNetTypes.BalanceEntry(id, st.getBalance(pid, id)));

    // A second pass adds held currencies that are not allowed. For example, with allowed [x, y]
    // and balances {x:0, z:4, w:0}, the result is x:0, y:<balance>, z:4; w is dropped and x is not
    // repeated.
    Map<String, Long> all = st.getBalancesSnapshot(pid);
    for (Map.Entry<String, Long> e : all.entrySet()) {
      if (allowed.contains(e.getKey())) continue;
      // A null stored value counts as 0 and is then skipped by the next check.
      long v = e.getValue() == null ? 0L : e.getValue();
      // Non-allowed currencies appear only when their balance is strictly positive.
      if (v <= 0) continue;
      out.add(new MBPlusNetTypes.BalanceEntry(e.getKey(), v));
    }
    sendToPlayer(player, new S2CBalanceMsg(out));
  }

  public static void sendConfig(MinecraftServer server, ServerPlayer player) {
    // The allowed-currency list and the sound flag are sent together in one S2CConfigMsg.
    MarketBoardPlusState st = getState(server);
    st.seedDefaultFromBaseIfDefaultOnly(server);
    sendToPlayer(player, new S2CConfigMsg(st.getAllowedCurrenciesList(), st.isBlockSoundEnabled()));
  }

  public static void broadcastConfigToAll(MinecraftServer server) {
    // Pushes the current config to every player returned by m_6846_().m_11314_(), one sendConfig
    // call each.
    if (server == null) return;
    for (ServerPlayer p : server.m_6846_().m_11314_()) {
      sendConfig(server, p);
    }
  }

  public static void sendMyListings(MinecraftServer server, ServerPlayer player) {
    // Sends only the listings that getListingsFor returns for this player's UUID, including each
    // listing's createdAtMs so the client can show its age.
    MarketBoardPlusState st = getState(server);
    List<MBPlusNetTypes.MyListingEntry> out = new ArrayList<>();
    for (MarketBoardPlusState.ListingData l : st.getListingsFor(player.m_20148_())) {
      out.add(new MBPlusNetTypes.MyListingEntry(l.id(), l.stack().m_41777_(), toNetPrice(l.price()), l.createdAtMs()));
    }
    sendToPlayer(player, new S2CMyListingsMsg(out));
  }

  // ------------------------------------------------------------
  // Core action handlers used by packets
  // ------------------------------------------------------------

  public static record BuyResult(boolean ok, String msg) {}
  public static record SellResult(boolean ok, String msg) {}
  public static record RepriceResult(boolean ok, String msg) {}

  public static BuyResult handleBuy(MinecraftServer server, ServerPlayer player, UUID listingId) {
    // Delegates the whole purchase to tryBuyListingAtomic and turns its outcome into a flag plus a
    // player-facing text.
    MarketBoardPlusState st = getState(server);
    MarketBoardPlusState.BuyOutcome out = st.tryBuyListingAtomic(player, listingId);

    return switch (out) {
      case OK -> new BuyResult(true, "Purchase completed.");
      case NOT_FOUND -> new BuyResult(false, "Listing not found (already sold).");
      case SELF_BUY_DISABLED -> new BuyResult(false, "Self-buy disabled.");
      case NOT_ENOUGH_CURRENCY -> new BuyResult(false, "Not enough currency.");
      case INVENTORY_FULL -> new BuyResult(false, "Inventory/hotbar full.");
      // Any outcome not named above becomes a generic failure, so outcomes added later still
      // produce a reply.
      default -> new BuyResult(false, "Purchase failed.");
    };
  }

  /**
   * Validation runs in this order: quantity range, slot range, listing limit, empty slot, quantity
   * against the stack, and price. The first failing check decides the message.
   */
  public static SellResult handleSellFromInventorySlot(MinecraftServer server, ServerPlayer player, int slot, int qty, List<MBPlusNetTypes.PricePart> price) {
    // The quantity must lie in 1..64; for example, 0 and 65 both fail here before the inventory is
    // read.
    if (qty <= 0 || qty > 64) return new SellResult(false, "Listing failed.");

    Inventory inv = player.m_150109_();
    // The slot must be a valid index below inv.m_6643_(); a negative or too-large slot fails
    // without reading the inventory.
    if (slot < 0 || slot >= inv.m_6643_()) return new SellResult(false, "Listing failed.");

    MarketBoardPlusState st = getState(server);
    // The limit is checked against the count before this listing is added, so a player at the
    // maximum cannot post another.
    if (st.countListings(player.m_20148_()) >= st.getMaxListingsPerPlayer()) {
      return new SellResult(false, "Listing limit reached (" + st.getMaxListingsPerPlayer() + ").");
    }

    ItemStack stack = inv.m_8020_(slot);
    if (stack.m_41619_()) return new SellResult(false, "Empty slot.");
    // Asking for more than the slot's m_41613_() fails; for example, a qty of 10 on a slot holding
    // 4 is rejected.
    if (qty > stack.m_41613_()) return new SellResult(false, "Invalid quantity.");

    // An empty result means no usable price part survived toStatePrice, for example all amounts
    // were zero or every currency id was blank.
    List<MarketBoardPlusState.PricePart> stPrice = toStatePrice(price);
    if (stPrice.isEmpty()) return new SellResult(false, "Invalid price.");

    // The listed stack is a separate ItemStack from m_41777_() whose count is set to qty with
    // m_41764_, so the slot stack is not itself handed to the state.
    ItemStack toSell = stack.m_41777_();
    toSell.m_41764_(qty);

    boolean ok = st.createListing(player, toSell, stPrice);
    // m_41774_(qty) is applied to the slot stack only after createListing returns true; on failure
    // the slot is not touched here.
    if (ok) stack.m_41774_(qty);

    return new SellResult(ok, ok ? "Listing posted." : "Listing failed.");
  }

  public static long handleWithdraw(MinecraftServer server, ServerPlayer player, String currencyId, long amount) {
    // A zero or negative amount returns 0 without consulting the state.
    if (amount <= 0) return 0L;

    MarketBoardPlusState st = getState(server);
    MarketBoardPlusState.WithdrawOutcome out = st.tryWithdrawCurrencyAtomic(player, currencyId, amount);
    // The result is all or nothing: the full requested amount on OK, otherwise 0. That value is
    // what S2CWithdrawMsg reports as moved.
    return out == MarketBoardPlusState.WithdrawOutcome.OK ? amount : 0L;
  }

  public static MarketBoardPlusState.RemoveOutcome handleRemove(MinecraftServer server, ServerPlayer player, UUID listingId) {
    MarketBoardPlusState st = getState(server);
    long now = System.currentTimeMillis();
    // Expired listings are pruned first, using the same timestamp that is passed to the removal.
    st.pruneExpired(now);
    return st.removeListingToPlayerOrPending(player, listingId, now);
  }

  public static RepriceResult handleReprice(MinecraftServer server, ServerPlayer player, UUID listingId, List<MBPlusNetTypes.PricePart> newPrice) {
    MarketBoardPlusState st = getState(server);
    // The client price is normalized by toStatePrice before the state sees it, so duplicates,
    // blanks and non-positive amounts never reach the state.
    List<MarketBoardPlusState.PricePart> stPrice = toStatePrice(newPrice);
    MarketBoardPlusState.RepriceOutcome out = st.tryUpdateListingPriceAtomic(player, listingId, stPrice);

    // This switch has no default branch and names exactly four outcomes: OK, NOT_FOUND, NOT_OWNER
    // and INVALID_PRICE.
    return switch (out) {
      case OK -> new RepriceResult(true, "Price updated.");
      case NOT_FOUND -> new RepriceResult(false, "Listing not found.");
      case NOT_OWNER -> new RepriceResult(false, "Unable to edit this listing.");
      case INVALID_PRICE -> new RepriceResult(false, "Invalid price.");
    };
  }

  // ------------------------------------------------------------
  // Packet write/read helpers
  // ------------------------------------------------------------

  private static void writePrice(FriendlyByteBuf buf, List<MBPlusNetTypes.PricePart> parts) {
    // At most the first 8 parts are written, and a null list writes a count of 0.
    int size = Math.min(8, parts == null ? 0 : parts.size());
    buf.m_130130_(size);
    for (int i = 0; i < size; i++) {
      MBPlusNetTypes.PricePart p = parts.get(i);
      // A null part or a null currency id is written as an empty id so the layout stays fixed;
      // readPrice reads it back with the same 256 argument.
      buf.m_130072_(p == null || p.currencyId() == null ? "" : p.currencyId(), 256);
      // Amounts are written as at least 0; a null part writes 0, and toStatePrice later discards
      // both cases.
      buf.m_130130_(p == null ? 0 : Math.max(0, p.amount()));
    }
  }

  private static List<MBPlusNetTypes.PricePart> readPrice(FriendlyByteBuf buf) {
    // The count read is clamped to 0..8, so a negative count yields an empty list.
    int n = Math.max(0, Math.min(8, buf.m_130242_()));
    List<MBPlusNetTypes.PricePart> out = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      // Each part is read as id then amount, the same order writePrice uses.
      out.add(new MBPlusNetTypes.PricePart(buf.m_130136_(256), buf.m_130242_()));
    }
    return out;
  }

  private static List<MBPlusNetTypes.PricePart> toNetPrice(List<MarketBoardPlusState.PricePart> price) {
    // Converts state prices to their wire form one to one. Null parts are skipped, and a null
    // price list becomes an empty list.
    if (price == null) return List.of();
    List<MBPlusNetTypes.PricePart> out = new ArrayList<>();
    for (MarketBoardPlusState.PricePart p : price) {
      if (p == null) continue;
      out.add(new MBPlusNetTypes.PricePart(p.currencyId(), p.amount()));
    }
    return out;
  }

  private static List<MarketBoardPlusState.PricePart> toStatePrice(List<MBPlusNetTypes.PricePart> price) {
    // Normalizes a client price: it keeps the first occurrence of each currency, drops invalid
    // parts and caps the result at three distinct currencies.
    if (price == null || price.isEmpty()) return List.of();
    LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
    for (MBPlusNetTypes.PricePart p : price) {
      // A part is kept only with a non-null, non-blank currency id and a positive amount.
      if (p == null || p.currencyId() == null || p.currencyId().isBlank() || p.amount() <= 0) continue;
      // putIfAbsent keeps the first amount for a repeated currency. For example, [a:5, b:0, a:7,
      // c:2, d:1, e:3] yields a:5 (b fails the check, a:7 is ignored), then c:2, then d:1, at
      // which point the size reaches 3 and e:3 is never read.
      map.putIfAbsent(p.currencyId(), p.amount());
      // The limit is checked after each insert, and a duplicate does not grow the map, so
      // duplicates do not use up any of the three places.
      if (map.size() >= 3) break;
    }
    List<MarketBoardPlusState.PricePart> out = new ArrayList<>();
    // LinkedHashMap iteration keeps the order in which currencies first appeared in the client's
    // list.
    for (var e : map.entrySet()) out.add(new MarketBoardPlusState.PricePart(e.getKey(), e.getValue()));
    return out;
  }

  // ------------------------------------------------------------
  // C2S messages
  // ------------------------------------------------------------

  public static class C2SRequestListMsg {
    public final String query;
    /**
     * A null query is stored as an empty string, which sendList treats as "no filter".
     */
    public C2SRequestListMsg(String query) { this.query = query == null ? "" : query; }
    public static void encode(C2SRequestListMsg msg, FriendlyByteBuf buf) { buf.m_130072_(msg.query, 256); }
    public static C2SRequestListMsg decode(FriendlyByteBuf buf) { return new C2SRequestListMsg(buf.m_130136_(256)); }
    /**
     * Each C2S handler has the same shape: it takes the sender, returns early when there is none,
     * and queues the real work with enqueueWork, passing sp.f_8924_ as the server argument.
     */
    public static void handle(C2SRequestListMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ServerPlayer sp = ctx.getSender();
      if (sp == null) return;
      ctx.enqueueWork(() -> sendList(sp.f_8924_, sp, msg.query));
      ctx.setPacketHandled(true);
    }
  }

  public static class C2SRequestBalanceMsg {
    /**
     * These request messages carry no payload; their type alone identifies the request.
     */
    public static void encode(C2SRequestBalanceMsg msg, FriendlyByteBuf buf) { }
    public static C2SRequestBalanceMsg decode(FriendlyByteBuf buf) { return new C2SRequestBalanceMsg(); }
    public static void handle(C2SRequestBalanceMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ServerPlayer sp = ctx.getSender();
      if (sp == null) return;
      ctx.enqueueWork(() -> sendBalance(sp.f_8924_, sp));
      ctx.setPacketHandled(true);
    }
  }

  public static class C2SRequestMyListingsMsg {
    public static void encode(C2SRequestMyListingsMsg msg, FriendlyByteBuf buf) { }
    public static C2SRequestMyListingsMsg decode(FriendlyByteBuf buf) { return new C2SRequestMyListingsMsg(); }
    public static void handle(C2SRequestMyListingsMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ServerPlayer sp = ctx.getSender();
      if (sp == null) return;
      ctx.enqueueWork(() -> sendMyListings(sp.f_8924_, sp));
      ctx.setPacketHandled(true);
    }
  }

  public static class C2SRequestConfigMsg {
    public static void encode(C2SRequestConfigMsg msg, FriendlyByteBuf buf) { }
    public static C2SRequestConfigMsg decode(FriendlyByteBuf buf) { return new C2SRequestConfigMsg(); }
    public static void handle(C2SRequestConfigMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ServerPlayer sp = ctx.getSender();
      if (sp == null) return;
      ctx.enqueueWork(() -> sendConfig(sp.f_8924_, sp));
      ctx.setPacketHandled(true);
    }
  }

  public static class C2SBuyMsg {
    public final UUID listingId;
    public C2SBuyMsg(UUID listingId) { this.listingId = listingId; }
    /**
     * The listing UUID is the whole payload; the server looks it up again and never trusts client
     * data about the listing itself.
     */
    public static void encode(C2SBuyMsg msg, FriendlyByteBuf buf) { buf.m_130077_(msg.listingId); }
    public static C2SBuyMsg decode(FriendlyByteBuf buf) { return new C2SBuyMsg(buf.m_130259_()); }
    public static void handle(C2SBuyMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ServerPlayer sp = ctx.getSender();
      if (sp == null) return;
      ctx.enqueueWork(() -> {
        // The ack is sent first so the client learns the result before the refreshed views arrive.
        BuyResult res = handleBuy(sp.f_8924_, sp, msg.listingId);
        sendToPlayer(sp, new S2CBuyAckMsg(res.ok(), res.msg()));
        // The unfiltered list is resent even after a failure, so a stale client view, such as a
        // listing already sold, gets corrected.
        sendList(sp.f_8924_, sp, "");
        // Balance and own listings change only on success, so they are refreshed only then.
        if (res.ok()) {
          sendBalance(sp.f_8924_, sp);
          sendMyListings(sp.f_8924_, sp);
        }
      });
      ctx.setPacketHandled(true);
    }
  }

  public static class C2SSellMsg {
    public final int slot;
    public final int qty;
    public final List<MBPlusNetTypes.PricePart> price;

    public C2SSellMsg(int slot, int qty, List<MBPlusNetTypes.PricePart> price) {
      this.slot = slot;
      this.qty = qty;
      // A null price is stored as an empty list so encode never sees null; an empty price later
      // fails with "Invalid price.".
      this.price = price == null ? List.of() : price;
    }

    public static void encode(C2SSellMsg msg, FriendlyByteBuf buf) {
      // Field order on the wire is slot, qty, price; decode must read in this same order.
      buf.m_130130_(msg.slot);
      buf.m_130130_(msg.qty);
      writePrice(buf, msg.price);
    }

    public static C2SSellMsg decode(FriendlyByteBuf buf) {
      // Java evaluates constructor arguments left to right, so slot is read before qty and both
      // before the price, matching encode.
      return new C2SSellMsg(buf.m_130242_(), buf.m_130242_(), readPrice(buf));
    }

    public static void handle(C2SSellMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ServerPlayer sp = ctx.getSender();
      if (sp == null) return;
      ctx.enqueueWork(() -> {
        // Slot, quantity and price arrive straight from the client, and every check on them is
        // done in handleSellFromInventorySlot.
        SellResult res = handleSellFromInventorySlot(sp.f_8924_, sp, msg.slot, msg.qty, msg.price);
        sendToPlayer(sp, new S2CSellAckMsg(res.ok(), res.msg()));
        if (res.ok()) {
          // Only a successful listing refreshes the seller's own listings and the public list.
          sendMyListings(sp.f_8924_, sp);
          sendList(sp.f_8924_, sp, "");
        }
      });
      ctx.setPacketHandled(true);
    }
  }

  public static class C2SWithdrawMsg {
    public final String currencyId;
    public final long amount;

    public C2SWithdrawMsg(String currencyId, long amount) {
      // A null currency id is stored as an empty string so the string write in encode always has a
      // value.
      this.currencyId = currencyId == null ? "" : currencyId;
      this.amount = amount;
    }

    public static void encode(C2SWithdrawMsg msg, FriendlyByteBuf buf) {
      buf.m_130072_(msg.currencyId, 256);
      buf.writeLong(msg.amount);
    }

    public static C2SWithdrawMsg decode(FriendlyByteBuf buf) {
      return new C2SWithdrawMsg(buf.m_130136_(256), buf.readLong());
    }

    public static void handle(C2SWithdrawMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ServerPlayer sp = ctx.getSender();
      if (sp == null) return;
      ctx.enqueueWork(() -> {
        long moved = handleWithdraw(sp.f_8924_, sp, msg.currencyId, msg.amount);
        // The client is told the amount actually moved, which is 0 on any failure, rather than the
        // amount requested.
        sendToPlayer(sp, new S2CWithdrawMsg(msg.currencyId, moved));
        // The balance is resent whether the withdrawal succeeded or not, keeping the client's
        // display in step with the server.
        sendBalance(sp.f_8924_, sp);
      });
      ctx.setPacketHandled(true);
    }
  }

  public static class C2SRemoveMsg {
    public final UUID listingId;
    public C2SRemoveMsg(UUID listingId) { this.listingId = listingId; }
    public static void encode(C2SRemoveMsg msg, FriendlyByteBuf buf) { buf.m_130077_(msg.listingId); }
    public static C2SRemoveMsg decode(FriendlyByteBuf buf) { return new C2SRemoveMsg(buf.m_130259_()); }

    public static void handle(C2SRemoveMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ServerPlayer sp = ctx.getSender();
      if (sp == null) return;
      ctx.enqueueWork(() -> {
        MarketBoardPlusState.RemoveOutcome res = handleRemove(sp.f_8924_, sp, msg.listingId);
        // Any outcome except FAIL counts as success. RETURNED means the item went back to the
        // player, and every other successful outcome is reported as queued because the inventory
        // was full.
        boolean ok = res != MarketBoardPlusState.RemoveOutcome.FAIL;
        String txt = ok
            ? (res == MarketBoardPlusState.RemoveOutcome.RETURNED ? "Listing removed: item returned." : "Inventory full: item placed in queue.")
            : "Unable to remove this listing.";
        sendToPlayer(sp, new S2CRemoveAckMsg(ok, txt));
        // Both views are refreshed only when the listing actually left the board.
        if (ok) {
          sendMyListings(sp.f_8924_, sp);
          sendList(sp.f_8924_, sp, "");
        }
      });
      ctx.setPacketHandled(true);
    }
  }

  public static class C2SRepriceMsg {
    public final UUID listingId;
    public final List<MBPlusNetTypes.PricePart> price;

    public C2SRepriceMsg(UUID listingId, List<MBPlusNetTypes.PricePart> price) {
      this.listingId = listingId;
      // A null price becomes an empty list, which toStatePrice turns into an empty state price for
      // the reprice call.
      this.price = price == null ? List.of() : price;
    }

    public static void encode(C2SRepriceMsg msg, FriendlyByteBuf buf) {
      // UUID first, then the price parts; decode reads them in the same order.
      buf.m_130077_(msg.listingId);
      writePrice(buf, msg.price);
    }

    public static C2SRepriceMsg decode(FriendlyByteBuf buf) {
      return new C2SRepriceMsg(buf.m_130259_(), readPrice(buf));
    }

    public static void handle(C2SRepriceMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ServerPlayer sp = ctx.getSender();
      if (sp == null) return;
      ctx.enqueueWork(() -> {
        // Ownership and price validity are decided by tryUpdateListingPriceAtomic; this handler
        // only relays the outcome.
        RepriceResult res = handleReprice(sp.f_8924_, sp, msg.listingId, msg.price);
        sendToPlayer(sp, new S2CRepriceAckMsg(res.ok(), res.msg()));
        if (res.ok()) {
          sendMyListings(sp.f_8924_, sp);
          sendList(sp.f_8924_, sp, "");
        }
      });
      ctx.setPacketHandled(true);
    }
  }

  // ------------------------------------------------------------
  // S2C messages
  // ------------------------------------------------------------

  public static class S2COpenScreenMsg {
    public final boolean manage;
    public S2COpenScreenMsg(boolean manage) { this.manage = manage; }
    public static void encode(S2COpenScreenMsg msg, FriendlyByteBuf buf) { buf.writeBoolean(msg.manage); }
    public static S2COpenScreenMsg decode(FriendlyByteBuf buf) { return new S2COpenScreenMsg(buf.readBoolean()); }
    public static void handle(S2COpenScreenMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      // S2C handlers do not check the sender; they only queue a call into ClientPacketHandlers
      // with the decoded fields.
      ctx.enqueueWork(() -> ClientPacketHandlers.handlePlusOpen(msg.manage));
      ctx.setPacketHandled(true);
    }
  }

  public static class S2CListMsg {
    public final List<MBPlusNetTypes.ListingEntry> entries;
    /**
     * A null list becomes empty, so encode can always write a count.
     */
    public S2CListMsg(List<MBPlusNetTypes.ListingEntry> entries) { this.entries = entries == null ? List.of() : entries; }

    public static void encode(S2CListMsg msg, FriendlyByteBuf buf) {
      // Layout: a count, then per entry the id, stack, price parts and seller name; the seller
      // name uses 64 where other strings use 256.
      buf.m_130130_(msg.entries.size());
      for (MBPlusNetTypes.ListingEntry e : msg.entries) {
        buf.m_130077_(e.id());
        buf.m_130055_(e.stack());
        writePrice(buf, e.price());
        buf.m_130072_(e.sellerName(), 64);
      }
    }

    public static S2CListMsg decode(FriendlyByteBuf buf) {
      // The count is used as sent; a negative value gives an empty list because the loop body
      // never runs.
      int n = buf.m_130242_();
      List<MBPlusNetTypes.ListingEntry> out = new ArrayList<>(Math.max(0, n));
      for (int i = 0; i < n; i++) {
        // The arguments are evaluated left to right, so this reads id, stack, price and seller
        // name in the order encode wrote them.
        out.add(new MBPlusNetTypes.ListingEntry(buf.m_130259_(), buf.m_130267_(), readPrice(buf), buf.m_130136_(64)));
      }
      return new S2CListMsg(out);
    }

    public static void handle(S2CListMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ctx.enqueueWork(() -> ClientPacketHandlers.handlePlusList(msg.entries));
      ctx.setPacketHandled(true);
    }
  }

  public static class S2CBalanceMsg {
    public final List<MBPlusNetTypes.BalanceEntry> entries;
    public S2CBalanceMsg(List<MBPlusNetTypes.BalanceEntry> entries) { this.entries = entries == null ? List.of() : entries; }

    public static void encode(S2CBalanceMsg msg, FriendlyByteBuf buf) {
      // Layout: a count, then per entry a currency id and a long balance.
      buf.m_130130_(msg.entries.size());
      for (MBPlusNetTypes.BalanceEntry e : msg.entries) {
        buf.m_130072_(e.currencyId(), 256);
        buf.writeLong(e.balance());
      }
    }

    public static S2CBalanceMsg decode(FriendlyByteBuf buf) {
      int n = buf.m_130242_();
      List<MBPlusNetTypes.BalanceEntry> out = new ArrayList<>(Math.max(0, n));
      for (int i = 0; i < n; i++) {
        out.add(new MBPlusNetTypes.BalanceEntry(buf.m_130136_(256), buf.readLong()));
      }
      return new S2CBalanceMsg(out);
    }

    public static void handle(S2CBalanceMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ctx.enqueueWork(() -> ClientPacketHandlers.handlePlusBalance(msg.entries));
      ctx.setPacketHandled(true);
    }
  }

  public static class S2CMyListingsMsg {
    public final List<MBPlusNetTypes.MyListingEntry> entries;
    public S2CMyListingsMsg(List<MBPlusNetTypes.MyListingEntry> entries) { this.entries = entries == null ? List.of() : entries; }

    public static void encode(S2CMyListingsMsg msg, FriendlyByteBuf buf) {
      buf.m_130130_(msg.entries.size());
      for (MBPlusNetTypes.MyListingEntry e : msg.entries) {
        buf.m_130077_(e.id());
        buf.m_130055_(e.stack());
        writePrice(buf, e.price());
        // createdAtMs is the last field of each own-listing entry and is written as a full long.
        buf.writeLong(e.createdAtMs());
      }
    }

    public static S2CMyListingsMsg decode(FriendlyByteBuf buf) {
      int n = buf.m_130242_();
      List<MBPlusNetTypes.MyListingEntry> out = new ArrayList<>(Math.max(0, n));
      for (int i = 0; i < n; i++) {
        // Read order is id, stack, price, then createdAtMs, mirroring encode through left-to-right
        // argument evaluation.
        out.add(new MBPlusNetTypes.MyListingEntry(buf.m_130259_(), buf.m_130267_(), readPrice(buf), buf.readLong()));
      }
      return new S2CMyListingsMsg(out);
    }

    public static void handle(S2CMyListingsMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ctx.enqueueWork(() -> ClientPacketHandlers.handlePlusMyListings(msg.entries));
      ctx.setPacketHandled(true);
    }
  }

  public static class S2CBuyAckMsg {
    public final boolean ok;
    public final String msg;
    /**
     * A null text is stored as an empty string so encode always writes a string; the four ack
     * messages share this same layout.
     */
    public S2CBuyAckMsg(boolean ok, String msg) { this.ok = ok; this.msg = msg == null ? "" : msg; }
    public static void encode(S2CBuyAckMsg m, FriendlyByteBuf buf) { buf.writeBoolean(m.ok); buf.m_130072_(m.msg, 256); }
    public static S2CBuyAckMsg decode(FriendlyByteBuf buf) { return new S2CBuyAckMsg(buf.readBoolean(), buf.m_130136_(256)); }
    public static void handle(S2CBuyAckMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ctx.enqueueWork(() -> ClientPacketHandlers.handlePlusBuyAck(msg.ok, msg.msg));
      ctx.setPacketHandled(true);
    }
  }

  public static class S2CSellAckMsg {
    public final boolean ok;
    public final String msg;
    public S2CSellAckMsg(boolean ok, String msg) { this.ok = ok; this.msg = msg == null ? "" : msg; }
    public static void encode(S2CSellAckMsg m, FriendlyByteBuf buf) { buf.writeBoolean(m.ok); buf.m_130072_(m.msg, 256); }
    public static S2CSellAckMsg decode(FriendlyByteBuf buf) { return new S2CSellAckMsg(buf.readBoolean(), buf.m_130136_(256)); }
    public static void handle(S2CSellAckMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ctx.enqueueWork(() -> ClientPacketHandlers.handlePlusSellAck(msg.ok, msg.msg));
      ctx.setPacketHandled(true);
    }
  }

  public static class S2CRemoveAckMsg {
    public final boolean ok;
    public final String msg;
    public S2CRemoveAckMsg(boolean ok, String msg) { this.ok = ok; this.msg = msg == null ? "" : msg; }
    public static void encode(S2CRemoveAckMsg m, FriendlyByteBuf buf) { buf.writeBoolean(m.ok); buf.m_130072_(m.msg, 256); }
    public static S2CRemoveAckMsg decode(FriendlyByteBuf buf) { return new S2CRemoveAckMsg(buf.readBoolean(), buf.m_130136_(256)); }
    public static void handle(S2CRemoveAckMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ctx.enqueueWork(() -> ClientPacketHandlers.handlePlusRemoveAck(msg.ok, msg.msg));
      ctx.setPacketHandled(true);
    }
  }

  public static class S2CRepriceAckMsg {
    public final boolean ok;
    public final String msg;
    public S2CRepriceAckMsg(boolean ok, String msg) { this.ok = ok; this.msg = msg == null ? "" : msg; }
    public static void encode(S2CRepriceAckMsg m, FriendlyByteBuf buf) { buf.writeBoolean(m.ok); buf.m_130072_(m.msg, 256); }
    public static S2CRepriceAckMsg decode(FriendlyByteBuf buf) { return new S2CRepriceAckMsg(buf.readBoolean(), buf.m_130136_(256)); }
    public static void handle(S2CRepriceAckMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ctx.enqueueWork(() -> ClientPacketHandlers.handlePlusRepriceAck(msg.ok, msg.msg));
      ctx.setPacketHandled(true);
    }
  }

  public static class S2CWithdrawMsg {
    public final String currencyId;
    public final long moved;
    /**
     * Both fields are normalized in the constructor, so a null currency id goes out as an empty
     * string.
     */
    public S2CWithdrawMsg(String currencyId, long moved) { this.currencyId = currencyId == null ? "" : currencyId; this.moved = moved; }
    public static void encode(S2CWithdrawMsg m, FriendlyByteBuf buf) { buf.m_130072_(m.currencyId, 256); buf.writeLong(m.moved); }
    public static S2CWithdrawMsg decode(FriendlyByteBuf buf) { return new S2CWithdrawMsg(buf.m_130136_(256), buf.readLong()); }
    public static void handle(S2CWithdrawMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ctx.enqueueWork(() -> ClientPacketHandlers.handlePlusWithdraw(msg.currencyId, msg.moved));
      ctx.setPacketHandled(true);
    }
  }

  public static class S2CConfigMsg {
    public final List<String> allowed;
    public final boolean soundEnabled;
    public S2CConfigMsg(List<String> allowed, boolean soundEnabled) { this.allowed = allowed == null ? List.of() : allowed; this.soundEnabled = soundEnabled; }

    public static void encode(S2CConfigMsg m, FriendlyByteBuf buf) {
      // Layout: the count of allowed ids, each id with null written as empty, then the sound flag.
      // The boolean comes after the list, so decode must read the whole list first.
      buf.m_130130_(m.allowed.size());
      for (String s : m.allowed) buf.m_130072_(s == null ? "" : s, 256);
      buf.writeBoolean(m.soundEnabled);
    }

    public static S2CConfigMsg decode(FriendlyByteBuf buf) {
      int n = buf.m_130242_();
      List<String> out = new ArrayList<>(Math.max(0, n));
      for (int i = 0; i < n; i++) out.add(buf.m_130136_(256));
      // The sound flag is read only after all n ids have been consumed, matching the write order.
      boolean s = buf.readBoolean();
      return new S2CConfigMsg(out, s);
    }

    public static void handle(S2CConfigMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
      NetworkEvent.Context ctx = ctxSup.get();
      ctx.enqueueWork(() -> ClientPacketHandlers.handlePlusConfig(msg.allowed, msg.soundEnabled));
      ctx.setPacketHandled(true);
    }
  }
}
