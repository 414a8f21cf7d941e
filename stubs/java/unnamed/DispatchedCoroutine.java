// Stand-in for kotlinx.coroutines' internal DispatchedCoroutine: a coroutine frame that resumes through its dispatcher.
package unnamed;

import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public abstract class DispatchedCoroutine implements CoroutineStackFrame {
}
