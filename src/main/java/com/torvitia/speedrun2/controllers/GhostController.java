/*
 * Drives a ghost from its recording, which is parallel lists of sample times, positions, vertical
 * speeds and states. restartLevel resets the replay clock and the sample index, then places the
 * ghost. Each update advances the clock by the frame time, places the ghost and runs its animation
 * clocks. The index only moves forward, so the clock can only go back through restartLevel.
 */
package com.torvitia.speedrun2.controllers;

import com.badlogic.gdx.math.MathUtils;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.models.Bob.State;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.models.World;
import com.torvitia.speedrun2.screens.GameScreen;

/**
 * Replays a ghost's recording against the run's clock, interpolating between its samples
 */
public class GhostController {

    private World world;
    private Ghost ghost;

    /**
     * Replay clock, and the sample at or before it
     */
    private float time;
    private int index;

    public GhostController(SpeedRun2Game game, GameScreen gameScreen) {
        this.world = gameScreen.getWorld();
        restartLevel(world.getGhost());
    }

    public void restartLevel(Ghost ghost) {
        this.ghost = ghost;
        time = 0;
        index = 0;
        ghost.setState(State.IDLE);
        ghost.setFacingLeft(false);
        ghost.getVelocity().set(0, 0);
        place();
    }

    public void update(float delta) {
        time += delta;
        place();
        ghost.update(delta);
    }

    /**
     * Puts the ghost where its recording says at the replay clock; with no samples it waits on
     * the spawn.
     */
    private void place() {
        if (ghost.arrayTime.isEmpty()) {
            ghost.setPosition(world.getLevel().getSpanPosition());
            return;
        }
        // Skips every sample whose time is already reached; with times 0, 0.1 and 0.2 and a clock
        // of 0.15, the loop stops at index 1.
        while (index < ghost.arrayTime.size() - 1 && ghost.arrayTime.get(index + 1) <= time) {
            index++;
        }
        // On the last sample, next equals index and span is 0, so alpha is 0 and the ghost holds
        // its final position.
        int next = Math.min(index + 1, ghost.arrayTime.size() - 1);
        float span = ghost.arrayTime.get(next) - ghost.arrayTime.get(index);
        float alpha = span > 0 ? MathUtils.clamp((time - ghost.arrayTime.get(index)) / span, 0, 1) : 0;
        float x = MathUtils.lerp(ghost.arrayX.get(index), ghost.arrayX.get(next), alpha);
        float y = MathUtils.lerp(ghost.arrayY.get(index), ghost.arrayY.get(next), alpha);
        // Facing changes only on horizontal movement after the replay starts, so a ghost standing
        // still keeps its last direction.
        if (x != ghost.getPosition().x && time > 0) {
            ghost.setFacingLeft(x < ghost.getPosition().x);
        }
        ghost.getPosition().set(x, y);
        ghost.getVelocity().y = ghost.arrayVeloY.get(index);
        if (!ghost.arrayState.isEmpty()) {
            ghost.setState(ghost.arrayState.get(Math.min(index, ghost.arrayState.size() - 1)));
        }
    }
}
