/*
 * Fixed ladder of twelve zoom steps, each an integer level with a half-step flag, held in STEPS in
 * ascending order. next and previous move along the ladder, and nextThan orders two steps. All
 * three rely on STEPS[level] holding that level, as the static block builds it.
 */
package unnamed;

public class ZoomStep {
    public static final ZoomStep STEP_0;
    public static final ZoomStep STEP_10;
    public static final ZoomStep STEP_10_HALF;
    public static final ZoomStep STEP_1_HALF;
    public static final ZoomStep STEP_2;
    public static final ZoomStep STEP_3_HALF;
    public static final ZoomStep STEP_4;
    public static final ZoomStep STEP_5_HALF;
    public static final ZoomStep STEP_6;
    public static final ZoomStep STEP_7_HALF;
    public static final ZoomStep STEP_8;
    public static final ZoomStep STEP_9_HALF;
    public static final ZoomStep[] STEPS;
    public final boolean halfStep;
    public final int level;

    static {
        ZoomStep zoomStep = new ZoomStep(0, false);
        STEP_0 = zoomStep;
        ZoomStep zoomStep2 = new ZoomStep(1, true);
        STEP_1_HALF = zoomStep2;
        ZoomStep zoomStep3 = new ZoomStep(2, false);
        STEP_2 = zoomStep3;
        ZoomStep zoomStep4 = new ZoomStep(3, true);
        STEP_3_HALF = zoomStep4;
        ZoomStep zoomStep5 = new ZoomStep(4, false);
        STEP_4 = zoomStep5;
        ZoomStep zoomStep6 = new ZoomStep(5, true);
        STEP_5_HALF = zoomStep6;
        ZoomStep zoomStep7 = new ZoomStep(6, false);
        STEP_6 = zoomStep7;
        ZoomStep zoomStep8 = new ZoomStep(7, true);
        STEP_7_HALF = zoomStep8;
        ZoomStep zoomStep9 = new ZoomStep(8, false);
        STEP_8 = zoomStep9;
        ZoomStep zoomStep10 = new ZoomStep(9, true);
        STEP_9_HALF = zoomStep10;
        ZoomStep zoomStep11 = new ZoomStep(10, false);
        STEP_10 = zoomStep11;
        // Level 10 appears twice, as STEP_10 at index 10 and STEP_10_HALF at index 11. The other
        // odd levels are half steps and the even ones whole steps.
        ZoomStep zoomStep12 = new ZoomStep(10, true);
        STEP_10_HALF = zoomStep12;
        STEPS = new ZoomStep[]{zoomStep, zoomStep2, zoomStep3, zoomStep4, zoomStep5, zoomStep6, zoomStep7, zoomStep8, zoomStep9, zoomStep10, zoomStep11, zoomStep12};
    }

    public ZoomStep(int i, boolean z) {
        this.level = i;
        this.halfStep = z;
    }

    /**
     * True when this level is lower, or when the levels are equal and this is a whole step or
     * STEP_9_HALF. STEP_10 against STEP_10_HALF gives true, the reverse gives false, and
     * STEP_9_HALF against itself gives true.
     */
    public boolean nextThan(ZoomStep zoomStep) {
        int i = this.level;
        int i2 = zoomStep.level;
        return i < i2 || ((!this.halfStep || STEP_9_HALF == this) && i == i2);
    }

    /**
     * Whole steps move one index up: STEP_2 gives STEP_3_HALF and STEP_10 gives STEP_10_HALF. Half
     * steps return themselves, so the index never passes 11.
     */
    public ZoomStep next() {
        if (!this.halfStep) {
            return STEPS[this.level + 1];
        }
        return this;
    }

    /**
     * Half steps go back one level, so STEP_5_HALF gives STEP_4. STEP_10_HALF finds STEP_9_HALF at
     * index 9, which is itself a half step, so it falls to STEP_0. Whole steps return themselves.
     */
    public ZoomStep previous() {
        if (this.halfStep) {
            ZoomStep zoomStep = STEPS[this.level - 1];
            if (!zoomStep.halfStep) {
                return zoomStep;
            }
            return STEP_0;
        }
        return this;
    }
}
