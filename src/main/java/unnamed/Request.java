/*
 * Declares the lifecycle calls for a request bound to a Glide Target, plus a Status enum that
 * marks which states count as complete.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;

public interface Request {

  boolean canSetImage(Target target);

  void clear(Target target);

  void begin(Target target);

  boolean isRunning();

  boolean isAttachedTo(Target target);

  boolean isEquivalentTo(Target other);

  Request getRoot();

  enum Status {
    RUNNING(false),
    PAUSED(false),
    CLEARED(false),
    SUCCESS(true),
    FAILED(true);

    public final boolean isComplete;

    Status(boolean isComplete) {
      this.isComplete = isComplete;
    }

    /**
     * Builds a new array on each call, so a caller can change it without affecting other callers.
     */
    public static Status[] all() {
      return new Status[] { RUNNING, PAUSED, CLEARED, SUCCESS, FAILED };
    }

    public boolean isComplete() {
      return isComplete;
    }
  }

}
