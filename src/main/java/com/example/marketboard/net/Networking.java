/*
 * Sets up one Forge SimpleChannel for the market board: nine client-to-server requests and ten
 * server-to-client replies. It also holds the server-side helpers that handlers use to read the
 * shared MarketBoardState and answer one player. Each id comes from the static index counter in
 * call order, so init must run once and in the same order on client and server. The list, balance,
 * config and "my listings" helpers build a snapshot from the state and send it to that player. The
 * handle* methods hand buy, sell, withdraw, remove and reprice work to the state and pass its
 * outcome back to the caller.
 */
package com.example.marketboard.net;

import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.hv.MarketBoardUtil;
import com.example.marketboard.net.msg.C2SBuyMsg;
import com.example.marketboard.net.msg.C2SRemoveMsg;
import com.example.marketboard.net.msg.C2SRepriceMsg;
import com.example.marketboard.net.msg.C2SRequestBalanceMsg;
import com.example.marketboard.net.msg.C2SRequestConfigMsg;
import com.example.marketboard.net.msg.C2SRequestListMsg;
import com.example.marketboard.net.msg.C2SRequestMyListingsMsg;
import com.example.marketboard.net.msg.C2SSellMsg;
import com.example.marketboard.net.msg.C2SWithdrawMsg;
import com.example.marketboard.net.msg.S2CBalanceMsg;
import com.example.marketboard.net.msg.S2CBuyAckMsg;
import com.example.marketboard.net.msg.S2CConfigMsg;
import com.example.marketboard.net.msg.S2CListMsg;
import com.example.marketboard.net.msg.S2CMyListingsMsg;
import com.example.marketboard.net.msg.S2COpenScreenMsg;
import com.example.marketboard.net.msg.S2CRemoveAckMsg;
import com.example.marketboard.net.msg.S2CRepriceAckMsg;
import com.example.marketboard.net.msg.S2CSellAckMsg;
import com.example.marketboard.net.msg.S2CWithdrawMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Static-only holder; the private constructor below keeps it from being instantiated.
 */
public final class Networking {
  private Networking() {}

  /**
   * Both accepted-version checks compare with equals against this string, so a peer reporting any
   * other version is refused.
   */
  private static final String PROTOCOL = "1";

  // 客户端与服务端都只接受相同的协议版本
  public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(
      new ResourceLocation("marketboard", "main")
    )
    .networkProtocolVersion(() -> PROTOCOL)
    .clientAcceptedVersions(PROTOCOL::equals)
    .serverAcceptedVersions(PROTOCOL::equals)
    .simpleChannel();

  /**
   * Message id counter, never reset: C2SRequestListMsg gets 0, C2SRequestConfigMsg 8,
   * S2COpenScreenMsg 9 and S2CConfigMsg 18.
   */
  private static int index = 0;

