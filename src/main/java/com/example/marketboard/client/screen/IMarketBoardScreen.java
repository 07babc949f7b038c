package com.example.marketboard.client.screen;

/**
 * Marks a market board screen. ClientPacketHandlers calls onDataChanged on the open screen after
 * each reply from the server; screens that draw straight from the client cache need not override
 * it.
 */
public interface IMarketBoardScreen {
    default void onDataChanged() {}
}
