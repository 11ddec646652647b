// Stand-in for Minecraft's PoseStack (stubs/ is not the real game): a real stack of 2D scale/translate states.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public final class PoseStack {
    /** One state maps a point (x, y) to (scaleX * x + offsetX, scaleY * y + offsetY). */
    private record Pose(float scaleX, float scaleY, float offsetX, float offsetY) {
    }

    private final Deque<Pose> pushed = new ArrayDeque<>();
    private Pose current = new Pose(1.0F, 1.0F, 0.0F, 0.0F);

    public void pushPose() {
        pushed.push(current);
    }

    public void popPose() {
        if (pushed.isEmpty()) {
            throw new IllegalStateException("popPose on an empty pose stack");
        }
        current = pushed.pop();
    }

    public void scale(float x, float y, float z) {
        current = new Pose(current.scaleX * x, current.scaleY * y, current.offsetX, current.offsetY);
    }

    public void translate(float x, float y, float z) {
        current = new Pose(current.scaleX, current.scaleY, current.offsetX + current.scaleX * x, current.offsetY + current.scaleY * y);
    }

    /** The x of a point drawn at (x, y) under the current pose, in GUI coordinates. */
    public float transformX(float x) {
        return current.scaleX * x + current.offsetX;
    }

    public float transformY(float y) {
        return current.scaleY * y + current.offsetY;
    }
}
