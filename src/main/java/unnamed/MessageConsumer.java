/*
 * A kotlinx Job that also accepts Message objects through deliver.
 */
package unnamed;

import kotlinx.coroutines.Job;

public interface MessageConsumer extends Job {
    void deliver(Message message);
}
