/*
 * Places and breaks the two boards through a Host server and checks the cells they fill, then
 * checks the facing math and the per-part shapes. The helpers place, placeRefused and breakBoard
 * hold the shared checks, and each starts from an empty area around AT. The id helper gives the
 * block id each layout cell must hold, and nonAir gives the count of filled cells that the checks
 * compare against. The break checks run on two hosts, started with false and with true, and each
 * uses its own subdirectory of the temp world.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.marketboard.block.HvTerminalBlock;
import com.example.marketboard.block.HvTerminalPlusBlock;
import com.example.marketboard.block.MarketBoardPlusStructure;
import com.example.marketboard.block.MarketBoardStructure;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Jobs 2-4: placing and breaking both boards; the layout and shape rules they rest on. */
class BoardBlocksTest {
    /**
     * Origin of every board placed here; all of its cells lie inside the box that nonAir scans.
     */
    static final BlockPos AT = new BlockPos(0, 64, 0);

    /** Block id of LAYOUT cell (x,y): controller, part a above it, parts 1-12 row by row from the top. */
    static String id(String board, int x, int y) {
        // Column 0 holds the controller at y 0 and part a above it; other cells are numbered (2 -
        // y) * 4 + x, so (1,2) gives _1, (4,2) gives _4, (1,1) gives _5 and (4,0) gives _12.
        return "marketboard:" + board + (x == 0 ? (y == 0 ? "" : "_a") : "_" + ((2 - y) * 4 + x));
    }