  /**
   * Registration order alone fixes each id, so inserting or moving a block shifts every later id;
   * consumerMainThread runs each handle on the main thread rather than the network thread.
   */
  public static void init() {
    // C2S
    CHANNEL.messageBuilder(C2SRequestListMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
      .encoder(C2SRequestListMsg::encode)
      .decoder(C2SRequestListMsg::decode)
      .consumerMainThread(C2SRequestListMsg::handle)
      .add();

    // 余额
    CHANNEL.messageBuilder(C2SRequestBalanceMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
      .encoder(C2SRequestBalanceMsg::encode)
      .decoder(C2SRequestBalanceMsg::decode)
      .consumerMainThread(C2SRequestBalanceMsg::handle)
      .add();

    // “我的上架”
    CHANNEL.messageBuilder(C2SRequestMyListingsMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
      .encoder(C2SRequestMyListingsMsg::encode)
      .decoder(C2SRequestMyListingsMsg::decode)
      .consumerMainThread(C2SRequestMyListingsMsg::handle)
      .add();

    // Id 3; its handler is expected to call handleBuy below.
    CHANNEL.messageBuilder(C2SBuyMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
      .encoder(C2SBuyMsg::encode)
      .decoder(C2SBuyMsg::decode)
      .consumerMainThread(C2SBuyMsg::handle)
      .add();

    // INV 槽位上架
    CHANNEL.messageBuilder(C2SSellMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
      .encoder(C2SSellMsg::encode)
      .decoder(C2SSellMsg::decode)
      .consumerMainThread(C2SSellMsg::handle)
      .add();

    // Id 5; paired with the S2CWithdrawMsg reply registered as id 17.
    CHANNEL.messageBuilder(C2SWithdrawMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
      .encoder(C2SWithdrawMsg::encode)
      .decoder(C2SWithdrawMsg::decode)
      .consumerMainThread(C2SWithdrawMsg::handle)
      .add();

    // 下架
    CHANNEL.messageBuilder(C2SRemoveMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
      .encoder(C2SRemoveMsg::encode)
      .decoder(C2SRemoveMsg::decode)
      .consumerMainThread(C2SRemoveMsg::handle)
      .add();

    // 改价
    CHANNEL.messageBuilder(C2SRepriceMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
      .encoder(C2SRepriceMsg::encode)
      .decoder(C2SRepriceMsg::decode)
      .consumerMainThread(C2SRepriceMsg::handle)
      .add();

    // Config (currency item) sync
    CHANNEL.messageBuilder(C2SRequestConfigMsg.class, index++, NetworkDirection.PLAY_TO_SERVER)
      .encoder(C2SRequestConfigMsg::encode)
      .decoder(C2SRequestConfigMsg::decode)
      .consumerMainThread(C2SRequestConfigMsg::handle)
      .add();
    // S2C
    CHANNEL.messageBuilder(S2COpenScreenMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
      .encoder(S2COpenScreenMsg::encode)
      .decoder(S2COpenScreenMsg::decode)
      .consumerMainThread(S2COpenScreenMsg::handle)
      .add();

    // Id 10; carries the entries built by sendList.
    CHANNEL.messageBuilder(S2CListMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
      .encoder(S2CListMsg::encode)
      .decoder(S2CListMsg::decode)
      .consumerMainThread(S2CListMsg::handle)
      .add();

    CHANNEL.messageBuilder(S2CBalanceMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
      .encoder(S2CBalanceMsg::encode)
      .decoder(S2CBalanceMsg::decode)
      .consumerMainThread(S2CBalanceMsg::handle)
      .add();

    // Id 12; carries the entries built by sendMyListings.
    CHANNEL.messageBuilder(S2CMyListingsMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
      .encoder(S2CMyListingsMsg::encode)
      .decoder(S2CMyListingsMsg::decode)
      .consumerMainThread(S2CMyListingsMsg::handle)
      .add();

    CHANNEL.messageBuilder(S2CBuyAckMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
      .encoder(S2CBuyAckMsg::encode)
      .decoder(S2CBuyAckMsg::decode)
      .consumerMainThread(S2CBuyAckMsg::handle)
      .add();

    CHANNEL.messageBuilder(S2CSellAckMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
      .encoder(S2CSellAckMsg::encode)
      .decoder(S2CSellAckMsg::decode)
      .consumerMainThread(S2CSellAckMsg::handle)
      .add();

    CHANNEL.messageBuilder(S2CRemoveAckMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
      .encoder(S2CRemoveAckMsg::encode)
      .decoder(S2CRemoveAckMsg::decode)
      .consumerMainThread(S2CRemoveAckMsg::handle)
      .add();

    CHANNEL.messageBuilder(S2CRepriceAckMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
      .encoder(S2CRepriceAckMsg::encode)
      .decoder(S2CRepriceAckMsg::decode)
      .consumerMainThread(S2CRepriceAckMsg::handle)
      .add();

    CHANNEL.messageBuilder(S2CWithdrawMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
      .encoder(S2CWithdrawMsg::encode)
      .decoder(S2CWithdrawMsg::decode)
      .consumerMainThread(S2CWithdrawMsg::handle)
      .add();

    // Config (currency item) sync
    CHANNEL.messageBuilder(S2CConfigMsg.class, index++, NetworkDirection.PLAY_TO_CLIENT)
      .encoder(S2CConfigMsg::encode)
      .decoder(S2CConfigMsg::decode)
      .consumerMainThread(S2CConfigMsg::handle)
      .add();
  }

  // -------------------------
  // Helpers
  // -------------------------

  public static void sendToPlayer(ServerPlayer player, Object msg) {
    // A null player or message is dropped silently instead of throwing.
    if (player == null || msg == null) return;
    // PacketDistributor.PLAYER sends to this one player's connection only.
    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
  }

  public static void sendOpenScreen(ServerPlayer player, boolean adminMode) {
    sendToPlayer(player, new S2COpenScreenMsg(adminMode));
  }

  /**
   * Every helper gets its state here, so all of them read and change the same object returned by
   * getAnyOverworld.
   */
  public static MarketBoardState getState(MinecraftServer server) {
    return MarketBoardState.getAnyOverworld(server);
  }

  public static void sendList(MinecraftServer server, ServerPlayer player, String query) {
    MarketBoardState st = getState(server);
    // Expired listings are pruned first, using the current wall-clock time, so they are not sent
    // to the client.
    st.pruneExpired(System.currentTimeMillis());

    // Null or blank queries become "" and disable filtering; "  Diamond " becomes "diamond".
    String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
    List<MBNetTypes.ListingEntry> out = new ArrayList<>();

    for (MarketBoardState.ListingData l : st.getListingsSnapshot()) {
      if (!q.isEmpty()) {
        // The name is lower-cased with the same Locale.ROOT as the query, so "diamond" matches a
        // stack whose name reads "Diamond Sword".
        String name = l.stack().m_41786_().getString().toLowerCase(Locale.ROOT);
        if (!name.contains(q)) continue;
      }
      // The seller UUID is turned into a display name once per listing that passes the filter.
      String sellerName = MarketBoardUtil.resolveSellerName(server, l.seller());
      // The entry carries l.stack().m_41777_() rather than the stored stack object.
      out.add(new MBNetTypes.ListingEntry(l.id(), l.stack().m_41777_(), l.price(), sellerName));
    }

    // Sent even when nothing matched, so the client receives an empty list rather than no reply.
    sendToPlayer(player, new S2CListMsg(out));
  }

  public static void sendBalance(MinecraftServer server, ServerPlayer player) {
    MarketBoardState st = getState(server);
    // The balance is looked up by the player's m_20148_() key, the same key used for listing
    // counts.
    long bal = st.getBalance(player.m_20148_());
    sendToPlayer(player, new S2CBalanceMsg(bal));
  }

  public static void sendConfig(MinecraftServer server, ServerPlayer player) {
    MarketBoardState st = getState(server);
    // Sends the currency item id string and the block-sound flag together in one message.
    sendToPlayer(player, new S2CConfigMsg(st.getCurrencyItemIdString(), st.isBlockSoundEnabled()));
  }

  public static void broadcastConfigToAll(MinecraftServer server) {
    if (server == null) return;
    // Each online player gets a separate message, and sendConfig re-reads the state for every one
    // of them.
    for (ServerPlayer p : server.m_6846_().m_11314_()) {
      sendConfig(server, p);
    }
  }

  public static void sendMyListings(MinecraftServer server, ServerPlayer player) {
    MarketBoardState st = getState(server);
    List<MBNetTypes.MyListingEntry> out = new ArrayList<>();
    // Unlike sendList, this applies no pruning and no name filter, and it adds the creation time
    // in milliseconds.
    for (MarketBoardState.ListingData l : st.getListingsFor(player.m_20148_())) {
      out.add(new MBNetTypes.MyListingEntry(l.id(), l.stack().m_41777_(), l.price(), l.createdAtMs()));
    }
    sendToPlayer(player, new S2CMyListingsMsg(out));
  }

  // -------------------------
  // Server-side actions used by message handlers
  // -------------------------

  public record BuyResult(boolean ok, String msg) {}
  /**
   * Like BuyResult, these pair a success flag with the text a handler can show the player.
   */
  public record SellResult(boolean ok, String msg) {}
  public record RepriceResult(boolean ok, String msg) {}

  public static BuyResult handleBuy(MinecraftServer server, ServerPlayer player, UUID listingId) {
    MarketBoardState st = getState(server);
    // buyListing does all the checks and the transfer; this method only repackages its outcome.
    MarketBoardState.BuyOutcome out = st.buyListing(player, listingId);
    return new BuyResult(out.ok(), out.msg());
  }

  public static SellResult handleSellFromInventorySlot(MinecraftServer server, ServerPlayer player, int inventorySlot, int qty, int price) {
    // Zero or negative quantity or price is rejected before the inventory is read.
    if (qty <= 0 || price <= 0) return new SellResult(false, "Listing failed.");
    // The cap is inclusive: 999999 passes, 1000000 fails.
    if (price > 999999) return new SellResult(false, "Price too high.");

    Inventory inv = player.m_150109_();
    // The slot must fall in 0 to m_6643_() minus one, or the call returns before any stack is
    // read.
    if (inventorySlot < 0 || inventorySlot >= inv.m_6643_()) return new SellResult(false, "Invalid slot.");

    ItemStack in = inv.m_8020_(inventorySlot);
    if (in.m_41619_()) return new SellResult(false, "No item.");

    // A request larger than the stack is clamped: asking for 64 from a stack of 10 lists 10.
    int sellQty = Math.min(qty, in.m_41613_());
    // The listing gets its own stack with count sellQty, while the slot's stack stays unchanged
    // until the listing exists.
    ItemStack toSell = in.m_41777_();
    toSell.m_41764_(sellQty);

    MarketBoardState st = getState(server);
    // With a limit of 5, a player who already has 5 listings is refused here, before anything is
    // created.
    if (st.countListings(player.m_20148_()) >= st.getMaxListingsPerPlayer()) {
      return new SellResult(false, "Listing limit reached.");
    }

    // If createListing returns false, the method returns with the player's slot untouched.
    boolean created = st.createListing(player, toSell, price);
    if (!created) return new SellResult(false, "Listing failed.");

    // only consume after success
    in.m_41774_(sellQty);
    // At this point sellQty has been taken from the slot and the listing is stored.
    return new SellResult(true, "Listing created.");
  }

  /** Withdraws up to amount from the player's balance. Returns the amount actually withdrawn. */
  public static long handleWithdraw(MinecraftServer server, ServerPlayer player, long amount) {
    // Zero or negative amounts return 0 without touching the state.
    if (amount <= 0L) return 0L;
    MarketBoardState st = getState(server);
    // The state decides how much can actually be paid out; that amount is passed straight back to
    // the caller.
    return st.withdrawToPlayer(player, amount);
  }

  public static MarketBoardState.RemoveOutcome handleRemove(MinecraftServer server, ServerPlayer player, UUID listingId) {
    MarketBoardState st = getState(server);
    // Unlike buy and reprice, the state's outcome is returned as is, with no wrapper record.
    return st.removeListing(player, listingId);
  }

  public static RepriceResult handleReprice(MinecraftServer server, ServerPlayer player, UUID listingId, int newPrice) {
    MarketBoardState st = getState(server);
    // All checks on ownership and newPrice happen inside repriceListing; this method adds none of
    // its own.
    MarketBoardState.RepriceOutcome out = st.repriceListing(player, listingId, newPrice);
    return new RepriceResult(out.ok(), out.msg());
  }

  /** C2S 发包入口 */
  public static void sendToServer(Object msg) {
    // Client-side entry point; a null message is ignored instead of being sent.
    if (msg == null) return;
    CHANNEL.sendToServer(msg);
  }
}
