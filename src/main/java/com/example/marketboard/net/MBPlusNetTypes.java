package com.example.marketboard.net;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Entries the Plus market sends to clients and, for prices, receives from them. A price is a list
 * of parts, one per currency item id.
 */
public final class MBPlusNetTypes {
  private MBPlusNetTypes() {}

  public record PricePart(String currencyId, int amount) {}
  public record ListingEntry(UUID id, ItemStack stack, List<PricePart> price, String sellerName) {}
  public record MyListingEntry(UUID id, ItemStack stack, List<PricePart> price, long createdAtMs) {}
  public record BalanceEntry(String currencyId, long balance) {}
}