    static long nonAir(Level level) {
        int n = 0;
        // Scans the 13 x 11 x 13 box from (-6,60,-6) to (6,70,6) and counts the positions whose
        // block is not Blocks.f_50016_.
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(-6, 60, -6), new BlockPos(6, 70, 6)))
            if (!level.m_8055_(p).m_60713_(Blocks.f_50016_)) n++;
        return n;
    }

    /** Player faces east: the board faces west, its cells run to -z. */
    static void place(Host host, ServerPlayer p, String board) {
        assertTrue(host.place(p, TestSupport.item("marketboard:" + board), AT, Direction.EAST));
        boolean plus = board.endsWith("plus");
        // Walks the 5 x 3 layout with x along the board toward -z and y upward, checking the id,
        // the facing and the OFF_X/OFF_Y properties that record each part's offset.
        for (int x = 0; x <= 4; x++) for (int y = 0; y <= 2; y++) {
            // Cell (0,2) is not part of the board, so the 15 layout cells less this one give the
            // 14 counted below.
            if (x == 0 && y == 2) continue;
            BlockState s = host.level().m_8055_(AT.m_7918_(0, y, -x));
            assertEquals(id(board, x, y), BuiltInRegistries.BLOCK.getKey(s.m_60734_()).toString());
            assertEquals(Direction.WEST, s.m_61143_(HvTerminalBlock.f_54117_));
            // The plus blocks carry their own offset properties, so the property read must match
            // the board type.
            assertEquals(x, s.m_61143_(plus ? HvTerminalPlusBlock.OFF_X : HvTerminalBlock.OFF_X));
            assertEquals(y, s.m_61143_(plus ? HvTerminalPlusBlock.OFF_Y : HvTerminalBlock.OFF_Y));
        }
        assertEquals(14, nonAir(host.level()));
    }

    static void placeRefused(Host host, ServerPlayer p, String board) {
        // A stone in the top corner cell (4,2) blocks one of the 14 cells, so the whole placement
        // must be refused and the stone stays the only block.
        host.level().m_7731_(AT.m_7918_(0, 2, -4), Blocks.STONE.m_49966_(), 3);
        assertFalse(host.place(p, TestSupport.item("marketboard:" + board), AT, Direction.EAST));
        assertEquals(1, nonAir(host.level()));
        // At y 318 the top row would reach y 320; the placement is refused and not even the
        // controller is left there.
        assertFalse(host.place(p, TestSupport.item("marketboard:" + board), new BlockPos(0, 318, 0), Direction.EAST));
        assertEquals(Blocks.f_50016_, host.level().m_8055_(new BlockPos(0, 318, 0)).m_60734_());
    }

    static void breakBoard(Path world, String board) {
        Host solo = TestSupport.start(world.resolve("solo"), false);
        solo.login("Owner", 0);
        ServerPlayer guest = solo.login("Guest", 0);
        place(solo, guest, board);
        // Breaking the controller removes all 14 cells, and on this host a level-0 player may do
        // it.
        assertTrue(solo.breakBlock(guest, AT));
        assertEquals(0, nonAir(solo.level()));
        solo.stop();

        Host host = TestSupport.start(world.resolve("dedicated"), true);
        ServerPlayer user = host.login("User", 0), op = host.login("Op", 2);
        place(host, op, board);
        // On the host started with true, a level-0 player breaking a middle part fails, leaves all
        // 14 cells in place and is told why.
        assertFalse(host.breakBlock(user, AT.m_7918_(0, 1, -3)));
        assertEquals(14, nonAir(host.level()));
        assertEquals("Only OP2+ can break the Market Board.", host.told(user).get(0));
        // The level-2 player breaking the same part removes the whole board, not just that cell.
        assertTrue(host.breakBlock(op, AT.m_7918_(0, 1, -3)));
        assertEquals(0, nonAir(host.level()));
        // The permission rule covers only board blocks: a plain stone at the same spot can be
        // broken by the level-0 player.
        host.level().m_7731_(AT, Blocks.STONE.m_49966_(), 3);
        assertTrue(host.breakBlock(user, AT));
        host.stop();
    }

    @Test
    void job2PlaceMarketBoard(@TempDir Path world) {
        Host host = TestSupport.start(world, false);
        ServerPlayer p = host.login("Alice", 0);
        place(host, p, "market_board");
        host.stop();
        // A fresh world directory gives an empty area for the refusal checks.
        host = TestSupport.start(world.resolve("b"), false);
        placeRefused(host, host.login("Alice", 0), "market_board");
    }

    @Test
    void job3BreakMarketBoard(@TempDir Path world) {
        breakBoard(world, "market_board");
    }

    @Test
    void job4PlaceAndBreakMarketBoardPlus(@TempDir Path world) {
        Host host = TestSupport.start(world, false);
        // The refusals run first on this host; breakBoard then starts its own hosts under
        // subdirectories of the same world.
        placeRefused(host, host.login("Alice", 0), "market_board_plus");
        breakBoard(world, "market_board_plus");
    }

    @Test
    void toWorldPosAndPartShapes(@TempDir Path world) {
        BlockPos o = new BlockPos(10, 64, 10);
        Direction[] facings = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        // toWorldPos(o, f, 3, 1) moves one block up and three blocks along the board: +x for
        // NORTH, -x for SOUTH, +z for EAST and -z for WEST, and both structures must agree.
        BlockPos[] want = {new BlockPos(13, 65, 10), new BlockPos(7, 65, 10), new BlockPos(10, 65, 13), new BlockPos(10, 65, 7)};
        for (int i = 0; i < 4; i++) {
            assertEquals(want[i], MarketBoardStructure.toWorldPos(o, facings[i], 3, 1));
            assertEquals(want[i], MarketBoardPlusStructure.toWorldPos(o, facings[i], 3, 1));
        }

        Host host = TestSupport.start(world, false);
        ServerPlayer p = host.login("Alice", 0);
        for (String board : new String[]{"market_board", "market_board_plus"}) {
            for (Direction f : new Direction[]{Direction.EAST, Direction.SOUTH}) {
                // The direction passed to place is f.m_122424_(), and the cells are then found
                // with toWorldPos on f itself; the lookup uses MarketBoardStructure for both
                // boards, which the loop above shows gives the same positions.
                host.place(p, TestSupport.item("marketboard:" + board), AT, f.m_122424_());
                // Column 0 is skipped, so only parts 1 to 12 are checked.
                for (int x = 1; x <= 4; x++) for (int y = 0; y <= 2; y++) {
                    BlockPos at = MarketBoardStructure.toWorldPos(AT, f, x, y);
                    BlockState s = host.level().m_8055_(at);
                    VoxelShape shape = s.m_60734_().m_5940_(s, host.level(), at, CollisionContext.empty());
                    // Panels fill the whole middle row and the two middle cells of the top row;
                    // every other part must have an empty shape.
                    boolean panel = y == 1 || (y == 2 && (x == 2 || x == 3));
                    assertEquals(panel, !shape.isEmpty(), board + " " + x + "," + y);
                    if (panel) {
                        // A panel is 2/16 of a block deep along the facing's axis and a full block
                        // wide across it.
                        assertEquals(2 / 16.0, shape.max(f.m_122434_()) - shape.min(f.m_122434_()), 1e-9);
                        Direction.Axis across = f.m_122434_() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
                        assertEquals(1.0, shape.max(across) - shape.min(across), 1e-9);
                    }
                    VoxelShape c = s.m_60734_().m_5939_(s, host.level(), at, CollisionContext.empty());
                    // The second shape, c, is a full cube on every axis for every part, panel or
                    // not.
                    for (Direction.Axis a : Direction.Axis.values()) assertEquals(1.0, c.max(a) - c.min(a), 1e-9);
                }
                // Breaking the controller clears the board, so the next facing starts on empty
                // ground.
                host.breakBlock(p, AT);
            }
        }
    }
}
