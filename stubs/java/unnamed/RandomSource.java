// Stand-in for kotlin's AbstractPlatformRandom: a random source backed by a java.util.Random.
package unnamed;

import java.util.Random;

public abstract class RandomSource extends ExceptionHandler {
    public abstract Random getRandom();
}
