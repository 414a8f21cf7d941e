/*
 * Supplies a Random from its own thread-local holder, so each thread calling getRandom on this
 * provider gets a separate generator, created on first use.
 */
package unnamed;

import java.util.Random;

/**
 * 持有 ThreadLocal 形式的伪随机生成器
 */
public final class RandomProvider extends RandomSource {

    public final RandomThreadLocal randomHolder = new RandomThreadLocal();

    @Override
    public Random getRandom() {
        Object obj = this.randomHolder.get();
        e00.d(obj, "get(...)");
        return (Random) obj;
    }
}
