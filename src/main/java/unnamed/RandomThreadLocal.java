/*
 * Thread-local that gives each thread its own new Random the first time that thread asks for a
 * value.
 */
package unnamed;

import java.util.Random;

/**
 * 为每个线程提供独立的伪随机生成器
 */
public final class RandomThreadLocal extends ThreadLocal<Random> {

    @Override
    public Random initialValue() {
        return new Random();
    }

}
