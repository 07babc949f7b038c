// Stand-in for Forge's PlayerInteractEvent (not Forge's code): a player using a hand on something in a level.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Level level;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Level level) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.level = level;
    }

    public InteractionHand getHand() { return hand; }

    public BlockPos getPos() { return pos; }

    public Level getLevel() { return level; }

    public void setCancellationResult(InteractionResult result) { this.cancellationResult = result; }

    /** What a cancelled interaction answers; PASS until a listener sets it. */
    public InteractionResult getCancellationResult() { return cancellationResult; }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, Level level) {
            super(player, hand, pos, level);
        }
    }
}
